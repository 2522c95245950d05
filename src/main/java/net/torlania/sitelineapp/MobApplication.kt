package net.torlania.sitelineapp

import android.app.Application
import android.content.Context

class MobApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs before any activity is created, so later readers find context set; reading it
        // earlier throws because it is lateinit.
        context = applicationContext
    }

    companion object {
        /**
         * The application context, set when the application is created; SharedPrefs, DialogBuilder
         * and the view models read it.
         */
        lateinit var context: Context
    }
}
