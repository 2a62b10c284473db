package com.selrezo.app.assistant;

import androidx.activity.result.ActivityResultCallback;

/**
 * kind 0 sends the result to onTakeResult; every other kind goes to onAskCamResult.
 */
public final class LookActivityCallback implements ActivityResultCallback<Boolean> {
    public final int kind;
    public final LookActivity activity;

    public LookActivityCallback(LookActivity lookActivity, int i) {
        this.kind = i;
        this.activity = lookActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Boolean result) {
        // Unboxing throws NullPointerException on a null result and ClassCastException on a
        // non-Boolean one.
        boolean booleanValue = ((Boolean) result).booleanValue();
        int i = this.kind;
        LookActivity lookActivity = this.activity;
        switch (i) {
            case 0:
                LookActivity.onTakeResult(lookActivity, booleanValue);
                return;
            default:
                LookActivity.onAskCamResult(lookActivity, booleanValue);
                return;
        }
    }
}
