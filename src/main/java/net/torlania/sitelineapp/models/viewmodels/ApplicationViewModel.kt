package net.torlania.sitelineapp.models.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import net.torlania.sitelineapp.models.forms.Form
import net.torlania.sitelineapp.models.groups.Group

/**
 * The org's groups, the group whose forms show, and the form picked on the Forms tab (null again once
 * it opens).
 */
class ApplicationViewModel(
    groups: List<Group>,
    selectedGroup: Group
) : ViewModel() {
    /**
     * Held as Compose state, so screens that read these values recompose when they change.
     */
    val groups: MutableState<List<Group>> = mutableStateOf(groups)
    val selectedGroup: MutableState<Group> = mutableStateOf(selectedGroup)
    /**
     * Null until a form is picked.
     */
    val formScreenLinearSavedState: MutableState<Form?> = mutableStateOf(null)
}
