/* Stand-in, part of the in-memory Firebase Realtime Database that FirebaseDatabase describes. */
package com.google.firebase.database;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path + "/" + key);
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, null, null);
    }

    /** Stores the value (null removes it); the priority is not kept. */
    public void setValue(Object value, Object priority, CompletionListener listener) {
        database.write(path, value);
        database.post(() -> listener.onComplete(null, this));
    }
}
