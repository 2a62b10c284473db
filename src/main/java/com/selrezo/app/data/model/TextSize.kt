/*
 * Three text size choices; ordinals follow declaration order, SMALL through LARGE.
 */
package com.selrezo.app.data.model

enum class TextSize { SMALL, MEDIUM, LARGE }
