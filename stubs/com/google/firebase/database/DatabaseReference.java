// In-memory replacement of the Firebase Realtime Database for this process (firebase-database isn't served here).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Store.path(pathString));
        return new DatabaseReference(p);
    }

    /** A child at a new key; as with Firebase push ids, a later key sorts after an earlier one. */
    public DatabaseReference push() {
        return child(Store.pushKey());
    }

    /**
     * Unlike Firebase, plain Java objects are rejected, not mapped.
     */
    public Task<Void> setValue(Object value) {
        return Store.write(path, value);
    }

    public Task<Void> removeValue() {
        return Store.write(path, null);
    }
}
