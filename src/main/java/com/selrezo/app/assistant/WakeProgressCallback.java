package com.selrezo.app.assistant;

import kotlin.jvm.functions.Function1;

/**
 * The type of target depends on kind: a Function1 for kinds 0 and 1, a SelrezoVoiceService for any
 * other.
 */
public final class WakeProgressCallback implements Function1 {
    public final int kind;
    public final Object target;

    public WakeProgressCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Unboxing happens before the switch, so every kind needs a non-null Integer.
        int pct = (Integer) value;
        switch (this.kind) {
            case 0:
                return WakeModelProgress.scaleDownloadProgress((Function1) this.target, pct);
            case 1:
                return WakeModelProgress.scaleUnzipProgress((Function1) this.target, pct);
            default:
                return SelrezoVoiceService.reportWakeProgress((SelrezoVoiceService) this.target, pct);
        }
    }
}
