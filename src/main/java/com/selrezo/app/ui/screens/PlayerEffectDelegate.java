/*
 * Ties an ExoPlayer to two one-argument callbacks. Variant 0 takes a DisposableEffectScope and
 * builds the dispose effect, and any other variant takes a Context and builds the player view. The
 * argument type must match the variant or the cast fails.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function1;

public final class PlayerEffectDelegate implements Function1 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final ExoPlayer player;

    public PlayerEffectDelegate(ExoPlayer player, int variant) {
        this.variant = variant;
        this.player = player;
    }

    @Override
    public final Object invoke(Object value) {
        switch (variant) {
            case 0:
                return MediaViewerKt.createDisposeEffect(player, (DisposableEffectScope) value);
            default:
                return MediaViewerKt.createPlayerView(player, (Context) value);
        }
    }
}
