package com.selrezo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.selrezo.app.viewmodel.SelrezoViewModel

/** The app's root: onboarding while signed out, else the signed-in screens, with the overlays on top. */
@Composable
fun Navigation(vm: SelrezoViewModel) {
    val st by vm.state.collectAsState()
    if (!st.authed) {
        Onboarding(vm, st)
        return
    }
    GlobalCallLayer(vm)
    if (st.groupCall != null) GroupCallOverlay(vm)
}
