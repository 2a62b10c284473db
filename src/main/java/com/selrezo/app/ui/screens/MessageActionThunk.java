/*
 * Holds one Message together with two MutableState holders as a no-argument action. When invoked,
 * classId decides whether ChatSelectionActions.setTargetMessageId or setRemindMessage receives all
 * three.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.data.model.Message;

import kotlin.jvm.functions.Function0;

public final class MessageActionThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState listState;
    public final Message message;
    public final MutableState state;

    /**
     * The message comes first and classId last. The two state arguments must keep their order,
     * because invoke passes them in this same sequence.
     */
    public MessageActionThunk(Message message, MutableState listState, MutableState state, int classId) {
        this.classId = classId;
        this.message = message;
        this.listState = listState;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Only 0 picks setTargetMessageId. Any other value picks setRemindMessage.
        switch (this.classId) {
            case 0:
                return ChatSelectionActions.setTargetMessageId(this.message, this.listState, this.state);
            default:
                return ChatSelectionActions.setRemindMessage(this.message, this.listState, this.state);
        }
    }
}
