package net.torlania.sitelineapp.utils

import timber.log.Timber

data class BarcodeHelper(
        var barcodeMap: Map<String, String>? = null
) {

    companion object {
        private const val gs1Prefix = "[)>"
        private const val gs1Separator = "\u001D"
        private const val gs1Suffix = "\u001E"


        /**
         * Returns null both for a string without the "[)>" prefix (matched case-insensitively) and
         * for one that yields no entries.
         */
        fun parseToMap(barcodeResultString: String): Map<String, String>? {
            // The barcode string we are expecting is encoded. We need to first determine what standard it was encoded in:
            val barcodeDataFormat: BarcodeDataFormat?

            // The prefix of the string tells us what standard it uses
            barcodeDataFormat = if (barcodeResultString.startsWith(gs1Prefix, true)) {
                BarcodeDataFormat.GS1
            } else {
                null
            }

            // Now we can attempt to correctly parse the barcode/data.
            return if (barcodeDataFormat == BarcodeDataFormat.GS1) {
                parseGS1(barcodeResultString)
            } else {
                Timber.d("Unsupported Barcode Data Format.")
                null
            }
        }

        fun parseGS1(barcodeResultString: String): Map<String, String>? {
            
            Timber.d("barcodeResultString: $barcodeResultString")

            // A fnc1 decoded GS1 barcode looks like'Application Identifier' tuples, separated by a GS1 Separator
            // e.g.,
            // `[6LäQÜ ÛQÜV┼ìHQ└ßÄ╬Wù┴iAR-0764630┐11005Ãò-006┐2454┐02+107────a╦í(┌ì#äª‌~────'`
            //
            // To parse this string we will split on the separator.
            // Fist prune the empty string from the left side of the list so we are left off with n-1 components:
            // >> ├áAR-0764630
            // >> 11005-006
            // ...etc.

            // Remove the first empty char:
            var components = barcodeResultString.split(gs1Separator).drop(1).toMutableList()

            // Strip the trailing suffix char:
            var suffixedString = components.lastOrNull()
            // Only the last component carries the record-separator suffix; it is removed there and
            // the component is put back at the end, keeping the order.
            suffixedString?.let {
                val cleanedString = suffixedString.replace(gs1Suffix,"")
                components = components.dropLast(1).toMutableList()
                components.add(cleanedString)
            }

            Timber.d("components: $components")

            // After we have the clean component, e.g.:
            // >> ┐06+107
            // i.e,. 401 = ┐06 = +107
            //
            // We now find the index of the first letter in the component.
            // Split the string up after that index so we are left with the Application Identifer and the Content, aggregated in the form of a tuple (EZ):
            //
            // >> ┐06 = +107
            // i.e.,. 06 = Web Price Code
            //
            // Lastly, populate the map with keys and values

            val barcodeMap = mutableMapOf<String, String>()

            components.forEach { component ->
                val splitIndex = component.indexOfFirstLetter()
                // The key runs up to and including the first letter and the value is the rest,
                // e.g. "12Pabc" gives key "12P" and value "abc".
                var (key, value) = listOf(splitIndex)
                        .map {
                            // A component with no letter maps to an empty key and value, so every
                            // such component shares one "" entry.
                            if (it == null) {
                                Pair("", "")
                            } else {
                                val afterIdentifierIndex = it + 1
                                val key = component.substring(0, afterIdentifierIndex)
                                val content = component.substring(afterIdentifierIndex, component.length)
                                Pair(key, content)
                            }
                        }.first()

                // A repeated key overwrites the earlier value; the last occurrence wins.
                barcodeMap[key] = value

            }




            // Callers get null rather than an empty map, matching the unsupported-format result.
            return if (barcodeMap.isEmpty()) {
                Timber.d("barcodeMap IS EMPTY!")
                null
            } else {
                Timber.d("barcodeMap = $barcodeMap")
                barcodeMap
            }

        }
    }


}

// Returns the index of the first letter in the string, or null if it contains none.
fun String.indexOfFirstLetter(): Int? {
    // Letters are tested with Char.isLetter, so non-ASCII letters also count as the split point.
    this.forEachIndexed { index, character ->
        if (character.isLetter()) return index
    }
    return null
}
