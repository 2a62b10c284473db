package com.selrezo.app

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Tizim tungi rejimdami — joriy konfiguratsiyaning uiMode qiymatidan aniqlanadi. */
@Composable
private fun isSystemDark(): Boolean =
    (LocalContext.current.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
