/*
 * Writes new autocomplete suggestions into the view model's state, skipping the write when the
 * list is equal to the current one.
 */
package net.torlania.sitelineapp.models.viewmodels

class AutoCompleteSuggestionsUpdate(
    private val model: FormLinearViewModel,
    private val newSuggestions: List<String>
) {
    fun update() {
        if (model.autoCompleteSuggestions.value != newSuggestions) {
            model.autoCompleteSuggestions.value = newSuggestions
        }
    }
}
