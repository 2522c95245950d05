/*
 * Runs ML Kit barcode scanning on each CameraX analysis frame and passes the raw value of the
 * first barcode found to the listener given to the constructor. Frames without barcodes and failed
 * scans only log. A frame that has an image stays open until its scan completes, whether it
 * succeeded or failed.
 */
package net.torlania.sitelineapp.utils

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import timber.log.Timber

@Suppress("UnsafeOptInUsageError")

class BarcodeAnalyzer(private val barcodeListener: (value: String) -> Unit) : ImageAnalysis.Analyzer {

    override fun analyze(imageProxy: ImageProxy) {
        // When the proxy has no image, it is closed at once so the next frame can come.
        imageProxy.image?.let { mediaImage ->
            val inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

            val scanner = BarcodeScanning.getClient()

            scanner.process(inputImage)
                .addOnSuccessListener { codes ->
                    Timber.wtf("BARCODE SCAN SUCCESS.")
                    codes.firstOrNull()?.let { barcode ->

                        val barcodeResultString: String = barcode.rawValue

                        barcodeListener.invoke(barcodeResultString)

                        Timber.wtf("Barcode Format: ${barcode.format}")


                    }
                }.addOnFailureListener {
                    Timber.wtf("BARCODE SCAN FAILED.")
                }.addOnCompleteListener {
                    Timber.wtf("BARCODE SCAN CLOSE.")
                    // Closing here, not right after process(), keeps the frame valid while ML Kit
                    // reads it asynchronously.
                    imageProxy.close()
                }


        } ?: imageProxy.close()
    }
}
