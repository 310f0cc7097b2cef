// Stand-in for the Meishe video SDK (NvsFx): an effect's settings. The stand-in draws nothing, so an effect
// only keeps the values it is given.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsFx {
    private final Map<String, Object> values = new HashMap<>();
    private float filterIntensity = 1f;

    public void setStringVal(String key, String value) {
        values.put(key, value);
    }

    public void setBooleanVal(String key, boolean value) {
        values.put(key, value);
    }

    public void setFloatVal(String key, double value) {
        values.put(key, value);
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }
}
