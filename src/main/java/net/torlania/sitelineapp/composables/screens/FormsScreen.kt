/*
 * Shows a full-screen scrollable list of forms, one row per form with a paper icon and the form's
 * label, and hands the tapped form to onItemSelected; the caller supplies both the list and what a
 * tap does.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.composables.components.MobLazyColumnItem
import net.torlania.sitelineapp.models.forms.Form

@Composable
fun FormsScreen (
    forms: List<Form>,
    onItemSelected: (Form) -> Unit
) {
    Scaffold(topBar = ComposableSingletonsFormsScreen.topBar) { paddingValues ->
        Surface (
            modifier = Modifier.fillMaxSize()
        ) {
            LazyColumn() {
                // Rows are built by index and each reads forms[i], so an empty list shows no rows.
                items(forms.size) { i ->
                    val form = forms[i]
                    // The click lambda captures this row's form, so a tap passes that exact
                    // object.
                    MobLazyColumnItem(
                        leadingThumbnailResource = R.drawable.ic_ios_paper_outline,
                        title = form.label,
                        onClick = {
                            onItemSelected(form)
                        }

                    )
                }
            }
        }
    }
}
