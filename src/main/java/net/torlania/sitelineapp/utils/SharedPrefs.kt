/*
 * Exposes the app's private preferences file, named after the package plus "_preferences", opened
 * when the object is first used.
 */
package net.torlania.sitelineapp.utils

import android.content.Context
import android.content.SharedPreferences
import net.torlania.sitelineapp.MobApplication

object SharedPrefs {
    val manager: SharedPreferences = MobApplication.context.getSharedPreferences("${MobApplication.context.packageName}_preferences", Context.MODE_PRIVATE)
}
