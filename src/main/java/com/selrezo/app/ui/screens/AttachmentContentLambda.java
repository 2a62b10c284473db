/*
 * Holds a message's content, its isMine flag, a color and captured change bits, and when Compose
 * invokes it with a Composer and a fresh flags int, passes all of them to one ScreensKt bubble
 * recompose function.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.data.model.MessageContent;

import kotlin.jvm.functions.Function2;

/**
 * Recomposes an attachment bubble: classId 0 renders a voice message, any other value a file.
 */
public final class AttachmentContentLambda implements Function2 {
    public final int classId;
    public final MessageContent content;
    public final boolean isMine;
    public final long color;
    /**
     * Captured change bits, passed separately from the flags given at invoke time.
     */
    public final int changed;

    public AttachmentContentLambda(MessageContent content, boolean isMine, long color, int changed, int classId) {
        this.classId = classId;
        this.content = content;
        this.isMine = isMine;
        this.color = color;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int flags = ((Integer) changedArg).intValue();
        switch (this.classId) {
            case 0:
                // content must be the subclass that matches classId, or the cast throws
                // ClassCastException.
                return ScreensKt.voiceMessageBubbleRecompose((MessageContent.VoiceMessage) this.content, this.isMine, this.color, this.changed, composer, flags);
            default:
                return ScreensKt.fileAttachBubbleRecompose((MessageContent.File) this.content, this.isMine, this.color, this.changed, composer, flags);
        }
    }
}
