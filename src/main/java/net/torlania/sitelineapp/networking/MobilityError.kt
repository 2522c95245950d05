/*
 * Lists the app's error kinds as a sealed hierarchy, so a when over MobilityError can cover every
 * case without an else branch. Each subclass keeps its description private and hands it to the
 * shared message property, which is the only text callers can read. Errors reach callers wrapped
 * in Failure.
 */
package net.torlania.sitelineapp.networking

/**
 * Errors usually are encapsulated into [Result].
 */
sealed class MobilityError(val message: String) {
    /**
     * Each subclass forwards its constructor text to message. The default text applies only when
     * no argument is passed, so any case can carry a custom description.
     */
    class Unknown(
        private val localizedDescription: String = "An unknown error occurred."
    ) : MobilityError(localizedDescription)
    class UnableToConnectToHost(
        private val localizedDescription: String = "Unable to connect to host."
    ) : MobilityError(localizedDescription)
    class ServerError(
        private val localizedDescription: String = "There was an unexpected server error."
    ): MobilityError(localizedDescription)
    class FailedToParse(
        private val localizedDescription: String = "Failed to parse data."
    ): MobilityError(localizedDescription)
    class DataMissing(
        private val localizedDescription: String = "The server returned no data."
    ): MobilityError(localizedDescription)
    class NoStoredToken(
        private val localizedDescription: String = "No stored token."
    ): MobilityError(localizedDescription)
    class NoOrgId(
        private val localizedDescription: String = "No valid organization ID."
    ): MobilityError(localizedDescription)
    class UserHasNoOrganizations(
        private val localizedDescription: String = "You have no organizations."
    ): MobilityError(localizedDescription)
    class UserHasNoGroups(
        private val localizedDescription: String = "You have no groups."
    ): MobilityError(localizedDescription)
    class InvalidToken(
        private val localizedDescription: String = "No valid token."
    ): MobilityError(localizedDescription)
    class InvalidCredentials(
        private val localizedDescription: String = "Username or password are invalid. Please check them and try again."
    ): MobilityError(localizedDescription)
    class LoginFailed(
        private val localizedDescription: String = "Login Failed."
    ): MobilityError(localizedDescription)
    class UploadUnsuccessful(
        private val localizedDescription: String = "Failed to upload attachments."
    ): MobilityError(localizedDescription)

    class SubmitUnsuccessful(
        private val localizedDescription: String = "Failed to submit form."
    ): MobilityError(localizedDescription)

    /**
     * This is the only case with no default text, so each use must supply the message.
     */
    class CustomError(
        private val localizedDescription: String
    ): MobilityError(localizedDescription)
}
