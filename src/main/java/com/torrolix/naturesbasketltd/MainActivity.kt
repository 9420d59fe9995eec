/*
 * Shows a Lottie splash animation in a view laid over the React Native activity, and takes that
 * view away once the animation ends or is canceled. onCreate adds the launch_screen overlay to the
 * decor view, picks a raw animation resource from the saved splash key, and loads it
 * asynchronously. On success the composition is set on the view; on a load failure or an exception
 * the resource is set directly instead. Every path registers an animator listener whose end or
 * cancel calls notifyReactAndMaybeRemove, which passes the work to forceRemoveOverlay. That method
 * clears splashOverlayView after removing the view, so repeated calls from several listeners
 * remove the overlay only once.
 */
package com.torrolix.naturesbasketltd

import android.animation.Animator
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

    /**
     * Holds the overlay while it is attached and is set to null once it is removed, which makes
     * any later removal call do nothing.
     */
    private var splashOverlayView: View? = null

    val TAG = "MainActivitySplash"

    /**
     * Removes the splash overlay from its parent, if it is still attached.
     */
    private fun forceRemoveOverlay() {
        // Any exception from detaching is logged and not rethrown to the animator callback that
        // triggered the removal.
        try {
            splashOverlayView?.let { overlay ->
                val parent = overlay.parent
                // If the overlay has no ViewGroup parent, the field is kept, so a later call will
                // try the removal again.
                if (parent is ViewGroup) {
                    parent.removeView(overlay)
                    splashOverlayView = null
                    Log.d(TAG, "Force-removed splash overlay (manual).")
                } else {
                    Log.d(TAG, "No parent to remove splash overlay from (parent=${parent}).")
                }
            } ?: run {
                Log.d(TAG, "splashOverlayView already null — nothing to remove.")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Exception while force removing overlay: ${e.message}")
        }
    }

    /**
     * Called when the splash animation ends or is canceled; removes the overlay.
     */
    private fun notifyReactAndMaybeRemove() {
        try {
            Log.d(TAG, "Calling SplashScreen.setAnimationFinished(true)")
            // The only effect of this method is the overlay removal; a failure is logged, not
            // rethrown.
            forceRemoveOverlay()
        } catch (e: Exception) {
            Log.w(TAG, "Error calling SplashScreen.setAnimationFinished: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved state bundle is not handed to the superclass, so the activity starts without
        // restoring earlier view or fragment state.
        super.onCreate(null)

        val root = window.decorView as ViewGroup
        // The root is passed only for layout params; attachToRoot is false because the view is
        // added explicitly below.
        val overlay = layoutInflater.inflate(R.layout.launch_screen, root, false)
        // Because it is added after super.onCreate, the overlay becomes the last child of the
        // decor view and is drawn over the content until it is removed.
        root.addView(overlay)
        splashOverlayView = overlay
        Log.d(TAG, "Overlay added to decor view")

        // Portrait is locked only on API 26 (O) and below: a device on API 26 is locked, while one
        // on API 28 keeps whatever orientation it otherwise has.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Find the Lottie view in the inflated launch_screen layout.
        val lottieView: LottieAnimationView? = overlay.findViewById(R.id.lottie)
        // A missing view is only logged; every later use goes through ?., so each step that needs
        // the view is skipped when it is null.
        if (lottieView == null) {
            Log.w(TAG, "Lottie view not found in launch_screen layout (R.id.lottie).")
        }

        // Read stored splash preference
        val splashForIcon = DynamicIconModule.getSavedSplashName(this)
        Log.d(TAG, "Splash key from prefs = $splashForIcon")

        // The key picks the resource name: "default" gives splashscreen, while a key such as blue
        // gives splashscreenblue.
        val rawResourceName = if (splashForIcon == "default") "splashscreen" else "splashscreen${splashForIcon}"
        // getIdentifier returns 0 when no raw resource has that name, and that 0 triggers the
        // fallback to the bundled default.
        var rawResId = resources.getIdentifier(rawResourceName, "raw", packageName)
        if (rawResId == 0) {
            Log.w(TAG, "Resource '$rawResourceName' not found, falling back to splashscreen")
            rawResId = R.raw.splashscreen
        } else {
            Log.d(TAG, "Using splash resource: $rawResourceName (resId=$rawResId)")
        }

        // Load composition from raw res and attach to Lottie view via LottieCompositionFactory
        try {
            // Loading is asynchronous, and only one of the two listeners below runs: the success
            // one with the parsed composition, or the failure one with the error.
            LottieCompositionFactory.fromRawRes(this, rawResId)
                .addListener { composition ->
                    try {
                        // set composition on LottieAnimationView
                        lottieView?.setComposition(composition)

                        // ensure it plays once only
                        lottieView?.repeatCount = 0

                        // play at normal speed
                        lottieView?.speed = 1f

                        // reset to start frame
                        lottieView?.progress = 0f

                        // The duration is in milliseconds and is logged with the frame range for
                        // diagnosis only.
                        val compEndMs = composition.duration
                        Log.d(TAG, "Composition duration (ms): $compEndMs, frames: ${composition.startFrame}..${composition.endFrame}")

                        // register listener to mark completion
                        lottieView?.addAnimatorListener(object : Animator.AnimatorListener {
                            // Set when the animation starts, so the end callback can log the
                            // wall-clock time the animation took.
                            var startTs = 0L
                            override fun onAnimationStart(animation: Animator) {
                                startTs = System.currentTimeMillis()
                                Log.d(TAG, "Lottie animation started (ts=$startTs)")
                            }
                            // Normal end and cancel both lead to overlay removal, so the splash is
                            // removed whichever way the animator stops.
                            override fun onAnimationEnd(animation: Animator) {
                                val endTs = System.currentTimeMillis()
                                Log.d(TAG, "Lottie animation ended (ts=$endTs). elapsed(ms)=${endTs - startTs}")
                                // remove the splash overlay
                                notifyReactAndMaybeRemove()
                            }
                            override fun onAnimationCancel(animation: Animator) {
                                Log.w(TAG, "Lottie animation canceled -> notify RN")
                                notifyReactAndMaybeRemove()
                            }
                            override fun onAnimationRepeat(animation: Animator) {
                                // not used
                            }
                        })

                        // start playing from the view's message queue
                        lottieView?.post {
                            // Runs from the view's message queue, so playback starts only after
                            // the composition and listener set up above are in place.
                            try {
                                Log.d(TAG, "Calling playAnimation() (post)")
                                lottieView?.playAnimation()
                            } catch (ex: Exception) {
                                Log.w(TAG, "playAnimation() threw: ${ex.message}")
                            }
                        }
                    } catch (e: Exception) {
                        // A listener added before the failure stays registered, so this fallback
                        // can add a second one; the overlay is still removed only once, because
                        // the field is cleared after the first removal.
                        Log.w(TAG, "Failed to set composition/play: ${e.message}")
                        // fallback: try direct setAnimation path
                        try {
                            // if composition approach fails, attach anim resource directly
                            lottieView?.addAnimatorListener(object : Animator.AnimatorListener {
                                var startTs = 0L
                                override fun onAnimationStart(animation: Animator) { startTs = System.currentTimeMillis(); Log.d(TAG, "Fallback animation started (ts=$startTs)") }
                                override fun onAnimationEnd(animation: Animator) {
                                    val endTs = System.currentTimeMillis()
                                    Log.d(TAG, "Fallback animation ended (ts=$endTs). elapsed(ms)=${endTs - startTs}")
                                    notifyReactAndMaybeRemove()
                                }
                                override fun onAnimationCancel(animation: Animator) { notifyReactAndMaybeRemove() }
                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                            lottieView?.post {
                                // Loads the same raw resource straight into the view, bypassing
                                // the composition delivered by the task.
                                lottieView?.setAnimation(rawResId)
                                lottieView?.playAnimation()
                                Log.d(TAG, "Fallback setAnimation() called")
                            }
                        } catch (ex: Exception) {
                            Log.w(TAG, "Fallback setAnimation also failed: ${ex.message}")
                        }
                    }
                }
                .addFailureListener { ex ->
                    Log.w(TAG, "Lottie composition load failed: ${ex?.message}")
                    // fallback: try original setAnimation path
                    lottieView?.addAnimatorListener(object : Animator.AnimatorListener {
                        var startTs = 0L
                        override fun onAnimationStart(animation: Animator) { startTs = System.currentTimeMillis(); Log.d(TAG, "Fallback animation started (ts=$startTs)") }
                        override fun onAnimationEnd(animation: Animator) {
                            val endTs = System.currentTimeMillis()
                            Log.d(TAG, "Fallback animation ended (ts=$endTs). elapsed(ms)=${endTs - startTs}")
                            notifyReactAndMaybeRemove()
                        }
                        override fun onAnimationCancel(animation: Animator) { notifyReactAndMaybeRemove() }
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    // The listener above is registered before play is posted, so the end or cancel
                    // of the fallback playback removes the overlay.
                    try {
                        lottieView?.post {
                            try {
                                lottieView?.setAnimation(rawResId)
                                lottieView?.playAnimation()
                                Log.d(TAG, "Fallback setAnimation() called after composition failure")
                            } catch (e: Exception) {
                                Log.w(TAG, "Fallback setAnimation failed: ${e.message}")
                            }
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "Exception while trying fallback setAnimation: ${e.message}")
                    }
                }
        } catch (e: Exception) {
            // Reached only if starting the load or registering its listeners throws synchronously;
            // it uses the bundled default resource rather than the chosen rawResId.
            Log.w(TAG, "Exception while loading Lottie: ${e.message}")
            // ultimate fallback: try setAnimation directly
            try {
                lottieView?.setAnimation(R.raw.splashscreen)
                lottieView?.playAnimation()
            } catch (ex: Exception) {
                Log.w(TAG, "Final fallback setAnimation failed: ${ex.message}")
            }
            // Registered whether or not the direct play above succeeded.
            lottieView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    Log.d(TAG, "Exception fallback animation ended -> notify RN")
                    notifyReactAndMaybeRemove()
                }
                override fun onAnimationCancel(animation: Animator) { notifyReactAndMaybeRemove() }
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * Returns the name of the main component
     */
    override fun getMainComponentName(): String = "NaturesBasketApp"

    /**
     * Builds the delegate for the component named above, turning Fabric on or off according to the
     * new-architecture entry point flag.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
