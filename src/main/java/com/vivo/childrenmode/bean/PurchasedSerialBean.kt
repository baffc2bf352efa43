/*
 * Holds a timestamp string with a list of items pairing a sale package id and an expiry time.
 */
package com.vivo.childrenmode.bean

data class PurchasedSerialBean(
    var timestampStr: String,
    var lists: List<SerialItem>
) {
    /**
     * Overrides the generated text; each list entry prints through SerialItem.toString.
     */
    override fun toString(): String {
        return "PurchasedSerialEntity{" +
                "timestampStr='" + timestampStr + '\'' +
                ", lists=" + lists +
                '}'
    }

    class SerialItem(var expireTime: String, var salePackageId: String) {
        override fun toString(): String {
            return "SerialItem{" +
                    "expireTime='" + expireTime + '\'' +
                    ", salePackageId='" + salePackageId + '\'' +
                    '}'
        }
    }
}
