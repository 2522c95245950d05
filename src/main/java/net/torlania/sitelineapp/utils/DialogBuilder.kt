/*
 * Writes a dialog's contents into the observable fields of the AlertManager that is passed in, and
 * the present functions then set showAlert to true to display it. Each builder overwrites the
 * body, the title, both button labels and the confirm closure, so nothing carries over from an
 * earlier dialog. Each present function calls its builder before setting the flag, so the contents
 * are in place when the dialog shows. A missing title falls back to the blank string resource and
 * a missing positive label falls back to the OK resource.
 */
package net.torlania.sitelineapp.utils

import net.torlania.sitelineapp.MobApplication
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.models.ui.AlertManager
import net.torlania.sitelineapp.user.UserManager

object DialogBuilder {

    // Presenter
    fun presentDialog(
        alertManager: AlertManager,
        body: String,
        title: String? = null,
        positiveButtonText: String? = null,
        negativeButtonText: String? = null,
        confirmButtonClosure: (() -> Unit)? = null
    ) {
        buildDialog(alertManager, body, title, positiveButtonText, negativeButtonText, confirmButtonClosure)
        alertManager.showAlert.value = true
    }

    // Builder
    fun buildDialog(
        alertManager: AlertManager,
        body: String,
        title: String? = null,
        positiveButtonText: String? = null,
        negativeButtonText: String? = null,
        confirmButtonClosure: (() -> Unit)? = null
    ) {
        alertManager.body.value = body
        alertManager.title.value = title ?: MobApplication.context.getString(R.string.blank)
        alertManager.positiveButtonText.value = positiveButtonText ?: MobApplication.context.getString(R.string.ok)
        alertManager.negativeButtonText.value = negativeButtonText
        alertManager.confirmButtonClosure = confirmButtonClosure
    }

    // Presenter
    fun presentErrorDialog(
        alertManager: AlertManager,
        body: String? = null,
        title: String? = null,
        positiveButtonText: String? = null
    ) {
        buildErrorDialog(alertManager, body, title, positiveButtonText)
        alertManager.showAlert.value = true
    }

    // Builder
    fun buildErrorDialog(
        alertManager: AlertManager,
        body: String? = null,
        title: String? = null,
        positiveButtonText: String? = null
    ) {
        alertManager.body.value = body ?: MobApplication.context.getString(R.string.error)
        alertManager.title.value = title ?: MobApplication.context.getString(R.string.blank)
        alertManager.positiveButtonText.value = positiveButtonText ?: MobApplication.context.getString(R.string.ok)
        // Clears the negative label and the confirm closure so an error dialog keeps neither from
        // an earlier confirmation dialog.
        alertManager.negativeButtonText.value = null
        alertManager.confirmButtonClosure = null
    }

    // Presenter
    fun presentSubmitDialog(
        alertManager: AlertManager,
        confirmButtonClosure: (() -> Unit)?
    ) {
        buildSubmitDialog(alertManager, confirmButtonClosure)
        alertManager.showAlert.value = true
    }

    // Builder
    fun buildSubmitDialog(alertManager: AlertManager, confirmButtonClosure: (() -> Unit)?) {
        alertManager.body.value = MobApplication.context.getString(R.string.blank)
        // Offline mode is read when the dialog is built, which picks the save-for-later title
        // instead of the submit title.
        alertManager.title.value = if (UserManager.isOfflineModeEnabled) {
            MobApplication.context.getString(R.string.save_form_for_later)
        } else {
            MobApplication.context.getString(R.string.submit_form)
        }
        alertManager.positiveButtonText.value = MobApplication.context.getString(R.string.yes)
        alertManager.negativeButtonText.value = MobApplication.context.getString(R.string.no)
        // Wrapping the nullable closure gives AlertManager a non-null closure that does nothing
        // when none was passed.
        alertManager.confirmButtonClosure = { confirmButtonClosure?.invoke() }
    }

}
