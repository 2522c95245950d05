/*
 * Creates the requested model reflectively through its (List, Group) constructor, passing the
 * groups and the selected group; a class without that constructor makes getConstructor throw.
 */
package net.torlania.sitelineapp.models.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.torlania.sitelineapp.models.groups.Group

class ApplicationViewModelFactory(
    val groups: List<Group>,
    val selectedGroup: Group
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getConstructor(List::class.java, Group::class.java).newInstance(groups, selectedGroup)
}
