/*
 * Empty interface extending Marker, plus a nested Listener also extending Marker.
 */
package app.pay.state

interface PayStateCallbacks : Marker {

    interface Listener : Marker
}
