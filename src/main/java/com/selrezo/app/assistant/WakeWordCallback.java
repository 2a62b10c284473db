package com.selrezo.app.assistant;

import kotlin.jvm.functions.Function1;

/**
 * The type of target depends on kind: a Function1 for kinds 0 and 1, a SelrezoVoiceService for any
 * other.
 */
public final class WakeWordCallback implements Function1 {
    public final int kind;
    public final Object target;

    public WakeWordCallback(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        int i = this.kind;
        Object target = this.target;
        // Unboxing happens before the switch, so every kind needs a non-null Integer.
        int intValue = (Integer) value;
        switch (i) {
            case 0:
                return WakeWordDetector$ensureModel$3.scaleDownloadProgress((Function1) target, intValue);
            case 1:
                return WakeWordDetector$ensureModel$3.scaleUnzipProgress((Function1) target, intValue);
            default:
                return SelrezoVoiceService.reportWakeProgress((SelrezoVoiceService) target, intValue);
        }
    }
}
