package com.selrezo.app.ui.theme;

import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.jvm.functions.Function1;

/**
 * Draw callback for the logo: invoke expects a DrawScope and passes the path and circle flag to
 * drawLogo unchanged.
 */
public final class LogoDrawLambda implements Function1 {
    public final boolean circle;
    public final Path path;

    public LogoDrawLambda(Path path, boolean circle) {
        this.circle = circle;
        this.path = path;
    }

    @Override
    public final Object invoke(Object scope) {
        return LogoKt.drawLogo(this.circle, this.path, (DrawScope) scope);
    }
}
