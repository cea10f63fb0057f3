package co.ab180.airbridge

import android.app.Application

/**
 * What an app calls on the SDK; init comes first.
 */
interface AirbridgeInterface {
    fun init(application: Application, airbridgeConfig: AirbridgeConfig)

    fun enableSDK()

    fun disableSDK()

    /**
     * Events are recorded only after tracking has started.
     */
    fun startTracking()
}
