package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

public final class OffsetGestureHandler implements Function1 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState offsetState;
    public final MutableFloatState scaleState;

    /**
     * The float state comes first and is stored in scaleState. Both handlers receive scaleState before
     * offsetState. classId 0 goes to the ZoomableImage handler and any other value goes to the avatar
     * viewer handler.
     */
    public OffsetGestureHandler(MutableFloatState scaleState, MutableState offsetState, int classId) {
        this.classId = classId;
        this.scaleState = scaleState;
        this.offsetState = offsetState;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument must be an Offset. Any other type throws at the cast.
        Offset offset = (Offset) value;
        switch (this.classId) {
            case 0:
                return ZoomTapAction.toggleZoom(this.scaleState, this.offsetState, offset);
            default:
                return AvatarViewerTapHandler.onTap(this.scaleState, this.offsetState, offset);
        }
    }
}
