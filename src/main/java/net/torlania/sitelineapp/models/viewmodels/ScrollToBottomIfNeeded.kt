/*
 * Animates the list to the last form row on request.
 */
package net.torlania.sitelineapp.models.viewmodels

private suspend fun FormLinearViewModel.scrollToBottomIfNeeded(
    scrollToBottom: Boolean
) {
    // Only lists of three or more rows scroll; with three rows the target is index 2.
    if (_formRows.value.size > 2) {
        if (scrollToBottom) {
            _listState.animateScrollToItem(_formRows.value.lastIndex, 0)
        }
    }
}
