/*
 * Captures a boolean with either a WebRTC renderer or another action. invoke then either sets the
 * renderer's mirror setting or forwards to a message-bubble action.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;

import org.webrtc.SurfaceViewRenderer;

/**
 * target holds a SurfaceViewRenderer for classId 0 and a Function0 for classId 1.
 */
public final class SurfaceRendererThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final boolean condition;
    /**
     * Stored as Object so that one field can carry either type. Which constructor ran decides what
     * it holds.
     */
    public final Object target;

    /**
     * The constructor taking the renderer fixes classId 0.
     */
    public SurfaceRendererThunk(SurfaceViewRenderer renderer, boolean condition) {
        this.classId = 0;
        this.target = renderer;
        this.condition = condition;
    }

    /**
     * The boolean comes first here, but invoke still passes target before the condition.
     */
    public SurfaceRendererThunk(boolean condition, Function0 action) {
        this.classId = 1;
        this.condition = condition;
        this.target = action;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                // Relies on classId 0 having been set only by the renderer constructor, so the
                // cast cannot meet a Function0.
                return CallLayerKt.setRendererMirror((SurfaceViewRenderer) this.target, this.condition);
            default:
                return ScreensKt.msgBubbleAction((Function0) this.target, this.condition);
        }
    }
}
