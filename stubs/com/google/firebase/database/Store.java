// In-memory replacement of the Firebase Realtime Database for this process (firebase-database isn't served here).
// The tree of this process: nodes are maps in key order, leaves are String, Long, Double or Boolean.
// Writes change the tree at once; listeners hear of them on the main looper, after the write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Store {
    private Store() {}

    /** Children in key order: integer-like keys first, numerically, then the others as strings. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCount;

    private static Long asInt(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(s);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    static List<String> path(String path) {
        List<String> segments = new ArrayList<>();
        if (path == null) return segments;
        for (String s : path.split("/")) if (!s.isEmpty()) segments.add(s);
        return segments;
    }

    /** Firebase's push id: 8 characters of the time in ms, then 12 that order the keys made in the same ms. */
    static synchronized String pushKey() {
        // Unlike Firebase push ids, whose last 12 characters are random and are stepped up within
        // one millisecond, here they are a counter that restarts at zero each millisecond, so two
        // processes pushing in the same millisecond get the same key.
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        long count = pushCount;
        for (int i = 19; i >= 8; i--, count /= 64) key[i] = PUSH_CHARS.charAt((int) (count % 64));
        return new String(key);
    }

    static synchronized Object get(List<String> path) {
        Object v = root;
        for (String s : path) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v;
    }

    static synchronized Task<Void> write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
        // The task succeeds once listeners have been told, with no server to accept or reject the
        // write, so unlike Firebase it never fails, for instance on a security rule.
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> {
            deliver();
            done.setResult(null);
        });
        return done.getTask();
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0E18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) map.put(String.valueOf(e.getKey()), c);
            }
            return map.isEmpty() ? null : map;
        }
        if (v instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) map.put(String.valueOf(i), list.get(i));
            return normalize(map);
        }
        // Firebase's setValue also maps plain Java objects through their getters and public
        // fields; this stub throws for them.
        throw new IllegalArgumentException("The in-memory database stores only String, Number, Boolean, Map and List: " + v.getClass());
    }

    /** A copy the caller may keep: nodes become ordered maps. */
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> x = (Map<?, ?>) a, y = (Map<?, ?>) b;
            if (!new ArrayList<>(x.keySet()).equals(new ArrayList<>(y.keySet()))) return false;
            for (Object k : x.keySet()) if (!same(x.get(k), y.get(k))) return false;
            return true;
        }
        return Objects.equals(a, b);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized void attach(Query query, ValueEventListener value, ChildEventListener child, boolean single) {
        Registration r = new Registration(query, value, child, single);
        registrations.add(r);
        post(() -> {
            if (!isRegistered(r)) return;
            r.started = true;
            r.update(true);
        });
    }

    static synchronized void detach(List<String> path, Object listener) {
        registrations.removeIf(r -> (r.value == listener || r.child == listener) && r.query.path.equals(path));
    }

    private static synchronized boolean isRegistered(Registration r) {
        return registrations.contains(r);
    }

    private static synchronized void unregister(Registration r) {
        registrations.remove(r);
    }

    private static void deliver() {
        List<Registration> all;
        synchronized (Store.class) {
            all = new ArrayList<>(registrations);
        }
        for (Registration r : all) {
            if (r.started && isRegistered(r)) r.update(false);
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean single;
        boolean started;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean single) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.single = single;
        }

        void update(boolean first) {
            DataSnapshot now = query.evaluate();
            if (value != null) {
                if (!first && same(last, now.raw())) return;
                last = now.raw();
                if (single) unregister(this);
                value.onDataChange(now);
                return;
            }
            Map<String, Object> before = last == null ? new LinkedHashMap<>() : (Map<String, Object>) last;
            Map<String, Object> after = DataSnapshot.orderedChildren(now);
            last = after;
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey()) && isRegistered(this)) {
                    child.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : after.entrySet()) {
                if (!isRegistered(this)) return;
                if (!before.containsKey(e.getKey())) {
                    child.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
                } else if (!same(before.get(e.getKey()), e.getValue())) {
                    child.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), previous);
                }
                previous = e.getKey();
            }
        }
    }
}
