/*
 * Exposes a React Native module named "DynamicIcon" that reads and writes the same preferences
 * file and pending-icon key that AppBackgroundIconApplier uses. requestIconChangeDeferred only
 * records the key, and the component switch happens later, when the app goes to the background.
 * The module also stores a splash name. The companion's getSavedSplashName reads it with any
 * Context, without a module instance. Each bridge method resolves or rejects its promise once,
 * from a try/catch around the preference access.
 */
package com.torrolix.naturesbasketltd

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DynamicIconModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName() = "DynamicIcon"

    companion object {
        private const val TAG = "DynamicIconModule"
        private const val PREFS = "dynamic_icon_prefs"
        private const val KEY_PENDING = "pending_icon_key"
        private const val KEY_SPLASH = "splash_name"

        /**
         * Returns the saved splash name, trimmed and lower-cased, or "default".
         */
        fun getSavedSplashName(context: Context): String {
            // Returns "default" when the key is missing or reading throws. Stored values are
            // normalized, so "  Summer " becomes "summer".
            return try {
                val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                prefs.getString(KEY_SPLASH, "default")
                    ?.trim()
                    ?.lowercase()
                    ?: "default"
            } catch (e: Exception) {
                Log.e(TAG, "Failed to read splash name from prefs", e)
                "default"
            }
        }
    }

    @ReactMethod
    fun requestIconChangeDeferred(iconKey: String?, promise: Promise) {
        try {
            val prefs = reactContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // A null from JavaScript becomes "Default", which the applier resolves through the
            // alias map or as pkg + ".MainActivityDefault".
            val key = iconKey ?: "Default"

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. The promise is resolved without waiting for the disk write.
            prefs.edit()
                .putString(KEY_PENDING, key)
                .apply()

            Log.d(TAG, "Deferred icon request saved: $key")
            // The resolved string echoes the stored key, for example "SAVED:Red".
            promise.resolve("SAVED:$key")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save deferred icon request", e)
            promise.reject("SAVE_FAILED", e.message)
        }
    }

    @ReactMethod
    fun getPendingIconKey(promise: Promise) {
        try {
            val prefs = reactContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Resolves null when nothing is pending, which includes after the applier has consumed
            // or dropped the key.
            promise.resolve(prefs.getString(KEY_PENDING, null))
        } catch (e: Exception) {
            promise.reject("READ_FAILED", e.message)
        }
    }

    /**
     * Saves the splash name.
     * NOTE: commit() writes it to disk synchronously.
     */
    @ReactMethod
    fun saveSplashName(name: String, promise: Promise) {
        try {
            val prefs = reactContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Unlike the icon request, this uses commit(), so the write finishes before the
            // promise is resolved.
            prefs.edit()
                .putString(KEY_SPLASH, name)
                .commit()

            Log.d(TAG, "Splash name saved: $name")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save splash name", e)
            promise.reject("SAVE_FAILED", e.message)
        }
    }

    /**
     * Returns the saved splash name, or "default".
     */
    @ReactMethod
    fun getSplashName(promise: Promise) {
        try {
            // The application context points to the same named preferences file as reactContext,
            // so this reads what saveSplashName wrote.
            val prefs = reactContext.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val raw = prefs.getString(KEY_SPLASH, "default")
            Log.d(TAG, "getSplashName -> $raw")
            promise.resolve(raw) // raw stored value, not normalized
        } catch (e: Exception) {
            Log.e(TAG, "getSplashName failed", e)
            promise.reject("READ_FAILED", e.message)
        }
    }
}
