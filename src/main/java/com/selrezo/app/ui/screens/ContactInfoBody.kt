/*
 * Builds the scrollable info screen for a chat, covering both direct chats and groups.
 * ContactInfoBody receives everything the screen needs: profile data, media, and several
 * MutableState flags owned by the caller that items write to open dialogs or switch tabs. Content
 * fills a LazyColumn by invoking ContactInfoListContent on the list scope. The companion's
 * buildContactInfoItems appends items in a fixed order, and ContactInfoListItems exposes that
 * builder as a static call.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.api.PeerProfileDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.Message
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * The MutableState parameters are not created here. They are shared with the caller, so a write
 * from any item is visible wherever the caller reads that flag.
 */
class ContactInfoBody(
    private val photo: ImageBitmap?,
    private val chat: Chat,
    private val vm: SelrezoViewModel,
    private val status: String,
    private val isDm: Boolean,
    private val p: PeerProfileDto?,
    private val isGroup: Boolean,
    private val media: List<Message>,
    private val linkCount: Int,
    private val st: UiState,
    private val commonGroups: List<Chat>,
    private val isContact: Boolean,
    private val addContact: (String) -> Unit,
    private val photoOpen: MutableState<Boolean>,
    private val addMembers: MutableState<Boolean>,
    private val sharedTab: MutableState<Int>,
    private val thumbView: MutableState<Pair<String, Boolean>?>,
    private val ttlDialog: MutableState<Boolean>,
    private val renameOpen: MutableState<Boolean>,
    private val confirm: MutableState<String?>,
) {
    @Composable
    fun Content() {
        // navigationBarsPadding keeps items above the system bar, and the extra 40dp bottom
        // padding leaves space after the last item.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
            contentPadding = PaddingValues(bottom = 40.dp),
            content = {
                ContactInfoListContent(
                    photo, chat, vm, status, isDm, p, isGroup, commonGroups, linkCount, st, media, isContact, addContact,
                    photoOpen, addMembers, sharedTab, thumbView, ttlDialog, renameOpen, confirm,
                ).invoke(this)
            },
        )
    }

    companion object {
        /**
         * Items are added in this order: photo header, actions, optional bio, shared media,
         * options, the group block, common groups, then the trailing actions. Conditions only drop
         * sections and never reorder them.
         */
        fun buildContactInfoItems(
            isDm: Boolean,
            p: PeerProfileDto?,
            isGroup: Boolean,
            chat: Chat,
            vm: SelrezoViewModel,
            commonGroups: List<Chat>,
            photoOpen: MutableState<Boolean>,
            photo: ImageBitmap?,
            status: String,
            addMembers: MutableState<Boolean>,
            media: List<Message>,
            linkCount: Int,
            sharedTab: MutableState<Int>,
            thumbView: MutableState<Pair<String, Boolean>?>,
            st: UiState,
            ttlDialog: MutableState<Boolean>,
            isContact: Boolean,
            addContact: (String) -> Unit,
            renameOpen: MutableState<Boolean>,
            confirm: MutableState<String?>,
            scope: LazyListScope,
        ) {
            scope.item {
                ContactInfoPhotoHeader(photoOpen, photo, chat, vm, status, isDm, p)
            }
            scope.item {
                ContactInfoActions(vm, chat, isGroup, addMembers)
            }
            // The bio is shown only for direct chats. A null profile or a null or blank bio makes
            // isNullOrBlank true, so the item is skipped.
            if (isDm && !p?.bio.isNullOrBlank()) {
                scope.item {
                    ContactInfoBio(p)
                }
            }
            scope.item {
                ContactInfoSharedMedia(media, linkCount, sharedTab, thumbView)
            }
            scope.item {
                ContactInfoOptions(chat, vm, st, ttlDialog)
            }
            if (isGroup) {
                scope.item {
                    ContactInfoGroupHeader(chat)
                }
                // The group's creator is the member holding the "owner" role
                val creator = chat.memberRoles.entries.find { it.value == "owner" }
                if (creator != null) {
                    // If the owner's id equals the current user's id, the line reads "You created
                    // this group". Otherwise the owner's name is looked up in memberNames, and a
                    // missing or blank name falls back to the generic word "участник".
                    val who = if (creator.key == vm.myUserId()) "Вы создали эту группу" else "Группу создал(а) " +
                            (chat.memberNames[creator.key].orEmpty().ifBlank { "участник" })
                    scope.item {
                        CreatorLine(who, chat, vm)
                    }
                }
                // This is null when the current user has no entry in memberRoles. AdminControls is
                // then skipped, just as it is for any role other than owner or admin.
                val myRole = chat.memberRoles[vm.myUserId()]
                if (myRole == "owner" || myRole == "admin") {
                    scope.item {
                        AdminControls(myRole, chat, vm)
                    }
                }
                scope.item {
                    GroupActions(vm, chat, addMembers, st)
                }
            }
            // The header and list are added together, and only when there is at least one common
            // group.
            if (commonGroups.isNotEmpty()) {
                scope.item {
                    CommonGroupsHeader(commonGroups)
                }
                scope.item {
                    CommonGroupsList(commonGroups, vm)
                }
            }
            // This is always called last, so its items end the list in every case.
            scope.contactInfoItemsActions(isDm, chat, isContact, vm, st, renameOpen, confirm, addContact)
        }
    }
}

/** The info screen's list items (Java ContactInfoListContent). */
object ContactInfoListItems {
    @JvmStatic fun listContent(
        isDm: Boolean, p: PeerProfileDto?, isGroup: Boolean, chat: Chat, vm: SelrezoViewModel, commonGroups: List<Chat>,
        photoOpen: MutableState<Boolean>, photo: ImageBitmap?, status: String, addMembers: MutableState<Boolean>,
        media: List<Message>, linkCount: Int, sharedTab: MutableState<Int>, thumbView: MutableState<Pair<String, Boolean>?>,
        st: UiState, ttlDialog: MutableState<Boolean>, isContact: Boolean, addContact: (String) -> Unit,
        renameOpen: MutableState<Boolean>, confirm: MutableState<String?>, scope: LazyListScope,
    ): Any = ContactInfoBody.buildContactInfoItems(
        isDm, p, isGroup, chat, vm, commonGroups, photoOpen, photo, status, addMembers, media, linkCount, sharedTab,
        thumbView, st, ttlDialog, isContact, addContact, renameOpen, confirm, scope,
    )
}
