// Stand-in for the realtime database SDK: a path with an order and a limit, and its listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String orderChild;
    final int limit;

    Query(FirebaseDatabase database, List<String> path, String orderChild, int limit) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, limit);
    }

    public Query orderByKey() {
        return new Query(database, path, null, limit);
    }

    public Query limitToLast(int count) {
        return new Query(database, path, orderChild, count);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        register(listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener, false);
        return listener;
    }

    public void removeEventListener(Object listener) {
        for (Registration registration : new ArrayList<>(database.registrations)) {
            if (registration.listener == listener) {
                database.registrations.remove(registration);
            }
        }
    }

    private void register(Object listener, boolean once) {
        Registration registration = new Registration(listener, once);
        database.registrations.add(registration);
        database.post(null);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.read(path);
        if (!(value instanceof Map)) {
            return new DataSnapshot(key, value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            children.add(new java.util.AbstractMap.SimpleEntry<>(entry.getKey().toString(), entry.getValue()));
        }
        // Without an order child, children keep the tree's plain string order of keys, and ties
        // below are broken the same way. The SDK instead puts keys that parse as 32-bit integers
        // first, in numeric order.
        if (orderChild != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int byChild = compareChild(a, b);
                    return byChild != 0 ? byChild : a.getKey().compareTo(b.getKey());
                }
            });
        }
        if (limit > 0 && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children) {
            ordered.put(entry.getKey(), entry.getValue());
        }
        return new DataSnapshot(key, ordered);
    }

    /** Missing values first, then booleans, numbers and texts, as the real ordering puts them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compareChild(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        Object first = childValue(a), second = childValue(b);
        int byType = typeRank(first) - typeRank(second);
        if (byType != 0 || first == null) {
            return byType;
        }
        if (first instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        return ((Comparable) first).compareTo(second);
    }

    private Object childValue(Map.Entry<String, Object> entry) {
        return entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderChild) : null;
    }

    private static int typeRank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : 3;
    }

    /** One listener and what it last saw, so that only changes are reported. */
    class Registration {
        final Object listener;
        final boolean once;
        DataSnapshot last;

        Registration(Object listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }

        void deliver() {
            DataSnapshot now = snapshot();
            DataSnapshot before = last;
            if (before != null && before.same(now)) {
                return;
            }
            last = now;
            if (once) {
                database.registrations.remove(this);
            }
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(now);
                return;
            }
            // A child that only changes position gets nothing here, and one that also changes gets
            // onChildChanged. onChildMoved and onCancelled are never called, while the SDK reports
            // both moves and cancellations.
            ChildEventListener children = (ChildEventListener) listener;
            Map<String, DataSnapshot> old = new LinkedHashMap<>();
            if (before != null) {
                for (DataSnapshot child : before.getChildren()) {
                    old.put(child.getKey(), child);
                }
            }
            for (DataSnapshot child : old.values()) {
                if (!now.child(child.getKey()).exists()) {
                    children.onChildRemoved(child);
                }
            }
            String previous = null;
            for (DataSnapshot child : now.getChildren()) {
                DataSnapshot was = old.get(child.getKey());
                if (was == null) {
                    children.onChildAdded(child, previous);
                } else if (!was.same(child)) {
                    children.onChildChanged(child, previous);
                }
                previous = child.getKey();
            }
        }
    }
}
