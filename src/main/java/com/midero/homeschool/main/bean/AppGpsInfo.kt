package com.midero.homeschool.main.bean

/**
 * Where the device is (city, district); blank until a location is set.
 */
class AppGpsInfo {
    var city: String = ""
    var district: String = ""
}
