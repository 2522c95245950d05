/*
 * Keeps app-wide settings in memory, loaded once from shared preferences JSON, with a default
 * connection when none is stored. Setting globalData updates memory and writes the JSON back;
 * location lives only in memory.
 */
package net.torlania.sitelineapp.user

import android.location.Location
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.serialization.json.Json
import net.torlania.sitelineapp.utils.SharedPrefs

object GlobalManager {

    private var location: Location? = null

    val formLinearContext = newSingleThreadContext(name = "sitehound.mobility.forms.formlinear")
    val draftsContext = newSingleThreadContext(name = "sitehound.mobility.forms.drafts")

    private val defaultGlobalData = GlobalData(Connection("https://central.example", "443"))

    private const val globalKey = "SITEHOUND_GLOBAL_KEY"

    /**
     * Initialized when the object first loads, so SharedPrefs.manager must be usable before any
     * GlobalManager access.
     */
    private var storedGlobalData = loadGlobalData()

    private fun loadGlobalData(): GlobalData {
        val raw = SharedPrefs.manager.getString(globalKey, null)

        if (raw != null) {
            return Json.decodeFromString(GlobalData.serializer(), raw)
        }

        return defaultGlobalData
    }

    var globalData: GlobalData
        get() {
            return storedGlobalData
        }
        set(newValue) {
            storedGlobalData = newValue
            val raw = Json.encodeToString(GlobalData.serializer(), newValue)
            // apply() queues the disk write asynchronously; the in-memory value is already
            // updated.
            SharedPrefs.manager.edit().putString(globalKey, raw).apply()
        }

    fun getLocation(): Location? {
        return location
    }

    fun setLocation(location: Location?) {
        GlobalManager.location = location
    }
}
