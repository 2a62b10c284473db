/*
 * Pairs an Android Context with one file attachment as a no-argument action. When invoked, it
 * either calls SharedFileOpenAction.openFile or ScreensKt.openFileAttachment, depending on
 * classId.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;

import com.selrezo.app.data.model.MessageContent;

import kotlin.jvm.functions.Function0;

public final class FileActionThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Context context;
    public final MessageContent.File file;

    public FileActionThunk(Context context, MessageContent.File file, int classId) {
        this.classId = classId;
        this.context = context;
        this.file = file;
    }

    @Override
    public final Object invoke() {
        // Only 0 picks the shared open action. Any other value uses the ScreensKt handler.
        switch (this.classId) {
            case 0:
                return SharedFileOpenAction.openFile(this.context, this.file);
            default:
                return ScreensKt.openFileAttachment(this.context, this.file);
        }
    }
}
