/*
 * Answer of getZoneInfo: an address with its country, province, city and ISP.
 */
package com.xx.blbl.model.common

class ZoneModel {
    var addr: String = ""
    var country: String = ""
    var province: String = ""
    var city: String = ""
    var isp: String = ""
}
