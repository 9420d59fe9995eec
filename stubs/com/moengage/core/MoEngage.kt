// Stand-in for the MoEngage SDK, a marketing-push service that no registry here serves: it keeps
// the configuration the app gives it and sends nothing.
package com.moengage.core

import android.app.Application
import com.moengage.core.config.NotificationConfig

class MoEngage {

  class Builder(val application: Application, val appId: String, val dataCenter: DataCenter) {

    var notificationConfig: NotificationConfig? = null
      private set

    fun configureNotificationMetaData(config: NotificationConfig): Builder {
      notificationConfig = config
      return this
    }
  }
}
