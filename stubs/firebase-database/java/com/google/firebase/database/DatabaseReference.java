// Part of a small stand-in for Firebase Realtime Database (com.google.firebase.database), which no
// package registry here serves: only the members the app uses, written from the app's callers.
package com.google.firebase.database;

import java.util.ArrayList;

/** A location in the database ("games/15722/timer"); listeners attach to it. */
public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path.replaceAll("^/+|/+$", "");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, mPath + "/" + path);
    }

    String key() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    String path() {
        return mPath;
    }

    String url() {
        return mDatabase.mUrl + "/" + mPath + ".json";
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        start(new Registration(this, listener, null, false));
        return listener;
    }

    /** The value once, as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        start(new Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        start(new Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        stop(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        stop(listener);
    }

    private void start(Registration registration) {
        synchronized (mDatabase.mRegistrations) {
            mDatabase.mRegistrations.add(registration);
        }
        registration.start();
    }

    void finished(Registration registration) {
        synchronized (mDatabase.mRegistrations) {
            mDatabase.mRegistrations.remove(registration);
        }
    }

    /** Stops the listener at this location, whichever reference it was added through. */
    private void stop(Object listener) {
        synchronized (mDatabase.mRegistrations) {
            for (Registration registration : new ArrayList<>(mDatabase.mRegistrations)) {
                if (registration.isFor(mPath, listener)) {
                    registration.stop();
                    mDatabase.mRegistrations.remove(registration);
                }
            }
        }
    }
}
