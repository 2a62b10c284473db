package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function1;

/** Single-argument lambda whose body is chosen by {@code kind}. */
public final class ScreenItemSelector implements Function1 {

    /**
     * Each kind casts the item to a different type, so kind and the argument type must match. A
     * mismatch throws ClassCastException only when invoked.
     */
    public final int kind;

    public ScreenItemSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object item) {
        // Kinds 0 to 23 are listed. Any other value falls through to folderKey, so an unknown kind
        // does not fail but treats the item as a ChatFolder.
        switch (kind) {
            case 0: return MemberCardActions.lowerCaseValueKey((java.util.Map.Entry) item);
            case 1: return SharedMediaCardActions.messageKey((com.selrezo.app.data.model.Message) item);
            case 2: return NewChatListItems.addContactKey((com.selrezo.app.data.api.ServerContactDto) item);
            case 3: return NewChatListItems.contactKey((com.selrezo.app.data.api.ServerContactDto) item);
            case 4: return NewChatListItems.otherContactKey((com.selrezo.app.data.api.ServerContactDto) item);
            case 5: return NewChatListItems.selectedContactKey((com.selrezo.app.data.api.ServerContactDto) item);
            case 6: return NewChatSelectedRow.contactIdKey((com.selrezo.app.data.api.ServerContactDto) item);
            case 7: return SafetyCodeGroupsText.onResults((java.util.List) item);
            case 8: return SelrezoHudActions.photoContentTransform((androidx.compose.animation.AnimatedContentTransitionScope) item);
            case 9: return ChatListHeaderItems.chatFolderKey((com.selrezo.app.data.model.ChatFolder) item);
            case 10: return ChatListPagerItems.chatListItemKey((com.selrezo.app.data.model.Chat) item);
            // Cases 11 to 13 pass the item without a cast, so their targets accept any item type.
            case 11: return ChatMessageListActions.getEventTime(item);
            case 12: return ChatMessageKeys.itemTimestamp(item);
            case 13: return ChatMessageKeys.itemKey(item);
            case 14: return ChatIdKey.chatIdKey((com.selrezo.app.data.model.Chat) item);
            case 15: return I18nTextKt.onTextLayout((androidx.compose.ui.text.TextLayoutResult) item);
            case 16: return OtpAnimatedKt.dimAlpha((androidx.compose.ui.graphics.GraphicsLayerScope) item);
            case 17: return ProfileCapsuleKt.trimmedMatchValue((kotlin.text.MatchResult) item);
            case 18: return SelrezoHudKt.drawBackdropCanvas((androidx.compose.ui.graphics.drawscope.DrawScope) item);
            case 19: return ScreensKt.contactIdOf((com.selrezo.app.data.api.ServerContactDto) item);
            case 20: return ScreensKt.getCallHistoryKey((com.selrezo.app.data.api.CallHistoryDto) item);
            case 21: return ScreensKt.chatListKey((com.selrezo.app.data.model.Chat) item);
            case 22: return ScreensKt.limitBio((String) item);
            case 23: return ScreensKt.onMsgBubbleTextClicked((String) item);
            default: return ScreensKt.folderKey((com.selrezo.app.data.model.ChatFolder) item);
        }
    }
}
