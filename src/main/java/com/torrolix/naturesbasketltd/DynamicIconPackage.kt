/*
 * Hands the React host one native module, a DynamicIconModule built on the context it is given.
 */
package com.torrolix.naturesbasketltd

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers DynamicIconModule, so JavaScript reaches it as "DynamicIcon".
 */
class DynamicIconPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DynamicIconModule(reactContext))

    /**
     * No view managers, so the package adds a callable module but no native UI component.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
