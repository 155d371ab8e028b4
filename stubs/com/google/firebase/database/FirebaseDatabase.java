/*
 * Stand-in for the Firebase Realtime Database client (its server cannot be had here and its Android client is not
 * served): an in-memory database for this process, with only the members that geofire-java and GeofireWrapper call.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /** The whole tree: maps of children down to leaf values. A write replaces the maps on its path. */
    private Map<String, Object> root = new HashMap<>();
    private final List<Listener> childListeners = new ArrayList<>();

    private record Listener(Query query, ChildEventListener events) { }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Callbacks are posted to the main thread, as the Android client delivers them. */
    void post(Runnable callback) {
        mainThread.post(callback);
    }

    static String[] segments(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    synchronized void write(String path, Object value) {
        List<Map<String, Object>> before = new ArrayList<>();
        for (Listener l : childListeners) before.add(l.query.matching());
        root = with(root, segments(path), 0, value);
        for (int i = 0; i < childListeners.size(); i++) {
            report(childListeners.get(i).events, before.get(i), childListeners.get(i).query.matching());
        }
    }

    /** Tells the listener which children came into its query, changed in it, or left it. */
    private void report(ChildEventListener events, Map<String, Object> was, Map<String, Object> now) {
        for (Map.Entry<String, Object> e : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            if (!was.containsKey(e.getKey())) post(() -> events.onChildAdded(snapshot, null));
            else if (!was.get(e.getKey()).equals(e.getValue())) post(() -> events.onChildChanged(snapshot, null));
        }
        for (Map.Entry<String, Object> e : was.entrySet()) {
            if (!now.containsKey(e.getKey())) post(() -> events.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue())));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> with(Map<String, Object> map, String[] path, int at, Object value) {
        Map<String, Object> copy = new HashMap<>(map);
        Object child = at + 1 == path.length ? value
                : with(copy.get(path[at]) instanceof Map ? (Map<String, Object>) copy.get(path[at]) : new HashMap<>(), path, at + 1, value);
        if (child == null || (child instanceof Map && ((Map<?, ?>) child).isEmpty())) copy.remove(path[at]);
        else copy.put(path[at], child);
        return copy;
    }

    synchronized void listen(Query query, ChildEventListener events) {
        childListeners.add(new Listener(query, events));
        report(events, Map.of(), query.matching());
    }

    synchronized void unlisten(ChildEventListener events) {
        childListeners.removeIf(l -> l.events == events);
    }
}
