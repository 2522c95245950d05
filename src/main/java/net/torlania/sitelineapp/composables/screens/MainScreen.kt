/*
 * Builds the signed-in main screen: a scaffold whose bottom bar switches between four tabs, with a
 * NavHost body holding those tabs plus the form, app info and organizations destinations. Forms
 * and Drafts both open the shared FormScreenLinear destination the same way: they serialize the
 * chosen item to JSON, store it with a "came_from" marker in their own back stack entry's
 * savedStateHandle, and the form destination reads both from previousBackStackEntry.
 * ApplicationViewModel holds the shared state: the selected group, whose forms the Forms tab
 * lists, and formScreenLinearSavedState, a picked form waiting to be forwarded. Sign-out and
 * organization choice go up to the caller through the two callbacks.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import net.torlania.sitelineapp.models.forms.Form
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.orgs.OrgMembership
import net.torlania.sitelineapp.models.ui.MoreMenuItem
import net.torlania.sitelineapp.models.viewmodels.ApplicationViewModel
import net.torlania.sitelineapp.user.UserManager
import timber.log.Timber

/**
 * Key for the serialized Form or FormDraft JSON in the source entry's savedStateHandle; writers
 * and the FormScreenLinear reader must use the same key.
 */
const val FORM_KEY = "form_key"

/**
 * Pads the nav host's content by the scaffold's inner padding so tab content is not drawn under
 * the bottom bar.
 */
@Composable
fun MainScreen(
    applicationViewModel: ApplicationViewModel = viewModel(), onOrgSelected: (OrgMembership) -> Unit, onSignOut: () -> Unit
) {
    // Reads selectedGroup.value.name on every composition, so the model must already hold a
    // selected group when this screen is shown.
    Timber.d("MainScreen applicationViewModel. selectedGroup: " + applicationViewModel.selectedGroup.value.name)
    val navController = rememberNavController()
    // The list order is the left-to-right order of the tabs in the bottom bar.
    val items =
        listOf(BottomNavigationScreens.Forms, BottomNavigationScreens.Drafts, BottomNavigationScreens.Groups, BottomNavigationScreens.More)
    Scaffold(bottomBar = {
        MobilityBottomNavigation(navController, items)
    }, content = { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            MainScreenNavigationConfigurations(navController, applicationViewModel, onOrgSelected, onSignOut)
        }
    })
}

/**
 * Declares every destination of the main graph. Forms is the start destination, so it is the first
 * entry on the back stack.
 */
@Composable
private fun MainScreenNavigationConfigurations(
    navController: NavHostController,
    model: ApplicationViewModel,
    onOrgSelected: (OrgMembership) -> Unit,
    onSignOut: () -> Unit
) {
    // Scope tied to this composable's time in composition; the form screen's finish callbacks use
    // it to navigate away.
    val coroutineScope = rememberCoroutineScope()
    NavHost(
        navController = navController, startDestination = BottomNavigationScreens.Forms.route
    ) {
        composable(route = BottomNavigationScreens.Forms.route) {
            // A non-null saved form means a form was picked, so this destination forwards straight
            // to FormScreenLinear instead of showing the list; the value is cleared once the
            // forward starts, so coming back to this destination shows the list again.
            if (model.formScreenLinearSavedState.value != null) {
                //  Workflow has left the FormsScreen, now in FormScreenLinear
                val serializedForm = Json.encodeToString(Form.serializer(), model.formScreenLinearSavedState.value!!)
                Timber.d("navController.currentBackStackEntry?: " + navController.currentBackStackEntry)
                Timber.d("navController.currentBackStackEntry?.arguments?: " + navController.currentBackStackEntry?.arguments)
                navController.currentBackStackEntry?.savedStateHandle?.set(FORM_KEY, serializedForm)
                navController.currentBackStackEntry?.savedStateHandle?.set("came_from", "forms")
                // Navigation starts from this destination's composition, not from a click
                // handler, once: the destination is composed again while it animates out.
                LaunchedEffect(Unit) {
                    navController.navigate(route = NavigationScreens.FormScreenLinear.route)
                    model.formScreenLinearSavedState.value = null
                }
            } else {
                // Reading selectedGroup.value here means a group picked in the Groups tab changes
                // this list the next time the tab is composed.
                val forms = model.selectedGroup.value.forms
                FormsScreen(forms) { form ->
                    Timber.d("onItemSelected: $form")
                    // Only records the choice; the state change recomposes this destination, which
                    // takes the non-null branch above and performs the forward.
                    model.formScreenLinearSavedState.value = form
                }
            }
        }
        // Unlike Forms, a draft navigates straight from the click handler with no pending state in
        // the model.
        composable(route = BottomNavigationScreens.Drafts.route) {
            DraftsScreen { formDraft ->
                Timber.d("onItemSelected: $formDraft")
                val serializedFormDraft = Json.encodeToString(FormDraft.serializer(), formDraft)
                Timber.d("navController.currentBackStackEntry?: " + navController.currentBackStackEntry)
                Timber.d("navController.currentBackStackEntry?.arguments?: " + navController.currentBackStackEntry?.arguments)
                navController.currentBackStackEntry?.savedStateHandle?.set(FORM_KEY, serializedFormDraft)
                // Any marker other than "forms" is read as a draft by the form destination.
                navController.currentBackStackEntry?.savedStateHandle?.set("came_from", "drafts")
                navController.navigate(route = NavigationScreens.FormScreenLinear.route)
            }
        }
        // Selecting a group only replaces selectedGroup.value; the Forms tab reads the new group's
        // forms when it is next composed.
        composable(route = BottomNavigationScreens.Groups.route) {
            GroupsScreen(model.groups.value, model.selectedGroup.value) { group ->
                Timber.d("onItemSelected: $group")
                model.selectedGroup.value = group
            }
        }
        composable(route = BottomNavigationScreens.More.route) {
            // Sign out is handed up to the caller. App info and organizations are pushed on top of
            // the More tab, so back returns to it.
            MoreScreen({ moreMenuItem ->
                if (moreMenuItem is MoreMenuItem.AllowOfflineLogin) {
                } else if (moreMenuItem is MoreMenuItem.OfflineMode) {
                } else if (moreMenuItem is MoreMenuItem.SignOut) {
                    Timber.d("moreMenuItem.signOut. Thread = " + Thread.currentThread())
                    Timber.d("SignOut")
                    onSignOut()
                } else if (moreMenuItem is MoreMenuItem.AppInfo) {
                    Timber.d("AppInfo")
                    navController.navigate(route = NavigationScreens.AppInfo.route)
                } else if (moreMenuItem is MoreMenuItem.Organizations) {
                    Timber.d("Organizations")
                    navController.navigate(route = NavigationScreens.Organizations.route)
                }
            })
        }
        // The form reaches this screen through the previous back stack entry's saved state, not the
        // route: the Forms or Drafts destination stores the serialized value under FORM_KEY and a
        // "came_from" marker before navigating, so this screen must always be entered from one of
        // those two tabs.
        composable(route = NavigationScreens.FormScreenLinear.route) {
            // Get the NavBackStackEntry of the previous destination
            val previousBackStackEntry =
                navController.previousBackStackEntry
            // Retrieve the arguments from the previous destination
            val cameFrom = previousBackStackEntry?.savedStateHandle?.get<String>("came_from")
            // A missing previous entry or missing marker gives null, which falls to the draft
            // branch.
            if (cameFrom == "forms") {
                val serializedForm = navController.previousBackStackEntry?.savedStateHandle?.get<String>(FORM_KEY)
                if (serializedForm != null) {
                    // decodeFromString throws a SerializationException if the stored text is not a
                    // valid Form.
                    val deSerializedForm = Json.decodeFromString(Form.serializer(), serializedForm)
                    Timber.d("de-serializedForm = $deSerializedForm")
                    if (deSerializedForm != null) {
                        Timber.d("FormScreenLinear.route. Thread = " + Thread.currentThread())
                        FormScreenLinear(deSerializedForm) {
                            //  Clear the saved form, then return to the Forms tab
                            model.formScreenLinearSavedState.value = null
                            // Navigation runs in a coroutine on the main dispatcher, after the
                            // callback returns, rather than inside it.
                            coroutineScope.launch(Dispatchers.Main) {
                                navController.navigate(route = BottomNavigationScreens.Forms.route) {
                                    // Replaces the tab's entry and the form above it, so back does not show the form again
                                    popUpTo(BottomNavigationScreens.Forms.route) { inclusive = true }
                                }
                            }
                        }
                    }
                }
            } else {
                val serializedFormDraft = navController.previousBackStackEntry?.savedStateHandle?.get<String>(FORM_KEY)
                if (serializedFormDraft != null) {
                    val deSerializedFormDraft = Json.decodeFromString(FormDraft.serializer(), serializedFormDraft)
                    Timber.d("de-serializedFormDraft = $deSerializedFormDraft")
                    if (deSerializedFormDraft != null) {
                        Timber.d("FormScreenLinear.route. Thread = " + Thread.currentThread())
                        // The draft path leaves formScreenLinearSavedState untouched because
                        // drafts never set it.
                        FormScreenLinear(deSerializedFormDraft) {
                            //  Return to the Drafts tab
                            coroutineScope.launch(Dispatchers.Main) {
                                navController.navigate(route = BottomNavigationScreens.Drafts.route) {
                                    // Replaces the tab's entry and the form above it, so back does not show the form again
                                    popUpTo(BottomNavigationScreens.Drafts.route) { inclusive = true }
                                }
                            }
                        }
                    }
                }
            }
        }
        composable(route = NavigationScreens.AppInfo.route) {
            ComposableSingletonsMainScreen.appInfoDestination(it)
        }
        composable(route = NavigationScreens.Organizations.route) {
            // If there is no user or no memberships, this destination draws nothing.
            val membershipList = UserManager.user?.orgs?.memberships
            if (membershipList != null) {
                OrgsScreen(membershipList, UserManager.user?.selectedOrg) { onOrgSelected(it) }
            }
        }
    }
    // LaunchedEffect runs when this composable first enters composition and restarts only when the
    // key, the model.selectedGroup object itself, differs from the previous key. Changing
    // selectedGroup.value alone does not change the key.
    LaunchedEffect(model.selectedGroup) {
        Timber.d("MainScreen LaunchedEffect: ${model.selectedGroup}")
        navController.navigate(route = NavigationScreens.Forms.route)
    }
}

/**
 * Highlights the tab whose route matches the current destination. On form, app info or
 * organizations no tab is highlighted, because none of those routes is a tab route.
 */
@Composable
private fun MobilityBottomNavigation(
    navController: NavHostController, items: List<BottomNavigationScreens>
) {
    BottomNavigation {
        // Backed by the back stack state, so the bar recomposes and moves its highlight on every
        // navigation, including back presses.
        val currentRoute = currentRoute(navController)
        items.forEach { screen ->
            BottomNavigationItem(selected = currentRoute == screen.route, onClick = {
                if (currentRoute != screen.route) {
                    // Tapping the already active tab does nothing because of the check above.
                    // Otherwise launchSingleTop prevents a duplicate entry on top of the stack.
                    navController.navigate(screen.route) {
                        launchSingleTop = true
                        Timber.d("screen.route = ${screen.route}")
                        Timber.d("BottomNavigationScreens.Forms.route = ${BottomNavigationScreens.Forms.route}")
                        Timber.d("NavigationScreens.FormScreenLinear.route = ${NavigationScreens.FormScreenLinear.route}")
                        // When an entry for the tab's route is already on the back stack, it and
                        // everything above it are popped before the new entry is pushed. For
                        // example, tapping Forms from Drafts after Forms → Drafts leaves a single
                        // Forms entry.
                        popUpTo(screen.route) {
                            inclusive = true
                        }
                    }
                }
            }, icon = {
                Icon(screen.icon, contentDescription = null)
            }, label = { Text(text = stringResource(id = screen.resourceId)) }, alwaysShowLabel = true
            )
        }
    }
}

/**
 * Returns null until the nav host has a current entry, so no tab is selected on that first pass.
 */
@Composable
private fun currentRoute(navController: NavHostController): String? {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    return navBackStackEntry?.destination?.route
}
