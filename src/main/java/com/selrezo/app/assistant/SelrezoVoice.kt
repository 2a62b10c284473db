/*
 * Holds only a file-private log tag constant, visible to this file alone.
 */
package com.selrezo.app.assistant

private const val TAG = "SelrezoVoice"
