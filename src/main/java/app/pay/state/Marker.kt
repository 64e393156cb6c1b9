package app.pay.state

/** Common supertype of the pay-state callback interfaces. */
interface Marker
