/*
 * Carries order parameters through a Parcel. The secondary constructor reads the fields in the
 * exact order writeToParcel writes them, and CREATOR lets Android rebuild instances.
 */
package selviria.pay.core.extra

import android.os.Parcel
import android.os.Parcelable

// 发起支付所需的订单参数，pay_way 不参与 equals / hashCode
data class PayModel(
        val order_type: Int = 0,
        val order_type_id: Int = 0,
        val title_body: String = "",
        val from: String = "",
        val price: Float = 0F
) : Parcelable {
    var pay_way: Int = 1

    /**
     * A null string read from the parcel becomes an empty string.
     */
    constructor(parcel: Parcel) : this (
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readFloat()) {
        // pay_way is written last, so it is read last, and it is set here because it is not a
        // primary constructor parameter.
        pay_way = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(order_type)
            writeInt(order_type_id)
            writeString(title_body)
            writeString(from)
            writeFloat(price)

            writeInt(pay_way)
        }
    }

    companion object CREATOR : Parcelable.Creator<PayModel> {

        override fun createFromParcel(parcel: Parcel): PayModel {
            return PayModel(parcel)
        }

        override fun newArray(size: Int): Array<PayModel?> {
            return arrayOfNulls(size)
        }
    }
}
