/*
 * Two plain field kinds, carrying no data beyond their name and ordinal.
 */
package net.torlania.sitelineapp.models.forms

enum class FieldType {
    TEXTENTRY,
    ATTACHMENTS
}
