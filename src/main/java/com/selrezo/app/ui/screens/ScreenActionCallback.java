/*
 * Captures two untyped values and a kind, and as a no-argument function casts them to the chosen
 * handler's parameter types when invoked. The single constructor stores them in positional order
 * with no checks, so callers must supply the types the kind expects, or invoke throws
 * ClassCastException. Most kinds pass first then second, but kinds 8 and 10 expect the view model
 * in second.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Two-value screen action selected by {@code kind}. */
public final class ScreenActionCallback implements Function0 {

    public final int kind;

    public final Object first;

    public final Object second;

    /**
     * An instance can be invoked repeatedly; each call casts the fields again and reruns the
     * handler with the same two values.
     */
    public ScreenActionCallback(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 15 are listed; any other value selects a theme, with first as the view model
        // and second as a ThemeMode.
        switch (kind) {
            case 0: return ContactManageRowActions.addContactByPeer((Function1) first, (com.selrezo.app.data.model.Chat) second);
            case 1: return SharedLinkSelectAction.onLinkSelected((android.content.Context) first, (String) second);
            case 2: return QrScanAction.startQrScan((android.content.Context) first, (com.selrezo.app.viewmodel.SelrezoViewModel) second);
            case 3: return ContactAddAction.selectContact((Function1) first, (com.selrezo.app.data.api.ServerContactDto) second);
            case 4: return TerminateSessionAction.terminateSession((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.api.SessionDto) second);
            case 5: return PowerSaveToggleAction.togglePowerSave((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.model.EnergySettings) second);
            case 6: return FolderCardActions.onDeleteFolder((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.model.ChatFolder) second);
            case 7: return TosStepActions.toggleTosAgreed((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.viewmodel.UiState) second);
            // Here first is the call state and second the view model, the reverse of most
            // view-model kinds.
            case 8: return CallLayerKt.minimizeActiveCall((com.selrezo.app.data.model.CallState) first, (com.selrezo.app.viewmodel.SelrezoViewModel) second);
            case 9: return OtpAnimatedKt.resendClickHandler((Function0) first, (androidx.compose.runtime.MutableIntState) second);
            // Reversed order: second is the view model and first the status string, so the
            // constructor must receive the string first for this kind.
            case 10: return ScreensKt.setProfileStatus((com.selrezo.app.viewmodel.SelrezoViewModel) second, (String) first);
            case 11: return ScreensKt.bindCallVideoTrack((org.webrtc.VideoTrack) first, (androidx.compose.runtime.MutableState) second);
            case 12: return ScreensKt.selectLanguage((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.data.model.AppLanguage) second);
            case 13: return ScreensKt.scrollPager((kotlinx.coroutines.CoroutineScope) first, (androidx.compose.foundation.pager.PagerState) second);
            case 14: return ScreensKt.msgBubbleAction((com.selrezo.app.data.model.ChatType) first, (Function0) second);
            case 15: return SettingsCapsuleKt.toggleRowValue((Function1) first, (Boolean) second);
            default: return WallpaperKt.selectTheme((com.selrezo.app.viewmodel.SelrezoViewModel) first, (com.selrezo.app.viewmodel.ThemeMode) second);
        }
    }
}
