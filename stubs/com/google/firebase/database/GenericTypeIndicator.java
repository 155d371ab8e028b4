/* Stand-in, part of the in-memory Firebase Realtime Database that FirebaseDatabase describes. */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
