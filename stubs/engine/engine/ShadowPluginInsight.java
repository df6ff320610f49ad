package engine;

import com.netease.neox.PluginInsight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the AR plugin's calls: each is recorded in Engine.
 */
@Implements(PluginInsight.class)
public class ShadowPluginInsight {
    @Implementation
    protected static void nativeonAnchorAdded(String identifier, int type, int alignment, int isValid, float[] transform, float[] rotation, float[] center, float[] extent) {
        Engine.record("nativeonAnchorAdded", identifier, type, alignment, isValid, transform, rotation, center, extent);
    }

    @Implementation
    protected static void nativeonTracking(int state, int reason, int width, int height, byte[] rgba, float[] quaternion, float[] center) {
        Engine.record("nativeonTracking", state, reason, width, height, rgba, quaternion, center);
    }
}
