/*
 * Bundles a SelrezoViewModel and an index into one Kotlin Function2 that Compose calls with a
 * Composer and a changed-flags value. Each call unpacks those two arguments and then uses the
 * fixed classId to choose one composable helper from CallLayerKt, NavigationKt, QrDialogsKt,
 * ScreensKt or SettingsCapsuleKt. The same view model, index, Composer and flags are forwarded to
 * the chosen helper, and its return value is passed straight back.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function2;

/**
 * One instance stands in for one of 27 distinct composable targets. Keep the classId values used
 * by callers in step with the case numbers below.
 */
public final class ComposableSlotRenderer implements Function2 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    /**
     * This value is passed unchanged as the second argument of every target, so its meaning
     * depends on which helper the classId selects.
     */
    public final int index;
    public final SelrezoViewModel viewModel;

    /**
     * The parameter order is view model, index, classId, which differs from the field declaration
     * order. Callers must pass classId last.
     */
    public ComposableSlotRenderer(SelrezoViewModel viewModel, int index, int classId) {
        this.classId = classId;
        this.viewModel = viewModel;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Compose always calls with a Composer first. A different type here throws
        // ClassCastException before dispatch.
        Composer composer = (Composer) composerArg;
        // The changed flags arrive boxed. Reading them through Number accepts any boxed numeric
        // type, but a null argument throws NullPointerException.
        int changed = ((Number) changedArg).intValue();
        // Cases 0 to 25 each name their own target. Value 26, and any value outside 0 to 25,
        // reaches the default branch.
        switch (this.classId) {
            case 0:
                // Cases 0 to 2 are the three CallLayerKt variants. Reordering these numbers would
                // silently send callers to a different call-layer helper.
                return CallLayerKt.rerunGlobalCallLayer(this.viewModel, this.index, composer, changed);
            case 1:
                return CallLayerKt.rerunGlobalCallLayerAfterUpdate(this.viewModel, this.index, composer, changed);
            case 2:
                return CallLayerKt.rerunGlobalCallLayerFlags(this.viewModel, this.index, composer, changed);
            case 3:
                // Cases 3 and 4 route outside ScreensKt, to navigation and QR-dialog code. All
                // later cases up to 25 stay in ScreensKt.
                return NavigationKt.recomposeNavigation(this.viewModel, this.index, composer, changed);
            case 4:
                return QrDialogsKt.recomposeQrDialog(this.viewModel, this.index, composer, changed);
            case 5:
                // Cases 5 through 25 all forward to ScreensKt with the identical argument list, so
                // adding a target here only needs a new case number and a matching caller.
                return ScreensKt.callOverlayContent(this.viewModel, this.index, composer, changed);
            case 6:
                return ScreensKt.callOverlayBody(this.viewModel, this.index, composer, changed);
            case 7:
                return ScreensKt.favoritesScreen(this.viewModel, this.index, composer, changed);
            case 8:
                return ScreensKt.miniCallView2(this.viewModel, this.index, composer, changed);
            case 9:
                return ScreensKt.miniCallView(this.viewModel, this.index, composer, changed);
            case 10:
                return ScreensKt.audioRouteButton(this.viewModel, this.index, composer, changed);
            case 11:
                return ScreensKt.renderChatListScreen(this.viewModel, this.index, composer, changed);
            case 12:
                return ScreensKt.showGroupCallOverlay(this.viewModel, this.index, composer, changed);
            case 13:
                return ScreensKt.groupCallOverlayView(this.viewModel, this.index, composer, changed);
            case 14:
                return ScreensKt.groupCallOverlayContent(this.viewModel, this.index, composer, changed);
            case 15:
                return ScreensKt.chatScreen(this.viewModel, this.index, composer, changed);
            case 16:
                return ScreensKt.chatScreenContent(this.viewModel, this.index, composer, changed);
            case 17:
                return ScreensKt.mainScreen2(this.viewModel, this.index, composer, changed);
            case 18:
                return ScreensKt.renderMainScreen(this.viewModel, this.index, composer, changed);
            case 19:
                return ScreensKt.mainScreenContent(this.viewModel, this.index, composer, changed);
            case 20:
                return ScreensKt.recomposeOnboarding(this.viewModel, this.index, composer, changed);
            case 21:
                return ScreensKt.mainScreen(this.viewModel, this.index, composer, changed);
            case 22:
                return ScreensKt.invokeMainScreenButton(this.viewModel, this.index, composer, changed);
            case 23:
                return ScreensKt.recomposeScreen(this.viewModel, this.index, composer, changed);
            case 24:
                return ScreensKt.invokeMainScreenAction(this.viewModel, this.index, composer, changed);
            case 25:
                return ScreensKt.renderSettingsScreenTabs(this.viewModel, this.index, composer, changed);
            // The catch-all goes to SettingsCapsuleKt, so an unexpected classId renders the
            // settings screen rather than failing.
            default:
                return SettingsCapsuleKt.renderSettingsScreen(this.viewModel, this.index, composer, changed);
        }
    }
}
