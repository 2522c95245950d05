/*
 * Pairs an EntityFindRequest with a nullable row map and a flag that starts false.
 */
package net.torlania.sitelineapp.utils

import net.torlania.sitelineapp.models.forms.EntityFindRequest

class FindHelper(
        var entityFindRequest: EntityFindRequest
) {
    var queryRow: Map<String, String>? = null
    var findHasBeenPerformed: Boolean = false
}
