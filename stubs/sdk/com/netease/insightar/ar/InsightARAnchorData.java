package com.netease.insightar.ar;

/**
 * Stand-in for the AR SDK's anchor: a tracked place with its pose and size.
 */
public class InsightARAnchorData {
    public String identifier;
    public int type;
    public int alignment;
    public int isValid;
    public float[] transform = new float[16];
    public float[] rotation = new float[4];
    public float[] center = new float[4];
    public float[] extent = new float[4];
}
