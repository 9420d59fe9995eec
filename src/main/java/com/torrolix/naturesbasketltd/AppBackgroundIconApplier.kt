/*
 * Tracks how many activities are started and, once none are, posts a delayed task on the main
 * thread that applies an icon request saved in shared preferences. The task turns the saved key
 * into an activity-alias component name, disables every other alias, enables that one, and records
 * the result in the same preferences file. If any activity starts before the delay ends, the
 * posted task is removed, so the switch happens only after the app has stayed in the background
 * for DELAY_MS. After the first successful switch, the process kills itself 100 ms later.
 */
package com.torrolix.naturesbasketltd

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log

class AppBackgroundIconApplier(
  private val app: Application
) : Application.ActivityLifecycleCallbacks {

  /**
   * Lifecycle callbacks and the posted icon task both run on the main thread, so started and
   * pendingRunnable are never touched concurrently.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Goes up in onActivityStarted and down in onActivityStopped, so it reaches zero only when no
   * activity is visible.
   */
  private var started = 0
  private var pendingRunnable: Runnable? = null

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

  override fun onActivityStarted(activity: Activity) {
    // Coming back within DELAY_MS cancels the switch: a stop at 0 ms posts the task for 500 ms,
    // and a start at 300 ms removes it.
    started++
    pendingRunnable?.let { handler.removeCallbacks(it) }
    pendingRunnable = null
  }

  override fun onActivityResumed(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}

  override fun onActivityStopped(activity: Activity) {
    started--
    if (started <= 0) {
      pendingRunnable = Runnable { applyPendingIconChangeIfAny(activity) }
      handler.postDelayed(pendingRunnable!!, DELAY_MS)
    }
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}

  private fun applyPendingIconChangeIfAny(activity: Activity) {
    // Skip icon changes for staging/debug builds
    val pkg = app.packageName
    if (pkg.endsWith(".staging") || pkg.endsWith(".debug")) {
      return
    }

    val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // If nothing is pending, it returns before reading any components.
    val pendingKey = prefs.getString(KEY_PENDING, null) ?: return

    val pm = app.packageManager
    val aliases = buildAliasMap(pm, pkg)

    val currentKey = prefs.getString(KEY_CURRENT_ICON, null)
    val alreadyChangedOnce = prefs.getBoolean(KEY_FIRST_CHANGE_DONE, false)
    val isFirstChange = !alreadyChangedOnce

    // Resolve target component name
    val target = if (aliases.containsKey(pendingKey)) {
      // Keys resolve as follows: alias suffix "Red" gives the mapped full name, ".Foo" gives pkg +
      // ".Foo", a key that contains pkg is used as it is, and "Blue" gives pkg +
      // ".MainActivityBlue".
      aliases[pendingKey]!!
    } else if (pendingKey.startsWith(".")) {
      pkg + pendingKey
    } else if (pendingKey.contains(pkg)) {
      pendingKey
    } else {
      "$pkg.MainActivity$pendingKey"
    }

    val targetCN = ComponentName(pkg, target)
    try {
      // The alias is looked up including disabled components, because every alias except the
      // active one is disabled. If the name is unknown, the pending key is removed so the same key
      // is not retried on every trip to the background.
      pm.getActivityInfo(targetCN, PackageManager.MATCH_DISABLED_COMPONENTS)
    } catch (e: PackageManager.NameNotFoundException) {
      Log.w(TAG, "Icon alias not found: $target")
      prefs.edit().remove(KEY_PENDING).apply()
      return
    }

    // KEY_CURRENT_ICON holds the resolved component name, not the raw key, so it is compared with
    // target.
    if (currentKey == target) {
      Log.d(TAG, "Icon already set to $target")
      prefs.edit().remove(KEY_PENDING).apply()
      return
    }

    Log.d(TAG, "Applying icon change → $target (first: $isFirstChange)")

    // On the very first icon change, record that a restart is expected
    if (!alreadyChangedOnce) {
      Log.w(TAG, "FIRST ICON CHANGE - App will be restarted by Android")
      Log.w(TAG, "Ensure login state is saved in SharedPreferences before this!")
      // The flag is written before any component state changes.
      prefs.edit().putBoolean("icon_change_restart_expected", true).apply()
    }

    try {
      // CRITICAL: Disable ALL aliases first, then enable target
      for (alias in aliases.values) {
        // The target is skipped here, so it is not disabled before it is enabled below.
        if (alias != target) {
          val cn = ComponentName(pkg, alias)
          pm.setComponentEnabledSetting(
            cn,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
          )
        }
      }

      // Enable only target
      pm.setComponentEnabledSetting(
        targetCN,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP
      )

      // This runs only after both enable and disable steps succeed. If either throws, the catch
      // leaves the pending key and the current icon unchanged, so the next trip to the background
      // retries.
      prefs.edit()
        .remove(KEY_PENDING)
        .putString(KEY_CURRENT_ICON, target)
        .putBoolean(KEY_FIRST_CHANGE_DONE, true)
        .apply()

      Log.d(TAG, "Icon change completed")

      // Kill the process shortly after the first change only
      if (!alreadyChangedOnce) {
        // alreadyChangedOnce was read before this call saved true, so only the first successful
        // switch schedules this kill.
        handler.postDelayed({
          Log.d(TAG, "Force killing process after first icon change")
          Process.killProcess(Process.myPid())
        }, 100)
      }
    } catch (e: Exception) {
      Log.e(TAG, "Failed to apply icon change", e)
    }
  }

  private fun buildAliasMap(
    pm: PackageManager,
    pkg: String
  ): Map<String, String> {
    val map = mutableMapOf<String, String>()

    try {
      val pkgInfo = pm.getPackageInfo(
        pkg,
        PackageManager.GET_ACTIVITIES or PackageManager.GET_META_DATA or
          PackageManager.MATCH_DISABLED_COMPONENTS
      )

      // Only entries with a non-empty targetActivity are counted as aliases. Regular activities
      // are left out of the map.
      pkgInfo.activities?.forEach { activityInfo ->
        if (!activityInfo.targetActivity.isNullOrEmpty()) {
          val name = activityInfo.name
          val fullName = if (name.startsWith(".")) {
            pkg + name
          } else {
            name
          }

          val lastSegment = fullName.substringAfterLast(".")
          // For example, "com.torrolix.naturesbasketltd.MainActivityRed" gives "Red", and an alias
          // named exactly MainActivity gives "". If two aliases share a suffix, the later one
          // wins.
          val suffix = lastSegment.removePrefix("MainActivity")

          map[suffix] = fullName
        }
      }
    } catch (e: Exception) {
      // On failure the map may be empty or partial, and resolution then falls back to the string
      // rules.
      Log.w(TAG, "Failed to read activity aliases", e)
    }

    return map
  }

  companion object {
    private const val TAG = "IconApplier"
    private const val PREFS = "dynamic_icon_prefs"
    private const val KEY_PENDING = "pending_icon_key"
    private const val KEY_CURRENT_ICON = "current_icon_key"
    private const val KEY_FIRST_CHANGE_DONE = "first_icon_change_done"
    private const val DELAY_MS = 500L
  }
}
