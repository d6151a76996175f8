/*
 * Stand-in for Query of the Firebase Realtime Database: see FirebaseDatabase. orderByChild orders
 * children by that child's value (missing first, then numbers, then Strings, ties by key); without
 * it, by key. startAt, endAt and equalTo keep the children whose value lies in the bounds.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(FirebaseDatabase database, String path, String orderBy, String start, String end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String name) {
        return new Query(database, path, name, start, end);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.forget(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.forget(listener, true);
    }

    /** The node at this query's path: its children kept and ordered as the query says, or a leaf. */
    Object select(Object tree) {
        Object node = FirebaseDatabase.at(tree, path);
        if (!(node instanceof Map)) {
            return node;
        }
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int order = Query.compare(sortValue(a), sortValue(b));
                return order != 0 ? order : a.getKey().compareTo(b.getKey());
            }
        });
        Map<String, Object> kept = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = sortValue(child);
            if ((start == null || compare(value, start) >= 0) && (end == null || compare(value, end) <= 0)) {
                kept.put(child.getKey(), child.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        if (orderBy == null) {
            return child.getKey();
        }
        // Only a direct child is read here; Firebase's orderByChild also takes a deeper path
        // separated by slashes.
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    /**
     * Booleans and maps share the last rank and compare equal, so they follow strings and are
     * ordered by key; Firebase puts false, then true, before numbers, and maps after strings.
     */
    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Number ? 1 : value instanceof String ? 2 : 3;
    }

    private static int compare(Object a, Object b) {
        int order = rank(a) - rank(b);
        if (order != 0) {
            return order;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }
}
