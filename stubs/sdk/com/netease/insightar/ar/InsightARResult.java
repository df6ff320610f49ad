package com.netease.insightar.ar;

import java.nio.ByteBuffer;

/**
 * Stand-in for the AR SDK's frame result: the tracking state, the camera's picture and its pose.
 */
public class InsightARResult {
    public int state;
    public int reason;
    public VideoBuffer videoBuffer = new VideoBuffer();
    public Param param = new Param();
    public Camera camera = new Camera();

    public static class VideoBuffer {
        public ByteBuffer rgbaData;
    }

    public static class Param {
        public int width;
        public int height;
    }

    public static class Camera {
        public float[] quaternion_opengl = new float[4];
        public float[] center_opengl = new float[3];
    }
}
