/*
 * Returns the built-in fallback shop URL and config endpoint, each run through Utils.decodeUrl
 * whenever it is asked for.
 */
package shop.triptw.app

object EncodedUrls {
    private const val FALLBACK_SHOP = ""
    private const val CONFIG_ENDPOINT = ""

    fun fallbackShop(): String = Utils.decodeUrl(FALLBACK_SHOP)

    fun configEndpoint(): String = Utils.decodeUrl(CONFIG_ENDPOINT)
}
