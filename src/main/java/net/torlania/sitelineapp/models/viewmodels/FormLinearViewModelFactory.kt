/*
 * Supplies view models built by reflection from the stored form, always with no draft.
 */
package net.torlania.sitelineapp.models.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import net.torlania.sitelineapp.models.forms.Form
import net.torlania.sitelineapp.models.forms.FormDraft

class FormLinearViewModelFactory(
    val form: Form
): ViewModelProvider.Factory {
    /**
     * The requested class must declare a public constructor taking (Form, FormDraft); otherwise
     * getConstructor throws NoSuchMethodException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getConstructor(Form::class.java, FormDraft::class.java).newInstance(form, null)
}
