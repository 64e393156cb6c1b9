/*
 * Decides whether the status bar stays by delegating to ScreenInsetHelper's notch check.
 */
package app.util

object ScreenInsets {
    /** A notched screen keeps its status bar, so content is not drawn under the notch. */
    fun shouldKeepStatusBar(): Boolean = ScreenInsetHelper.hasAnyNotch()
}
