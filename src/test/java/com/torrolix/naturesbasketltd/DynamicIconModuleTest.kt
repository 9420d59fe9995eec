/*
 * Calls the DynamicIcon module's promise methods directly, as JavaScript would, and checks what
 * they resolve to and what the static reader returns for the same stored value.
 */
package com.torrolix.naturesbasketltd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DynamicIconModuleTest {

  private val module = dynamicIcon()

  @Test
  fun iconRequestIsSavedAsPendingKey() {
    assertNull(resolved { module.getPendingIconKey(it) })
    assertEquals("SAVED:Red", resolved { module.requestIconChangeDeferred("Red", it) })
    assertEquals("Red", resolved { module.getPendingIconKey(it) })
    // A null key is stored and reported as "Default", and the resolved text is the key after
    // "SAVED:".
    assertEquals("SAVED:Default", resolved { module.requestIconChangeDeferred(null, it) })
    assertEquals("Default", resolved { module.getPendingIconKey(it) })
  }

  @Test
  fun splashNameIsReturnedRawAndReadNormalized() {
    val app = RuntimeEnvironment.getApplication()
    assertEquals("default", resolved { module.getSplashName(it) })
    assertEquals("default", DynamicIconModule.getSavedSplashName(app))
    assertEquals(true, resolved { module.saveSplashName(" Dark ", it) })
    assertEquals(" Dark ", resolved { module.getSplashName(it) })
    // The name is kept as given, while getSavedSplashName trims and lowercases it; with nothing
    // saved, both give "default".
    assertEquals("dark", DynamicIconModule.getSavedSplashName(app))
  }
}
