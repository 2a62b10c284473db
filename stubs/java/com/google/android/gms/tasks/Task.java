// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks): a result
// that is already known, handed to the listeners as they are added. Only what the app calls.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
