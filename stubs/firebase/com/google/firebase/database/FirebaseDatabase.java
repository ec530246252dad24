// Stand-in for the realtime database SDK and its server: one in-memory tree per process, shared by
// every getInstance(), whose listeners hear every change on the main thread's Looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> root = new TreeMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long nextPushId = System.currentTimeMillis() * 1000;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Test hook of the stand-in: an empty tree and no listeners. */
    public static void reset() {
        instance = new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    String newPushKey() {
        return "-M" + (nextPushId++);
    }

    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return normalize(node);
    }

    /** Stores value (null removes) and tells every listener after the caller returns. */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        value = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    if (value == null) {
                        return;
                    }
                    child = new TreeMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
            } else {
                node.put(last, value);
            }
            prune(root);
        }
        post(null);
    }

    /** Runs done (if any) after every listener has heard of the writes made so far. */
    void post(final Runnable done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Query.Registration registration : new ArrayList<>(registrations)) {
                    if (registrations.contains(registration)) {
                        registration.deliver();
                    }
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    copy.put(entry.getKey().toString(), child);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    /** Empty maps are removed, as a node without children does not exist. */
    private static boolean prune(Map<?, ?> node) {
        for (Object child : new ArrayList<>(node.values())) {
            if (child instanceof Map && prune((Map<?, ?>) child)) {
                node.values().remove(child);
            }
        }
        return node.isEmpty();
    }
}
