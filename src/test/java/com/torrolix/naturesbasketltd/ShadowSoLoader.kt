// The host's stand-in for SoLoader's native loading: React Native's .so files cannot load on a
// JVM, and SoLoader.init throws under Robolectric, so init puts SoLoader in its own test mode,
// where loading a library does nothing. Named in robolectric.properties.
package com.torrolix.naturesbasketltd

import android.content.Context
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SoLoader::class)
class ShadowSoLoader {

  companion object {
    @JvmStatic
    @Implementation
    fun init(context: Context, nativeExopackage: Boolean) {
      SoLoader.setInTestMode()
    }
  }
}
