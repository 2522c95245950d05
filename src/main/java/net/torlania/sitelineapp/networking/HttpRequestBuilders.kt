/*
 * Each function returns a lambda that configures a Ktor HttpRequestBuilder; nothing is sent here,
 * and the caller applies the lambda to a request. The JSON posts share jsonRequest and are encoded
 * when the public builder is called, before the lambda runs. Login is sent as a URL-encoded form
 * without auth headers. The two lookup calls carry no body, and the file submit is multipart.
 */
package net.torlania.sitelineapp.networking

import android.content.Context
import android.net.Uri
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.content.TextContent
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.Parameters
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.torlania.sitelineapp.models.forms.AutoCompleteRequest
import net.torlania.sitelineapp.models.forms.EntityFindRequest
import net.torlania.sitelineapp.models.forms.FormSubmitRequest
import net.torlania.sitelineapp.models.login.LoginRequest

// The request builders NetworkManager posts: the URL from Networking.Path, the headers named by
// HttpHeaderKey and the body.

private fun HttpRequestBuilder.headers(token: String?, orgId: Long?) {
    // Set on every request, asking the server to close the connection after it answers.
    header(HttpHeaderKey.connection, "close")
    // A null token leaves out the Authorization header; login passes null because it has no token
    // yet.
    token?.let { header(HttpHeaderKey.authorization, "Bearer $it") }
    // A null orgId leaves out the org header, as in the org list request, which passes none.
    orgId?.let { header(HttpHeaderKey.xOrgId, it.toString()) }
}

private fun jsonRequest(path: Networking.Path, json: String, token: String, orgId: Long): HttpRequestBuilder.() -> Unit = {
    url(path.url)
    headers(token, orgId)
    setBody(TextContent(json, ContentType.Application.Json))
}

internal fun loginAndObtainTokenHttpRequestBuilder(
    loginRequest: LoginRequest
): HttpRequestBuilder.() -> Unit = {
    url(Networking.Path.LoginAndObtainToken.url)
    headers(null, null)
    setBody(FormDataContent(Parameters.build {
        // The key names come from LoginRequest's constants, and Ktor form-encodes the four values
        // into the body.
        append(LoginRequest.usernameKey, loginRequest.username)
        append(LoginRequest.passwordKey, loginRequest.password)
        append(LoginRequest.versionKey, loginRequest.version)
        append(LoginRequest.platformKey, loginRequest.platform)
    }))
}

internal fun obtainOrgsHttpRequestBuilder(token: String): HttpRequestBuilder.() -> Unit = {
    url(Networking.Path.ObtainOrgs.url)
    headers(token, null)
}

internal fun obtainGroupsHttpRequestBuilder(token: String, orgId: Long): HttpRequestBuilder.() -> Unit = {
    url(Networking.Path.ObtainGroups.url)
    headers(token, orgId)
}

/**
 * Json.encodeToString runs as an argument, so the request is serialized once here and the lambda
 * reuses the string.
 */
internal fun performEntityFindHttpRequestBuilder(
    entityFindRequest: EntityFindRequest,
    token: String,
    orgId: Long
) = jsonRequest(Networking.Path.EntityFind, Json.encodeToString(entityFindRequest), token, orgId)

internal fun performAutoCompleteSearchHttpRequestBuilder(
    autoCompleteRequest: AutoCompleteRequest,
    token: String,
    orgId: Long
) = jsonRequest(Networking.Path.AutoComplete, Json.encodeToString(autoCompleteRequest), token, orgId)

internal fun submitFormWithoutFilesHttpRequestBuilder(
    formSubmitRequest: FormSubmitRequest,
    token: String,
    orgId: Long
) = jsonRequest(Networking.Path.SubmitForm, Json.encodeToString(formSubmitRequest), token, orgId)

/**
 * The record goes as the "form" part (JSON) and each attachment that can be read as a "files" part.
 */
internal fun submitFormWithFilesHttpRequestBuilder(
    token: String,
    orgId: Long,
    attachmentUris: List<Uri>,
    jsonBytes: ByteArray,
    context: Context
): HttpRequestBuilder.() -> Unit = {
    url(Networking.Path.SubmitFormWithFiles.url)
    headers(token, orgId)
    setBody(MultiPartFormDataContent(formData {
        append("form", jsonBytes, Headers.build {
            append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            append(HttpHeaders.ContentDisposition, "filename=\"form.json\"")
        })
        // A URI whose bytes readBytes cannot return is skipped without error, so the form is still
        // sent with the files that could be read; the reading happens when the lambda runs.
        attachmentUris.forEach { uri ->
            NetworkManager.readBytes(context, uri)?.let { bytes ->
                append("files", bytes, Headers.build {
                    // The part's type is whatever the content resolver reports for the URI,
                    // falling back to application/octet-stream.
                    append(HttpHeaders.ContentType, context.contentResolver.getType(uri) ?: "application/octet-stream")
                    append(HttpHeaders.ContentDisposition, "filename=\"${uri.lastPathSegment}\"")
                })
            }
        }
    }))
}
