package http

/** PaySdk's name for the one Retrofit service factory. */
typealias HttpApi = com.agile.frame.network.NetworkApi
