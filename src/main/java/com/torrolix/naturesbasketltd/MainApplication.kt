/*
 * Sets up process-wide services at startup and supplies the React Native host for the app.
 * onCreate registers AppBackgroundIconApplier for activity lifecycle events, starts the native
 * library loader, configures MoEngage with notification icons, and then starts Flipper with the
 * instance manager of reactNativeHost. The host adds MediaStorePackage and DynamicIconPackage to
 * the autolinked package list and loads the index bundle with developer support off. It runs with
 * Hermes but without the new architecture, and reactHost is built from it.
 */
package com.torrolix.naturesbasketltd

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.flipper.ReactNativeFlipper
import com.facebook.soloader.SoLoader
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.config.NotificationConfig
import com.moengage.react.MoEInitializer

class MainApplication : Application(), ReactApplication {

  override fun onCreate() {
    super.onCreate()

    registerActivityLifecycleCallbacks(AppBackgroundIconApplier(this))

    // Native libraries must be loadable before any React Native code runs.
    SoLoader.init(this, false)

    val moEngage = MoEngage.Builder(
      this, "YOUR_MOENGAGE_APP_ID", DataCenter.DATA_CENTER_1
    )
      .configureNotificationMetaData(
        NotificationConfig(
          smallIcon = R.drawable.notification_icon,
          largeIcon = R.mipmap.ic_launcher
        )
      )
    MoEInitializer.initializeDefaultInstance(applicationContext, moEngage)

    ReactNativeFlipper.initializeFlipper(this, reactNativeHost.reactInstanceManager)
  }

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
          val packages = PackageList(this).packages
          // The local packages are appended after the autolinked ones.
          packages += MediaStorePackage()
          packages += DynamicIconPackage()
          return packages
        }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)
}
