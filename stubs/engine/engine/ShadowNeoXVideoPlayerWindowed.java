package engine;

import com.netease.neox.NeoXVideoPlayerWindowed;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the windowed player's touch calls: each is recorded in Engine.
 */
@Implements(NeoXVideoPlayerWindowed.class)
public class ShadowNeoXVideoPlayerWindowed extends ShadowNeoXVideoPlayerBase {
    @Implementation
    protected static void nativeOnTouchInside(long handle) {
        Engine.record("nativeOnTouchInside", handle);
    }

    @Implementation
    protected static void nativeOnTouchOutside(long handle) {
        Engine.record("nativeOnTouchOutside", handle);
    }
}
