/*
 * Assistant phases; VoiceBus.phase resets the mic level to zero for every phase except LISTENING.
 */
package com.selrezo.app.assistant

enum class SelrezoPhase { OFF, WAITING, LISTENING, THINKING, SPEAKING }
