/*
 * Gson TypeToken capturing List<FilesListBean.Data.mData> for parsing JSON arrays.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.google.gson.reflect.TypeToken

class FilesTurnsType : TypeToken<List<FilesListBean.Data.mData>>() {}
