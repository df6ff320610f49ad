package tv.danmaku.ijk.media.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Small working replacement for the player library, which no registry serves in this form: only its
 * decoder check, read from the device's codec list.
 */
public class IjkMediaPlayer {
    private static final String MIME_H264 = "video/avc";

    /**
     * The name of the device's first hardware-accelerated H.264 decoder, or null where it has none.
     */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder() || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MIME_H264.equalsIgnoreCase(type)) {
                    return info.getName();
                }
            }
        }
        return null;
    }
}
