package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for React Native (com.facebook.react; the served 0.20.1 needs a native library and a JS engine that
 * the JVM lacks): called members only. The JS side is played by the start and the tests.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    /** A WritableMap over a plain Java map (the served one is native). */
    public static class JavaOnlyMap implements WritableMap {
        private final Map<String, Object> map = new LinkedHashMap<>();

        public void putString(String key, String value) {
            map.put(key, value);
        }

        public void putInt(String key, int value) {
            map.put(key, value);
        }

        public void putDouble(String key, double value) {
            map.put(key, value);
        }

        public void putBoolean(String key, boolean value) {
            map.put(key, value);
        }

        public Map<String, Object> toHashMap() {
            return new LinkedHashMap<>(map);
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }
}
