/*
 * Keeps the signed-in user in memory and persists it as JSON in shared preferences under a key
 * built from the username. It also holds a SHA-512 hash of the last entered password so that a
 * stored user can be unlocked offline. Every update is queued onto one dedicated thread through
 * runSeriallyInBackground, so read-modify-write steps on localUser, userKey and hashedPass happen
 * one at a time. setNewUser or logUserInOffline must run first to point userKey at a username;
 * later setters persist under that key. signOut clears only memory and leaves the stored record in
 * place for a later offline login.
 */
package net.torlania.sitelineapp.user

import java.security.MessageDigest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.groups.Group
import net.torlania.sitelineapp.models.login.LoginRequest
import net.torlania.sitelineapp.models.orgs.OrgMembership
import net.torlania.sitelineapp.models.orgs.Orgs
import net.torlania.sitelineapp.networking.Failure
import net.torlania.sitelineapp.networking.MobilityError
import net.torlania.sitelineapp.networking.Result
import net.torlania.sitelineapp.networking.Success
import net.torlania.sitelineapp.networking.TokenManager
import net.torlania.sitelineapp.utils.SharedPrefs
import net.torlania.sitelineapp.utils.ThreadingManager
import timber.log.Timber

object UserManager {
    /**
     * Hex SHA-512 of the password from the latest setNewUser or logUserInOffline, held only in
     * memory until signOut.
     */
    private var hashedPass: String? = null
    var loggedInOffline = false
    var isOfflineModeEnabled = false
    private val userKeyBase = "MOBILITY_3_USER_KEY_##!!##!!##_"
    /**
     * Set by setNewUser and logUserInOffline to the base plus the username, so each username gets
     * its own stored record.
     */
    private var userKey = ""

    /**
     * Single thread that runs every queued update, so the updates run in the order they were
     * queued.
     */
    private val userManagerContext = newSingleThreadContext("sitehound.mobility.usermanager.sharedprefs")

    // Must come after userKey so the initial read uses the initialised key
    private var localUser: User? = obtainUserFromDisk()

    /**
     * The getter reads only memory. The setter writes memory and preferences, and a null value
     * removes the record under the current userKey.
     */
    var user: User?
        get() {
            return localUser
        }
        set(value) {
            if (value == null) {
                localUser = null
                SharedPrefs.manager.edit().remove(userKey).apply()
            } else {
                localUser = value
                val userKeyValue = Json.encodeToString(User.serializer(), value)
                SharedPrefs.manager.edit().putString(userKey, userKeyValue).apply()
            }
        }

    /**
     * Returns null when nothing is stored under the current userKey.
     */
    fun obtainUserFromDisk(): User? {
        val userPrefsString = SharedPrefs.manager.getString(userKey, null)
        return userPrefsString?.let { userString ->
            Json.decodeFromString(User.serializer(), userString)
        }
    }

    /**
     * Replaces the in-memory user with whatever is stored under the current userKey.
     */
    fun hardResetUserFromDisk() {
        runSeriallyInBackground {
            localUser = obtainUserFromDisk()
        }
    }

    private fun runSeriallyInBackground(closure: suspend () -> Unit) {
        ThreadingManager.executeSafeCoroutine(userManagerContext) {
            closure()
        }
    }

    /**
     * Reads on the same single thread as the queued updates, so callers see the user as that
     * thread sees it.
     */
    suspend fun getUser(): User? {
        return coroutineScope {
            withContext(userManagerContext) {
                user
            }
        }
    }

    fun setNewUser(loginRequest: LoginRequest, newUser: User) {
        runSeriallyInBackground {
            userKey = "$userKeyBase${loginRequest.username}"
            hash(loginRequest.password)

            val userPrefsString = SharedPrefs.manager.getString(userKey, null)
            val user = userPrefsString?.let { userString ->
                Json.decodeFromString(User.serializer(), userString)
            }

            user?.let {
                // Carries over drafts saved for this username, so logging in again keeps them.
                newUser.formDrafts = it.formDrafts
                // Offline login stays allowed, with the hash of the password just accepted
                newUser.hashedPass = it.hashedPass?.let { hashedPass }
            }
            Timber.d("newUser: $newUser")
            this.user = newUser
        }
    }

    fun setOrgs(orgs: Orgs?) {
        runSeriallyInBackground {
            // Reads the user, changes it in place, then assigns it back so the setter writes it to
            // disk. If the user is null, the assignment removes the stored record.
            val user = user
            user?.orgs = orgs
            this.user = user
        }
    }

    fun setSelectedOrg(org: OrgMembership?) {
        runSeriallyInBackground {
            val user = user
            user?.selectedOrg = org
            this.user = user
        }
    }

    fun setGroups(groups: List<Group>?) {
        runSeriallyInBackground {
            val user = user
            user?.groups = groups
            this.user = user
        }
    }

    /**
     * Replaces the [FormDraft] with new one. Guarantees all the set are serial by running them all in the [userManagerContext]
     */
    fun saveDraft(formDraft: FormDraft,
                  originalFormDraftIdentifier: String?,
                  completion: suspend () -> Unit) {
        Timber.d("saveDraft. formDraft: $formDraft")
        Timber.d("saveDraft. originalFormDraftIdentifier: $originalFormDraftIdentifier")
        runSeriallyInBackground {
            val user = user
            Timber.d("saveDraft. user.formDrafts: ${user?.formDrafts}")
            user?.let { usr ->

                // if we were given an existing one to replace, mutate it
                originalFormDraftIdentifier?.let { id ->
                    usr.formDrafts = usr.formDrafts.filter { it.id != id }.toMutableList()
                    formDraft.id = id
                }
                usr.formDrafts.add(formDraft)
                this.user = user
                Timber.d("saveDraft. UserManager.user.formDrafts: ${this.user?.formDrafts}")

                // Runs only when a user exists, after the change has been assigned. When the user
                // is null, nothing calls the completion.
                completion.invoke()
            } ?: Timber.d("saveDraft. User is null.")
        }
    }

    /**
     * Removes a given draft with the given ID from the list of [FormDraft]
     */
    fun deleteDraft(draftId: String?,
                    completion: suspend () -> Unit) {
        runSeriallyInBackground {
            val user = user
            user?.let { usr ->
                draftId?.let { id ->
                    usr.formDrafts = usr.formDrafts.filter { it.id != id }.toMutableList()
                }

                this.user = user

                completion.invoke()
            } ?: Timber.d("Delete Draft. User is null.")
        }
    }

    /**
     * Deletes all the drafts, using the [userManagerContext]
     */
    suspend fun deleteAllDrafts(completion: suspend () -> Unit) {
        runSeriallyInBackground {
            val user = user
            user?.let { usr ->
                usr.formDrafts = mutableListOf()
                this.user = user

                completion.invoke()
            } ?: Timber.d("Delete All Drafts. User is null.")
        }
    }

    private fun hash(pass: String) {
        val bytes = MessageDigest
            .getInstance("SHA-512")
            .digest(pass.toByteArray())
        // Masking the byte gives 0..255, and adding 0x100 forces three hex digits. Dropping the
        // first digit leaves a two-digit, zero-padded pair. For example, byte -1 gives 0x1ff and
        // then "ff", and byte 10 gives "10a" and then "0a". The 64-byte digest becomes 128
        // characters.
        hashedPass = bytes.joinToString("") {
            ((it.toInt() and 0xff) + 0x100)
                .toString(16)
                .substring(1)
        }
    }

    fun allowOfflineLoginToggled() {
        Timber.d("allowOfflineLoginToggled 1. user?.hashedPass set = ${this.user?.hashedPass != null}")
        runSeriallyInBackground {
            val user = user
            // Turning offline login on copies the in-memory hash into the user. If no hash is held
            // in memory, the user stays without one and offline login stays off.
            if (user?.hashedPass == null) {
                hashedPass?.let {
                    user?.hashedPass = it
                }
            } else {
                user?.hashedPass = null
            }
            this.user = user
            Timber.d("allowOfflineLoginToggled 2. user?.hashedPass set = ${this.user?.hashedPass != null}")
        }
    }

    fun isOfflineLoginAllowed(): Boolean {
        // Reads the in-memory user directly, not on the serial thread.
        return user?.hashedPass != null
    }

    fun logUserInOffline(loginRequest: LoginRequest,
                         completion: (Result<Orgs>) -> Unit) {
        runSeriallyInBackground {
            Timber.d("logUserInOffline 1")
            Timber.d("logUserInOffline 2")
            userKey = "$userKeyBase${loginRequest.username}"
            hash(loginRequest.password)
            // The key and the in-memory hash are switched to this login before the stored record
            // is checked.
            val userPrefsString = SharedPrefs.manager.getString(userKey, null)
            Timber.d("logUserInOffline 2.1 userKey = $userKey")
            Timber.d("logUserInOffline 2.2 userString present = ${userPrefsString != null}")
                val user = userPrefsString?.let { userString ->
                    Json.decodeFromString(User.serializer(), userString)
                }

                user?.let {
                    Timber.d("logUserInOffline 2.5 hashedPass set = ${hashedPass != null}")
                    Timber.d("logUserInOffline 2.6 user.hashedPass set = ${it.hashedPass != null}")
                    // hash has just set hashedPass, so a stored user without a hash never matches
                    // and falls through to the last branch.
                    if (hashedPass == it.hashedPass) {
                        localUser = it
                        loggedInOffline = true
                        isOfflineModeEnabled = true

                        // A match with no stored orgs still leaves the user logged in offline but
                        // reports NoOrgId.
                        localUser?.orgs?.let { orgs ->
                            Timber.d("logUserInOffline 2.7 user.orgs = $orgs")
                            completion(Success(orgs))
                        } ?: completion(Failure(MobilityError.NoOrgId()))

                    } else if (it.hashedPass != null) {
                        // A stored hash exists but differs from the entered password's hash, so
                        // the credentials are rejected.
                        completion(Failure(MobilityError.InvalidCredentials()))
                    } else {
                        completion(Failure(MobilityError.CustomError("")))
                    }
                } ?: completion(Failure(MobilityError.CustomError("")))
        }
    }

    fun offlineModeToggled() {
        runSeriallyInBackground {
            isOfflineModeEnabled = !isOfflineModeEnabled
        }
    }

    fun signOut() {
        runSeriallyInBackground {
            Timber.d("signOut. getUser = ${getUser()}")
            // Assigns the backing field rather than user, so the stored JSON stays on disk and a
            // later logUserInOffline can still find it.
            localUser = null
            hashedPass = null
            TokenManager.token = null
            isOfflineModeEnabled = false
            loggedInOffline = false
        }
    }
}
