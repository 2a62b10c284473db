/*
 * Re-runs a message composable with the full set of values captured when it was built: the message
 * and its reply, chat details, selection and star state, callbacks and three stored flag ints.
 * Invoke adds the Composer and a fresh change flag, then hands everything to either the bubble or
 * the row composable. The two calls pass identical argument lists and differ only in their target.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.data.model.AppLanguage;
import com.selrezo.app.data.model.ChatType;
import com.selrezo.app.data.model.Message;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MessageContentDelegate implements Function2 {
    // Selects which composable this instance restarts.
    public final int variant;
    public final Message message;
    public final ChatType chatType;
    public final AppLanguage language;
    public final SelrezoViewModel viewModel;
    public final String chatId;
    public final boolean isSelected;
    public final boolean selectionMode;
    public final boolean deleteForEveryone;
    public final boolean isStarred;
    public final Message replyTo;
    public final String chatName;
    public final Function0 onSelect;
    public final Function1 onReact;
    public final boolean isContact;
    public final Function0 onAddContact;
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * Arguments are stored as given with no checks, so their positions must match the order the
     * two ScreensKt targets expect. Swapping two booleans such as isSelected and selectionMode
     * still compiles but hands each value to the other parameter.
     */
    public MessageContentDelegate(Message message, ChatType chatType, AppLanguage language, SelrezoViewModel viewModel,
            String chatId, boolean isSelected, boolean selectionMode, boolean deleteForEveryone, boolean isStarred,
            Message replyTo, String chatName, Function0 onSelect, Function1 onReact, boolean isContact,
            Function0 onAddContact, int changed, int changed1, int defaults, int variant) {
        this.variant = variant;
        this.message = message;
        this.chatType = chatType;
        this.language = language;
        this.viewModel = viewModel;
        this.chatId = chatId;
        this.isSelected = isSelected;
        this.selectionMode = selectionMode;
        this.deleteForEveryone = deleteForEveryone;
        this.isStarred = isStarred;
        this.replyTo = replyTo;
        this.chatName = chatName;
        this.onSelect = onSelect;
        this.onReact = onReact;
        this.isContact = isContact;
        this.onAddContact = onAddContact;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Variant 0 picks the bubble composable, and any other value picks the row composable.
        switch (variant) {
            case 0:
                {
                    // A null changedArg throws NullPointerException on unboxing, and a composerArg
                    // of another type has already thrown ClassCastException above the switch.
                    int changedNow = (Integer) changedArg;
                    // changed, changed1 and defaults are the flags stored at construction.
                    // changedNow is the runtime's fresh flag and goes last.
                    return ScreensKt.messageBubbleContent(message, chatType, language, this.viewModel, chatId, isSelected,
                            selectionMode, deleteForEveryone, isStarred, replyTo, chatName, onSelect, onReact,
                            isContact, onAddContact, changed, changed1, defaults, composer, changedNow, 0);
                }
            default:
                {
                    int changedNow = (Integer) changedArg;
                    // Same arguments in the same order as the bubble call, ending with the same
                    // literal 0.
                    return ScreensKt.messageRowContent(message, chatType, language, this.viewModel, chatId, isSelected,
                            selectionMode, deleteForEveryone, isStarred, replyTo, chatName, onSelect, onReact,
                            isContact, onAddContact, changed, changed1, defaults, composer, changedNow, 0);
                }
        }
    }
}
