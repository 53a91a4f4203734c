/*
 * Gives tests direct reads and writes on the in-memory database through FirebaseDatabase, so a
 * test can act as other users' devices. Each write or read drains the main looper before
 * returning, so listeners of the open screen have already reacted by the next line of the test.
 * The store is static and lives for the whole process, which is why every test class calls reset()
 * before each test.
 */
package com.melnolin.mesogjuhet.ChatSystem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.List;

/** The other devices' side of the in-memory database: what a test writes and reads, as they would. */
public final class Db {

    private Db() {}

    /** One database per process: empty it and forget the listeners of earlier tests' screens. */
    public static void reset() throws Exception {
        // Store's root and registrations are reached by reflection and set on null because they
        // are static fields of that class; a null root empties the data, and clearing
        // registrations drops the listeners of activities built by earlier tests.
        Class<?> store = Class.forName("com.google.firebase.database.Store");
        Field root = store.getDeclaredField("root");
        root.setAccessible(true);
        root.set(null, null);
        Field registrations = store.getDeclaredField("registrations");
        registrations.setAccessible(true);
        ((List<?>) registrations.get(null)).clear();
    }

    /**
     * Writes the value at path, then idles so any listener on that path or above it has run before
     * the call returns.
     */
    public static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    public static void remove(String path) {
        FirebaseDatabase.getInstance().getReference(path).removeValue();
        idle();
    }

    /**
     * Reads once through a single-value listener; the one-element array lets the anonymous
     * listener hand back the value. The result is null when nothing is stored at path, or when the
     * callback has not run by the end of idle().
     */
    public static Object get(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Runs the tasks that are due now on the main looper; delayed tasks such as timeouts need
     * idleFor with a duration instead.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
