// In-memory replacement of the Firebase Realtime Database for this process (firebase-database isn't served here).
// One database tree per process; every instance and reference sees the same data.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Store.path(""));
    }

    /**
     * Unlike Firebase, invalid path characters pass unchecked.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Store.path(path));
    }
}
