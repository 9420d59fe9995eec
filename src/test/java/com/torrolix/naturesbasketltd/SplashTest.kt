/*
 * Checks MainActivity's Lottie splash: its overlay leaves the window once the animation ends, and
 * the saved splash name picks which raw animation it loads.
 */
package com.torrolix.naturesbasketltd

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashTest {

  private fun lottieOf(activity: MainActivity): LottieAnimationView? =
    activity.window.decorView.findViewById(R.id.lottie)

  @Test
  fun overlayIsRemovedWhenAnimationEnds() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The Lottie view sits inside an overlay that is a direct child of the decor view, so removing
    // the overlay detaches both, as the last two asserts expect.
    val overlay = lottieOf(activity)?.parent as View
    assertEquals(activity.window.decorView, overlay.parent)
    activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
    runMainLooper(2000)
    assertNull(overlay.parent)
    assertNull(lottieOf(activity))
  }

  @Test
  fun savedSplashNamePicksAnimation() {
    val app = RuntimeEnvironment.getApplication()
    val module = dynamicIcon()
    // " Red " normalizes to red and selects splashscreenred, while "blue" gets the plain
    // splashscreen.
    for ((name, raw) in listOf(" Red " to R.raw.splashscreenred, "blue" to R.raw.splashscreen)) {
      resolved { module.saveSplashName(name, it) }
      val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
      runMainLooper(500)
      val expected = LottieCompositionFactory.fromRawResSync(app, raw).value
      // Compositions are compared by their toString() forms, with the saved name as the failure
      // message.
      assertEquals(name, expected.toString(), lottieOf(activity)!!.composition.toString())
    }
  }
}
