/*
 * Holds three untyped captured values and a kind, and as a no-argument function casts them to the
 * types the chosen handler expects only when invoked. The constructors decide only which argument
 * lands in first, second or third; what each slot means comes entirely from kind. A caller must
 * therefore build the instance with values whose runtime types match that kind's casts. A mismatch
 * is not caught at construction and shows up as a ClassCastException on invoke.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Click handler whose captured values are interpreted according to {@code kind}. */
public final class ClickActionCallback implements Function0 {

    public final int kind;

    public final Object first;

    public final Object third;

    public final Object second;

    /**
     * General form used by most kinds: the values are stored in positional order with no checking.
     */
    public ClickActionCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Typed form whose parameters arrive in the order second, third, first; it suits kinds 2 and
     * 3, where first is the view model and third is a function.
     */
    public ClickActionCallback(Object second, kotlin.Function third, com.selrezo.app.viewmodel.SelrezoViewModel first, int kind) {
        this.kind = kind;
        this.second = second;
        this.third = third;
        this.first = first;
    }

    /**
     * Fixes kind at 11: the string goes to first and the two states into third and second, so the
     * constructor's parameter order is exactly the order onEditText receives them in invoke.
     */
    public ClickActionCallback(String first, androidx.compose.runtime.MutableState third, androidx.compose.runtime.MutableState second) {
        kind = 11;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Each case casts the slots to fixed types; kinds 0 to 14 are listed, and any other value
        // treats first as a view model, second as a wallpaper and third as a string for
        // selectWallpaper.
        switch (kind) {
            case 0: return MemberMenuActions.openDirectChat((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.api.ServerContactDto) second, (androidx.compose.runtime.MutableState) third);
            case 1: return NewChatNextActions.createGroupAction((com.selrezo.app.viewmodel.SelrezoViewModel) first, (androidx.compose.runtime.snapshots.SnapshotStateList) second, (androidx.compose.runtime.MutableState) third);
            case 2: return OpenAiChatAction.openAiChat((com.selrezo.app.viewmodel.UiState) second, (Function0) third, (com.selrezo.app.viewmodel.SelrezoViewModel) first);
            case 3: return SelrezoHudActions.onMicLongPress((androidx.compose.ui.hapticfeedback.HapticFeedback) second, (Function1) third, (com.selrezo.app.viewmodel.SelrezoViewModel) first);
            case 4: return AudioRouteMenuAction.selectRoute((com.selrezo.app.viewmodel.SelrezoViewModel) first, (String) second, (androidx.compose.runtime.MutableState) third);
            case 5: return ChatSelectionActions.replyToMessage((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.model.Message) second, (androidx.compose.runtime.MutableState) third);
            case 6: return ChatSelectionActions.copySelectedText((androidx.compose.ui.platform.ClipboardManager) first, (java.util.ArrayList) second, (androidx.compose.runtime.MutableState) third);
            case 7: return ChatMessageListActions.togglePinnedMessage((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.model.Chat) second, (com.selrezo.app.data.model.Message) third);
            case 8: return ScrollToLatestAction.scrollToLatest((kotlinx.coroutines.CoroutineScope) first, (androidx.compose.foundation.lazy.LazyListState) second, (androidx.compose.runtime.MutableIntState) third);
            case 9: return TextSizeSelectAction.onTextSizeSelected((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.model.ChatSettings) second, (com.selrezo.app.data.model.TextSize) third);
            case 10: return MsgMenuActions.onCopyText((androidx.compose.ui.platform.ClipboardManager) first, (String) second, (androidx.compose.runtime.MutableState) third);
            case 11: return MsgMenuActions.onEditText((String) first, (androidx.compose.runtime.MutableState) third, (androidx.compose.runtime.MutableState) second);
            case 12: return ScreensKt.liveCapsuleClick((com.selrezo.app.data.model.Chat) first, (Function1) second, (Function0) third);
            case 13: return ScreensKt.handleStoryTap((com.selrezo.app.data.model.Story) first, (Function0) second, (androidx.compose.runtime.MutableState) third);
            case 14: return ScreensKt.e2eBanner((com.selrezo.app.viewmodel.SelrezoViewModel) first, (String) second, (String) third);
            default: return WallpaperKt.selectWallpaper((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.viewmodel.ChatWallpaper) second, (String) third);
        }
    }
}
