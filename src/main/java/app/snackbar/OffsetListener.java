/*
 * Listener receiving integer x/y offset changes and integer x/y scale changes.
 */
package app.snackbar;

public interface OffsetListener {
    void onOffsetChanged(int offsetX, int offsetY);

    void onScaleChanged(int scaleX, int scaleY);
}
