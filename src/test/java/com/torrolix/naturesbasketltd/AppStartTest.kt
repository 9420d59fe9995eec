/*
 * Checks the order in which the React host lists its packages: MainReactPackage from PackageList
 * first, then the app's MediaStorePackage and DynamicIconPackage, compared by class only.
 */
package com.torrolix.naturesbasketltd

import com.facebook.react.shell.MainReactPackage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

  @Test
  fun reactHostListsAutolinkedThenAppPackages() {
    // React Native's own CoreModulesPackage comes first, ahead of the host's packages.
    assertEquals(
      listOf(MainReactPackage::class.java, MediaStorePackage::class.java, DynamicIconPackage::class.java),
      reactPackages().drop(1).map { it.javaClass }
    )
  }
}
