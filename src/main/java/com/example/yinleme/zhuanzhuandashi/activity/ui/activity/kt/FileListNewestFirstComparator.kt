/*
 * Sorts FileInForBean items by descending getTime(), returning 1 when a is older.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

/**
 * Orders files by time, newest first.
 */
class FileListNewestFirstComparator internal constructor() : Comparator<FileInForBean?> {
    override fun compare(a: FileInForBean?, b: FileInForBean?): Int {
        return when {
            // A null item makes the !! unwraps throw NullPointerException.
            a?.getTime()!! < b?.getTime()!! -> 1
            a?.getTime()!! > b?.getTime()!! -> -1
            else -> 0
        }
    }


}
