// In-memory replacement of the Firebase Realtime Database for this process (firebase-database isn't served here).
// A query reads the children of its path, ordered by a child field, filtered by equalTo and cut by limitToLast.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final String equalTo;
    private final int limitLast;

    Query(List<String> path, String orderBy, String equalTo, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limitLast = limitLast;
    }

    /**
     * Unlike Firebase, which throws when a query already has an order, a second orderByChild here
     * replaces the first.
     */
    public Query orderByChild(String childPath) {
        return new Query(path, childPath, equalTo, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limitLast);
    }

    /**
     * Firebase rejects a limit of zero or less with IllegalArgumentException; here such a limit is
     * kept and read treats it as no limit, and a second call replaces the first rather than
     * throwing.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, equalTo, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.attach(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.attach(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.attach(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.detach(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.detach(path, listener);
    }

    /** The data this query sees now, as a snapshot of its own. */
    DataSnapshot evaluate() {
        synchronized (Store.class) {
            return read();
        }
    }

    private DataSnapshot read() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object raw = Store.get(path);
        if (orderBy == null && equalTo == null && limitLast == 0) {
            return new DataSnapshot(key, Store.copy(raw));
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (raw instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) raw).entrySet()) {
                if (equalTo == null || equalTo.equals(field(e.getValue()))) children.add(e);
            }
        }
        if (orderBy != null) {
            children.sort(Comparator.comparing((Map.Entry<String, Object> e) -> field(e.getValue()), Query::compareValues));
        }
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) result.put(e.getKey(), Store.copy(e.getValue()));
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object field(Object child) {
        if (orderBy == null) return child;
        Object v = child;
        for (String s : Store.path(orderBy)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v;
    }

    // Firebase order: missing, booleans, numbers, strings, nodes.
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
