/*
 * Draws the app logo on a Compose Canvas. A fixed path string is parsed once into a Path, and
 * drawLogo paints three rounded rectangles in layers: a dark fill and two fading radial glows. It
 * then strokes the path over them with a three-stop gradient. The path, the gradient points and
 * the stroke width are in units of a 120 by 120 grid, scaled onto the canvas from its top-left
 * corner.
 */
package com.selrezo.app.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * SVG path data in grid units, drawn as a stroke rather than filled.
 */
private const val SILK_S =
    "M80 34c-5-7-13-10-21-10-12 0-21 7-21 17 0 22 44 12 44 34 0 10-10 17-22 17-10 0-18-5-22-12"

/** Logo : « S » en dégradé doré sur fond sombre, carré aux coins arrondis ou rond si [circle]. */
@Composable
fun SelrezoLogo(size: Dp = 40.dp, circle: Boolean = false, modifier: Modifier = Modifier) {
    // remember with no keys parses the string on the first composition only and reuses the Path on
    // recomposition.
    val silkPath = remember { PathParser().parsePathString(SILK_S).toPath() }

    Canvas(modifier = modifier.size(size)) { drawLogo(circle, silkPath, this) }
}

/** The logo's drawing: [silkPath] in grid units on the dark tile, round when [circle]. */
fun drawLogo(circle: Boolean, silkPath: Path, scope: DrawScope): Any = with(scope) {
        val wH = this.size.width; val wV = this.size.height
        // Le tracé est construit sur une grille de 120×120
        val su = this.size.minDimension / 120f
        // Corners are 28 grid units, which is 56 px on that 240 px canvas; in circle mode half the
        // shorter side turns a square canvas into a disc.
        val radius = if (circle) this.size.minDimension / 2f else 28f * su
        val cr = CornerRadius(radius, radius)

        // Fond sombre profond
        drawRoundRect(
            color = Color(0xFF08080B),
            cornerRadius = cr
        )
        // Lueur haut-gauche
        drawRoundRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0xCC1F6F5C), Color(0x001F6F5C)),
                center = Offset(wH * 0.2f, 0f), radius = wH * 1.0f
            ),
            cornerRadius = cr
        )
        // Lueur dorée bas-droite
        drawRoundRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x55E3B85C), Color(0x00E3B85C)),
                center = Offset(wH, wV), radius = wH * 0.8f
            ),
            cornerRadius = cr
        )

        // S-courbe
        scale(scale = su, pivot = Offset.Zero) {
            // Inside the scale block the gradient points and the 11-unit stroke width are scaled
            // too, so the stroke is 22 px when su is 2.
            drawPath(path = silkPath, brush = Brush.linearGradient(listOf(Color(0xFFFBE7B0), Color(0xFFE3B85C), Color(0xFFA9741F)), start = Offset(38f, 24f), end = Offset(82f, 92f)), style = Stroke(width = 11f, cap = StrokeCap.Round))
        }
}
