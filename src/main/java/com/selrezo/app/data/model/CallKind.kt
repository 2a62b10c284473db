/*
 * Distinguishes audio-only calls from video calls; exactly two kinds exist.
 */
package com.selrezo.app.data.model

enum class CallKind { AUDIO, VIDEO }
