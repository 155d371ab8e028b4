/* Stand-in, part of the in-memory Firebase Realtime Database that FirebaseDatabase describes. */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Filters a path's children by a string child between bounds.
 */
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

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    /** The children under the path whose ordering child lies between start and end. */
    Map<String, Object> matching() {
        Map<String, Object> children = new HashMap<>();
        Object node = database.read(path);
        if (!(node instanceof Map)) return children;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object ordered = orderBy == null ? null : e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
            // A missing or non-string ordering child always drops the child here; Firebase sorts
            // such children first and keeps them unless startAt excludes them.
            if (orderBy != null && (!(ordered instanceof String)
                    || (start != null && ((String) ordered).compareTo(start) < 0)
                    || (end != null && ((String) ordered).compareTo(end) > 0))) continue;
            children.put((String) e.getKey(), e.getValue());
        }
        return children;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String[] segments = FirebaseDatabase.segments(path);
        Object value = orderBy == null ? database.read(path) : matching();
        DataSnapshot snapshot = new DataSnapshot(segments[segments.length - 1], value);
        database.post(() -> listener.onDataChange(snapshot));
    }
}
