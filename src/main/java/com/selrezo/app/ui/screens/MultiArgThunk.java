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
 * The field names do not describe what the fields hold. Each constructor fills the five slots in
 * its own layout, and invoke casts them back according to classId. Keep both sides in step when
 * editing.
 */
public final class MultiArgThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Object item;
    public final Object mainViewModel;
    public final Object onDelete;
    public final Object selection;
    public final Object startEdit;

    /**
     * classId 1 layout: selection holds the Context, mainViewModel the handler, startEdit the view
     * model, item the chat and onDelete the state.
     */
    public MultiArgThunk(Context context, androidx.activity.result.ActivityResultLauncher handler, SelrezoViewModel viewModel, Chat chat, MutableState state) {
        this.classId = 1;
        this.selection = context;
        this.mainViewModel = handler;
        this.startEdit = viewModel;
        this.item = chat;
        this.onDelete = state;
    }

    /**
     * classId 3 layout: selection holds the view model, item the chat, mainViewModel the first
     * string and startEdit the second. invoke passes first before second.
     */
    public MultiArgThunk(SelrezoViewModel viewModel, Chat chat, String first, String second, MutableState state) {
        this.classId = 3;
        this.selection = viewModel;
        this.item = chat;
        this.mainViewModel = first;
        this.startEdit = second;
        this.onDelete = state;
    }

    /**
     * classId 4 layout: item holds the view model, selection the first string, startEdit the
     * message and mainViewModel the second string. invoke passes first, then the message, then
     * second.
     */
    public MultiArgThunk(SelrezoViewModel viewModel, String first, Message message, String second, MutableState state) {
        this.classId = 4;
        this.item = viewModel;
        this.selection = first;
        this.startEdit = message;
        this.mainViewModel = second;
        this.onDelete = state;
    }

    /**
     * classId comes from the caller and the slots are stored as given. invoke reads them as Chat,
     * List, CoroutineScope, Message, LazyListState for 0. For any value above 4 it reads them as
     * Function4, SnapshotStateList and three MutableStates. Values 1 to 4 expect the other
     * layouts.
     */
    public MultiArgThunk(Object item, List selection, Object mainViewModel, Object startEdit, Object onDelete, int classId) {
        this.classId = classId;
        this.item = item;
        this.selection = selection;
        this.mainViewModel = mainViewModel;
        this.startEdit = startEdit;
        this.onDelete = onDelete;
    }

    /**
     * classId 2 layout: selection holds the list, mainViewModel the view model, item the chat, and
     * startEdit and onDelete hold the two states in order.
     */
    public MultiArgThunk(List list, SelrezoViewModel viewModel, Chat chat, MutableState first, MutableState second) {
        this.classId = 2;
        this.selection = list;
        this.mainViewModel = viewModel;
        this.item = chat;
        this.startEdit = first;
        this.onDelete = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return ChatMessageListActions.scrollToPinnedMessage((Chat) this.item, (List) this.selection, (CoroutineScope) this.mainViewModel, (Message) this.startEdit, (LazyListState) this.onDelete);
            case 1:
                return AttachMenuActions.requestLocation((Context) this.selection, (androidx.activity.result.ActivityResultLauncher) this.mainViewModel, (SelrezoViewModel) this.startEdit, (Chat) this.item, (MutableState) this.onDelete);
            case 2:
                return SelectedDeleteActions.deleteSelectedForEveryone((List) this.selection, (SelrezoViewModel) this.mainViewModel, (Chat) this.item, (MutableState) this.startEdit, (MutableState) this.onDelete);
            case 3:
                return EditDialogSave.editMessageAndClose((SelrezoViewModel) this.selection, (Chat) this.item, (String) this.mainViewModel, (String) this.startEdit, (MutableState) this.onDelete);
            case 4:
                return MsgEditSave.editMessage((SelrezoViewModel) this.item, (String) this.selection, (Message) this.startEdit, (String) this.mainViewModel, (MutableState) this.onDelete);
            default:
                // Reached by any classId outside 0 to 4, which includes every value not produced
                // by the fixed-id constructors.
                return PollSubmitAction.submitPoll((Function4) this.item, (SnapshotStateList) this.selection, (MutableState) this.mainViewModel, (MutableState) this.startEdit, (MutableState) this.onDelete);
        }
    }
}
