/*
 * A single-argument function that dispatches on kind to one of seven static helpers for content
 * blocks, JSON builder setup and regex match replacement. It captures no object, so one instance
 * per kind can be reused freely.
 */
package com.selrezo.app.data.api;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

import kotlinx.serialization.json.JsonArrayBuilder;
import kotlinx.serialization.json.JsonBuilder;

public final class ApiMapper implements Function1 {
    public final int kind;

    public ApiMapper(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The argument is cast to the type the chosen helper takes, so a value of the wrong type
        // fails with ClassCastException. Kinds above 5 or below 0 reach rewriteMatch.
        switch (this.kind) {
            case 0:
                return AiReply.blockText((ContentBlock) value);
            case 1:
                return AiApiClientKt.configureJson((JsonBuilder) value);
            case 2:
                return SelrezoApiClient.textOf((ContentBlock) value);
            case 3:
                return SelrezoApiClient.ignoreArray((JsonArrayBuilder) value);
            case 4:
                return SelrezoApiClientKt.configureJson((JsonBuilder) value);
            case 5:
                return WebRtcManager.replaceMatch((MatchResult) value);
            default:
                return WebRtcManager.rewriteMatch((MatchResult) value);
        }
    }
}
