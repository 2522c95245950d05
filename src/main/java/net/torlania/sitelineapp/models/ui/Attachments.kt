/*
 * Wraps a nullable list of URIs and is serialized through AttachmentsSerializer.
 */
package net.torlania.sitelineapp.models.ui

import android.net.Uri
import kotlinx.serialization.Serializable

@Serializable(with = AttachmentsSerializer::class)
class Attachments (var uris: List<Uri>?) {
    fun isNullOrEmpty(): Boolean {
        return uris == null || uris!!.isEmpty()
    }

    fun copy(): Attachments {
        // Round-trips each Uri through its string form to build new Uri objects; null stays null.
        val original = this.uris?.map { it.toString() }?.map { Uri.parse(it) }
        return Attachments(original)
    }
}
