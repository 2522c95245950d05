/*
 * Backs a drafts screen by holding the user's saved form drafts as Compose state and letting the
 * user delete them all or submit every completed one. Drafts are read from UserManager, and the
 * list is published on the main dispatcher. Other background work goes through
 * runSeriallyInBackground on GlobalManager.draftsContext. Submission locks the screen, sends each
 * completed draft through NetworkManager and counts down submitCounter until the last reply
 * unlocks it. Success deletes the draft, and a field error saves the draft back as incomplete;
 * both then reload the list.
 */
package net.torlania.sitelineapp.models.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.torlania.sitelineapp.MobApplication
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.ui.AlertManager
import net.torlania.sitelineapp.networking.Failure
import net.torlania.sitelineapp.networking.MobilityError
import net.torlania.sitelineapp.networking.NetworkManager
import net.torlania.sitelineapp.networking.Success
import net.torlania.sitelineapp.user.GlobalManager
import net.torlania.sitelineapp.user.UserManager
import net.torlania.sitelineapp.utils.DialogBuilder
import net.torlania.sitelineapp.utils.ThreadingManager
import timber.log.Timber

class DraftsViewModel : ViewModel() {

    /**
     * Both flags are set together by lockScreenAndAddSpinner and cleared together by
     * unlockScreenAndRemoveSpinner.
     */
    val screenLocked: MutableState<Boolean> = mutableStateOf(false)
    val showSpinner: MutableState<Boolean> = mutableStateOf(false)

    /**
     * A draft counts as completed when its formSubmitRequest is non-null.
     */
    var formDrafts: MutableState<List<FormDraft>> = mutableStateOf(mutableListOf())
    var alertManager: AlertManager = AlertManager()

    /**
     * Holds the number of submissions still waiting for a reply in the current batch.
     */
    private var submitCounter = 0

    /**
     * Loads the drafts as soon as the view model is created, without first reloading the user from
     * disk.
     */
    init {
        runSeriallyInBackground {
            refreshDrafts(false)
        }
    }

    /**
     * An empty or missing list, including a null user, is published as a fresh empty list rather
     * than the user's own list object.
     */
    suspend fun refreshDrafts(hardResetUserFromDisk: Boolean = false) {

        if (hardResetUserFromDisk) {
            UserManager.hardResetUserFromDisk()
        }

        val user = UserManager.getUser()
        val draftsFromUser = user?.formDrafts ?: listOf()

        withContext(Dispatchers.Main) {
            if (draftsFromUser.isEmpty()) {
                formDrafts.value = arrayListOf()
            } else {
                formDrafts.value = draftsFromUser
            }
        }
    }

    /**
     * All background work here is handed to ThreadingManager on the shared
     * GlobalManager.draftsContext.
     */
    internal fun runSeriallyInBackground(closure: suspend () -> Unit) {
        ThreadingManager.executeSafeCoroutine(
            GlobalManager.draftsContext, closure = { closure() }
        )
    }

    fun deleteAllDraftsTapped() {
        Timber.d("deleteAllDraftsTapped")
        presentDeleteAllDraftsModal()
    }

    fun submitAllCompletedDraftsTapped() {
        Timber.d("submitAllCompletedDraftsTapped")
        // This check only decides which dialog to show; the set that is sent is filtered again
        // when submission runs.
        val completedDrafts = formDrafts.value.filter {
            it.formSubmitRequest != null
        }
        if (completedDrafts.isEmpty()) {
            presentNoCompletedDraftsModal()
            return
        }
        presentSubmitAllCompletedDraftsModal()
    }

    private fun presentNoCompletedDraftsModal() {
        DialogBuilder.presentDialog(
            alertManager,
            MobApplication.context.getString(R.string.no_completed_drafts)
        )
    }

    private fun presentSubmitAllCompletedDraftsModal() {
        // When offline, the dialog says drafts can't be submitted and has a single OK button whose
        // action does nothing; otherwise it has Yes and No buttons, and Yes starts submission.
        val offlineModeEnabled = UserManager.isOfflineModeEnabled
        DialogBuilder.presentDialog(
            alertManager,
            if (offlineModeEnabled) MobApplication.context.getString(R.string.cant_submit_all_drafts) else MobApplication.context.getString(
                R.string.submit_all_completed_drafts
            ),
            null,
            if (offlineModeEnabled) MobApplication.context.getString(R.string.ok) else MobApplication.context.getString(
                R.string.yes
            ),
            if (offlineModeEnabled) null else MobApplication.context.getString(R.string.no),
            {
                if (offlineModeEnabled) {
                    // do nothing
                } else {
                    runSeriallyInBackground { submitAllCompletedDrafts() }
                }
            }
        )
    }

    private fun presentDeleteAllDraftsModal() {
        DialogBuilder.presentDialog(
            alertManager,
            MobApplication.context.getString(R.string.delete_all_drafts_forever),
            null,
            MobApplication.context.getString(R.string.yes),
            MobApplication.context.getString(R.string.no),
            {
                runSeriallyInBackground {
                    // The list is reloaded only in the completion callback, after the deletion has
                    // finished.
                    UserManager.deleteAllDrafts {
                        runSeriallyInBackground {
                            refreshDrafts(false)
                        }
                    }
                }
            })
    }

    internal fun submitAllCompletedDrafts() {
        runSeriallyInBackground {
            // Submission works on copies of the completed drafts, so handleSubmitError changes a
            // copy and reaches the shown list only through saveDraft and the reload.
            val completedDrafts = formDrafts.value.filter {
                it.formSubmitRequest != null
            }.map { it.copy() }

            submitCounter = completedDrafts.size

            // With nothing to send, the screen is never locked, so no unlock is needed.
            if (submitCounter == 0) {
                return@runSeriallyInBackground
            } else {
                lockScreenAndAddSpinner()

                completedDrafts.forEach {
                    buildAndSubmitFormDraft(it)
                }
            }
        }
    }

    private suspend fun buildAndSubmitFormDraft(formDraft: FormDraft) {
        Timber.d("buildAndSubmitFormDraft")
        // Gathers the attachment URIs from every row that has a non-empty attachments value into
        // one flat list for the upload.
        val attachments = formDraft.formRows.filter {
            it.attachments?.isNullOrEmpty() == false
        }.mapNotNull { row ->
            row.attachments?.uris
        }.flatten()

        Timber.d("attachments = $attachments")
        // Only drafts with a non-null formSubmitRequest reach this method.
        val request = formDraft.formSubmitRequest!!

        val result =
            NetworkManager.submitForm(request, attachments, MobApplication.context)

        // The counter is checked on both failure and success, so each reply counts once toward
        // unlocking the screen.
        if (result is Failure) {
            checkSubmitCounter()

            Timber.d("Form Submit Failed! Error: ${result.error.message}")

            // A failure with a null message is only logged, and the draft stays unchanged.
            if (result.error.message != null) {
                handleSubmitError(result.error, result.fieldName, formDraft)
            }
        } else if (result is Success) {
            checkSubmitCounter()

            Timber.d("Draft Submit Succeeded.")
            UserManager.deleteDraft(formDraft.id) {
                Timber.d("Draft Submit Succeeded. Draft Deleted.")
                runSeriallyInBackground {
                    refreshDrafts(false)
                }
            }
        }
    }

    private fun checkSubmitCounter() {
        // Unlocks on the last reply. For three drafts the counter goes 3→2 and 2→1, and the third
        // reply sees 1, unlocks and leaves 0.
        if (submitCounter <= 1) {
            unlockScreenAndRemoveSpinner()
        }
        submitCounter--
    }

    private fun handleSubmitError(
        error: MobilityError,
        errorFieldName: String?,
        formDraft: FormDraft
    ) {
        // Field names are matched to row names without regard to case.
        val erroredFormRow =
            formDraft.formRows.firstOrNull { it.name.equals(errorFieldName, true) }

        if (errorFieldName != null && erroredFormRow != null) {
            Timber.d("erroredFormRow: $erroredFormRow")

            erroredFormRow.completed = false
            erroredFormRow.inputError = true
            erroredFormRow.editMode = false

            formDraft.errorMessage = error.message
            // Clearing the request takes the draft out of the completed set until it is filled in
            // again; nothing is saved when no row matches the error field.
            formDraft.formSubmitRequest = null

            UserManager.saveDraft(formDraft, formDraft.id) {
                Timber.d("")
                runSeriallyInBackground {
                    refreshDrafts(false)
                }
            }
        }
    }

    private fun lockScreenAndAddSpinner() {
        screenLocked.value = true
        showSpinner.value = true
    }

    private fun unlockScreenAndRemoveSpinner() {
        screenLocked.value = false
        showSpinner.value = false
    }
}
