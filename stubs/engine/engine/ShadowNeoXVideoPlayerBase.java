package engine;

import com.netease.neox.NeoXVideoPlayerBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the video players' native calls: each is recorded in Engine.
 */
@Implements(NeoXVideoPlayerBase.class)
public class ShadowNeoXVideoPlayerBase {
    @Implementation
    protected static void nativeOnSeekComplete(long handle) {
        Engine.record("nativeOnSeekComplete", handle);
    }

    @Implementation
    protected static void nativeOnVideoSizeChanged(long handle, int width, int height) {
        Engine.record("nativeOnVideoSizeChanged", handle, width, height);
    }

    @Implementation
    protected static void nativeOnCompletion(long handle) {
        Engine.record("nativeOnCompletion", handle);
    }

    @Implementation
    protected static void nativeOnPrepared(long handle) {
        Engine.record("nativeOnPrepared", handle);
    }

    @Implementation
    protected static void nativeOnError(long handle, int what, int extra) {
        Engine.record("nativeOnError", handle, what, extra);
    }

    @Implementation
    protected static void nativeRotate(float[] transform, int rotationflag) {
        Engine.record("nativeRotate", transform, rotationflag);
    }
}
