package com.selrezo.app.ui.screens;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.ImageBitmap;

import com.selrezo.app.data.api.PeerProfileDto;
import com.selrezo.app.data.model.Chat;
import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.UiState;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Captures everything the contact info list needs and emits it into the LazyListScope passed to
 * invoke.
 */
public final class ContactInfoListContent implements Function1 {
    public final ImageBitmap avatarBitmap;
    public final Chat chat;
    public final int columnCount;
    public final MutableState dialogState;
    public final String displayName;
    public final MutableState expandedState;
    public final boolean isGroup;
    public final boolean isOnline;
    public final List members;
    public final MutableState menuState;
    public final List mediaItems;
    public final MutableState mediaState;
    public final boolean showBadge;
    public final MutableState sheetState;
    public final UiState uiState;
    public final PeerProfileDto peerProfile;
    public final MutableState searchState;
    public final MutableState selectionState;
    public final SelrezoViewModel viewModel;
    public final Function1 onAction;

    /**
     * The parameter order here differs from the order invoke forwards. Fields are matched by name,
     * so reordering the assignments is harmless but the forwarding call is not.
     */
    public ContactInfoListContent(ImageBitmap avatarBitmap, Chat chat, SelrezoViewModel viewModel, String displayName, boolean showBadge, PeerProfileDto peerProfile, boolean isOnline, List members,
            int columnCount, UiState uiState, List mediaItems, boolean isGroup, Function1 onAction, MutableState expandedState, MutableState mediaState, MutableState searchState,
            MutableState selectionState, MutableState dialogState, MutableState menuState, MutableState sheetState) {
        this.showBadge = showBadge;
        this.peerProfile = peerProfile;
        this.isOnline = isOnline;
        this.chat = chat;
        this.viewModel = viewModel;
        this.members = members;
        this.expandedState = expandedState;
        this.avatarBitmap = avatarBitmap;
        this.displayName = displayName;
        this.mediaState = mediaState;
        this.mediaItems = mediaItems;
        this.columnCount = columnCount;
        this.searchState = searchState;
        this.selectionState = selectionState;
        this.uiState = uiState;
        this.dialogState = dialogState;
        this.isGroup = isGroup;
        this.onAction = onAction;
        this.menuState = menuState;
        this.sheetState = sheetState;
    }

    @Override
    public final Object invoke(Object scope) {
        // The forwarded order must match listContent exactly. Six MutableState, three boolean and
        // two List parameters share types, so a swap still compiles but wires the wrong state. The
        // scope always goes last.
        return ContactInfoListItems.listContent(this.showBadge, this.peerProfile, this.isOnline, this.chat, this.viewModel, this.members, this.expandedState, this.avatarBitmap, this.displayName, this.mediaState, this.mediaItems, this.columnCount, this.searchState, this.selectionState, this.uiState, this.dialogState, this.isGroup, this.onAction, this.menuState, this.sheetState, (LazyListScope) scope);
    }
}
