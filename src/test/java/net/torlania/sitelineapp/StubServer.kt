/*
 * Starts the Python server script once per JVM and resets the app's singletons so each test starts
 * signed out and pointed at that server. The server starts lazily the first time port is read,
 * which happens on the first call to freshApp because its default argument uses port. A shutdown
 * hook stops the process when the JVM exits.
 */
package net.torlania.sitelineapp

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import net.torlania.sitelineapp.networking.TokenManager
import net.torlania.sitelineapp.user.Connection
import net.torlania.sitelineapp.user.GlobalData
import net.torlania.sitelineapp.user.GlobalManager
import net.torlania.sitelineapp.user.UserManager
import net.torlania.sitelineapp.utils.SharedPrefs
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

/**
 * Starts stubs/server.py once for the test run, and puts the app's singletons back to a fresh start
 * pointed at it.
 */
object StubServer {
    val port: Int by lazy {
        // Binding to port 0 lets the system pick a free port; it is released right away and handed
        // to the script.
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/server.py", port.toString())
            .redirectErrorStream(true)
            .redirectOutput(File("target/stub-server.log"))
            .start()
        // Without this hook the Python process would outlive the test JVM.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Tries to connect up to 100 times, 100 ms apart, which allows about 10 seconds before
        // failing.
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@lazy port
            Thread.sleep(100)
        }
        error("stub server did not start")
    }

    fun submissions(): String = URL("http://127.0.0.1:$port/stub/submissions").readText()

    fun freshApp(port: Int = this.port) {
        // Plants Timber's tree only once, because the object lives on across tests in the same
        // JVM.
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        ShadowLog.stream = System.out
        // commit writes synchronously, so the cleared preferences are in place before anything
        // reads them.
        SharedPrefs.manager.edit().clear().commit()
        UserManager.user = null
        UserManager.loggedInOffline = false
        UserManager.isOfflineModeEnabled = false
        TokenManager.token = null
        GlobalManager.setLocation(null)
        // A port argument other than the default leaves the app pointed somewhere the server isn't
        // listening.
        GlobalManager.globalData = GlobalData(Connection("http://127.0.0.1", port.toString()))
    }
}
