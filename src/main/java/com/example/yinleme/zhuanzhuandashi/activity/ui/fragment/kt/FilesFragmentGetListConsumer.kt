/*
 * Handles the result of a file-list request for a FilesFragment as an RxJava Consumer. It closes
 * the loading dialog, then for a successful response with items either appends them to or replaces
 * the fragment's fileList and binds that list to the fragment_files_rv1 RecyclerView, creating a
 * row or grid adapter the first time. Empty or failed responses step page back when loading more,
 * show a toast, or switch to the empty page with a hint. It reads and writes the fragment's
 * isLoadMore, page, moshi, mAdapter and isSeek fields.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import io.reactivex.functions.Consumer

class FilesFragmentGetListConsumer(val fragment: FilesFragment):Consumer<FilesListBean> {
    override fun accept(filesListBean: FilesListBean?) {
        // Runs first so the dialog closes on every outcome, success or failure.
        fragment.dismissDialog()
        if (filesListBean!=null){
            // A code of 1 is the only success value; any other code shows the server's msg.
            if (filesListBean.code==1){
                if (filesListBean.data!=null){
                    //加载数据并且设置list页面
                    if (filesListBean.data.data!=null&&filesListBean.data.data.size>0){
                        //有数据，需要隐藏空页面并显示文件列表页面
                        if (fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility == View.VISIBLE) {
                            // The views are swapped only when the empty page is showing; otherwise
                            // their visibility is left as is.
                            fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.GONE
                            fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility = View.VISIBLE
                        }
                        // When loading more, the new items are appended; otherwise fileList
                        // becomes the response's own list, so later appends add to that same list.
                        if (fragment.isLoadMore){
                            //加载更多
                            fragment.fileList.addAll(filesListBean.data.data)
                        }else{
                            fragment.fileList = filesListBean.data.data
                        }
                        // A moshi of 1 picks FilesFragmentRowAdapter with item_files_list1; any
                        // other value picks the item_files_list2 grid layout.
                        if (fragment.moshi == 1){
                            //显示ListView
                            if (fragment.mAdapter == null){
                                // The adapter is built and attached only once, and later loads
                                // reuse it.
                                fragment.mAdapter = FilesFragmentRowAdapter(fragment,R.layout.item_files_list1, fragment.fileList)
                                fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = fragment.mAdapter
                            }else{
                                // Gives the existing adapter the current fileList and redraws
                                // every row.
                                fragment.mAdapter?.setNewData(fragment.fileList)
                                fragment.mAdapter?.notifyDataSetChanged()
                            }
                        }else{
                            //显示GridView
                            if (fragment.mAdapter == null){
                                fragment.mAdapter = FilesFragmentListAdapter(this,R.layout.item_files_list2, fragment.fileList)
                                fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = fragment.mAdapter
                            }else{
                                fragment.mAdapter?.setNewData(fragment.fileList)
                                fragment.mAdapter?.notifyDataSetChanged()
                            }
                        }
                    }else{
                        //没有数据了
                        if (fragment.isLoadMore&&fragment.page>1){
                            //加载更多
                            fragment.page--
                            MyToastUtils.showToast("没有更多数据!")
                        }else{
                            //显示空页面
                            if (fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility == View.GONE) {
                                // This is reached on a first load or refresh with no items, or
                                // when loading more while page is 1.
                                fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
                                fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility = View.GONE
                            }
                            // isSeek is cleared here, so only the first empty result after it is
                            // set gets the no-matching-documents hint.
                            if (fragment.isSeek) {
                                fragment.isSeek = false
                                fragment.view!!.findViewById<TextView>(R.id.fragment_files_hint_text).text = "暂无相关文档"
                            } else {
                                fragment.view!!.findViewById<TextView>(R.id.fragment_files_hint_text).text = fragment.resources.getString(R.string.files_nofile_hint)
                            }
                            // The login view is hidden whenever the empty page is shown.
                            fragment.view!!.findViewById<TextView>(R.id.fragment_files_login).visibility = View.GONE
                        }
                    }
                }else{
                    //没有数据
                    if (fragment.isLoadMore&&fragment.page>1){
                        //加载更多
                        fragment.page--
                    }
                    // data is null here: page goes back by one only when it is above 1 (3 becomes
                    // 2), and the list and empty views are left unchanged.
                    MyToastUtils.showToast("没有数据了!")
                }
            }else{
                //接口错误
                if (fragment.isLoadMore&&fragment.page>1){
                    //加载更多
                    fragment.page--
                }
                // The failure branches leave fileList and the adapter untouched.
                MyToastUtils.showToast(filesListBean.msg)
            }
        }else{
            //接口错误
            if (fragment.isLoadMore&&fragment.page>1){
                //加载更多
                fragment.page--
            }
            // A null response is treated as a service error.
            MyToastUtils.showToast("服务异常!")
        }
    }
}
