/*
 * Draws a two-star sparkle mark as vector icons in a filled and an outline variant, and lazy
 * builds each variant once, on first access. Both variants come from one builder that places a
 * large and a small four-pointed star traced by star.
 */
package com.selrezo.app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * 独自の AI マーク。大きい星＋小さい星の「sparkle」。
 */
object SelrezoAiIcons {

    /** 塗りつぶし版。 */
    val spark: ImageVector by lazy { build(filled = true) }

    /** 線画版（大きい星は線、小さい星は塗り）。 */
    val sparkOutline: ImageVector by lazy { build(filled = false) }

    private fun build(filled: Boolean): ImageVector {
        val b = ImageVector.Builder(
            name = if (filled) "AppSpark" else "AppSparkOutline",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        if (filled) {
            b.addPath(pathData = star(10f, 13.5f, 8.5f).nodes, fill = SolidColor(Color.Black))
            b.addPath(pathData = star(19f, 5f, 3.6f, 0.18f).nodes, fill = SolidColor(Color.Black))
        } else {
            // The radius shrinks to 7.8 because the 1.7 stroke is centred on the path, so it
            // reaches 7.8 + 0.85 = 8.65 from the centre, close to the filled star's 8.5.
            b.addPath(
                pathData = star(10f, 13.5f, 7.8f, 0.20f).nodes,
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.7f,
                strokeLineJoin = StrokeJoin.Round,
            )
            b.addPath(pathData = star(19f, 5f, 3.4f, 0.18f).nodes, fill = SolidColor(Color.Black))
        }
        return b.build()
    }

    /** 四芒星の path データ（二次ベジェで辺を内側へ凹ませる）。k が小さいほど凹みが深い。 */
    private fun star(cx: Float, cy: Float, r: Float, k: Float = 0.14f): PathBuilder {
        val out = r
        // For example, r = 8.5 with k = 0.14 gives dip 1.19, so the first edge runs from (10, 5)
        // to (18.5, 13.5) and bends toward control point (11.19, 12.31), near the centre.
        val dip = r * k
        val p = PathBuilder()
        p.moveTo(cx, cy - out)                       // 上
        p.quadTo(cx + dip, cy - dip, cx + out, cy)   // 右上 → 右
        p.quadTo(cx + dip, cy + dip, cx, cy + out)   // 右下 → 下
        p.quadTo(cx - dip, cy + dip, cx - out, cy)   // 左下 → 左
        p.quadTo(cx - dip, cy - dip, cx, cy - out)   // 左上 → 上
        p.close()
        return p
    }
}
