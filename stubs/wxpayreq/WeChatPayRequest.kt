// Stand-in for the pay SDK wrapper's WeChat Pay request (billing service, not served): holds the PayReq fields.
package wxpayreq

class WeChatPayRequest {
    val fields = LinkedHashMap<String, String>()

    fun setAppId(v: String) { fields["appId"] = v }
    fun setPartnerId(v: String) { fields["partnerId"] = v }
    fun setPrepayId(v: String) { fields["prepayId"] = v }
    fun setPackageValue(v: String) { fields["packageValue"] = v }
    fun setNonceStr(v: String) { fields["nonceStr"] = v }
    fun setTimeStamp(v: String) { fields["timeStamp"] = v }
    fun setSign(v: String) { fields["sign"] = v }
}
