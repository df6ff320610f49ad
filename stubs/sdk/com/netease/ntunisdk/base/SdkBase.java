package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement for the SDK core's instance: its int properties.
 */
public class SdkBase implements GamerInterface {
    private final Map<String, Integer> m_props = new HashMap<>();

    @Override
    public synchronized int getPropInt(String name, int defaultValue) {
        Integer value = m_props.get(name);
        return value == null ? defaultValue : value;
    }

    @Override
    public synchronized void setPropInt(String name, int value) {
        m_props.put(name, value);
    }
}
