/*
 * Socket response bean holding a list of cities, each with id, parent, level, name, area code and
 * abbreviation.
 */
package com.norritro.xixijinrong.bean.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

data class CityBeanKT(var data: Data? = null): BaseSocketBean() {

    data class Data(var list: List<City>?) {

        data class City(var id: Int = -1,
                        var parent_id: Int = -1, var level: Int = -1, var name: String = "",
                        var area_code: Long = -1, var abbreviation: String = "") {
            /**
             * Starts from id, but every read resets the field to 2, so it always returns 2.
             */
            var name1: Int = id
                get() {
                    if (field != 2) {
                        field = 2
                    }
                    return field
                }
        }
    }
}
