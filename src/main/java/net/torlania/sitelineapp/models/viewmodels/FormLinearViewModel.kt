/*
 * Runs a linear form-entry screen: the Form's fields become FormRows one at a time, in field
 * order, and each row is added only after the rows before it are completed. The row list is
 * published to Compose state for display. Most handle* methods pass their work to
 * runSeriallyInBackground, which calls startForm or formRowCompleted and then createNextFormRow.
 * That method either appends the next row or, once every field has a completed row, runs the
 * post-form actions and offers submission. Around each row, the form's actions populate, disable,
 * hide, require or validate fields, using literals, @field@ references, %query% results from an
 * entity find, or #barcode# parts of a scan. The shared state is two lists: fields[i].defaultValue
 * holds field i's current value, and formRows[i] is the row built from fields[i].
 */
package net.torlania.sitelineapp.models.viewmodels

import android.content.Context
import android.net.Uri

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.torlania.sitelineapp.MobApplication
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.models.forms.Action
import net.torlania.sitelineapp.models.forms.ActionType
import net.torlania.sitelineapp.models.forms.AutoCompleteRequest
import net.torlania.sitelineapp.models.forms.Condition
import net.torlania.sitelineapp.models.forms.EntityFindRequest
import net.torlania.sitelineapp.models.forms.ExistsLookupType
import net.torlania.sitelineapp.models.forms.Field
import net.torlania.sitelineapp.models.forms.FieldType
import net.torlania.sitelineapp.models.forms.Form
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.forms.FormSubmitRequest
import net.torlania.sitelineapp.models.forms.Operand
import net.torlania.sitelineapp.models.ui.AlertManager
import net.torlania.sitelineapp.models.ui.Attachments
import net.torlania.sitelineapp.models.ui.FormRow
import net.torlania.sitelineapp.networking.Failure
import net.torlania.sitelineapp.networking.NetworkManager
import net.torlania.sitelineapp.networking.Success
import net.torlania.sitelineapp.user.GlobalManager
import net.torlania.sitelineapp.user.UserManager
import net.torlania.sitelineapp.utils.BarcodeHelper
import net.torlania.sitelineapp.utils.DialogBuilder
import net.torlania.sitelineapp.utils.FindHelper
import net.torlania.sitelineapp.utils.ThreadingManager
import timber.log.Timber

class FormLinearViewModel(
    val form: Form,
    val formDraft: FormDraft? = null
) : ViewModel() {
    var alertManager = AlertManager()
    val onDraftsTab = formDraft != null
    /**
     * Draft id passed to UserManager.saveDraft and deleteDraft. It starts as the opened draft's
     * id. The saveDraft callback adopts the new draft's id while it is still null, and resetForm
     * sets it back to null so the next save carries no earlier id.
     */
    var originalFormDraftIdentifier = formDraft?.id
    private var fields: MutableList<Field>
    /**
     * Rows built so far, in field order. createNextFormRow always builds the row for
     * fields[formRows.size], so formRows[i] belongs to fields[i].
     */
    internal val formRows: MutableList<FormRow>
    /**
     * Index of the row in edit mode, or null when no row is in edit mode. Scanner results and
     * attachments are applied to this row, and they are dropped while it is null.
     */
    private var selectedRowIndex: Int?
    private val immutableFields: ImmutableList<Field>

    /**
     * Null pre- and post-form action lists become empty lists here, so evaluating them runs
     * nothing and returns true.
     */
    private val preFormActions: List<Action>
    private val postFormActions: List<Action>

    /**
     * Invoked after a draft is saved, deleted or stored offline while on the drafts tab; it stays
     * null until assigned.
     */
    var onBackPressed: (() -> Unit)? = null

    /**
     * Compose-observed list that reloadData replaces on the main thread with copy() of each
     * working row. The working formRows list itself is never assigned to it.
     */
    val _formRows: MutableState<List<FormRow>> = mutableStateOf(ArrayList())
    var _listState = LazyListState(0, 0)
    /**
     * Scope on which reloadData, saveDraft and deleteDraft launch scrolling and completion
     * callbacks. It is a var, and each launch uses whichever scope it holds at that moment.
     */
    var _coroutineScope: CoroutineScope = CoroutineScope(
        Job().apply {
            completeExceptionally(IllegalArgumentException("CoroutineContext supplied to rememberCoroutineScope may not include a parent job"))
        }
    )
    val _listInteractions: InteractionSource? = null

    // region state properties
    val showScannerCamera: MutableState<Boolean> = mutableStateOf(false)
    val cameraPermissionGranted: MutableState<Boolean> = mutableStateOf(false)
    val scannerResult: MutableState<String?> = mutableStateOf(null)
    val showAttachmentsPicker: MutableState<Boolean> = mutableStateOf(false)
    val attachmentUris: MutableState<List<Uri>> = mutableStateOf(emptyList())
    val showSpinner: MutableState<Boolean> = mutableStateOf(false)
    val autoCompleteSuggestions = mutableStateOf(emptyList<String>())
    // endregion state properties

    init {
        // Uppercases defaultValue on the Form's own field objects before copying them, so
        // form.fields also ends up with uppercased defaults. immutableFields holds the copies that
        // resetMutableFields later restarts from.
        immutableFields = this.form.fields.map {
            it.defaultValue = it.defaultValue.uppercase()
            it.copy()
        }.toImmutableList()

        preFormActions = this.form.preActions ?: emptyList()
        postFormActions = this.form.postActions ?: emptyList()

        // A draft restores its saved fields as they were. Otherwise the working list is built from
        // copy() of each immutable field, and setProperty writes only to those copies.
        fields = formDraft?.fields?.toMutableList()
            ?: immutableFields.map {
                it.defaultValue = it.defaultValue.uppercase()
                it.copy()
            }.toMutableList()

        // Restored rows and selection let a draft reopen at the row where it was saved; a new form
        // starts with no rows and no selection.
        formRows = formDraft?.formRows?.toMutableList() ?: mutableListOf()
        selectedRowIndex = formDraft?.selectedRowIndex

        // A draft's rows already exist, so it only redraws and scrolls; a new form runs the
        // pre-form actions and builds its first row.
        if (onDraftsTab) {
            handleFormDraftStarted()
        } else {
            handleFormRowStarted()
        }
    }

    /**
     * The handle* entry points, except the save and delete taps, pass their work here. The suspend
     * closure is handed to ThreadingManager.executeSafeCoroutine under
     * GlobalManager.formLinearContext, and code inside switches to Dispatchers.Main where it
     * writes list or scroll state.
     */
    private fun runSeriallyInBackground(closure: suspend () -> Unit) {
        ThreadingManager.executeSafeCoroutine(
            launchContext = GlobalManager.formLinearContext,
            closure = { closure() }
        )
    }

    /**
     * Publishes the restored rows and calls showFormDraftError. It then scrolls to the saved
     * selection on the main thread; when there is no saved selection, no scroll happens.
     */
    fun handleFormDraftStarted() {
        runSeriallyInBackground {
            refreshTable()
            showFormDraftError()
            withContext(Dispatchers.Main) {
                selectedRowIndex?.let { _listState.scrollToItem(it) }
            }
        }
    }

    fun handleFormRowStarted() {
        runSeriallyInBackground {
            startForm()
        }
    }

    /**
     * Ignores taps on disabled rows and on the row already selected; any other tap goes to
     * goToRow. lastIndexOfLazyColumn is the UI's own last index, which goToRow compares with the
     * current selection.
     */
    fun handleRowSelected(
        index: Int,
        lastIndexOfLazyColumn: Int
    ) {
        runSeriallyInBackground {
            // The index comes from the UI list. goToRow may have removed the last row since the
            // list was drawn, and such a tap is dropped.
            val row = formRows.getOrNull(index) ?: return@runSeriallyInBackground

            when (row.type) {
                FieldType.TEXTENTRY -> {
                    Timber.d("text row selected")
                }
                else -> {
                    // nop
                }
            }

            // return early if disabled
            if (row.disabled) {
                return@runSeriallyInBackground
            }

            // return early, do nothing, if this row is already selected
            if (selectedRowIndex != null && selectedRowIndex == index) {
                return@runSeriallyInBackground
            }

            Timber.d("indexPath.row: $index")
            Timber.d("tableView.lastIndex: $lastIndexOfLazyColumn")

            goToRow(
                index,
                lastIndexOfLazyColumn
            )
        }
    }

    fun handleAttachFiles(attachmentUris: List<Uri>) {
        Timber.d("handleAttachFiles")
        runSeriallyInBackground {
            attachFiles(attachmentUris)
        }
    }

    fun handleAutoCompleteSearch(
        index: Int,
        searchText: String = ""
    ) {
        Timber.d("handleAutoCompleteSearch")
        runSeriallyInBackground {
            updateAutoCompleteSuggestions(
                index,
                searchText
            )
        }
    }

    fun handleFormRowCompleted(
        index: Int,
        textValue: String?
    ) {
        runSeriallyInBackground {
            formRowCompleted(
                index,
                textValue
            )
        }
    }

    /**
     * Applies a scan to the selected row. The payload is written, uppercased, as the row's value
     * and the field's scan actions run. If they pass, the row is completed with the stored value.
     * If they fail, the table is only redrawn and the row stays selected for another try. The
     * camera is closed in every case.
     */
    fun handleScannerResult(payload: String) {
        runSeriallyInBackground {
            if (selectedRowIndex == null) {
                showScannerCamera.value = false
                return@runSeriallyInBackground
            }

            val index = selectedRowIndex!!
            setProperty(
                FormRowProperty.Value,
                payload,
                fields[index],
                formRows[index]
            )
            // Returns true without running anything when the payload does not parse into a barcode
            // map, so an unparsed scan completes the row with the raw uppercased payload.
            val result = evaluatePostBarcodeScanFieldActions(
                index,
                payload
            )
            if (!result) {
                refreshTable()
            } else {
                // The uppercased payload, unless a POPULATE scan action named this same field and
                // replaced it.
                val value = formRows[index].value
                formRowCompleted(
                    index,
                    value
                )
            }

            showScannerCamera.value = false
        }
    }

    /**
     * Offline mode is read when the queued work runs, not at the moment of the tap.
     */
    fun handleBuildAndSubmitForm(context: Context) {
        runSeriallyInBackground {
            val offlineMode = UserManager.isOfflineModeEnabled
            buildAndSubmitForm(
                context,
                offlineMode
            )
        }
    }

    fun handleSaveTapped() {
        Timber.d("handleSaveTapped")
        presentSaveDialog()
    }

    fun handleDeleteTapped() {
        Timber.d("handleDeleteTapped")
        presentDeleteDialog()
    }

    /**
     * Yes/no prompt. Its closure runs presentSaveDialogCompletion in the background; when that
     * finishes, the drafts tab leaves the screen and a new form is cleared for another entry.
     */
    private fun presentSaveDialog() {
        DialogBuilder.presentDialog(
            alertManager,
            MobApplication.context.getString(R.string.save_draft),
            null,
            MobApplication.context.getString(R.string.yes),
            MobApplication.context.getString(R.string.no)
        ) {
            runSeriallyInBackground {
                presentSaveDialogCompletion {
                    if (onDraftsTab) {
                        onBackPressed?.invoke()
                    } else {
                        handleResetForm()
                    }
                }
            }
        }
    }

    /**
     * On confirmation, the stored draft is deleted by originalFormDraftIdentifier and then
     * onBackPressed is invoked.
     */
    private fun presentDeleteDialog() {
        DialogBuilder.presentDialog(
            alertManager,
            MobApplication.context.getString(R.string.delete_draft_forever),
            null,
            MobApplication.context.getString(R.string.yes),
            MobApplication.context.getString(R.string.no)
        ) {
            runSeriallyInBackground {
                deleteDraft {
                    onBackPressed?.invoke()
                }
            }
        }
    }

    /**
     * Pre-form actions run first so they can populate, hide or disable fields before the first row
     * is built. Their Boolean result is not consulted, so the first row is created either way.
     */
    private suspend fun startForm() {
        evaluatePreFormActions()
        createNextFormRow()
    }

    /**
     * Looks up both targets by name, ignoring case. The row is null for a field whose row does not
     * exist yet; then only the field changes, and createFormRow later builds the row from the
     * changed field.
     */
    private fun setProperty(
        property: FormRowProperty,
        newValue: String,
        key: String
    ) {
        val field = fields.firstOrNull { it.name.equals(key, ignoreCase = true) }
        val formRow = formRows.firstOrNull { it.name.equals(key, ignoreCase = true) }
        setProperty(
            property,
            newValue,
            field,
            formRow
        )
    }

    /**
     * Writes one property onto a field and its row, either of which may be null. Value is
     * uppercased on both, so stored values keep one case. The flags use String.toBoolean, which is
     * true only for "true" in any letter case, so "yes" or "1" clears the flag.
     */
    private fun setProperty(
        property: FormRowProperty,
        newValue: String,
        field: Field?,
        formRow: FormRow?
    ) {
        Timber.d(newValue)
        when (property) {
            FormRowProperty.Value -> {
                field?.defaultValue = newValue.uppercase()
                formRow?.value = newValue.uppercase()
            }
            FormRowProperty.Disabled -> {
                field?.disabled = newValue.toBoolean()
                formRow?.disabled = newValue.toBoolean()
            }
            FormRowProperty.Hidden -> {
                field?.hidden = newValue.toBoolean()
                formRow?.hidden = newValue.toBoolean()
            }
            FormRowProperty.Required -> {
                field?.required = newValue.toBoolean()
                formRow?.required = newValue.toBoolean()
            }
        }
    }

    private fun setAttachments(
        attachments: Attachments,
        formRow: FormRow?
    ) {
        formRow?.attachments = attachments
    }

    /**
     * Writes the published list on the main thread. Scrolling to the last row, when asked for and
     * the list is non-empty, is launched separately on _coroutineScope and is not awaited.
     */
    private suspend fun reloadData(scrollToBottom: Boolean) {
        Timber.d("reloadData")
        withContext(Dispatchers.Main) {
            Timber.d("reloadData thread = ${Thread.currentThread()}")
            _formRows.value = formRows.map { it.copy() }
            Timber.d("reloadData. _formRows.value: ${_formRows.value}")

            _coroutineScope.launch(Dispatchers.Main) {
                if (scrollToBottom && _formRows.value.isNotEmpty()) {
                    _listState.animateScrollToItem(_formRows.value.size - 1)
                }
            }
        }
    }

    /**
     * Checks, in order: every field has a completed row, which leads to the post-form actions and
     * the submit prompt; every field has a row but some are unfinished, which only clears the
     * selection; otherwise it builds the row at index formRows.size. Hidden and disabled rows are
     * marked completed and passed over by recursion, so one call can append several rows. Example:
     * with fields A, B, C, A done and B hidden, B is appended as completed, then C is appended and
     * selected.
     */
    private suspend fun createNextFormRow() {
        Timber.d("createNextFormRow")
        // check if form is complete
        if (formFieldsComplete()) {
            // evaluate post form actions
            val result = evaluatePostFormActions()
            // A failed post-form VALIDATE has already shown its dialog; the form stays unsubmitted
            // with nothing selected.
            if (!result) {
                updateIndexAndRefreshTable(resetIndexToNil = true)
                return
            }

            // The selection is cleared before the submit prompt, whose confirm queues
            // handleBuildAndSubmitForm with the application context.
            updateIndexAndRefreshTable(resetIndexToNil = true)
            // present submit dialog
            DialogBuilder.presentSubmitDialog(alertManager) {
                handleBuildAndSubmitForm(MobApplication.context)
            }

            return
        }

        // Reached when every field has a row but at least one row is errored or unfinished; those
        // rows must be selected and completed again.
        if (noRemainingFields()) {
            updateIndexAndRefreshTable(resetIndexToNil = true)
            return
        }

        // iterate fields according to index
        val index = formRows.size
        // The row is added before its pre-actions run, so actions naming this field reach the row
        // as well as the field and can hide, disable or fill it.
        val createdFormRow = createFormRow(index)
        formRows.add(createdFormRow)

        // check pre actions for row index
        val result = evaluatePreFieldActions(index)
        // A failing pre-action VALIDATE marks the new row errored; the row stays in the list and
        // the selection is cleared below.
        if (!result) {
            setFormRowErrored(createdFormRow)
        }

        if (!createdFormRow.inputError) {
            // A hidden row is not redrawn before moving on; a later refresh shows the list.
            if (createdFormRow.hidden) {
                createdFormRow.completed = true
                createNextFormRow()
            } else if (createdFormRow.disabled) {
                // A disabled row is selected and drawn as completed before the next row is built.
                createdFormRow.completed = true
                updateIndexAndRefreshTable(resetIndexToNil = false)
                createNextFormRow()
            } else {
                updateIndexAndRefreshTable(resetIndexToNil = false)
            }
        } else {
            updateIndexAndRefreshTable(resetIndexToNil = true)
        }
    }

    /**
     * Builds a row from the current properties of fields[index] and, on the main thread, clears
     * any autocomplete suggestions left from the previous row. A field with no type becomes a
     * text-entry row.
     */
    private suspend fun createFormRow(index: Int): FormRow {
        Timber.d("createFormRow")
        val field = fields[index]

        withContext(Dispatchers.Main) {
            autoCompleteSuggestions.value = emptyList()
        }

        val formRow = FormRow()
            .type(field.type ?: FieldType.TEXTENTRY)
            .hidden(field.hidden)
            .disabled(field.disabled)
            .required(field.required)
            .name(field.name)
            .label(field.label)
            .defaultValue(field.defaultValue.uppercase())

        // Attachment rows get an empty placeholder; other types keep FormRow's own.
        if (field.type == FieldType.ATTACHMENTS) {
            formRow.placeholderText = ""
        } else {
            Timber.d("")
        }

        return formRow
    }

    fun handleResetForm() {
        runSeriallyInBackground {
            resetForm()
        }
    }

    /**
     * Starts a new entry: fields return to the init-time copies and all rows are dropped. The
     * draft id is forgotten, so a later save passes null rather than the previous draft's id.
     * startForm then selects a row again through createNextFormRow.
     */
    private suspend fun resetForm() {
        resetMutableFields()
        formRows.clear()
        originalFormDraftIdentifier = null
        startForm()
    }

    private fun resetMutableFields() {
        // Values entered since init do not survive, because the list is replaced by fresh copies
        // of immutableFields.
        fields.clear()

        // copy immutable fields into the mutable fields
        fields = immutableFields.map {
            it.defaultValue = it.defaultValue.uppercase()
            it.copy()
        }.toMutableList()

        for (field in fields) {
            Timber.d("resetField: $field")
        }
    }

    /**
     * Sends every row's value except attachment rows, together with the URIs from rows that hold
     * attachments. In offline mode the request goes into a draft instead. Online success calls
     * deleteDraft with the current draft id, then submitFormCompletion. On failure, the row named
     * by the server is marked errored and the error message is shown.
     */
    private suspend fun buildAndSubmitForm(
        context: Context,
        offlineMode: Boolean
    ) {
        Timber.d("buildAndSubmitForm")
        // Keys are row names, and toMap keeps the last value when two rows share a name. Below,
        // rows whose attachments are null drop out of the URI list, because the safe call yields
        // null, which never equals false.
        val formSubmitRequest = buildFormSubmitPayload(formRows)

        // build attachment payload
        val attachments = formRows
            .filter { it.attachments?.isNullOrEmpty() == false }
            .mapNotNull { it.attachments?.uris }.flatten()

        Timber.d("attachments = $attachments")

        // The offline draft stores the built request with the row copies; the attachment URIs
        // remain only in each row's attachments.
        if (offlineMode) {
            saveDraft(formSubmitRequest) {
                if (onDraftsTab) {
                    onBackPressed?.invoke()
                } else {
                    handleResetForm()
                }
            }
            return
        }

        // Within this method the spinner is cleared only on the failure path.
        showSpinner.value = true
        val result = NetworkManager.submitForm(
            formSubmit = formSubmitRequest,
            attachmentUris = attachments,
            context = context
        )

        when (result) {
            is Success -> {
                Timber.d("Form Submit Succeeded.")
                deleteDraft {
                    submitFormCompletion()
                }
            }
            is Failure -> {
                Timber.d("Form Submit Failed! Error: ${result.error.message}")
                // The failure's fieldName is matched to a row ignoring case; with no match only
                // the dialog is shown.
                formRows.firstOrNull { it.name.equals(result.fieldName, true) }?.let {
                    setFormRowErrored(it)
                    refreshTable()
                }
                DialogBuilder.presentErrorDialog(
                    alertManager,
                    body = result.error.message,
                    title = "Form Submit Failed!"
                )
                showSpinner.value = false
            }
        }
    }

    /**
     * Stores copies of the form, fields, rows, selection and optional submit request. In the
     * callback, the new draft's id is adopted only if none is held yet, so later saves pass that
     * id. saveDraftCompletion then runs on the main thread with the caller's function.
     */
    internal fun saveDraft(
        formSubmitRequest: FormSubmitRequest? = null,
        function: (suspend () -> Unit)? = null
    ) {
        val formDraft = FormDraft(
            form = form.copy(),
            fields = fields.map { it.copy() }.toMutableList(),
            formRows = formRows.map { it.copy() },
            selectedRowIndex = selectedRowIndex,
            formSubmitRequest = formSubmitRequest?.copy()
        )

        UserManager.saveDraft(
            formDraft,
            originalFormDraftIdentifier
        ) {
            Timber.d("saveDraft")
            if (originalFormDraftIdentifier == null) {
                originalFormDraftIdentifier = formDraft.id
            }
            _coroutineScope.launch(Dispatchers.Main) {
                saveDraftCompletion(function)
            }
        }
    }

    /**
     * After the delete callback, the optional function runs on the main thread through
     * _coroutineScope; with no function the callback only logs.
     */
    fun deleteDraft(function: (suspend () -> Unit)? = null) {
        UserManager.deleteDraft(originalFormDraftIdentifier) {
            Timber.d("deleteDraft")
            _coroutineScope.launch(Dispatchers.Main) {
                function?.invoke()
            }
        }
    }

    /**
     * A missing request and a failed find both give null, which later reads as an empty query row.
     */
    private suspend fun performEntityFind(entityFindRequest: EntityFindRequest?): Map<String, String>? {
        entityFindRequest ?: return null

        val result = NetworkManager.performEntityFind(entityFindRequest)
        return when (result) {
            is Success -> {
                Timber.d("EntityFind succeeded.")
                result.data
            }
            is Failure -> {
                Timber.d("EntityFind failed.")
                null
            }
        }
    }

    /**
     * A missing configuration and a failed search both give an empty list, which then clears the
     * suggestions shown.
     */
    private suspend fun performAutoCompleteSearch(autoCompleteRequest: AutoCompleteRequest? = null): List<String> {
        autoCompleteRequest ?: return arrayListOf()

        val result = NetworkManager.performAutoCompleteSearch(autoCompleteRequest)
        return when (result) {
            is Success -> {
                Timber.d("AutoCompleteSearch succeeded.")
                result.data
            }
            is Failure -> {
                Timber.d("AutoCompleteSearch failed.")
                arrayListOf()
            }
        }
    }

    private suspend fun updateAutoCompleteSuggestions(
        index: Int,
        searchText: String = ""
    ) {
        Timber.d("handleAutoCompleteSearch thread = ${Thread.currentThread()}")
        val field = fields[index]
        val autoCompleteConfiguration = field.autoComplete ?: return
        // Filters are changed in place after this copy, so each filter is copied too and the
        // configured filter text stays for the next search.
        val autoCompleteRequest: AutoCompleteRequest = autoCompleteConfiguration.copy(filters = autoCompleteConfiguration.filters?.map { it.copy() })
        autoCompleteRequest.searchValue = searchText
        autoCompleteRequest.filters?.let {
            for (index in it.indices) {
                val autoCompleteFilter = it[index]
                autoCompleteFilter.filterSearch = getValue(
                    autoCompleteFilter.filterSearch,
                    null,
                    null
                )
                Timber.d("index = $index")
                Timber.d("filterSearch = ${it[index].filterSearch}")
            }
        }

        val searchResults = performAutoCompleteSearch(autoCompleteRequest)
        withContext(Dispatchers.Main) {
            autoCompleteSuggestions.value = searchResults
        }
    }

    /**
     * Works only on the selected row; with no selection the picked URIs are dropped. The count
     * text becomes the row's value: one URI gives "1 ATTACHMENT", three give "3 ATTACHMENTS", none
     * gives "NO ATTACHMENTS ADDED". formRowCompleted then checks the required flag against the
     * attachments.
     */
    private suspend fun attachFiles(uris: List<Uri>) {
        if (selectedRowIndex == null) {
            return
        }

        val index = selectedRowIndex!!
        val attachments = Attachments(uris)
        val value = when {
            uris.size == 1 -> "1 ATTACHMENT"
            uris.size > 1 -> "${uris.size} ATTACHMENTS"
            else -> "NO ATTACHMENTS ADDED"
        }

        formRowCompleted(
            index,
            value,
            attachments
        )
    }

    /**
     * Leaves the current row before entering the new one. If the current row is the UI's last row
     * and is unfinished, it is removed, and createNextFormRow rebuilds it later at index
     * formRows.size; otherwise it only leaves edit mode. Example: with rows 0 to 3 and row 3 half
     * entered, tapping row 1 drops row 3 and puts row 1 in edit mode.
     */
    private suspend fun goToRow(
        index: Int,
        lastIndexOfTableView: Int
    ) {
        Timber.d(index.toString())
        Timber.d("goToRow: $index ... selectedRowIndex: $selectedRowIndex ... lastIndex: ${formRows.size - 1}")

        // leave the currently selected row
        when {
            (selectedRowIndex != null && selectedRowIndex == lastIndexOfTableView && !formRows[selectedRowIndex!!].completed) -> {
                Timber.d("goToRow removeLast")
                formRows.removeLast()
            }
            (selectedRowIndex != null) -> {
                Timber.d("goToRow [selectedRowIndex].editMode = false")
                formRows[selectedRowIndex!!].editMode = false
            }
            else -> {
                // nop
            }
        }

        // assign current row to new row
        selectedRowIndex = index

        Timber.d("goToRow formRows[index].editMode before = ${formRows[index].editMode}")
        formRows[index].editMode = true
        Timber.d("goToRow formRows[index].editMode after = ${formRows[index].editMode}")
        // Redraws without scrolling, so the list does not jump to the bottom. An empty row then
        // fetches suggestions for an empty search, and a row with a value clears them.
        reloadData(scrollToBottom = false)

        val value = formRows[index].value
        if (value.isNullOrEmpty()) {
            updateAutoCompleteSuggestions(index)
        } else {
            autoCompleteSuggestions.value = emptyList()
        }

        Timber.d("goToRow completed")
    }

    /**
     * Checks and stores one row's input and runs its post-actions. It then re-runs the actions of
     * every later row, because they may read this value, and finally calls createNextFormRow. Any
     * failure marks the failing row errored, clears the selection, redraws and stops. Only a
     * non-null textValue marks the row completed; with null the row keeps its earlier completed
     * flag.
     */
    private suspend fun formRowCompleted(
        index: Int,
        textValue: String? = null,
        attachments: Attachments? = null
    ) {
        Timber.d("formRowCompleted index: $index ... textValue: $textValue")
        val row = formRows[index]

        when (row.type) {
            FieldType.ATTACHMENTS -> {
                Timber.d("attachments")
                // A required attachment row with no attachments gets the placeholder value and an
                // error instead of completing.
                if (row.required && (attachments == null || attachments.isNullOrEmpty())) {
                    setProperty(
                        FormRowProperty.Value,
                        "NO ATTACHMENTS ADDED",
                        fields[index],
                        row
                    )
                    DialogBuilder.presentErrorDialog(
                        alertManager,
                        body = "This field is required. Please attach files.",
                        title = "Error"
                    )
                    setFormRowErrored(row)
                    updateIndexAndRefreshTable(resetIndexToNil = true)
                    return
                } else if (attachments != null) {
                    // Any non-null attachments replace the row's stored ones, including an empty
                    // set on an optional row.
                    setAttachments(
                        attachments,
                        row
                    )
                }
            }
            FieldType.TEXTENTRY -> {
                Timber.d("textEntry")
                // A null or empty text on a required text row clears the stored value and stops
                // with an error.
                if (row.required && textValue.isNullOrEmpty()) {
                    setProperty(
                        FormRowProperty.Value,
                        "",
                        fields[index],
                        row
                    )
                    DialogBuilder.presentErrorDialog(
                        alertManager,
                        body = "This field is required. Please enter a value.",
                        title = "Error"
                    )
                    setFormRowErrored(row)
                    updateIndexAndRefreshTable(resetIndexToNil = true)
                    return
                }
            }
            else -> {
                // nop
            }
        }

        // assign value if textEntry (insert results, etc.)
        if (textValue != null) {
            setProperty(
                FormRowProperty.Value,
                textValue,
                fields[index],
                row
            )
            // Completion also clears inputError and editMode, so a corrected row loses its error
            // mark.
            setFormRowCompleted(row)
        }

        // check post actions for row index
        val result = evaluatePostFieldActions(index)
        // A failing post-action VALIDATE undoes the completion just set, so the row has to be
        // entered again.
        if (!result) {
            setFormRowErrored(row)
            updateIndexAndRefreshTable(resetIndexToNil = true)
            return
        }

        // re-evaluate the actions of the rows after this one
        if (index + 1 < formRows.size) {
            // The end is fixed before the loop. Example: completing row 1 of four rows re-runs the
            // pre- and then post-actions of rows 2 and 3, in order, and stops at the first
            // failure.
            val end = formRows.size
            for (i in (index + 1)..<end) {
                Timber.d("rowIndex = $i")
                val formRow = formRows[i]
                val preActionResult = evaluatePreFieldActions(i)
                if (!preActionResult) {
                    Timber.d("formRowCompleted evaluatePreFieldActions FAILED. index = $i")
                    setFormRowErrored(formRow)
                    updateIndexAndRefreshTable(resetIndexToNil = true)
                    return
                }
                val postActionResult = evaluatePostFieldActions(i)
                if (!postActionResult) {
                    Timber.d("formRowCompleted evaluatePostFieldActions FAILED. index = $i")
                    setFormRowErrored(formRow)
                    updateIndexAndRefreshTable(resetIndexToNil = true)
                    return
                }
                // A row left errored or unfinished stays so, and keeps the required checks
                if (formRow.completed) setFormRowCompleted(formRow)
            }
        }

        Timber.d("formRowCompleted createNextFormRow")
        // When every field already has a row, this goes straight to the completion checks instead
        // of appending.
        createNextFormRow()
        return
    }

    /**
     * Together with setFormRowErrored, keeps the three flags consistent: a completed row carries
     * no error, an errored row is not completed, and neither stays in edit mode.
     */
    private fun setFormRowCompleted(formRow: FormRow) {
        formRow.completed = true
        formRow.inputError = false
        formRow.editMode = false
    }

    private fun setFormRowErrored(formRow: FormRow) {
        formRow.completed = false
        formRow.inputError = true
        formRow.editMode = false
    }

    /**
     * True only when every field has a row and every row is completed; with no fields this is true
     * at once.
     */
    fun formFieldsComplete(): Boolean {
        return noRemainingFields() && formRowsAllCompleted()
    }

    /**
     * True once a row exists for every field, whatever state those rows are in.
     */
    private fun noRemainingFields(): Boolean {
        return formRows.size >= fields.size
    }

    private fun formRowsAllCompleted(): Boolean {
        return formRows.all { it.completed }
    }

    private fun formHasErrors(): Boolean {
        return formRows.any { it.inputError }
    }

    /**
     * Each coordinate comes from its own GlobalManager.getLocation() call and is null when that
     * call returns null.
     */
    fun buildFormSubmitPayload(formRows: List<FormRow>): FormSubmitRequest {
        val payload = formRows.filterNot { it.type == FieldType.ATTACHMENTS }
            .map { it.name to it.value }.toMap()

        return FormSubmitRequest(
            formId = form.formId,
            record = payload,
            latitude = GlobalManager.getLocation()?.latitude,
            longitude = GlobalManager.getLocation()?.longitude,
            accuracy = GlobalManager.getLocation()?.accuracy
        )
    }

    /**
     * With false, the last row is selected, which is how it is used just after a row is appended;
     * with true, nothing is selected. Example: after the third row is added, the selection becomes
     * 2.
     */
    private suspend fun updateIndexAndRefreshTable(resetIndexToNil: Boolean = false) {
        selectedRowIndex = if (resetIndexToNil) null else formRows.size - 1
        refreshTable()
    }

    /**
     * Always scrolls to the bottom. Suggestions are refreshed with an empty search only while the
     * selection is below the field count.
     */
    private suspend fun refreshTable() {
        reloadData(true)
        val count = fields.size
        val selected = selectedRowIndex
        if (selected != null && count > selected) {
            updateAutoCompleteSuggestions(selected)
        }
    }

    private fun fieldHasEntityLookup(field: Field): Boolean {
        return field.entityLookup != null
    }

    enum class ValueType {
        Query,
        Field,
        Barcode,
        Normal,
    }

    /**
     * Tokens are recognised by the same marker at both ends, checked in the order %, @, #. A
     * string with only one marker is a literal. A lone "@" counts as a field token with an empty
     * name.
     */
    private fun determineType(string: String): ValueType {
        return when {
            hasPrefixAndSuffix("%", string) -> ValueType.Query
            hasPrefixAndSuffix("@", string) -> ValueType.Field
            hasPrefixAndSuffix("#", string) -> ValueType.Barcode
            else -> ValueType.Normal
        }
    }

    private fun hasPrefixAndSuffix(
        prefixAndSuffix: String,
        string: String
    ): Boolean {
        return string.startsWith(prefixAndSuffix) && string.endsWith(prefixAndSuffix)
    }

    /**
     * Strips one character from each end and returns the current value of the field whose name
     * matches, ignoring case; returns null when no field matches.
     */
    private fun getValueFromField(string: String): String? {
        // "@FieldName@"
        val trimmedKey = string.drop(1).dropLast(1)
        Timber.d("getValueFromField = ${fields.firstOrNull { it.name.equals(trimmedKey, ignoreCase = true) }?.defaultValue}")
        return fields.firstOrNull { it.name.equals(trimmedKey, ignoreCase = true) }?.defaultValue
    }

    /**
     * The lookup in queryRow is case-sensitive, unlike the EXISTS query check, which ignores case.
     */
    private fun getValueFromQueryRow(
        string: String,
        queryRow: Map<String, String>?
    ): String? {
        Timber.d("string = $string")
        Timber.d("queryRow = $queryRow")
        // "%Accounts.DisplayName%"
        val trimmedQueryRowKey = string.drop(1).dropLast(1)
        Timber.d("trimmedQueryRowKey = $trimmedQueryRowKey")
        Timber.d("queryRow?[trimmedQueryRowKey] = ${queryRow?.get(trimmedQueryRowKey)}")
        return queryRow?.get(trimmedQueryRowKey)
    }

    /**
     * As with query rows, the barcode map is read with an exact, case-sensitive key.
     */
    private fun getValueFromBarcodeMap(
        string: String,
        barcodeMap: Map<String, String>?
    ): String? {
        Timber.d("string = $string")
        Timber.d("barcodeMap = $barcodeMap")
        // "#FIELDNAME#"
        val trimmedBarcodeKey = string.drop(1).dropLast(1)
        Timber.d("trimmedBarcodeKey = $trimmedBarcodeKey")
        Timber.d("barcodeMap?[trimmedBarcodeKey] = ${barcodeMap?.get(trimmedBarcodeKey)}")
        return barcodeMap?.get(trimmedBarcodeKey)
    }

    /**
     * Resolves a token to text and never returns null: a null input, a missing helper or a missing
     * key all give "". A query token runs the entity find at most once per FindHelper. The flag is
     * set before the request, so a failed find is not retried and later tokens read a null row.
     * Literals come back unchanged, without uppercasing.
     */
    private suspend fun getValue(
        string: String?,
        findHelper: FindHelper?,
        barcodeHelper: BarcodeHelper?
    ): String {
        string ?: return ""
        val result = determineType(string)
        when (result) {
            ValueType.Query -> {
                Timber.d("ValueType.query")
                findHelper ?: return ""
                if (!findHelper.findHasBeenPerformed) {
                    findHelper.findHasBeenPerformed = true
                    val entityFindRequest = findHelper.entityFindRequest
                    findHelper.queryRow = performEntityFind(entityFindRequest)
                }

                return getValueFromQueryRow(
                    string,
                    findHelper.queryRow
                ) ?: ""
            }
            ValueType.Field -> {
                Timber.d("ValueType.field")
                return getValueFromField(string) ?: ""
            }
            ValueType.Barcode -> {
                Timber.d("ValueType.barcode")
                val barcodeValue = getValueFromBarcodeMap(
                    string,
                    barcodeHelper?.barcodeMap
                ) ?: return ""
                Timber.d("ValueType.barcode = $barcodeValue")
                return barcodeValue
            }
            ValueType.Normal -> {
                Timber.d("ValueType.normal")
                return string
            }
        }
    }

    private suspend fun evaluateCondition(
        condition: Condition,
        findHelper: FindHelper?,
        barcodeHelper: BarcodeHelper?
    ): Boolean {
        val value = getValue(
            condition.value,
            findHelper,
            barcodeHelper
        ).uppercase()
        val compareValue = getValue(
            condition.compareValue,
            findHelper,
            barcodeHelper
        ).uppercase()
        Timber.d("condition.operand = ${condition.operand}")
        Timber.d("condition.value = $value")
        Timber.d("condition.compareValue = $compareValue")
        when (condition.operand) {
            Operand.EXISTS -> {
                return exists(
                    value,
                    compareValue,
                    findHelper,
                    barcodeHelper
                )
            }
            Operand.NOTEXISTS -> {
                return !exists(
                    value,
                    compareValue,
                    findHelper,
                    barcodeHelper
                )
            }
            Operand.EQUALS -> {
                return value == compareValue
            }
            Operand.NOTEQUALS -> {
                return value != compareValue
            }
            Operand.GREATERTHAN -> {
                return compareDoubleValues(
                    value,
                    compareValue,
                    Operand.GREATERTHAN
                )
            }
            Operand.LESSTHAN -> {
                return compareDoubleValues(
                    value,
                    compareValue,
                    Operand.LESSTHAN
                )
            }
            Operand.GREATERTHANOREQUAL -> {
                return compareDoubleValues(
                    value,
                    compareValue,
                    Operand.GREATERTHANOREQUAL
                )
            }
            Operand.LESSTHANOREQUAL -> {
                return compareDoubleValues(
                    value,
                    compareValue,
                    Operand.LESSTHANOREQUAL
                )
            }
            else -> {
                Timber.d("evaluateCondition found no matching operand!")
                return false
            }
        }
    }

    /**
     * The uppercased value is a key name, and compareValue selects where to look: the entity find
     * result, the fields, or the barcode map. A key counts as existing only when it is present,
     * matched ignoring case, and has a non-empty value. Any other compareValue falls back to the
     * fields.
     */
    private suspend fun exists(
        value: String,
        compareValue: String?,
        findHelper: FindHelper?,
        barcodeHelper: BarcodeHelper?
    ): Boolean {
        when (compareValue) {
            ExistsLookupType.QUERY.value -> {
                findHelper ?: return false

                // perform the find only once per helper
                if (!findHelper.findHasBeenPerformed) {
                    findHelper.findHasBeenPerformed = true
                    val entityFindRequest = findHelper.entityFindRequest
                    findHelper.queryRow = performEntityFind(entityFindRequest)
                }
                return findHelper.queryRow?.any {
                    it.key.equals(value, ignoreCase = true) && it.value.isNotEmpty()
                } ?: false
            }
            ExistsLookupType.FIELD.value -> {
                return fields.any {
                    it.name.equals(value, ignoreCase = true) && it.defaultValue.isNotEmpty()
                }
            }
            ExistsLookupType.BARCODE.value -> {
                return barcodeHelper?.barcodeMap?.any {
                    it.key.equals(value, ignoreCase = true) && it.value.isNotEmpty()
                } ?: false
            }
            else -> {
                Timber.d("EXISTS condition is missing a compareValue! Looking in fields as default.")
                return fields.any {
                    it.name.equals(value, ignoreCase = true) && it.defaultValue.isNotEmpty()
                }
            }
        }
    }

    /**
     * Both sides must parse as Double; if either fails, all four operators give false. Example:
     * "10" against "9.5" is true for GREATERTHAN and false for LESSTHANOREQUAL, and "ABC" against
     * "1" is false for all four.
     */
    private fun compareDoubleValues(
        value: String,
        compareValue: String,
        operand: Operand
    ): Boolean {
        val valueAsDouble = value.toDoubleOrNull()
        val compareValueAsDouble = compareValue.toDoubleOrNull()
        Timber.d("compareDoubleValues valueAsDouble = $valueAsDouble")
        Timber.d("compareDoubleValues compareValueAsDouble = $compareValueAsDouble")
        Timber.d("compareDoubleValues operand = $operand")
        if (valueAsDouble != null && compareValueAsDouble != null) {
            when (operand) {
                Operand.GREATERTHAN -> {
                    return valueAsDouble > compareValueAsDouble
                }
                Operand.LESSTHAN -> {
                    return valueAsDouble < compareValueAsDouble
                }
                Operand.GREATERTHANOREQUAL -> {
                    return valueAsDouble >= compareValueAsDouble
                }
                Operand.LESSTHANOREQUAL -> {
                    return valueAsDouble <= compareValueAsDouble
                }
                else -> { // nop
                }
            }
        }
        return false
    }

    private suspend fun evaluatePreFormActions(): Boolean {
        return evaluateActions(preFormActions)
    }

    private suspend fun evaluatePostFormActions(): Boolean {
        return evaluateActions(postFormActions)
    }

    /**
     * Field-level actions carry the row index, so a VALIDATE failure names that field's label in
     * its dialog title.
     */
    private suspend fun evaluatePreFieldActions(index: Int): Boolean {
        return evaluateActions(
            fields[index].preActions,
            index
        )
    }

    /**
     * We run this cleanup/assignment work only as a post barcode scan action.
     */
    private suspend fun evaluatePostBarcodeScanFieldActions(
        index: Int,
        barcodeResultString: String
    ): Boolean {
        val barcodeHelper = BarcodeHelper.parseToMap(barcodeResultString)?.let {
            BarcodeHelper(barcodeMap = it)
        } ?: return true

        return evaluateActions(
            fields[index].barcodeConfiguration?.scanActions,
            index,
            barcodeHelper
        )
    }

    private suspend fun evaluatePostFieldActions(index: Int): Boolean {
        return evaluateActions(
            fields[index].postActions,
            index
        )
    }

    /**
     * Runs actions in list order and returns false at the first failing VALIDATE. Actions before
     * it have already changed fields and rows, and the actions after it are skipped. A null list
     * returns true. POPULATE, DISABLE, HIDE and REQUIRED never fail, and they are skipped when
     * they have no map.
     */
    private suspend fun evaluateActions(
        actions: List<Action>?,
        index: Int? = null,
        barcodeHelper: BarcodeHelper? = null
    ): Boolean {
        Timber.d("evaluateActions")
        // guard cover case for case that post barcode is called without scan actions
        if (actions == null) {
            Timber.d("evaluateActions, actions = null")
            return true
        }

        // Null for form-level actions; used only for the VALIDATE dialog title.
        val field = if (index != null) fields[index] else null

        for (action in actions) {
            // Each action gets its own FindHelper, so at most one entity find runs per action, and
            // only when one of its tokens or EXISTS checks needs it. Find results are not shared
            // between actions.
            var findHelper: FindHelper? = null
            action.find?.let {
                val newEntityFindRequest: EntityFindRequest = it.copy()
                // Filter text is resolved with the barcode helper but no find helper, so filters
                // can use @field@ and #barcode# tokens while %query% tokens become "".
                newEntityFindRequest.filters = newEntityFindRequest.filters.map { filter ->
                    filter.filterSearch =
                        getValue(
                            filter.filterSearch,
                            null,
                            barcodeHelper
                        )
                    filter
                }
                findHelper = FindHelper(newEntityFindRequest)
            }

            when (action.type) {
                ActionType.POPULATE -> {
                    Timber.d("Action: POPULATE")
                    val pairs = action.map ?: continue
                    setPropertyAction(
                        FormRowProperty.Value,
                        pairs,
                        action.conditions,
                        findHelper,
                        barcodeHelper
                    )
                }
                ActionType.VALIDATE -> {
                    Timber.d("Action: VALIDATE... $action")
                    // A VALIDATE with no conditions is skipped and counts as passing; a missing
                    // errorMessage shows an empty body.
                    val conditions = action.conditions ?: continue
                    val errorMessage = action.errorMessage ?: ""
                    val result =
                        validate(
                            conditions,
                            errorMessage, field,
                            findHelper,
                            barcodeHelper
                        )
                    if (!result) {
                        return false
                    }
                }
                ActionType.DISABLE -> {
                    Timber.d("Action: DISABLED")
                    val pairs = action.map ?: continue
                    setPropertyAction(
                        FormRowProperty.Disabled,
                        pairs,
                        action.conditions,
                        findHelper,
                        barcodeHelper
                    )
                }
                ActionType.HIDE -> {
                    Timber.d("Action: HIDE")
                    val pairs = action.map ?: continue
                    setPropertyAction(
                        FormRowProperty.Hidden,
                        pairs,
                        action.conditions,
                        findHelper,
                        barcodeHelper
                    )
                }
                ActionType.REQUIRED -> {
                    Timber.d("Action: REQUIRED")
                    val pairs = action.map ?: continue
                    setPropertyAction(
                        FormRowProperty.Required,
                        pairs,
                        action.conditions,
                        findHelper,
                        barcodeHelper
                    )
                }
                else -> {
                    Timber.d("Action: unknown")
                }
            } // end when
        } // end foreach action

        Timber.d("evaluateActions 30")
        // no validation failed
        return true
    }

    /**
     * Every condition must hold, and evaluation stops at the first false; an empty list gives
     * true. Sharing one findHelper lets every condition read the same find result.
     */
    private suspend fun evaluateConditions(
        conditions: List<Condition>,
        findHelper: FindHelper?,
        barcodeHelper: BarcodeHelper?
    ): Boolean {
        for (condition in conditions) {
            val conditionResult = evaluateCondition(
                condition,
                findHelper,
                barcodeHelper
            )
            if (!conditionResult) {
                return false
            }
        }

        return true
    }

    private suspend fun validate(
        conditions: List<Condition>,
        errorMessage: String,
        field: Field?,
        findHelper: FindHelper?,
        barcodeHelper: BarcodeHelper?
    ): Boolean {
        val conditionResult = evaluateConditions(
            conditions,
            findHelper,
            barcodeHelper
        )
        if (!conditionResult) {
            // A field-level action names the field's label in the title; form-level actions get a
            // plain "Error".
            val title = if (field == null) "Error" else "Error on field: ${field.label}"
            DialogBuilder.presentErrorDialog(
                alertManager,
                errorMessage,
                title = title
            )
            return false
        }
        return true
    }

    private suspend fun setPropertyAction(
        property: FormRowProperty,
        map: Map<String, String>,
        conditions: List<Condition>?,
        findHelper: FindHelper?,
        barcodeHelper: BarcodeHelper?
    ) {
        if (map.isNotEmpty()) {
            // DO process the action if no conditions are present for this action
            if (conditions != null) {
                val result = evaluateConditions(
                    conditions,
                    findHelper,
                    barcodeHelper
                )
                if (!result) {
                    return
                }
            }

            for ((keyToPopulate, valueToPopulateWith) in map) {
                val populateKey = getValue(
                    keyToPopulate,
                    findHelper,
                    barcodeHelper
                )
                val populateValue = getValue(
                    valueToPopulateWith,
                    findHelper,
                    barcodeHelper
                )
                Timber.d("populating $keyToPopulate with $populateValue")
                setProperty(
                    property,
                    populateValue,
                    populateKey
                )
            }
        }
    }

    /**
     * Chooses the attribute setProperty writes; Value takes free text, and the other three are
     * parsed as booleans.
     */
    enum class FormRowProperty {
        Value,
        Disabled,
        Hidden,
        Required,
    }
}
