/*
 * Lists organization memberships as clickable rows with a business icon, marks the selected one
 * with a check and reports taps to the caller.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Business
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import net.torlania.sitelineapp.composables.components.MobLazyColumnItem
import net.torlania.sitelineapp.models.orgs.OrgMembership

@Composable
fun OrgsScreen(orgs: List<OrgMembership>, selectedOrg: OrgMembership? = null, onOrgSelected: (OrgMembership) -> Unit) {
	Scaffold(topBar = ComposableSingletonsOrgsScreen.topBar, content = {
		Surface(Modifier.fillMaxSize()) {
			LazyColumn {
				items(orgs) {
					MobLazyColumnItem(
						leadingThumbnailVector = Icons.Outlined.Business,
						trailingThumbnailVector = if (selectedOrg == null || it.orgId != selectedOrg.orgId) null else Icons.Filled.Check,
						title = it.orgName,
						onClick = { onOrgSelected(it) }
					)
				}
			}
		}
	})
}
