/*
 * Renders the profile's bio as a lazy-list item: a section label, then a glass card with a thin
 * gold bar beside the bio text. The bio comes from the PeerProfileDto given at construction, and
 * invoke reads it on each composition. The caller must decide whether the item appears at all,
 * because this code shows the bio unchanged and does not check whether it is blank.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.api.PeerProfileDto
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.CapSectionLabel
import com.selrezo.app.ui.capsule.glass

/**
 * invoke needs a non-null dto, because the bio is read with !!; a null dto throws a
 * NullPointerException as the item composes.
 */
internal class ContactInfoBioItem(private val dto: PeerProfileDto?) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CapSectionLabel("О себе", Modifier.padding(start = 26.dp, top = 20.dp, bottom = 8.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .glass(RoundedCornerShape(26.dp))
                .padding(horizontal = 18.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The accent bar is 3dp wide and at least 22dp tall, the same number as the text's
            // 22sp line height; the row's Top alignment keeps it level with the first line.
            Box(
                Modifier
                    .width(3.dp)
                    .height(IntrinsicSize.Min)
                    .defaultMinSize(minHeight = 22.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Cap.Gold)
            )
            Spacer(Modifier.width(14.dp))
            Text(dto!!.bio, fontSize = 16.sp, lineHeight = 22.sp)
        }
    }
}
