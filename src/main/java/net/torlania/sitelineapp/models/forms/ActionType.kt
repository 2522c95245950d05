/*
 * Lists the five kinds of action that a form Action can carry.
 */
package net.torlania.sitelineapp.models.forms

enum class ActionType {
    POPULATE,
    VALIDATE,
    HIDE,
    DISABLE,
    REQUIRED,
}
