/*
 * Holds Compose state for one alert dialog: body, title, button labels (negative one nullable), a
 * visibility flag, and an optional confirm callback set separately.
 */
package net.torlania.sitelineapp.models.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class AlertManager(
    var body: MutableState<String> = mutableStateOf(""),
    var title: MutableState<String> = mutableStateOf(""),
    var positiveButtonText: MutableState<String> = mutableStateOf(""),
    var negativeButtonText: MutableState<String?> = mutableStateOf(null),
    var showAlert: MutableState<Boolean> = mutableStateOf(false),
    var confirmButtonClosure: (() -> Unit)? = null
)
