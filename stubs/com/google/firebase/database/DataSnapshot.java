// In-memory replacement of the Firebase Realtime Database for this process (firebase-database isn't served here).
// A snapshot holds its own copy of the data: a leaf (String, Long, Double, Boolean) or an ordered Map of children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Store.copy(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        List<String> p = Store.path(path);
        Object v = value;
        for (String s : p) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        }
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), v);
    }

    Object raw() {
        return value;
    }

    static Map<String, Object> orderedChildren(DataSnapshot s) {
        return s.value instanceof Map ? (Map<String, Object>) s.value : new LinkedHashMap<>();
    }
}
