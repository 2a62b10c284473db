/*
 * Packs thirty different no-argument callbacks, each over a single MutableState, into one class,
 * with kind choosing the target. Every branch passes the same state to a static show, dismiss,
 * toggle, open, close, clear or click handler and returns that handler's result. Nothing in this
 * class reads or writes the state itself, so all effect lies in the target methods.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class MutableStateAction implements Function0 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final MutableState state;

    /**
     * Kind is not range checked: 29 and any value outside 0 to 28 fall to the default branch.
     */
    public MutableStateAction(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Callers select a handler by number, so renumbering an existing case silently rebinds
        // every instance built with that number. New handlers need fresh numbers, ahead of the
        // default branch.
        switch (this.kind) {
          case 0:
                return ContactPhotoHeaderActions.onDismiss(this.state);
          case 1:
                return ContactPhotoHeaderActions.onShow(this.state);
          case 2:
                // Kinds 2 to 4, 6 to 8 and 21 to 23 each group show, dismiss and toggle on one
                // class in that order. Kinds 24 to 28 add open and close to the same pattern.
                return MemberCardActions.onShow(this.state);
          case 3:
                return MemberCardActions.onDismiss(this.state);
          case 4:
                return MemberCardActions.onToggle(this.state);
          case 5:
                return MemberDialogDismissAction.onDismiss(this.state);
          case 6:
                return ContactManageRowActions.onShow(this.state);
          case 7:
                return ContactManageRowActions.onDismiss(this.state);
          case 8:
                return ContactManageRowActions.onToggle(this.state);
          case 9:
                return ContactActionTileActions.onToggle(this.state);
          case 10:
                return SharedMediaCardActions.onShow(this.state);
          case 11:
                return SharedMediaCardActions.onDismiss(this.state);
          case 12:
                return NotificationRowActions.onClick(this.state);
          case 13:
                return DisappearingDialogDismissAction.onDismiss(this.state);
          case 14:
                return ConfirmDialogDismissAction.onDismiss(this.state);
          case 15:
                return ContactInfoDialogActions.onClick(this.state);
          case 16:
                return NewChatSearchActions.onClear(this.state);
          case 17:
                return NewChatSearchActions.onClose(this.state);
          case 18:
                return NewGroupModeAction.onClick(this.state);
          case 19:
                return AddContactModeAction.onClick(this.state);
          case 20:
                return ChatListPagerItems.onDismiss(this.state);
          case 21:
                return ChatSelectionActions.onShow(this.state);
          case 22:
                return ChatSelectionActions.onDismiss(this.state);
          case 23:
                return ChatSelectionActions.onToggle(this.state);
          case 24:
                return ChatMessageListActions.onShow(this.state);
          case 25:
                return ChatMessageListActions.onDismiss(this.state);
          case 26:
                return ChatMessageListActions.onToggle(this.state);
          case 27:
                return ChatMessageListActions.onOpen(this.state);
          case 28:
                return ChatMessageListActions.onClose(this.state);
          // Reached by kind 29 and by any unexpected kind, so a wrong kind runs
          // ChatMenuConfirmDismiss.onClick instead of failing.
          default:
                return ChatMenuConfirmDismiss.onClick(this.state);
        }
    }
}
