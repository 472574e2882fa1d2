// Part of a small stand-in for Firebase Realtime Database (com.google.firebase.database), which no
// package registry here serves: only the members the app uses, written from the app's callers.
package com.google.firebase.database;

/** Told the children of a location: each existing child as added when attached, then every change. */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    /** The snapshot holds the value the child had. */
    void onChildRemoved(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
