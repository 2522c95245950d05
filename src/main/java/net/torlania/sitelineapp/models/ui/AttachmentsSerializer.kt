/*
 * Serializes Attachments as a structure with one optional element, uris, held as a nullable list
 * of strings. serialize turns each Uri into a string with toString, and deserialize reads element
 * indices until DECODE_DONE, parsing each string back with Uri.parse. Both sides rely on uris
 * being element index 0 in the descriptor.
 */
package net.torlania.sitelineapp.models.ui

import android.net.Uri
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.serializer

object AttachmentsSerializer : KSerializer<Attachments> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Attachments") {
        // Marked optional so input may omit uris entirely.
        element("uris", serializer<List<String>?>().descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: Attachments) {
        encoder.encodeStructure(descriptor) {
            // Writes element 0; a null uris list is handed to the encoder as null.
            encodeNullableSerializableElement(descriptor, 0, ListSerializer(String.serializer()), value.uris?.map { it.toString() })
        }
    }

    override fun deserialize(decoder: Decoder): Attachments {
        return decoder.decodeStructure(descriptor) {
            var uris: List<Uri>? = null
            while (true) {
                // Any index other than 0 or DECODE_DONE throws instead of being skipped.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> uris = decodeNullableSerializableElement(descriptor, 0, ListSerializer(String.serializer()))?.map { Uri.parse(it) }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unexpected index $index")
                }
            }
            // If uris was absent or null, the result wraps a null list.
            return@decodeStructure Attachments(uris)
        }
    }
}
