/*
 * Shows a full-screen camera preview with a scanner-bracket image, and hands decoded barcode text
 * to onScanResult. The AndroidView factory builds a PreviewView and requests the
 * ProcessCameraProvider. When the provider is ready, the main executor binds a Preview and an
 * ImageAnalysis use case to the current lifecycle owner. The provider and its future are kept in
 * remembered state that the back handler and the analyzer callback share. Both unbind all use
 * cases and clear the future before calling out.
 */
package net.torlania.sitelineapp.composables.screens

import android.util.Log
import android.util.Size
import android.view.ViewGroup

import androidx.activity.compose.BackHandler
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat

import com.google.common.util.concurrent.ListenableFuture

import java.util.concurrent.Executors

import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.utils.BarcodeAnalyzer
import timber.log.Timber

@Composable
fun CameraScreen(
    modifier: Modifier = Modifier
        .fillMaxSize(),
    selector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA,
    type: PreviewView.ScaleType = PreviewView.ScaleType.FILL_CENTER,
    onBack: () -> Unit,
    onScanResult: (String) -> Unit
) {

    // This runs on every recomposition, not only the first time the screen is shown.
    Log.wtf("CameraScreen", "Camera Screen Drawn")
    // Remembered so the future and provider survive recomposition; both stay null until the
    // factory runs.
    val cameraProviderFuture = remember { mutableStateOf<ListenableFuture<ProcessCameraProvider>?>(null) }
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }

    // When enabled, this block stops the camera and drops the future before leaving through
    // onBack.
    BackHandler(enabled = false) {
        cameraProvider.value?.unbindAll()
        cameraProviderFuture.value = null
        onBack.invoke()
    }

    // Read here because a CompositionLocal can only be read during composition, not inside the
    // later listener callback.
    val lifecycleOwner = LocalLifecycleOwner.current

    AndroidView(
        modifier = modifier.fillMaxSize(),
        factory = { context ->
            val executor = Executors.newSingleThreadExecutor()
            val previewView = PreviewView(context).apply {
                this.scaleType = type
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // COMPATIBLE makes PreviewView render through a TextureView, which behaves like an
                // ordinary view for layering and transforms.
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            }
            cameraProviderFuture.value = ProcessCameraProvider.getInstance(context)
            cameraProviderFuture.value?.addListener({

                // get() does not block, because the listener only runs after the future has
                // completed.
                cameraProvider.value = cameraProviderFuture.value?.get()
                val previewUseCase = Preview.Builder().build()
                    .also {

                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }

                // Requests 720x1080 frames. KEEP_ONLY_LATEST drops frames that arrive while the
                // analyzer is busy, so only the newest one waits.
                val imageAnalysisUseCase = ImageAnalysis.Builder()
                    .setTargetResolution(Size(720, 1080))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build().apply {

                        // Analysis runs on the single-thread executor created in this factory, so
                        // frames are handled one at a time.
                        setAnalyzer(executor, BarcodeAnalyzer { barcodeData ->

                            Timber.wtf("BARCODE DATA: $barcodeData")

                            // The camera is stopped before the result is handed on, mirroring the
                            // back handler's cleanup.
                            cameraProvider.value?.unbindAll()
                            cameraProviderFuture.value = null

                            onScanResult(barcodeData)
                        })
                    }
                try {
                    // Bindings left from an earlier run are released first, so this lifecycle
                    // owner is bound only to the new Preview and ImageAnalysis pair.
                    cameraProvider.value?.unbindAll()
                    cameraProvider.value?.bindToLifecycle(
                        lifecycleOwner,
                        selector,
                        previewUseCase,
                        imageAnalysisUseCase,
                    )
                } catch (e: Exception) {
                    // Binding errors are only logged; with nothing bound, no scan result can
                    // arrive.
                    Log.wtf("CameraScreen", "Camera binding failed: $e")

                }
            }, ContextCompat.getMainExecutor(context))

            previewView
        },
    )

    // Emitted after the AndroidView at full size, so the caller's layout decides whether it
    // overlays the preview. A null contentDescription marks it as decorative.
    Image(
        painter = painterResource(R.drawable.outline_scanner_brackets),
        modifier = Modifier.fillMaxSize(),
        contentDescription = null,
    )
}
