package com.torrolix.naturesbasketltd

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host: Robolectric creates MainApplication from the manifest, then this
 * launches MainActivity, plays the window manager's part by telling its window that it is visible,
 * and runs the main looper so that the splash animation plays and its overlay is removed.
 * It asserts nothing, so the plain test run leaves it out: `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
    runMainLooper(3000)
  }
}
