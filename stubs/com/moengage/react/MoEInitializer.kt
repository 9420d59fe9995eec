// Stand-in for MoEngage's React Native plugin, which no registry here serves: it keeps the
// builder it is given as the default instance and starts no service.
package com.moengage.react

import android.content.Context
import com.moengage.core.MoEngage

object MoEInitializer {

  var defaultInstance: MoEngage.Builder? = null
    private set

  fun initializeDefaultInstance(context: Context, builder: MoEngage.Builder) {
    defaultInstance = builder
  }
}
