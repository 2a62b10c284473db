/*
 * Runs the callback stored in the view model's ttsDone map under an utterance id once that
 * utterance finishes.
 */
package com.selrezo.app.viewmodel

import android.speech.tts.UtteranceProgressListener

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Прогресс TTS: после завершения воспроизведения по utteranceId вызываем колбэк.

class AnnounceListener(private val viewModel: SelrezoViewModel) : UtteranceProgressListener() {
    override fun onStart(id: String?) {}
    override fun onDone(id: String?) {
        if (id == null) return
        // Removing the entry before running it makes each callback fire at most once; it runs on
        // Main in the view model's scope.
        viewModel.ttsDone.remove(id)?.let { viewModel.viewModelScope.launch(Dispatchers.Main) { it() } }
    }
    @Deprecated("Deprecated in Java")
    override fun onError(id: String?) {
        // On error the callback is dropped without running.
        if (id != null) viewModel.ttsDone.remove(id)
    }
}
