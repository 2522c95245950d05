package net.torlania.sitelineapp.composables.screens

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Save
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import net.torlania.sitelineapp.composables.components.AlertDialogComponent
import net.torlania.sitelineapp.composables.components.FormLinear
import net.torlania.sitelineapp.composables.components.MobTopBar
import net.torlania.sitelineapp.composables.components.TopAppBarButtons
import net.torlania.sitelineapp.models.forms.Form
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.viewmodels.FormDraftLinearViewModelFactory
import net.torlania.sitelineapp.models.viewmodels.FormLinearViewModel
import net.torlania.sitelineapp.models.viewmodels.FormLinearViewModelFactory
import timber.log.Timber

/**
 * Top-level Linear form screen.
 *
 * Responsibilities:
 * - Owns ViewModel setup via [FormLinearViewModelFactory] / [FormDraftLinearViewModelFactory].
 * - Renders top bar, editable form, alerts, and full-screen overlays (camera/scanner, file picker).
 *
 * Key states:
 * - `showScannerCamera` → renders camera flow, requesting CAMERA permission first if needed.
 * - `showAttachmentsPicker` → launches SAF docs/images picker.
 *
 * @param form The form to render.
 * @param onBackPressed Callback to exit the screen/flow (intercepted Back).
 */
@Composable
fun FormScreenLinear(
    form: Form,
    onBackPressed: () -> Unit
) {
    val factory = FormLinearViewModelFactory(form)
    // viewModel() reuses an existing instance for this owner, so the factory and its form are used
    // only on first creation; a different form passed later does not replace it.
    val formLinearViewModel = viewModel<FormLinearViewModel>(factory = factory)
    // Reassigned on every composition so the ViewModel, which can outlive this composable, always
    // holds the current callback rather than one from an earlier composition.
    formLinearViewModel.onBackPressed = onBackPressed

    FormScreenLinearContent(
        formLinearViewModel = formLinearViewModel,
        onBackPressed = onBackPressed
    )
}

/**
 * Overload: Draft variant of the Linear form screen.
 *
 * Behavior is identical to the primary [FormScreenLinear], but constructs the ViewModel with
 * [FormDraftLinearViewModelFactory] for drafts.
 *
 * @param formDraft The draft form definition to render.
 * @param onBackPressed Callback to exit the screen/flow (intercepted Back).
 */
@Composable
fun FormScreenLinear(
    formDraft: FormDraft,
    onBackPressed: () -> Unit
) {
    val factory = FormDraftLinearViewModelFactory(formDraft)
    // Same reuse rule as the Form overload: formDraft only takes effect when no
    // FormLinearViewModel exists yet for this owner.
    val formLinearViewModel = viewModel<FormLinearViewModel>(factory = factory)
    // Reassigned on every composition for the same reason as in the Form overload.
    formLinearViewModel.onBackPressed = onBackPressed

    FormScreenLinearContent(
        formLinearViewModel = formLinearViewModel,
        onBackPressed = onBackPressed
    )
}

@Composable
fun FormScreenLinearContent(
    formLinearViewModel: FormLinearViewModel,
    onBackPressed: () -> Unit
) {
    // Intercept system Back and delegate to the caller-provided handler.
    BackHandler {
        // Back is consumed here in every state, including while the camera or picker overlay is
        // showing; it does not close them first.
        onBackPressed()
    }

    // Launcher for SAF file/image picker; updates ViewModel with selected URIs.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris ->
        // Handle the selected files
        Timber.d("Selected file URIs: $uris")
        // uris is empty when the user cancels the picker; it is passed through unchanged and the
        // overlay is still closed below.
        formLinearViewModel.handleAttachFiles(attachmentUris = uris)

        // Close the overlay after selection so UI returns to the form.
        formLinearViewModel.showAttachmentsPicker.value = false
    }

    // Base form layout (top bar + form body + alert dialog)
    if (!formLinearViewModel.showScannerCamera.value) {
        // The form Scaffold is left out of composition entirely while the scanner is active, so
        // the camera flow replaces the form rather than drawing over it.
        Scaffold(
            content = {
                Surface(
                    modifier = Modifier.fillMaxSize()
                ) {
                    FormLinear(
                        formLinearViewModel = formLinearViewModel
                    )

                    // Render a single shared AlertDialog driven by alertManager state.
                    AlertDialogComponent(
                        body = formLinearViewModel.alertManager.body.value,
                        title = formLinearViewModel.alertManager.title.value,
                        positiveButtonText = formLinearViewModel.alertManager.positiveButtonText.value,
                        negativeButtonText = formLinearViewModel.alertManager.negativeButtonText.value,
                        shouldShow = formLinearViewModel.alertManager.showAlert,
                        onConfirmClick = formLinearViewModel.alertManager.confirmButtonClosure
                    )
                }
            },
            topBar = {
                MobTopBar(
                    title = formLinearViewModel.form.label,
                    trailingComposableContentSlot = {
                        TopAppBarButtons(
                            trailingIconLeft = Icons.Outlined.Delete,
                            trailingIcon = Icons.Outlined.Save,
                            onTrailingIconLeftClick = {
                                formLinearViewModel.handleDeleteTapped()
                            },
                            onTrailingIconClick = {
                                formLinearViewModel.handleSaveTapped()
                            }
                        )
                    }
                )
            }
        )
    }

    // Overlay: request camera permission before showing the scanner.
    if (formLinearViewModel.showScannerCamera.value && !formLinearViewModel.cameraPermissionGranted.value) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
        ) {
            Log.wtf("FormScreenLinear", "REQUESTING CAMERA PERMISSION")
            // The launcher must be registered unconditionally within this overlay's composition,
            // before the SideEffect that may launch it.
            val permissionLauncher =
                rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                    if (isGranted) {
                        // Permission granted: the scanner screen can now be shown.
                        Log.wtf("FormScreenLinear", "PERMISSION GRANTED")
                        // Setting this flag swaps this overlay for the CameraScreen branch on the
                        // next composition.
                        formLinearViewModel.cameraPermissionGranted.value = true
                    } else {
                        // On denial the scanner is closed, so the form shows again.
                        Log.wtf("FormScreenLinear", "PERMISSION DENIED")
                        formLinearViewModel.showScannerCamera.value = false
                    }
                }
            // Runs after each successful composition of this overlay.
            val context = LocalContext.current
            // The check runs after every composition of this overlay, not once; once
            // cameraPermissionGranted becomes true the overlay leaves composition and the checks
            // stop.
            SideEffect {
                // Check if permission is already granted
                when (PackageManager.PERMISSION_GRANTED) {
                    // when compares PERMISSION_GRANTED against this call's result, so the first
                    // branch is taken only when CAMERA is already held and the request dialog is
                    // skipped.
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA
                    ) -> {
                        // You can use the camera
                        Log.wtf("FormScreenLinear", "Camera permission already granted")
                        formLinearViewModel.cameraPermissionGranted.value = true
                    }
                    else -> {
                        // Launch the permission request
                        permissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }
            }
        }
    }

    // Foreground: render camera scanner UI after permission is granted.
    if (formLinearViewModel.showScannerCamera.value && formLinearViewModel.cameraPermissionGranted.value) {
        // Logged on every recomposition while the scanner is shown.
        Log.wtf("FormScreenLinear", "SHOW CAMERA SCREEN")
        Surface(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Only onBack clears showScannerCamera; after onScanResult the camera stays
            // shown unless handleScannerResult clears the flag.
            CameraScreen(
                onBack = {
                    formLinearViewModel.showScannerCamera.value = false
                },
                onScanResult = { barcodeData ->
                    formLinearViewModel.handleScannerResult(barcodeData)
                }
            )
        }
    }

    // Overlay: show system picker for Documents/Images when requested by ViewModel.
    if (formLinearViewModel.showAttachmentsPicker.value) {
        Log.wtf("FormScreenLinear", "SHOW FILE PICKER SCREEN")
        Surface(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Launched once each time the flag turns true, after the launcher above is registered;
            // the result callback clears showAttachmentsPicker.
            LaunchedEffect(Unit) {
                launcher.launch(arrayOf("application/*", "text/*", "image/*"))
            }
        }
    }
}
