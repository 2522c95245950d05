/*
 * Shows a full-screen scrollable list of groups, each row with a person icon and the group's name,
 * puts a check on the selected group and hands a tapped group to onItemSelected. A tap does not
 * move the check by itself: the caller must pass a new selectedGroup.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.torlania.sitelineapp.composables.components.MobLazyColumnItem
import net.torlania.sitelineapp.models.groups.Group

@Composable
fun GroupsScreen (
    groups: List<Group>,
    selectedGroup: Group? = null,
    onItemSelected: (Group) -> Unit
) {
    Scaffold(topBar = ComposableSingletonsGroupsScreen.topBar) { paddingValues ->
        Surface (
            modifier = Modifier.fillMaxSize()
        ) {
            LazyColumn() {
                items(groups.size) { i ->
                    val group = groups[i]
                    // The check shows when a row's groupId equals selectedGroup's groupId, so a
                    // null selectedGroup marks no row, and groups that share an id are all marked.
                    MobLazyColumnItem(
                        leadingThumbnailVector = Icons.Filled.Person,
                        trailingThumbnailVector = if (group.groupId == selectedGroup?.groupId) Icons.Filled.Check else null,
                        title = group.name,
                        onClick = {
                            onItemSelected(group)
                        }

                    )
                }
            }
        }
    }
}
