package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function4;

public final class ZoomGestureHandler implements Function4 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState offsetState;
    public final MutableFloatState scaleState;

    /**
     * The float state is stored in scaleState and passed first. classId 0 serves ZoomableImage and any
     * other value serves the avatar viewer.
     */
    public ZoomGestureHandler(MutableFloatState scaleState, MutableState offsetState, int classId) {
        this.classId = classId;
        this.scaleState = scaleState;
        this.offsetState = offsetState;
    }

    @Override
    public final Object invoke(Object centroidArg, Object panArg, Object zoomArg, Object rotationArg) {
        Offset centroid = (Offset) centroidArg;
        Offset pan = (Offset) panArg;
        float zoom = ((Number) zoomArg).floatValue();
        float rotation = ((Number) rotationArg).floatValue();
        switch (this.classId) {
            case 0:
                return ZoomTransformAction.updateZoomAndPan(this.scaleState, this.offsetState, centroid, pan, zoom, rotation);
            default:
                return AvatarViewerTransformHandler.onTransform(this.scaleState, this.offsetState, centroid, pan, zoom, rotation);
        }
    }
}
