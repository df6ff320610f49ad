package com.netease.ntunisdk.base;

/**
 * Small working replacement for the SDK core's interface, which no registry serves: the SDK's
 * properties, as the game sets them.
 */
public interface GamerInterface {
    int getPropInt(String name, int defaultValue);

    void setPropInt(String name, int value);
}
