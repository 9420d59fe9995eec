/*
 * Checks under Robolectric that an icon asked for through the DynamicIcon module is applied only
 * after MainActivity is paused and stopped and the main looper runs on. Each test requests a key,
 * backgrounds the activity and reads the outcome in two places: the enabled state of launcher
 * activity aliases in the package manager, and dynamic_icon_prefs, where pending_icon_key holds
 * the request and current_icon_key the applied alias.
 */
package com.torrolix.naturesbasketltd

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppBackgroundIconApplierTest {

  private val app = RuntimeEnvironment.getApplication()
  private val prefs = app.getSharedPreferences("dynamic_icon_prefs", Context.MODE_PRIVATE)
  private val module = dynamicIcon()
  private val red = "${app.packageName}.MainActivityRed"
  private val default = "${app.packageName}.MainActivityDefault"
  /**
   * setup() takes the activity through create, start and resume, so each test begins in the
   * foreground, where pause().stop() is a valid transition.
   */
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup()

  /**
   * An alias nobody has set reports COMPONENT_ENABLED_STATE_DEFAULT, which the tests read as
   * untouched.
   */
  private fun state(alias: String) = app.packageManager.getComponentEnabledSetting(ComponentName(app, alias))

  /** Asks for [key] as JavaScript does, then sends the app to the background for [millis]. */
  private fun requestAndBackground(key: String, millis: Long = 600) {
    resolved { module.requestIconChangeDeferred(key, it) }
    activity.pause().stop()
    // The default of 600 ms lets the switch happen, while activityStartedWithinDelayCancelsSwitch
    // passes 300 ms, which is too short for it.
    runMainLooper(millis)
  }

  @Test
  fun pendingIconIsAppliedInBackground() {
    requestAndBackground("Red")
    assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(red))
    assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(default))
    assertEquals(red, prefs.getString("current_icon_key", null))
    assertNull(prefs.getString("pending_icon_key", null))
    assertTrue(prefs.getBoolean("icon_change_restart_expected", false))

    // The same icon again only clears the request: no alias is touched.
    app.packageManager.setComponentEnabledSetting(
      ComponentName(app, default), COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
    )
    activity.restart()
    requestAndBackground("Red")
    assertNull(prefs.getString("pending_icon_key", null))
    // Default was forced back on above, so had Red been applied again, Default would now be
    // disabled.
    assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(default))
  }

  @Test
  fun disabledAliasWithoutPrefixIsApplied() {
    // Registers an alias named just the key, with no MainActivity before it, so "Alt" can resolve
    // only to this name.
    val alt = "${app.packageName}.Alt"
    shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
      packageName = app.packageName
      name = alt
      targetActivity = MainActivity::class.java.name
    })
    app.packageManager.setComponentEnabledSetting(
      ComponentName(app, alt), COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
    )
    requestAndBackground("Alt")
    assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(alt))
    assertEquals(alt, prefs.getString("current_icon_key", null))
  }

  @Test
  fun activityStartedWithinDelayCancelsSwitch() {
    requestAndBackground("Red", 300)
    activity.restart()
    runMainLooper(1000)
    assertEquals("Red", prefs.getString("pending_icon_key", null))
    assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state(red))
  }

  @Test
  fun unknownIconIsDropped() {
    // Neither MainActivityBlue nor Blue exists, so the request is cleared and no alias or current
    // key is written.
    requestAndBackground("Blue")
    assertNull(prefs.getString("pending_icon_key", null))
    assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state(red))
    assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state(default))
    assertFalse(prefs.contains("current_icon_key"))
  }
}
