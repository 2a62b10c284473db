package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.Message;
import com.selrezo.app.e2e.E2E;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Pairs a captured argument with the call's argument. variant fixes both types: 0 is E2E and
 * String, 1 is Message and Chat, 2 is ArrayList and Chat, otherwise JSONObject and String.
 */
public final class ViewModelArgLambda implements Function1 {
    public final int variant;
    public final Object arg;

    public ViewModelArgLambda(Object arg, int variant) {
        this.variant = variant;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.variant) {
            case 0:
                return SelrezoViewModel.safetyCodeOf((E2E) this.arg, (String) input);
            case 1:
                return SelrezoViewModel.addMessageToChat((Message) this.arg, (Chat) input);
            case 2:
                return SelrezoViewModel.mergePendingMessages((ArrayList) this.arg, (Chat) input);
            default:
                return SelrezoViewModel.readPollVotes((JSONObject) this.arg, (String) input);
        }
    }
}
