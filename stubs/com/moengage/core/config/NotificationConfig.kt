// Stand-in for the MoEngage SDK's notification settings (see MoEngage.kt): the icons of its pushes.
package com.moengage.core.config

class NotificationConfig(val smallIcon: Int, val largeIcon: Int)
