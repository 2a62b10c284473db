/*
 * Two call phases, RINGING and ACTIVE; there is no ended state.
 */
package com.selrezo.app.data.model

enum class CallPhase { RINGING, ACTIVE }
