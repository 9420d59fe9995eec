package com.facebook.react

import com.facebook.react.shell.MainReactPackage

/**
 * What React Native's autolinking generates for the app: the packages of its linked native
 * libraries, as a new mutable list on each read so that the host can append its own.
 */
class PackageList(host: ReactNativeHost) {

  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(MainReactPackage())
}
