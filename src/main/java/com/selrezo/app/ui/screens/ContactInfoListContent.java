/*
 * Captures everything a contact or group info list needs and, when invoked with a LazyListScope,
 * hands it all to ContactInfoListItems.listContent to emit the list items. The fields are read
 * only when invoke runs, so one instance can be invoked many times with different scopes. The
 * seven MutableState holders are the same objects the creator passed in, so any write made through
 * them by the list content is visible to that creator.
 */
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

public final class ContactInfoListContent implements Function1 {
    public final ImageBitmap photo;
    public final Chat chat;
    public final int linkCount;
    public final MutableState ttlDialog;
    public final String status;
    public final MutableState photoOpen;
    public final boolean isContact;
    public final boolean isGroup;
    public final List commonGroups;
    public final MutableState renameOpen;
    public final List media;
    public final MutableState addMembers;
    public final boolean isDm;
    public final MutableState confirm;
    public final UiState uiState;
    public final PeerProfileDto peerProfile;
    public final MutableState sharedTab;
    public final MutableState thumbView;
    public final SelrezoViewModel viewModel;
    public final Function1 addContact;

    /**
     * Parameter order here differs from both the field order and listContent's order. Seven
     * parameters are MutableState, three are boolean and two are List, so swapping two of the same
     * type compiles but wires the wrong value.
     */
    public ContactInfoListContent(ImageBitmap photo, Chat chat, SelrezoViewModel viewModel, String status, boolean isDm, PeerProfileDto peerProfile, boolean isGroup, List commonGroups,
            int linkCount, UiState uiState, List media, boolean isContact, Function1 addContact, MutableState photoOpen, MutableState addMembers, MutableState sharedTab,
            MutableState thumbView, MutableState ttlDialog, MutableState renameOpen, MutableState confirm) {
        this.isDm = isDm;
        this.peerProfile = peerProfile;
        this.isGroup = isGroup;
        this.chat = chat;
        this.viewModel = viewModel;
        this.commonGroups = commonGroups;
        this.photoOpen = photoOpen;
        this.photo = photo;
        this.status = status;
        this.addMembers = addMembers;
        this.media = media;
        this.linkCount = linkCount;
        this.sharedTab = sharedTab;
        this.thumbView = thumbView;
        this.uiState = uiState;
        this.ttlDialog = ttlDialog;
        this.isContact = isContact;
        this.addContact = addContact;
        this.renameOpen = renameOpen;
        this.confirm = confirm;
    }

    @Override
    public final Object invoke(Object scope) {
        // The scope is cast to LazyListScope and passed last, after the twenty captured values in
        // listContent's own order. When adding a parameter, match arguments by name, since
        // position in the constructor tells nothing here.
        return ContactInfoListItems.listContent(this.isDm, this.peerProfile, this.isGroup, this.chat, this.viewModel, this.commonGroups, this.photoOpen, this.photo, this.status, this.addMembers, this.media, this.linkCount, this.sharedTab, this.thumbView, this.uiState, this.ttlDialog, this.isContact, this.addContact, this.renameOpen, this.confirm, (LazyListScope) scope);
    }
}
