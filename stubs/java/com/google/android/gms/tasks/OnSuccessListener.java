// Stand-in for Google Play services' Task listener (see Task.java).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
