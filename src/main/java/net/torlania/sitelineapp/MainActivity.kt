/*
 * Runs the app's sign-in flow in one activity and swaps the Compose screen as each step finishes.
 * A login request is checked locally, sent to NetworkManager, and on failure retried offline
 * through UserManager. The organizations that come back are filtered to active ones, and one is
 * picked either by the user or automatically. Picking an org stores it and loads its groups, which
 * leads to a group picker or straight to the main screen. Errors from every step share one alert
 * state and one spinner flag that the login screen reads.
 */
package net.torlania.sitelineapp

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.torlania.sitelineapp.composables.screens.GroupsScreen
import net.torlania.sitelineapp.composables.screens.LoginScreen
import net.torlania.sitelineapp.composables.screens.MainScreen
import net.torlania.sitelineapp.composables.screens.OrgsScreen
import net.torlania.sitelineapp.composables.theme.MobTheme
import net.torlania.sitelineapp.composables.theme.SystemUI
import net.torlania.sitelineapp.models.groups.Group
import net.torlania.sitelineapp.models.login.LoginRequest
import net.torlania.sitelineapp.models.orgs.OrgMembership
import net.torlania.sitelineapp.models.orgs.Orgs
import net.torlania.sitelineapp.models.ui.AlertManager
import net.torlania.sitelineapp.models.viewmodels.ApplicationViewModel
import net.torlania.sitelineapp.models.viewmodels.ApplicationViewModelFactory
import net.torlania.sitelineapp.networking.Failure
import net.torlania.sitelineapp.networking.MobilityError
import net.torlania.sitelineapp.networking.NetworkManager
import net.torlania.sitelineapp.networking.Success
import net.torlania.sitelineapp.user.UserManager
import net.torlania.sitelineapp.utils.LocationManager
import timber.log.Timber

class MainActivity : AppCompatActivity() {

    /**
     * Shared alert state. displayUserFacingError writes its body and raises showAlert, and the
     * login screen is given this same instance to show it.
     */
    private val alertManager: AlertManager = AlertManager(mutableStateOf(""), mutableStateOf("Error"), mutableStateOf("OK"))
    /**
     * Set when a login starts. It is cleared by failed validation, by the login completion and by
     * every error display; LoginScreen reads it inside composition, so each change redraws the
     * screen.
     */
    private val showSpinner = mutableStateOf(false)

    @ExperimentalFoundationApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("MainActivity.onCreate()")
        // Get current Location
        LocationManager.getLocation(this)

        // Show login screen
        setScreen {
            // The spinner is turned on before performLogin runs, so the screen shows loading even
            // before the request has left.
            LoginScreen(
                alertManager = alertManager,
                showSpinner = showSpinner.value,
                onLoginRequest = {
                    showSpinner.value = true
                    performLogin(it)
                }
            )
        }
    }

    /**
     * Runs in GlobalScope IO coroutines. The org is stored before groups are looked up. When
     * signed in online, groups come from the network; when signed in offline, they come from the
     * stored user, and a null list there counts as having no groups.
     */
    private suspend fun orgSelected(org: OrgMembership) {
        Timber.d("MainActivity orgSelected")
        UserManager.setSelectedOrg(org)

        if (!UserManager.loggedInOffline) {
            // The completion may arrive off the main thread, so the screen change is posted with
            // runOnUiThread.
            NetworkManager.obtainGroupsAsync { result ->
                when (result) {
                    is Success -> runOnUiThread { proceedToGroupsScreen(result.data) }
                    is Failure -> {
                        Timber.d("Obtain groups failure: $result")
                        displayUserFacingError(result.error)
                    }
                }
            }
        } else {
            Timber.d("orgSelected. loggedInOffline.")
            val groups = UserManager.getUser()?.groups
            if (groups != null) {
                runOnUiThread { proceedToGroupsScreen(groups) }
            } else {
                displayUserFacingError(MobilityError.UserHasNoGroups())
            }
        }
    }

    /**
     * Picks the next screen from the group count. For example, 0 groups shows an error, 1 group
     * opens the main screen with that group selected, and 3 groups open the group picker.
     */
    private fun proceedToGroupsScreen(groups: List<Group>) {
        when {
            groups.count() < 1 -> {
                Timber.d("User has no groups.")
                displayUserFacingError(MobilityError.UserHasNoGroups())
            }
            groups.count() == 1 -> {
                // viewModels returns the activity's existing ApplicationViewModel if one was
                // already made, and then the factory is not used. Setting groups and selectedGroup
                // explicitly keeps the view model current either way.
                val viewModel by viewModels<ApplicationViewModel> { ApplicationViewModelFactory(groups, groups.first()) }
                viewModel.groups.value = groups
                viewModel.selectedGroup.value = groups.first()

                setScreen {
                    MainScreen(
                        applicationViewModel = viewModel,
                        onOrgSelected = {
                            GlobalScope.launch(Dispatchers.IO) { orgSelected(it) }
                        },
                        onSignOut = ::signOut
                    )
                }
            }
            else -> {
                setScreen {
                    // Choosing a group builds the same main screen as the single-group case, with
                    // the chosen group preselected.
                    GroupsScreen(
                        groups,
                        onItemSelected = {
                            val viewModel by viewModels<ApplicationViewModel> { ApplicationViewModelFactory(groups, it) }
                            viewModel.groups.value = groups
                            viewModel.selectedGroup.value = it

                            setScreen {
                                MainScreen(
                                    applicationViewModel = viewModel,
                                    onOrgSelected = {
                                        GlobalScope.launch(Dispatchers.IO) { orgSelected(it) }
                                    },
                                    onSignOut = ::signOut
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * A null or empty username or password is rejected before any network call, and the spinner is
     * cleared so the form is usable again.
     */
    private fun performLogin(loginRequest: LoginRequest) {
        loginRequest.let {
            if (it.username.isNullOrEmpty() || it.password.isNullOrEmpty()) {
                Timber.d("Username or password are invalid.")
                displayUserFacingError(MobilityError.InvalidCredentials())
                showSpinner.value = false
                return
            }

            // The spinner is cleared as soon as the online attempt completes, before its result is
            // examined, so it also stays off during the offline attempt.
            NetworkManager.loginAndObtainOrgsAsync(it) { result ->
                showSpinner.value = false

                when (result) {
                    is Success -> proceedToOrgs(result.data)
                    is Failure -> {
                        Timber.d("Login and obtain orgs failure: $result")
                        // A server that can't be reached, or refuses, leaves the offline sign-in
                        // with the stored password hash; when that fails too the online error shows.
                        UserManager.logUserInOffline(it) { offlineResult ->
                            when (offlineResult) {
                                is Success -> proceedToOrgs(offlineResult.data)
                                is Failure -> displayUserFacingError(result.error)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun proceedToOrgs(orgs: Orgs) {
        // Status is compared after lowercasing, so "Active" and "ACTIVE" both match. For example,
        // statuses Active, inactive and ACTIVE leave 2 active orgs, and the picker is shown.
        val activeOrgs = orgs.memberships.filter { it.status.lowercase(Locale.getDefault()) == "active"}
        if (activeOrgs.count() > 1) {
            setScreen {
                OrgsScreen(
                    orgs = activeOrgs,
                    onOrgSelected = {
                        GlobalScope.launch(Dispatchers.IO) {
                            orgSelected(it)
                        }
                    }
                )
            }
        } else if (activeOrgs.count() == 1) {
            GlobalScope.launch(Dispatchers.IO) {
                orgSelected(activeOrgs.first())
            }
        } else {
            Timber.d("User has no organizations.")
            displayUserFacingError(MobilityError.UserHasNoOrganizations())
        }
    }

    /**
     * Clears the spinner as well, so any error shown through here ends the loading state.
     */
    private fun displayUserFacingError(error: MobilityError) {
        showSpinner.value = false
        alertManager.body.value = error.message
        alertManager.showAlert.value = true
    }

    private fun setScreen(screen: @Composable () -> Unit) {
        // Each call replaces the whole composition, so screens never stack. The theme and system
        // UI are applied again around every screen.
        // Network completions call this from background threads; views change on the main one.
        runOnUiThread {
            this.setContent {
                MobTheme {
                    SystemUI(window)
                    screen()
                }
            }
        }
    }

    private fun signOut() {
        Timber.d("MainActivity.signOut()")
        UserManager.signOut()
        // recreate destroys and rebuilds the activity. onDestroy removes the location listener,
        // then onCreate runs again and shows the login screen.
        recreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate asks for updates again, so a recreated activity keeps getting the location.
        LocationManager.locationManager.removeUpdates(LocationManager)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored. Only the first entry of grantResults is
        // checked, and an empty array from a cancelled request counts as denied.
        if (requestCode == LocationManager.locationPermissionCode) {
            // Once granted, updates come from the GPS provider at most every 5000 ms and only
            // after a move of 5 metres, with LocationManager as the listener.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.d("Location Permission Granted.")
                // Update location once permissions are granted.
                LocationManager.locationManager.requestLocationUpdates(
                    android.location.LocationManager.GPS_PROVIDER,
                    /*minTimeMS: */ 5000L,
                    /*minDistanceM: */ 5.0f,
                    LocationManager
                )
            } else {
                Timber.d("Location Permission Denied.")
            }
        }
    }

}
