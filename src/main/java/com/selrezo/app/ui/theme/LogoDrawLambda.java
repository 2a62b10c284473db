package com.selrezo.app.ui.theme;

import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.jvm.functions.Function1;

/**
 * Draw callback for the logo: invoke expects a DrawScope and passes the path and filled flag to
 * drawLogo unchanged.
 */
public final class LogoDrawLambda implements Function1 {
    public final boolean filled;
    public final Path path;

    public LogoDrawLambda(Path path, boolean filled) {
        this.filled = filled;
        this.path = path;
    }

    @Override
    public final Object invoke(Object obj) {
        return LogoKt.drawLogo(this.filled, this.path, (DrawScope) obj);
    }
}
