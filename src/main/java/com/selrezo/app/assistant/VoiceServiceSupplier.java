package com.selrezo.app.assistant;

import kotlin.jvm.functions.Function0;

/**
 * Supplier for the voice service: kind 0 returns isCancelRequested, any other kind returns
 * isLoopBlocked, both with the same service.
 */
public final class VoiceServiceSupplier implements Function0 {
    public final int kind;
    public final SelrezoVoiceService service;

    public VoiceServiceSupplier(SelrezoVoiceService selrezoVoiceService, int i) {
        this.kind = i;
        this.service = selrezoVoiceService;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        SelrezoVoiceService selrezoVoiceService = this.service;
        switch (i) {
            case 0:
                return SelrezoVoiceService.isCancelRequested(selrezoVoiceService);
            default:
                return SelrezoVoiceService.isLoopBlocked(selrezoVoiceService);
        }
    }
}
