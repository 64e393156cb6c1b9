package asytime

/** The keep-alive ("asyTime") switch the server sends. */
data class AsyTimeConfig(
    val open: Int = 0,
    val interval: Int = 0
)
