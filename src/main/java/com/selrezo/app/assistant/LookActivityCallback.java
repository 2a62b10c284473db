/*
 * Receives a Boolean activity result and forwards it to one of two static LookActivity handlers
 * chosen by kind, along with the activity captured at construction.
 */
package com.selrezo.app.assistant;

import androidx.activity.result.ActivityResultCallback;

public final class LookActivityCallback implements ActivityResultCallback<Boolean> {
    public final int kind;
    public final LookActivity activity;

    public LookActivityCallback(LookActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Boolean result) {
        // Unboxing throws NullPointerException if the result is null.
        boolean value = result.booleanValue();
        switch (this.kind) {
            case 0:
                LookActivity.onTakeResult(this.activity, value);
                return;
            // Every kind other than 0 goes here.
            default:
                LookActivity.onAskCamResult(this.activity, value);
                return;
        }
    }
}
