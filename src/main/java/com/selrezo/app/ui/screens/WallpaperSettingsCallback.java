/*
 * Turns a wallpaper control change into a view-model update, passing the view model, the captured
 * wallpaper and the new value.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function1;

/** Wallpaper settings change handler; {@code kind} selects the toggle or the slider callback. */
public final class WallpaperSettingsCallback implements Function1 {

    public final int kind;

    public final com.selrezo.app.viewmodel.SelrezoViewModel viewModel;

    public final com.selrezo.app.viewmodel.ChatWallpaper wallpaper;

    public WallpaperSettingsCallback(com.selrezo.app.viewmodel.SelrezoViewModel viewModel, com.selrezo.app.viewmodel.ChatWallpaper wallpaper, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.wallpaper = wallpaper;
    }

    @Override
    public final Object invoke(Object value) {
        // Kind 0 unboxes the value as a Boolean for the pattern switch, and any other kind unboxes
        // it as a Float for the dim slider, so a null or wrongly typed value throws.
        switch (kind) {
            case 0: return WallpaperPatternToggle.setPatternEnabled(viewModel, wallpaper, ((Boolean) value).booleanValue());
            default: return WallpaperDimChange.setDim(viewModel, wallpaper, ((Float) value).floatValue());
        }
    }
}
