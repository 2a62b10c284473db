package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function4;

public final class ZoomGestureHandler implements Function4 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState stateA;
    public final MutableFloatState stateB;

    /**
     * The float state is stored in stateB and passed first. classId 0 serves ZoomableImage and any
     * other value serves the avatar viewer.
     */
    public ZoomGestureHandler(MutableFloatState mutableFloatState, MutableState mutableState, int i) {
        this.classId = i;
        this.stateB = mutableFloatState;
        this.stateA = mutableState;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        int i = this.classId;
        Offset offset = (Offset) obj;
        Offset offset2 = (Offset) obj2;
        float floatValue = ((Number) obj3).floatValue();
        float floatValue2 = ((Number) obj4).floatValue();
        switch (i) {
            case 0:
                return ZoomTransformAction.updateZoomAndPan(this.stateB, this.stateA, offset, offset2, floatValue, floatValue2);
            default:
                return AvatarViewerTransformHandler.onTransform(this.stateB, this.stateA, offset, offset2, floatValue, floatValue2);
        }
    }
}
