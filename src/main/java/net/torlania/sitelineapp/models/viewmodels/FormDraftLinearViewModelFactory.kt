/*
 * Reopens a saved draft: the requested model class is created reflectively through its (Form,
 * FormDraft) constructor, and a class without that constructor makes getConstructor throw
 * NoSuchMethodException.
 */
package net.torlania.sitelineapp.models.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.torlania.sitelineapp.models.forms.Form
import net.torlania.sitelineapp.models.forms.FormDraft

class FormDraftLinearViewModelFactory(
    val formDraft: FormDraft
): ViewModelProvider.Factory {
    /**
     * The model opens the draft's own form, fields and rows.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getConstructor(Form::class.java, FormDraft::class.java).newInstance(formDraft.form, formDraft)
}
