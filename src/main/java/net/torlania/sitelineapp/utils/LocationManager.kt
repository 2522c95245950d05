/*
 * Requests fine location permission when it is missing, and otherwise registers this singleton for
 * GPS updates and forwards each fix to GlobalManager. When permission is missing, getLocation
 * returns without registering, so it must be called again after permission is granted.
 */
package net.torlania.sitelineapp.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import net.torlania.sitelineapp.user.GlobalManager
import timber.log.Timber

object LocationManager: LocationListener {

    /**
     * Request code that the activity's permission result callback can match on.
     */
    val locationPermissionCode = 100
    lateinit var locationManager: android.location.LocationManager

    @SuppressLint("MissingPermission")
    fun getLocation(activity: Activity) {
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    locationPermissionCode
            )
            return
        }
        // Asks for updates no more often than about every 5000 ms, and only after a move of at
        // least 5 metres.
        locationManager.requestLocationUpdates(
                android.location.LocationManager.GPS_PROVIDER,
                5000,
                5f,
                this
        )
    }

    override fun onLocationChanged(location: Location) {
        Timber.d("Lat: ${location.latitude}, long: ${location.longitude}")
        GlobalManager.setLocation(location)
    }
}
