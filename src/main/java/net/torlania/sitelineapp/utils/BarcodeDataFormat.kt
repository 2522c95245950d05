/*
 * Names the data standards that barcode parsing recognizes; GS1 is the only one.
 */
package net.torlania.sitelineapp.utils

enum class BarcodeDataFormat {
    GS1
}
