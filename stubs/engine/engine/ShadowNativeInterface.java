package engine;

import com.netease.neox.NativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the sign-in result: recorded in Engine.
 */
@Implements(NativeInterface.class)
public class ShadowNativeInterface {
    @Implementation
    protected static void NativeOnWeiboRequestResult(int code, int type, String result) {
        Engine.record("NativeOnWeiboRequestResult", code, type, result);
    }
}
