/*
 * Routes a one-argument change callback to one of twenty-five handlers chosen by kind, each
 * receiving the captured MutableState and the new value. Most branches expect text, but kinds 6
 * and 7 expect a Boolean, 15 a FocusState, 16 a Map, and 19 and 20 a Density. The kind therefore
 * fixes which value type the caller must supply.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.unit.Density;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class QueryChangeHandler implements Function1 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final MutableState state;

    /**
     * Neither argument is checked here; kind 24 and every value outside 0 to 23 use the default
     * onFieldChange branch.
     */
    public QueryChangeHandler(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        // A value of the wrong type throws ClassCastException at its branch's cast. A null String
        // is passed on unchanged, whereas kinds 6 and 7 unbox and throw NullPointerException on
        // null.
        switch (this.kind) {
          case 0:
                return RenameContactTextAction.onTextChange(this.state, (String) value);
          case 1:
                return NewChatSearchActions.onQueryChange(this.state, (String) value);
          case 2:
                return NewChatListItems.onQueryChange(this.state, (String) value);
          case 3:
                return ChatListHeaderItems.onQueryChange(this.state, (String) value);
          case 4:
                return MsgEditTextChange.onTextChange(this.state, (String) value);
          case 5:
                // Kinds 5 to 7 all go to PollFormActions with the same state, so one state holder
                // receives one text change and two Boolean changes.
                return PollFormActions.onTextChange(this.state, (String) value);
          case 6:
                return PollFormActions.onSwitchChange(this.state, ((Boolean) value).booleanValue());
          case 7:
                return PollFormActions.onCheckedChange(this.state, ((Boolean) value).booleanValue());
          case 8:
                // Kinds 8 to 11 share TwoStepFormActions and differ only in which change method
                // gets the text, so a wrong number updates another form value without any error.
                return TwoStepFormActions.onPasswordChange(this.state, (String) value);
          case 9:
                return TwoStepFormActions.onConfirmChange(this.state, (String) value);
          case 10:
                return TwoStepFormActions.onHintChange(this.state, (String) value);
          case 11:
                return TwoStepFormActions.onCodeChange(this.state, (String) value);
          case 12:
                return DeleteConfirmTextAction.onTextChange(this.state, (String) value);
          case 13:
                return SettingsSearchChange.onQueryChange(this.state, (String) value);
          case 14:
                return DeleteTextChange.onTextChange(this.state, (String) value);
          case 15:
                // Kinds 15, 16, 19 and 20 are the non-text branches, so callers of these kinds
                // must pass a FocusState, a Map or a Density respectively.
                return OtpAnimatedKt.onFocusChanged(this.state, (FocusState) value);
          case 16:
                return SelrezoOrbScreenKt.onPermissionsResult(this.state, (Map) value);
          case 17:
                return ScreensKt.onTextInput(this.state, (String) value);
          case 18:
                return ScreensKt.onTextChange(this.state, (String) value);
          case 19:
                return ScreensKt.offsetForDensity(this.state, (Density) value);
          case 20:
                return ScreensKt.sizeForDensity(this.state, (Density) value);
          case 21:
                return ScreensKt.onValueInput(this.state, (String) value);
          case 22:
                return ScreensKt.onValueChange(this.state, (String) value);
          case 23:
                return ScreensKt.onInputChange(this.state, (String) value);
          default:
                return ScreensKt.onFieldChange(this.state, (String) value);
        }
    }
}
