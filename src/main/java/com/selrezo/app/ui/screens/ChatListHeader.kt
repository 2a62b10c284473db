/*
 * Builds the top of the chat list as one Compose column with four parts: a title bar with logo and
 * settings button, a horizontal story strip, a horizontal folder chip strip and a single-line
 * search field. All of them read the shared UiState snapshot through st. Taps go to the view
 * model, through setActiveFolder, openStory and OpenSettingsAction. The selected story position
 * and the search text are written into MutableState holders owned by the caller. The two
 * LazyListScope extensions only add items, so they have to be called from a LazyRow content
 * lambda, as the header does, and not from a composable body.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.ui.theme.SelrezoLogo
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/** Header of [ChatListScreen]: app bar, story row, folder row and search field. */
@Composable
internal fun ChatListHeader(
    st: State<UiState>,
    vm: SelrezoViewModel,
    storyIdx: MutableState<Int>,
    query: MutableState<String>,
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the logo and title all the width the two icon buttons leave, so the
            // buttons sit at the end of the bar.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                SelrezoLogo(32.dp)
                Spacer(Modifier.width(8.dp))
                Text("Selrezo", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            }
            // The settings tap only hands the view model to OpenSettingsAction; what happens next
            // is decided there.
            IconButton(onClick = { OpenSettingsAction.onClick(vm) }) {
                Icon(Icons.Outlined.Settings, "Настройки")
            }
            IconButton(onClick = {}) {
                Icon(Icons.Outlined.MoreVert, null)
            }
        }
        LazyRow(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Adds the own-story entry and then one entry per story; tapping a story also stores
            // its position in storyIdx for the caller.
            buildStoryRow(st, vm, storyIdx)
        }
        LazyRow(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            buildFolderRow(vm, st)
        }
        // The field is controlled: it shows query.value and each edit writes straight back into
        // query, so the holder's owner always sees the current text.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            placeholder = { Text("Search") },
            leadingIcon = { Icon(Icons.Outlined.Search, null) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp)
        )
        Spacer(Modifier.height(4.dp))
    }
}

/** "All" chip followed by one chip per folder. */
internal fun LazyListScope.buildFolderRow(vm: SelrezoViewModel, st: State<UiState>) {
    item {
        // Reading st.value inside the item lambda makes this chip observe the state itself, so its
        // colours update when activeFolder changes.
        val s = st.value
        // The literal "all" marks the All chip and is also what it sends to setActiveFolder; when
        // activeFolder is "all", this chip takes primary/onPrimary and every folder chip takes
        // surfaceVariant.
        val allSelected = s.activeFolder == "all"
        val activeFolderColor = MaterialTheme.colorScheme.primary
        val folderColor = MaterialTheme.colorScheme.surfaceVariant
        val activeFolderTextColor = MaterialTheme.colorScheme.onPrimary
        val folderTextColor = MaterialTheme.colorScheme.onSurfaceVariant
        Surface(
            onClick = { vm.setActiveFolder("all") },
            color = if (allSelected) activeFolderColor else folderColor,
            shape = RoundedCornerShape(10.dp)
        ) {
            Text(
                "All", color = if (allSelected) activeFolderTextColor else folderTextColor,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall
            )
        }
    }
    // Folder chips
    val folders = st.value.folders
    // LazyRow keys must be unique within the row, so folderKey must give distinct values for
    // distinct folders or the list throws at runtime.
    items(folders, key = ::folderKey) { f ->
        val sel = st.value.activeFolder == f.id
        Surface(
            onClick = { vm.setActiveFolder(f.id) },
            color = if (sel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
            shape = RoundedCornerShape(10.dp)
        ) {
            Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(f.name, color = if (sel) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/** Own-story entry followed by one entry per story. */
internal fun LazyListScope.buildStoryRow(st: State<UiState>, vm: SelrezoViewModel, storyIdx: MutableState<Int>) {
    item {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // BottomEnd alignment puts the 17dp plus badge over the lower-right corner of the 52dp
            // avatar drawn first.
            Box(contentAlignment = Alignment.BottomEnd) {
                Box(modifier = Modifier.size(52.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Person, null, modifier = Modifier.size(28.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Box(modifier = Modifier.size(17.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Add, null, modifier = Modifier.size(9.dp), tint = MaterialTheme.colorScheme.onPrimary)
                }
            }
            Text("My story", fontSize = 8.sp, fontWeight = FontWeight.Medium)
        }
    }
    val stories = st.value.stories
    // Story ids act as keys and must be unique; i is the index in the list read at build time, so
    // tapping the third story calls openStory and then sets storyIdx to 2.
    itemsIndexed(stories, key = { _, s -> s.id }) { i, story ->
        Column(modifier = Modifier.width(52.dp).clickable { vm.openStory(story); storyIdx.value = i }, horizontalAlignment = Alignment.CenterHorizontally) {
            // The 2dp primary ring is drawn on the 56dp box, and the inner avatar fills the box
            // and is clipped to a circle.
            Box(modifier = Modifier.size(56.dp).border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)) {
                Box(modifier = Modifier.fillMaxSize().clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Person, null, modifier = Modifier.size(28.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // The fixed 52dp width, one line and ellipsis keep long author names from widening the
            // entry, for example a long name ends in an ellipsis under its avatar.
            Text(story.authorName, fontSize = 8.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.width(52.dp), textAlign = TextAlign.Center)
        }
    }
}
