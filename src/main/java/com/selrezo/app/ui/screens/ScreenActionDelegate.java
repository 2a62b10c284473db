/*
 * Runs one of eleven one-argument callbacks from several screens, using three stored Object slots
 * whose types change by variant. The invoke argument is a LazyListScope for variants 0 to 2, a
 * Function0 for 3, a Location for 8 and 9, and a Boolean for 4 to 7 and the default. Each branch
 * casts the slots to what its handler needs, so a mismatch shows up only when the callback runs.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import androidx.activity.compose.ManagedActivityResultLauncher;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.ChatFolder;
import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.UiState;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScreenActionDelegate implements Function1 {
    // Selects which lambda body this instance runs.
    public final int variant;
    /**
     * primary, secondary and tertiary have no fixed meaning. For example, in variant 8 primary is
     * the Function1 callback, secondary a Handler and tertiary a Context, while in variant 9
     * primary is another ScreenActionDelegate.
     */
    public final Object primary;
    public final Object tertiary;
    public final Object secondary;

    /**
     * This form stores its second argument in tertiary and its third in secondary. Java picks it
     * over the other constructor whenever the third argument's static type is MutableState, so the
     * same call shape fills the slots differently depending on the declared type of that argument.
     */
    public ScreenActionDelegate(Object primary, Object tertiary, MutableState secondary, int variant) {
        this.variant = variant;
        this.primary = primary;
        this.tertiary = tertiary;
        this.secondary = secondary;
    }

    /**
     * Arguments here land in primary, secondary and tertiary in order.
     */
    public ScreenActionDelegate(Object primary, Object secondary, Object tertiary, int variant) {
        this.variant = variant;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final Object invoke(Object value) {
        switch (variant) {
            case 0:
                {
                    LazyListScope scope = (LazyListScope) value;
                    // Both MutableState slots are passed, secondary before tertiary, so which
                    // state is which depends on the constructor that filled them.
                    return SharedMediaCardActions.addMediaItems((List) this.primary,
                            (MutableState) this.secondary, (MutableState) this.tertiary, scope);
                }
            case 1:
                {
                    LazyListScope scope = (LazyListScope) value;
                    return FolderCardActions.populateFolderChips((ChatFolder) this.primary,
                            (UiState) this.secondary, (SelrezoViewModel) this.tertiary, scope);
                }
            case 2:
                {
                    LazyListScope scope = (LazyListScope) value;
                    return PhoneStepLanguageList.buildLanguageList((SelrezoViewModel) this.primary,
                            (UiState) this.tertiary, (MutableState) this.secondary, scope);
                }
            case 3:
                {
                    Function0 function = (Function0) value;
                    return SelrezoOrbScreenKt.handleMicPermissionTap((Context) this.primary,
                            (ManagedActivityResultLauncher) this.tertiary, (MutableState) this.secondary, function);
                }
            case 4:
                {
                    // A null Boolean throws NullPointerException on unboxing, here and in the
                    // other Boolean branches.
                    boolean checked = (Boolean) value;
                    Chat chat = (Chat) this.tertiary;
                    return ScreensKt.onChatCheckedChange((Context) this.primary, (SelrezoViewModel) this.secondary,
                            chat, checked);
                }
            case 5:
                {
                    boolean checked = (Boolean) value;
                    Chat chat = (Chat) this.tertiary;
                    MutableState state = (MutableState) this.secondary;
                    return ScreensKt.onChatOptionChange((SelrezoViewModel) this.primary, chat, state, checked);
                }
            case 6:
                {
                    boolean checked = (Boolean) value;
                    MutableState state = (MutableState) this.secondary;
                    MutableState otherState = (MutableState) this.tertiary;
                    return ScreensKt.onOptionChange((SelrezoViewModel) this.primary, state, otherState, checked);
                }
            case 7:
                {
                    boolean granted = (Boolean) value;
                    Function1 callback = (Function1) this.secondary;
                    Function0 fallback = (Function0) this.tertiary;
                    return ScreensKt.onPermissionResult((Context) this.primary, callback, fallback, granted);
                }
            case 8:
                {
                    Location location = (Location) value;
                    Handler handler = (Handler) this.secondary;
                    Function1 callback = (Function1) this.primary;
                    // The Handler goes first to onLocationUpdate even though it sits in secondary,
                    // and the callback from primary goes last.
                    return ScreensKt.onLocationUpdate(handler, (Context) this.tertiary, location, callback);
                }
            case 9:
                {
                    Location location = (Location) value;
                    // primary is cast back to ScreenActionDelegate, so this variant needs another
                    // instance of this class in that slot.
                    return ScreensKt.onLastLocation((ScreenActionDelegate) this.primary,
                            (FusedLocationProviderClient) this.secondary, (Function1) this.tertiary, location);
                }
            default:
                {
                    // Variant 10 and any other value outside 0 to 9 reach this branch.
                    boolean checked = (Boolean) value;
                    Context context = (Context) this.secondary;
                    ManagedActivityResultLauncher handler = (ManagedActivityResultLauncher) this.tertiary;
                    return SettingsCapsuleKt.onCapsuleToggle((SelrezoViewModel) this.primary, context, handler,
                            checked);
                }
        }
    }
}
