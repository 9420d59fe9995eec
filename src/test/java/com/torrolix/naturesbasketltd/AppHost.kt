package com.torrolix.naturesbasketltd

import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's React packages, as the React host hands them to JavaScript. */
fun reactPackages() =
  (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager.packages

/** The native module that JavaScript reaches as "DynamicIcon", found through the packages. */
fun dynamicIcon(): DynamicIconModule {
  val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
  return reactPackages().filterIsInstance<DynamicIconPackage>().single()
    .createNativeModules(context).single { it.name == "DynamicIcon" } as DynamicIconModule
}

/** Calls a module method the way JavaScript does and returns what its promise resolves. */
fun resolved(call: (Promise) -> Unit): Any? {
  var value: Any? = null
  call(PromiseImpl({ value = it.single() }, { throw AssertionError("rejected: ${it.toList()}") }))
  return value
}

/**
 * Runs the main looper for about [millis] of real and of looper time, so that work handed to it
 * from other threads, such as Lottie's loads, is done too.
 */
fun runMainLooper(millis: Long) = repeat((millis / 50).toInt()) {
  Thread.sleep(50)
  shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}
