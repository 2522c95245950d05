/*
 * Three lookup kinds, each holding a fixed string tag that starts with a distinct symbol.
 */
package net.torlania.sitelineapp.models.forms

enum class ExistsLookupType(val value: String) {
    QUERY("%QUERY"),
    FIELD("@FIELD"),
    BARCODE("#BARCODE")
}
