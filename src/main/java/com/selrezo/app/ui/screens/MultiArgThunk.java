package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.Message;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

import kotlinx.coroutines.CoroutineScope;

/**
 * The fields are five untyped slots. Each constructor fills them in
 * its own layout, and invoke casts them back according to classId. Keep both sides in step when
 * editing.
 */
public final class MultiArgThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Object first;
    public final Object third;
    public final Object fifth;
    public final Object second;
    public final Object fourth;

    /**
     * classId 1 layout: second holds the Context, third the handler, fourth the view model, first
     * the chat and fifth the state.
     */
    public MultiArgThunk(Context context, androidx.activity.result.ActivityResultLauncher handler, SelrezoViewModel viewModel, Chat chat, MutableState state) {
        this.classId = 1;
        this.second = context;
        this.third = handler;
        this.fourth = viewModel;
        this.first = chat;
        this.fifth = state;
    }

    /**
     * classId 3 layout: second holds the view model, first the chat, third the message id and
     * fourth the text. invoke passes the id before the text.
     */
    public MultiArgThunk(SelrezoViewModel viewModel, Chat chat, String messageId, String text, MutableState state) {
        this.classId = 3;
        this.second = viewModel;
        this.first = chat;
        this.third = messageId;
        this.fourth = text;
        this.fifth = state;
    }

    /**
     * classId 4 layout: first holds the view model, second the chat id, fourth the message and
     * third the text. invoke passes the chat id, then the message, then the text.
     */
    public MultiArgThunk(SelrezoViewModel viewModel, String chatId, Message message, String text, MutableState state) {
        this.classId = 4;
        this.first = viewModel;
        this.second = chatId;
        this.fourth = message;
        this.third = text;
        this.fifth = state;
    }

    /**
     * classId comes from the caller and the slots are stored as given. invoke reads them as Chat,
     * List, CoroutineScope, Message, LazyListState for 0. For any value above 4 it reads them as
     * Function4, SnapshotStateList and three MutableStates. Values 1 to 4 expect the other
     * layouts.
     */
    public MultiArgThunk(Object first, List second, Object third, Object fourth, Object fifth, int classId) {
        this.classId = classId;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * classId 2 layout: second holds the list, third the view model, first the chat, and fourth
     * and fifth hold the two states in order.
     */
    public MultiArgThunk(List selectedMessages, SelrezoViewModel viewModel, Chat chat, MutableState selectedState, MutableState deleteAskState) {
        this.classId = 2;
        this.second = selectedMessages;
        this.third = viewModel;
        this.first = chat;
        this.fourth = selectedState;
        this.fifth = deleteAskState;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return ChatMessageListActions.scrollToPinnedMessage((Chat) this.first, (List) this.second, (CoroutineScope) this.third, (Message) this.fourth, (LazyListState) this.fifth);
            case 1:
                return AttachMenuActions.requestLocation((Context) this.second, (androidx.activity.result.ActivityResultLauncher) this.third, (SelrezoViewModel) this.fourth, (Chat) this.first, (MutableState) this.fifth);
            case 2:
                return SelectedDeleteActions.deleteSelectedForEveryone((List) this.second, (SelrezoViewModel) this.third, (Chat) this.first, (MutableState) this.fourth, (MutableState) this.fifth);
            case 3:
                return EditDialogSave.editMessageAndClose((SelrezoViewModel) this.second, (Chat) this.first, (String) this.third, (String) this.fourth, (MutableState) this.fifth);
            case 4:
                return MsgEditSave.editMessage((SelrezoViewModel) this.first, (String) this.second, (Message) this.fourth, (String) this.third, (MutableState) this.fifth);
            default:
                // Reached by any classId outside 0 to 4, which includes every value not produced
                // by the fixed-id constructors.
                return PollSubmitAction.submitPoll((Function4) this.first, (SnapshotStateList) this.second, (MutableState) this.third, (MutableState) this.fourth, (MutableState) this.fifth);
        }
    }
}
