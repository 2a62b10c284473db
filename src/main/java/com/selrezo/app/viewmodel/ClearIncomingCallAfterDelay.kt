package com.selrezo.app.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Убирает просроченное приглашение на звонок после таймера. */
suspend fun SelrezoViewModel.clearIncomingCallAfterDelay(roomId: String) {
    delay(45_000)
    // Clears only if this room is still the incoming call, so a newer call that arrived during the
    // wait stays.
    state.update { s ->
        if (s.incomingCall?.roomId == roomId) s.copy(incomingCall = null) else s
    }
}
