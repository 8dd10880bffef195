/*
 * Collects key-value pairs for one named step and prints them as the name followed by one indented
 * "key: value" line per entry, simple entries first.
 */
package com.selverel.haircoloringmfecommon.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named debug values of one step, kept in the order they were added; detailed ones print after
 * the simple ones.
 */
public class MFEDebugInfo {
    private final String mName;
    private final LinkedHashMap<String, Object> mSimple = new LinkedHashMap<>();
    private final LinkedHashMap<String, Object> mDetailed = new LinkedHashMap<>();

    public MFEDebugInfo(String name) {
        mName = name;
    }

    public void addSimpleDebugInfo(String key, Object value) {
        mSimple.put(key, value);
    }

    public void addDetailedDebugInfo(String key, Object value) {
        mDetailed.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(mName).append(':');
        // Re-adding a key keeps its first position but shows the latest value; for example, name
        // "blur" with radius 3 prints "blur:" and then "  radius: 3".
        for (Map<String, Object> entries : new Map[]{mSimple, mDetailed}) {
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                text.append("\n  ").append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        return text.toString();
    }
}
