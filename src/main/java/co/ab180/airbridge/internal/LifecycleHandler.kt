package co.ab180.airbridge.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import org.koin.core.component.KoinComponent

/**
 * Watches the app's activities while enabled: the first one started brings the app to the
 * foreground and starts a session; the last one stopped sends it to the background and ends it.
 */
internal class LifecycleHandler : Application.ActivityLifecycleCallbacks, KoinComponent {
    private var startedActivities = 0

    fun initialize(application: Application, enabled: Boolean) {
        // Starts and stops were not seen while unregistered, so the count starts again from zero.
        startedActivities = 0
        setEnabled(application, enabled)
    }

    fun setEnabled(application: Application, enabled: Boolean) {
        // Unregistering first keeps a second call from registering the handler twice.
        application.unregisterActivityLifecycleCallbacks(this)
        if (enabled) {
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the step from 0 to 1 starts a session. Moving from activity A to B starts B before
        // stopping A, so the count goes 1, 2, 1 and no session ends.
        if (startedActivities++ == 0) {
            // getOrNull gives null where no SessionTracker is registered, and then no session
            // starts.
            getKoin().getOrNull<SessionTracker>()?.startSession()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The > 0 test keeps the count from going negative when a stop comes for an activity
        // started before registering.
        if (startedActivities > 0 && --startedActivities == 0) {
            getKoin().getOrNull<SessionTracker>()?.endSession()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
