/*
 * Turns the raw file lists gathered by `FileListActivity` into `FileInForBean` records and pushes
 * the results into the activity's lists, shared preferences and widgets. Each message code handles
 * one raw list (`files`, `files2`, `files4`, `files5`, `files6`), keeps only files at or under
 * `App.Viplimit` megabytes, and clears that raw list when done. Codes 2 and 4 sort files into the
 * app, `micromsg` and `qqfile_recv` buckets or a local-folder list. Code 3 merges everything into
 * `allFileList`, updates the tab counts, picks the list for `selectMuLu`, and shows it in the
 * RecyclerView. Code 3 reads `files` like code 1, so their order decides what each sees.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson

import java.util.concurrent.atomic.AtomicReference

@SuppressLint("HandlerLeak")
class FileListScanHandler(val activity: FileListActivity) : Handler() {

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        // A null message or any code other than 1–6 does nothing. Each branch reads and then
        // clears its own raw list, so resending a code without refilling that list yields empty
        // results.
        when (msg?.what) {
            1 -> {
                activity.fileInForList2.clear()
                for (item in activity.files) {
                    // The limit is in megabytes converted to bytes; for example, a limit of 10
                    // gives 10 × 1024 × 1024 = 10485760 bytes. A file of exactly that size is
                    // kept, and one byte more drops it.
                    if (FileUtils.getLength(item.file) <= App.Viplimit * 1024 * 1024) {
                        val bean = FileInForBean()
                        bean.name = item.file.name
                        bean.path = item.file.absolutePath
                        bean.time = item.file.lastModified()
                        bean.size = FileUtils.getLength(item.file)
                        bean.ispwd = item.isPwd
                        bean.origin = "微信"
                        activity.fileInForList2.add(bean)
                    }
                }
                val gson = Gson()
                // The filtered list is saved as JSON so it can be read back under the "weixinList"
                // key.
                val pdflist = gson.toJson(activity.fileInForList2)
                activity.spUtils.put("weixinList", pdflist)
                // Case 3 also iterates `files`, so if this branch runs first, the merge sees an
                // empty list for it.
                activity.files.clear()
            }
            2 -> {
                activity.fileInForList3.clear()
                for (item in activity.files2) {
                    if (FileUtils.getLength(item.file) <= App.Viplimit * 1024 * 1024) {
                        val bean = FileInForBean()
                        bean.name = item.file.name
                        bean.path = item.file.absolutePath
                        bean.time = item.file.lastModified()
                        bean.size = FileUtils.getLength(item.file)
                        bean.ispwd = item.isPwd

                        // Buckets are tested in order and the first match wins. Both sides are
                        // lowercased, so a path like ".../MicroMsg/Download/a.pdf" matches the
                        // second test. Beans appended to the shared app, wx and qq lists here are
                        // not checked for duplicates.
                        if (item.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())) {
                            bean.origin = "本App"
                            activity.appFileList.add(bean)
                        } else if (item.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())) {
                            bean.origin = "微信"
                            activity.wxFileList.add(bean)
                        } else if (item.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())) {
                            bean.origin = "QQ"
                            activity.qqFileList.add(bean)
                        } else if (!item.file.name.toLowerCase().contains(".txt")) {
                            bean.origin = "手机本地文件夹"
                            activity.fileInForList3.add(bean)
                        }
                    }
                }
                activity.files2.clear()
            }
            4 -> {
                // Same classification as case 2, but it reads `files4` and its catch-all bucket is
                // `fileInForList5`. Both cases append to the same app, wx and qq lists.
                activity.fileInForList5.clear()
                for (item in activity.files4) {
                    if (FileUtils.getLength(item.file) <= App.Viplimit * 1024 * 1024) {
                        val bean = FileInForBean()
                        bean.name = item.file.name
                        bean.path = item.file.absolutePath
                        bean.time = item.file.lastModified()
                        bean.size = FileUtils.getLength(item.file)
                        bean.ispwd = item.isPwd

                        if (item.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())) {
                            bean.origin = "本App"
                            activity.appFileList.add(bean)
                        } else if (item.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())) {
                            bean.origin = "微信"
                            activity.wxFileList.add(bean)
                        } else if (item.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())) {
                            bean.origin = "QQ"
                            activity.qqFileList.add(bean)
                        } else if (!item.file.name.toLowerCase().contains(".txt")) {
                            bean.origin = "手机本地文件夹"
                            activity.fileInForList5.add(bean)
                        }
                    }
                }
                activity.files4.clear()
            }
            5 -> {
                activity.fileInForList6.clear()
                for (item in activity.files5) {
                    if (FileUtils.getLength(item.file) <= App.Viplimit * 1024 * 1024) {
                        val bean = FileInForBean()
                        bean.name = item.file.name
                        bean.path = item.file.absolutePath
                        bean.time = item.file.lastModified()
                        bean.size = FileUtils.getLength(item.file)
                        bean.ispwd = item.isPwd
                        // Every kept file in `files5` is labelled "QQ" without a path check,
                        // unlike cases 2 and 4.
                        bean.origin = "QQ"
                        activity.fileInForList6.add(bean)
                    }
                }
                val gson = Gson()
                val pdflist = gson.toJson(activity.fileInForList6)
                activity.spUtils.put("qq2List", pdflist)

                // `+` on two lists gives a new read-only list, hence `toMutableList()` for
                // `getFileNumber`. The QQ count here comes from `fileInForList3` and
                // `fileInForList6`, not from `qqFileList`. Case 3 later overwrites this label.
                val qqNumber = activity.fileInForList3 + activity.fileInForList6
                activity.findViewById<RadioButton>(R.id.activity_file_list_qq).text =
                        "QQ(${activity.getFileNumber(qqNumber.toMutableList())})"
                activity.files5.clear()
            }
            6 -> {
                activity.fileInForList7.clear()
                for (item in activity.files6) {
                    if (FileUtils.getLength(item.file) <= App.Viplimit * 1024 * 1024) {
                        val bean = FileInForBean()
                        bean.name = item.file.name
                        bean.path = item.file.absolutePath
                        bean.time = item.file.lastModified()
                        bean.size = FileUtils.getLength(item.file)
                        bean.ispwd = item.isPwd
                        bean.origin = "微信"
                        activity.fileInForList7.add(bean)
                    }
                }
                val gson = Gson()
                val pdflist = gson.toJson(activity.fileInForList7)
                activity.spUtils.put("weixin3List", pdflist)

                // The label count sums lists 2, 5 and 7. Case 3 replaces this text with the count
                // of `wxFileList`.
                val wxNumber = activity.fileInForList2 + activity.fileInForList5 + activity.fileInForList7
                activity.findViewById<RadioButton>(R.id.activity_file_list_weixin).text =
                        "微信(${activity.getFileNumber(wxNumber.toMutableList())})"
                activity.files6.clear()
            }
            //数据整合
            3 -> {
                // `allFileList` is rebuilt from scratch on each merge; the bucket lists are not
                // cleared here, so they keep what cases 2 and 4 added.
                activity.allFileList.clear()
                for (item in activity.files) {
                    if (FileUtils.getLength(item.file) <= App.Viplimit * 1024 * 1024) {
                        val bean = FileInForBean()
                        bean.name = item.file.name
                        bean.path = item.file.absolutePath
                        bean.time = item.file.lastModified()
                        bean.size = FileUtils.getLength(item.file)
                        bean.ispwd = item.isPwd

                        if (item.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())) {
                            bean.origin = "本App"
                            // Linear, case-insensitive path comparison against the existing
                            // bucket, so a file already added by case 2 or 4 is not added again.
                            // The loop keeps scanning after a match, but the outcome is the same.
                            var isExit = false
                            for (item2 in activity.appFileList) {
                                if (item2.path.toLowerCase() == bean.path.toLowerCase()) {
                                    isExit = true
                                }
                            }
                            if (!isExit) {
                                activity.appFileList.add(bean)
                            }
                        } else if (item.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())) {
                            bean.origin = "微信"
                            var isExit = false
                            for (item2 in activity.wxFileList) {
                                if (item2.path.toLowerCase() == bean.path.toLowerCase()) {
                                    isExit = true
                                }
                            }
                            if (!isExit) {
                                activity.wxFileList.add(bean)
                            }
                        } else if (item.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())) {
                            bean.origin = "QQ"
                            var isExit = false
                            for (item2 in activity.qqFileList) {
                                if (item2.path.toLowerCase() == bean.path.toLowerCase()) {
                                    isExit = true
                                }
                            }
                            if (!isExit) {
                                activity.qqFileList.add(bean)
                            }
                        } else if (!item.file.name.toLowerCase().contains(".txt")) {
                            bean.origin = "手机本地文件夹"
                            // Local files are checked against the catch-all lists of cases 2 and 4
                            // (`fileInForList3`, `fileInForList5`), because those lists are
                            // appended to `allFileList` below.
                            val newList = activity.fileInForList3 + activity.fileInForList5
                            var isExit = false
                            for (item2 in newList) {
                                if (item2.path.toLowerCase() == bean.path.toLowerCase()) {
                                    isExit = true
                                }
                            }
                            if (!isExit) {
                                // Only local files go directly into `allFileList`; the other
                                // buckets enter it through the `addAll` calls after the loop.
                                activity.allFileList.add(bean)
                            }
                        }
                    }
                }
                // `allFileList` ends as: new local files, then lists 3 and 5, then the app, wx and
                // qq buckets. Lists 2, 6 and 7 are not part of it. The lists are appended as they
                // stand, with no second duplicate check between them.
                activity.allFileList.addAll(activity.fileInForList3)
                activity.allFileList.addAll(activity.fileInForList5)
                activity.allFileList.addAll(activity.appFileList)
                activity.allFileList.addAll(activity.wxFileList)
                activity.allFileList.addAll(activity.qqFileList)
                activity.files.clear()
                // These labels replace any counts set earlier by cases 5 and 6.
                activity.findViewById<RadioButton>(R.id.activity_file_list_all).text =
                        "全部(${activity.getFileNumber(activity.allFileList)})"
                activity.findViewById<RadioButton>(R.id.activity_file_list_weixin).text =
                        "微信(${activity.getFileNumber(activity.wxFileList)})"
                activity.findViewById<RadioButton>(R.id.activity_file_list_qq).text =
                        "QQ(${activity.getFileNumber(activity.qqFileList)})"

                // `selectMuLu` values 1, 2 and 3 pick the all, wx or qq list; any other value
                // leaves `shownList` empty, which shows the no-file layout.
                var shownList: MutableList<FileInForBean> = ArrayList()
                if (activity.selectMuLu == 1) {
                    shownList = activity.sort(activity.allFileList)
                } else if (activity.selectMuLu == 2) {
                    shownList = activity.sort(activity.wxFileList)
                } else if (activity.selectMuLu == 3) {
                    shownList = activity.sort(activity.qqFileList)
                }

                // The RecyclerView and the no-file layout swap visibility only when the current
                // state differs, so repeated merges do not toggle views that are already correct.
                if (shownList.size > 0) {
                    if (activity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility == View.GONE) {
                        activity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                    }
                } else if (activity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility == View.VISIBLE) {
                    activity.findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                }
                activity.dismissDialog()
                // The adapter is created on the first merge and attached to the RecyclerView.
                // Later merges only hand it the new list through `setNewData`.
                if (activity.mAdapter == null) {
                    activity.mAdapter = FileListScanResultAdapter(activity, AtomicReference(shownList), R.layout.item_files_list3, shownList)
                    activity.findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter = activity.mAdapter
                } else {
                    activity.mAdapter?.setNewData(shownList)
                }

            }
        }
    }
}
