/*
 * Lets one class answer two queries about a SelrezoVoiceService: kind 0 asks isCancelRequested and
 * every other kind asks isLoopBlocked, fresh on each invoke call.
 */
package com.selrezo.app.assistant;

import kotlin.jvm.functions.Function0;

public final class VoiceServiceSupplier implements Function0 {
    public final int kind;
    public final SelrezoVoiceService service;

    public VoiceServiceSupplier(SelrezoVoiceService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SelrezoVoiceService.isCancelRequested(this.service);
            default:
                return SelrezoVoiceService.isLoopBlocked(this.service);
        }
    }
}
