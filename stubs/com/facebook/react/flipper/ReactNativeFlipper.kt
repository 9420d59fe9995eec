// Stand-in for React Native's Flipper integration, the hook of the Flipper desktop debugger, which
// no registry here serves. The app's release build (getUseDeveloperSupport() false) leaves
// Flipper off, so this does nothing.
package com.facebook.react.flipper

import android.content.Context
import com.facebook.react.ReactInstanceManager

object ReactNativeFlipper {

  fun initializeFlipper(context: Context, reactInstanceManager: ReactInstanceManager) {}
}
