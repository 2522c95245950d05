/*
 * Talks to a remote API through Ktor to log in, fetch orgs and groups, run entity finds and
 * autocomplete searches, and submit forms with or without file attachments. Each call gets an
 * HttpRequestBuilder block from a helper, sends it with a fresh client in makeNetworkRequest or
 * makeMultipartUploadRequest, decodes the UTF-8 body as JSON into a response model, and maps that
 * into a Success or Failure. The state these calls share is TokenManager.token and the user held
 * by UserManager. Login writes the token and the user, and every later call reads the token back.
 * All of those calls except obtainOrgs also read the selected org id, and each one returns early
 * without a request when a value it needs is missing. So login must succeed, and an org must be
 * selected, before groups, searches or submits can reach the network.
 */
package net.torlania.sitelineapp.networking

import android.content.Context
import android.net.Uri

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.utils.io.core.toByteArray

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import net.torlania.sitelineapp.models.forms.AutoCompleteRequest
import net.torlania.sitelineapp.models.forms.AutoCompleteResponse
import net.torlania.sitelineapp.models.forms.EntityFindRequest
import net.torlania.sitelineapp.models.forms.EntityFindResponse
import net.torlania.sitelineapp.models.forms.FormSubmitRequest
import net.torlania.sitelineapp.models.forms.FormSubmitResponse
import net.torlania.sitelineapp.models.groups.Group
import net.torlania.sitelineapp.models.groups.GroupsResponse
import net.torlania.sitelineapp.models.login.LoginRequest
import net.torlania.sitelineapp.models.login.LoginResponse
import net.torlania.sitelineapp.models.orgs.Orgs
import net.torlania.sitelineapp.models.orgs.OrgsResponse
import net.torlania.sitelineapp.user.User
import net.torlania.sitelineapp.user.UserManager
import net.torlania.sitelineapp.utils.ThreadingManager
import timber.log.Timber

/**
 * A singleton with no fields of its own, so all session state lives in TokenManager and
 * UserManager.
 */
object NetworkManager {

    /**
     * Callback entry point for login. The completion gets either the orgs result of
     * loginAndObtainOrgs or, through onErrorClosure, a CustomError carrying the global error
     * string. Which thread runs the completion depends on ThreadingManager.
     */
    fun loginAndObtainOrgsAsync(
        loginRequest: LoginRequest,
        completion: (Result<Orgs>) -> Unit
    ){
        ThreadingManager.executeSafeCoroutine(
            onErrorClosure = {
                Timber.d("loginAndObtainOrgsAsync Global Error occurred. e: $it")
                completion(Failure(MobilityError.CustomError(ErrorStrings.globalError)))
            },
            closure = {
                val loginResult = loginAndObtainOrgs(loginRequest )
                completion(loginResult)
            }
        )
    }

    private suspend fun loginAndObtainOrgs(
        loginRequest: LoginRequest
    ): Result<Orgs> {
        // Login must finish first because it stores the token that obtainOrgs reads. A login
        // failure is returned as it is, and no orgs request is made.
        val tokenResult = loginAndObtainToken(loginRequest)
        return when(tokenResult){
            is Failure -> tokenResult
            is Success -> {
                // The token carried by the success is not passed along, because obtainOrgs reads
                // it back from TokenManager.
                obtainOrgs()
            }
        }
    }

    /**
     * Callback wrapper around obtainGroups, for callers that are not already inside a coroutine.
     */
    fun obtainGroupsAsync(
        completion: (Result<List<Group>>) -> Unit
    ){
        // No onErrorClosure is passed here, unlike the login path, so the completion depends on
        // what executeSafeCoroutine does by default when the block throws.
        ThreadingManager.executeSafeCoroutine(
            closure = {
                val groupsResult = obtainGroups()
                completion(groupsResult)
            }
        )
    }

    /**
     * Login is the initial call to the login endpoint of the api.
     */
    private suspend fun loginAndObtainToken(
        loginRequest: LoginRequest
    ): Result<String> {

        Timber.d("loginAndObtainToken")
        // The builder is given only the login request, so no stored token is needed before this
        // call.
        val makeNetworkRequestResult = makeNetworkRequest(
            loginAndObtainTokenHttpRequestBuilder(loginRequest)
        )
        val result = when(makeNetworkRequestResult){
            is Failure -> return makeNetworkRequestResult
            is  Success -> {
                makeNetworkRequestResult.data
            }
        }

        // With explicitNulls off, absent nullable fields decode as null, and ignoreUnknownKeys
        // lets extra server keys through. A malformed body still throws out of this method. A new
        // Json instance with these settings is built on every call, and each decoder in this
        // object uses the same settings.
        val loginResponse = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }.decodeFromString<LoginResponse>(result)
        Timber.d("loginAndObtainToken response error: ${loginResponse.error}")
        // Only whether a token arrived is logged, not the token itself.
        Timber.d("loginAndObtainToken response token received: ${loginResponse.result?.token != null}")

        val loginResponseResult = loginResponse.result
        // A body without a result is a failure: the server's error message wins when there is one,
        // otherwise DataMissing. For example {"error":{"message":"Bad password"}} gives
        // CustomError("Bad password"), and {} gives DataMissing.
        if(loginResponseResult == null) {
            Timber.d("loginAndObtainToken Data Missing.")

            loginResponse.error?.let {
                Timber.d(it.message)
                return if (it.message != null) {
                    Failure(MobilityError.CustomError(it.message))
                } else {
                    Failure(MobilityError.DataMissing())
                }
            }?: kotlin.run {
                return Failure(MobilityError.DataMissing())
            }
        }

        // Storing the token here is what lets obtainOrgs and every later request pass their
        // NoStoredToken check.
        TokenManager.token = loginResponseResult.token
        val newUser = User(
            loginResponseResult.userId,
            loginResponseResult.username,
            loginResponseResult.icon
        )
        // The user is rebuilt from the response's id, username and icon, then stored together with
        // the request used to log in.
        UserManager.setNewUser(loginRequest, newUser)
        // A successful online login clears the offline flag.
        UserManager.loggedInOffline = false

        return Success(loginResponseResult.token)
    }

    private suspend fun obtainOrgs(
    ): Result<Orgs> {
        Timber.d("obtainOrgs")
        // Reads back the token that loginAndObtainToken stored just before this call.
        val token = TokenManager.token
            ?: return Failure(MobilityError.NoStoredToken())
        val makeNetworkRequestResult = makeNetworkRequest(
            obtainOrgsHttpRequestBuilder(token)
        )
        val result = when(makeNetworkRequestResult){
            is Failure -> return makeNetworkRequestResult
            is Success -> {
                makeNetworkRequestResult.data
            }
        }
        val orgsResponse = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }.decodeFromString<OrgsResponse>(result)
        Timber.d("obtainOrgs response: $orgsResponse")
        // A missing result returns DataMissing, and nothing is passed to UserManager.
        val resultOrgs = orgsResponse.result ?: return Failure(MobilityError.DataMissing())
        // The orgs are handed to UserManager before returning, and the log after this reads them
        // back from the stored user.
        UserManager.setOrgs(resultOrgs)
        Timber.d("obtainOrgs UserManager.user?.orgs: ${UserManager.getUser()?.orgs}")

        return Success(resultOrgs)
    }

    // Will not return a missing data error for the groups field
    private suspend fun obtainGroups(
    ): Result<List<Group>> {

        Timber.d("obtainGroups")
        val userToken = TokenManager.token
            ?: return Failure(MobilityError.NoStoredToken())

        // Groups are scoped to the selected org. With no user or no selected org, the request is
        // not sent and NoOrgId is returned.
        val orgId = UserManager.getUser()?.selectedOrg?.orgId
            ?: return Failure(MobilityError.NoOrgId())

        val makeNetworkRequestResult = makeNetworkRequest(
            obtainGroupsHttpRequestBuilder(userToken, orgId)
        )

        val result = when(makeNetworkRequestResult){
            is Failure -> return makeNetworkRequestResult
            is  Success -> {
                makeNetworkRequestResult.data
            }
        }
        val groupsResponse = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }.decodeFromString<GroupsResponse>(result)

        Timber.d("obtainGroups response: $groupsResponse")
        val resultGroups = groupsResponse.result
            ?: return Failure(MobilityError.DataMissing())

        // Only the groups list inside the result is stored and returned.
        UserManager.setGroups(resultGroups.groups)
        Timber.d("obtainGroups UserManager.user?.groups: ${UserManager.getUser()?.groups}")
        return Success(resultGroups.groups)
    }


    /**
     * Perform an entity find.
     *
     * Don't make a network request if we don't have a stored token.
     */
    suspend fun performEntityFind(
        entityFindRequest: EntityFindRequest
    ): Result<Map<String, String>> {

        Timber.d("performEntityFind. entityFindRequest: $entityFindRequest")
        // The checks run in order, token first and then org, so a user with no token gets
        // NoStoredToken even when no org is selected. The same order holds in every request below.
        val userToken = TokenManager.token
            ?: return Failure(MobilityError.NoStoredToken())

        val orgId = UserManager.getUser()?.selectedOrg?.orgId
            ?: return Failure(MobilityError.NoOrgId())

        val makeNetworkRequestResult = makeNetworkRequest(
            performEntityFindHttpRequestBuilder(entityFindRequest, userToken, orgId)
        )

        val result = when(makeNetworkRequestResult){
            is Failure -> return makeNetworkRequestResult
            is  Success -> {
                Timber.d("performEntityFind success. result: ${makeNetworkRequestResult.data}")
                makeNetworkRequestResult.data
            }
        }
        val entityFindResponse = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }.decodeFromString<EntityFindResponse>(result)
        Timber.d("entityFindResponse response: $entityFindResponse")
        // Entries whose value is null are dropped, and the rest map to the content of their value.
        // So {"name": "A", "code": null} becomes a map holding only name. A missing result gives
        // DataMissing, not an empty map.
        val resultFields = entityFindResponse.result ?: return Failure(MobilityError.DataMissing())
        // Filter out entries with null values
        val filteredMap = resultFields.entries
            .filter { it.value != null }
            .associate { it.key to it.value!!.content }
            .toMutableMap()

        return Success(filteredMap)

    }

    /**
     * Same flow as performEntityFind: token and org checks, one POST, then the decoded result list
     * is returned unfiltered. An empty list from the server is still a Success.
     */
    suspend fun performAutoCompleteSearch(
        autocompleteRequest: AutoCompleteRequest
    ): Result<List<String>> {
        Timber.d("performAutocompleteSearch. autocompleteRequest: $autocompleteRequest")
        val userToken = TokenManager.token
            ?: return Failure(MobilityError.NoStoredToken())

        val orgId = UserManager.getUser()?.selectedOrg?.orgId
            ?: return Failure(MobilityError.NoOrgId())

        val makeNetworkRequestResult = makeNetworkRequest(
            performAutoCompleteSearchHttpRequestBuilder(autocompleteRequest, userToken, orgId)
        )

        val result = when(makeNetworkRequestResult){
            is Failure -> return makeNetworkRequestResult
            is  Success -> {
                Timber.d("performAutocompleteSearch success. result: ${makeNetworkRequestResult.data}")
                makeNetworkRequestResult.data
            }
        }
        val autocompleteResponse = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }.decodeFromString<AutoCompleteResponse>(result)
        Timber.d("performAutocompleteSearch response: $autocompleteResponse")

        val autocompleteResult = autocompleteResponse.result
            ?: return Failure(MobilityError.DataMissing())

        return Success(autocompleteResult)
    }

    /**
     * Takes the upload path only when there is at least one attachment and a context to read it
     * with.
     */
    suspend fun submitForm(
        formSubmit: FormSubmitRequest,
        attachmentUris: List<Uri>? = null,
        context: Context? = null
    ): Result<Boolean> {
        // A null list, an empty list or a null context all fall back to the JSON-only submit, so
        // attachments given without a context are not sent.
        return if (attachmentUris.isNullOrEmpty() || context == null) {
            submitFormWithoutFiles(formSubmit)
        } else {
            submitFormWithFiles(formSubmit, attachmentUris, context)
        }
    }

    private suspend fun submitFormWithoutFiles(
        formSubmit: FormSubmitRequest
    ): Result<Boolean> {
        Timber.d("submitFormWithoutFiles. formSubmitRequest: $formSubmit")
        val userToken = TokenManager.token
            ?: return Failure(MobilityError.NoStoredToken())

        val orgId = UserManager.getUser()?.selectedOrg?.orgId
            ?: return Failure(MobilityError.NoOrgId())

        val makeNetworkRequestResult = makeNetworkRequest(
            submitFormWithoutFilesHttpRequestBuilder(formSubmit, userToken, orgId)
        )

        val result = when(makeNetworkRequestResult){
            is Failure -> return makeNetworkRequestResult
            is  Success -> {
                Timber.d("submitForm success. result: ${makeNetworkRequestResult.data}")
                makeNetworkRequestResult.data
            }
        }
        val formSubmitResponse = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }.decodeFromString<FormSubmitResponse>(result)
        Timber.d("formSubmitResponse response: $formSubmitResponse")

        // Only an explicit true counts as success. A false result, or a null result with no error
        // object, ends in SubmitUnsuccessful.
        val submitResult = formSubmitResponse.result
        if(submitResult != null && submitResult == true) {
            return Success(true)
        }else if (submitResult == null) {
            formSubmitResponse.error?.let {
                Timber.d(it.message)
                var errorMessage = it.message
                // Prefer the first field error's message over the general error message
                var firstFieldName: String? = null
                // The first key in the field error map's iteration order is taken, and that
                // field's first error message replaces the general one when it has a message. For
                // example {"message":"Invalid","fieldErrors":{"email":[{"message":"Required"}]}}
                // gives CustomError("Required") with field name email. An empty fieldErrors map
                // gives CustomError("Invalid") and a null field name.
                val firstField = it.fieldErrors?.keys?.firstOrNull()
                if (firstField != null) {
                    firstFieldName = firstField

                    val firstFieldPath = it.fieldErrors?.get(firstField)
                    if (firstFieldPath != null) {
                        val firstFieldPathError = firstFieldPath.firstOrNull()
                        if (firstFieldPathError != null) {
                            firstFieldPathError.message?.let {
                                errorMessage = it
                            }
                        }
                    }
                }
                // The field name travels with the error so the caller can tell which field failed.
                // It stays null when there were no field errors.
                return Failure(MobilityError.CustomError(errorMessage), firstFieldName)
            }
        }
        return Failure(MobilityError.SubmitUnsuccessful())
    }

    /**
     * Uses the same token, org and response handling as submitFormWithoutFiles, but sends a
     * multipart upload built from the form's JSON bytes and the attachment uris.
     */
    private suspend fun submitFormWithFiles(
        formSubmit: FormSubmitRequest,
        attachmentUris: List<Uri>,
        context: Context
    ): Result<Boolean> {
        Timber.d("submitFormWithFiles")

        // The form is encoded to JSON text and then to UTF-8 bytes for the multipart builder. This
        // runs before the token and org checks, so it happens even when those checks fail.
        val jsonString = Json.encodeToString(formSubmit)
        val jsonBytes = jsonString.toByteArray(Charsets.UTF_8)
        val jsonElement = Json.encodeToJsonElement(FormSubmitRequest.serializer(), formSubmit)
        Timber.d("submitFormWithFiles jsonString: $jsonString")
        Timber.d("submitFormWithFiles jsonElement: $jsonElement")

        val userToken = TokenManager.token
            ?: return Failure(MobilityError.NoStoredToken())
        val orgId = UserManager.getUser()?.selectedOrg?.orgId
            ?: return Failure(MobilityError.NoOrgId())

        val makeMultipartUploadRequestResult = makeMultipartUploadRequest(
            submitFormWithFilesHttpRequestBuilder(userToken, orgId, attachmentUris, jsonBytes, context)
        )

        val result = when(makeMultipartUploadRequestResult){
            is Failure -> return makeMultipartUploadRequestResult
            is  Success -> {
                Timber.d("submitForm success. result: ${makeMultipartUploadRequestResult.data}")
                makeMultipartUploadRequestResult.data
            }
        }
        val formSubmitResponse = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }.decodeFromString<FormSubmitResponse>(result)
        Timber.d("formSubmitResponse response: $formSubmitResponse")

        // Result and error handling mirror submitFormWithoutFiles. An explicit true is success,
        // and a null result with an error prefers the first field error's message. Every other
        // case is SubmitUnsuccessful.
        val submitResult = formSubmitResponse.result
        if(submitResult != null && submitResult == true) {
            return Success(true)
        } else if (submitResult == null) {
            formSubmitResponse.error?.let { error ->
                Timber.d(error.message)
                var errorMessage = error.message
                var firstFieldName: String? = null
                val firstField = error.fieldErrors?.keys?.firstOrNull()
                if (firstField != null) {
                    firstFieldName = firstField
                    val firstFieldPath = error.fieldErrors?.get(firstField)
                    if (firstFieldPath != null) {
                        val firstFieldPathError = firstFieldPath.firstOrNull()
                        if (firstFieldPathError != null) {
                            firstFieldPathError.message?.let {
                                errorMessage = it
                            }
                        }
                    }
                }
                return Failure(MobilityError.CustomError(errorMessage), firstFieldName)
            }
        }
        return Failure(MobilityError.SubmitUnsuccessful())
    }

    // Reads the whole content behind the uri, or null when it cannot be opened
    internal fun readBytes(context: Context, uri: Uri): ByteArray? {
        // use closes the buffered stream, and with it the underlying one, even when the read
        // throws. The whole content is held in memory at once.
        return context.contentResolver.openInputStream(uri)?.buffered()?.use {
            it.readBytes()
        }
    }

    /**
     * Posts with the given builder and returns the body text whatever the HTTP status, so callers
     * tell success from failure by the decoded JSON, not by the status code. Exceptions from the
     * client or from the read are not caught here; they reach the caller after the client is
     * closed.
     */
    private suspend fun makeNetworkRequest(
        httpRequestBuilder: HttpRequestBuilder.() -> Unit
    ): Result<String> {
        Timber.d("makeNetworkRequest")
        // The result stays an Unknown failure until the body has been read.
        var result: Result<String> = Failure(MobilityError.Unknown())
        // A new client is built for every request and closed once the body has been read or the
        // request has failed.
        val httpClient = HttpClient {
            // With expectSuccess off, Ktor does not throw on non-2xx responses, so error bodies
            // such as a 401 with a JSON error still reach the decoders.
            expectSuccess = false
        }
        try {
            // post sets the method to POST and then applies the builder, which supplies the URL,
            // headers and body.
            val response: HttpResponse = httpClient.post(block = httpRequestBuilder)
            Timber.d("makeNetworkRequest. response.status: ${response.status}")
            // The whole body is read and decoded as UTF-8 text; one channel read would only hold its
            // first chunk.
            result = Success(response.bodyAsText(Charsets.UTF_8))
        } finally {
            httpClient.close()
        }
        return result
    }

    /**
     * Multipart counterpart of makeNetworkRequest, with the same client lifecycle, status handling
     * and body reading.
     */
    private suspend fun makeMultipartUploadRequest(
        httpRequestBuilder: HttpRequestBuilder.() -> Unit
    ): Result<String> {
        Timber.d("makeNetworkRequest")
        var result: Result<String> = Failure(MobilityError.Unknown())
        val httpClient = HttpClient {
            expectSuccess = false
        }
        try {
            // submitFormWithBinaryData is given no parts of its own. Ktor applies the builder
            // after setting that empty multipart body, so the builder must supply the parts
            // itself.
            val response: HttpResponse = httpClient.submitFormWithBinaryData(formData = emptyList(), block = httpRequestBuilder)
            Timber.d("makeNetworkRequest. response.status: ${response.status}")
            result = Success(response.bodyAsText(Charsets.UTF_8))
        } finally {
            httpClient.close()
        }
        return result
    }

    /**
     * True only for exactly 200, so other 2xx codes such as 201 or 204 count as not OK.
     */
    private fun responseStatusOK(responseStatus: HttpStatusCode): Boolean {
        return responseStatus == HttpStatusCode.OK
    }
}
