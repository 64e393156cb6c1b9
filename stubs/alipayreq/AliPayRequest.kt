// Stand-in for the pay SDK wrapper's Alipay request (billing service, not served): holds the signed order string.
package alipayreq

class AliPayRequest {
    var orderInfo: String = ""
        private set

    fun setSign(sign: String) {
        orderInfo = sign
    }
}
