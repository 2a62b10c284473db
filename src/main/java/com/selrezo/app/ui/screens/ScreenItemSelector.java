package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function1;

/** Single-argument lambda whose body is chosen by {@code kind}. */
public final class ScreenItemSelector implements Function1 {

    /**
     * Each kind casts arg0 to a different type, so kind and the argument type must match. A
     * mismatch throws ClassCastException only when invoked.
     */
    public final int kind;

    public ScreenItemSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg0) {
        // Kinds 0 to 23 are listed. Any other value falls through to folderKey, so an unknown kind
        // does not fail but treats arg0 as a ChatFolder.
        switch (kind) {
            case 0: return MemberCardActions.lowerCaseValueKey((java.util.Map.Entry) arg0);
            case 1: return SharedMediaCardActions.messageKey((com.selrezo.app.data.model.Message) arg0);
            case 2: return NewChatListItems.addContactKey((com.selrezo.app.data.api.ServerContactDto) arg0);
            case 3: return NewChatListItems.contactKey((com.selrezo.app.data.api.ServerContactDto) arg0);
            case 4: return NewChatListItems.otherContactKey((com.selrezo.app.data.api.ServerContactDto) arg0);
            case 5: return NewChatListItems.selectedContactKey((com.selrezo.app.data.api.ServerContactDto) arg0);
            case 6: return NewChatSelectedRow.contactIdKey((com.selrezo.app.data.api.ServerContactDto) arg0);
            case 7: return SafetyCodeGroupsText.onResults((java.util.List) arg0);
            case 8: return SelrezoHudActions.photoContentTransform((androidx.compose.animation.AnimatedContentTransitionScope) arg0);
            case 9: return ChatListHeaderItems.chatFolderKey((com.selrezo.app.data.model.ChatFolder) arg0);
            case 10: return ChatListPagerItems.chatListItemKey((com.selrezo.app.data.model.Chat) arg0);
            // Cases 11 to 13 pass arg0 without a cast, so their targets accept any item type.
            case 11: return ChatMessageListActions.getEventTime(arg0);
            case 12: return ChatMessageKeys.itemTimestamp(arg0);
            case 13: return ChatMessageKeys.itemKey(arg0);
            case 14: return ChatIdKey.chatIdKey((com.selrezo.app.data.model.Chat) arg0);
            case 15: return I18nTextKt.onTextLayout((androidx.compose.ui.text.TextLayoutResult) arg0);
            case 16: return OtpAnimatedKt.dimAlpha((androidx.compose.ui.graphics.GraphicsLayerScope) arg0);
            case 17: return ProfileCapsuleKt.trimmedMatchValue((kotlin.text.MatchResult) arg0);
            case 18: return SelrezoHudKt.drawBackdropCanvas((androidx.compose.ui.graphics.drawscope.DrawScope) arg0);
            case 19: return ScreensKt.contactIdOf((com.selrezo.app.data.api.ServerContactDto) arg0);
            case 20: return ScreensKt.getCallHistoryKey((com.selrezo.app.data.api.CallHistoryDto) arg0);
            case 21: return ScreensKt.chatListKey((com.selrezo.app.data.model.Chat) arg0);
            case 22: return ScreensKt.limitBio((String) arg0);
            case 23: return ScreensKt.onMsgBubbleTextClicked((String) arg0);
            default: return ScreensKt.folderKey((com.selrezo.app.data.model.ChatFolder) arg0);
        }
    }
}
