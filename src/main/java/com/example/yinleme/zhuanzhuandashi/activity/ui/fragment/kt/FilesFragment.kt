package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * 文件库: the signed-in user's converted documents, in a list (moshi 1) or a grid (moshi 2),
 * filtered by type, sorted, searched, paged; the rows, popups and request answers are the classes beside it.
 */
class FilesFragment : BaseFragment() {

    var isLoadMore = false
    var isSeek = false
    var fileList: MutableList<FilesListBean.Data.mData> = ArrayList()
    var moshi = 1
    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    var page = 1
    val pagesize = "10"
    var keyword = ""
    var orderby = ""
    var orderway = ""
    var file_type = ""
    val typeList = mutableListOf("全部类型", "PDF", "Word", "Excel", "PPT", "图片", "TXT", "压缩包", "其他")
    val typeCodeList = listOf("", "pdf", "word", "excel", "ppt", "image", "txt", "zip", "other")
    val paixuCodeList = listOf("createtime", "new_file_name", "new_file_size")
    var leixingPop: PopupWindow? = null
    var paixuPop: PopupWindow? = null
    lateinit var listDecoration: RecyclerView.ItemDecoration
    lateinit var gridDecoration: RecyclerView.ItemDecoration
    var reNameDialog: AlertDialog? = null
    var imageDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        listDecoration = MyRecyclerViewDivider(activity, 0, ConvertUtils.dp2px(1f), ContextCompat.getColor(activity!!, R.color.theme_bg))
        gridDecoration = RecycleGridDivider(ConvertUtils.dp2px(7f))
        val linearLayoutManager = LinearLayoutManager(activity)
        val gridLayoutManager = GridLayoutManager(activity, 3)
        val rv = view.findViewById<RecyclerView>(R.id.fragment_files_rv1)
        rv.layoutManager = linearLayoutManager
        rv.addItemDecoration(listDecoration)

        view.findViewById<ImageView>(R.id.fragment_files_moshi).setOnClickListener(FilesFragmentMoshiClickListener(this, gridLayoutManager, linearLayoutManager))
        view.findViewById<TextView>(R.id.fragment_files_type).setOnClickListener {
            if (leixingPop == null) {
                leixingPop = initPop(FilesFragmentLeiXingAdapter(this, R.layout.item_files_type_list, typeList))
            }
            leixingPop?.showAsDropDown(it, 0, 0)
        }
        view.findViewById<TextView>(R.id.fragment_files_paixu).setOnClickListener {
            if (paixuPop == null) {
                val paixuList = mutableListOf(FilesPaiXuBean("转换时间", ""), FilesPaiXuBean("文件名称", ""), FilesPaiXuBean("文件大小", ""))
                paixuPop = initPop(FilesFragmentPaixuAdapter(this, paixuList, R.layout.item_files_type_list, paixuList))
            }
            paixuPop?.showAsDropDown(it, 0, 0)
        }
        view.findViewById<TextView>(R.id.fragment_files_guanli).setOnClickListener {
            if (fileList.isEmpty()) {
                MyToastUtils.showToast("暂无可管理的文档!")
            } else {
                val intent = Intent(activity, FilesOperateActivity::class.java)
                intent.putExtra("type", moshi)
                intent.putExtra("data", Gson().toJson(fileList))
                startActivity(intent)
            }
        }
        view.findViewById<TextView>(R.id.fragment_files_login).setOnClickListener {
            (activity as BaseActivity<*>).showloginDialog()
        }
        view.findViewById<EditText>(R.id.fragment_files_search).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = v.text.toString().trim()
                isSeek = keyword.isNotEmpty()
                page = 1
                isLoadMore = false
                showDialog()
                getList()
            }
            false
        }
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.fragment_files_refresh)
        refresh.setOnRefreshListener {
            page = 1
            isLoadMore = false
            getList()
            it.finishRefresh()
        }
        refresh.setOnLoadMoreListener {
            page++
            isLoadMore = true
            getList()
            it.finishLoadMore()
        }
        load()
    }

    private fun initPop(adapter: BaseQuickAdapter<*, *>): PopupWindow {
        val popView = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val popRv = popView.findViewById<RecyclerView>(R.id.view_paixu_rv)
        popRv.layoutManager = LinearLayoutManager(activity)
        popRv.adapter = adapter
        val pop = MyPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        popView.findViewById<LinearLayout>(R.id.view_paixu_layout).setOnClickListener { pop.dismiss() }
        return pop
    }

    /**
     * Signed in, the first page; signed out, the login button in place of the list.
     */
    fun load() {
        if (mApp.token.isNotEmpty()) {
            page = 1
            isLoadMore = false
            showDialog()
            getList()
        } else {
            fileList.clear()
            mAdapter?.notifyDataSetChanged()
            view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.fragment_files_hint_text).text = "登录后可查看转换过的文档"
            view!!.findViewById<TextView>(R.id.fragment_files_login).visibility = View.VISIBLE
        }
    }

    fun getList() {
        ApiManage.getApi().getFileList(keyword, page.toString(), pagesize, orderby, orderway, file_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FilesFragmentGetListErrorFallback)
                .doOnNext(FilesFragmentGetListConsumer(this))
                .subscribe()
    }

    fun delFile(id: String, position: Int) {
        ApiManage.getApi().delFile(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FilesFragmentDelFileErrorFallback)
                .doOnNext {
                    dismissDialog()
                    if (it.code == 1) {
                        fileList.removeAt(position)
                        mAdapter?.notifyDataSetChanged()
                        MyToastUtils.showToast("删除成功!")
                        if (fileList.isEmpty()) {
                            load()
                        }
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                }
                .subscribe()
    }

    fun showReNameDialog(fileKey: String, position: Int) {
        if (reNameDialog == null) {
            reNameDialog = AlertDialog.Builder(activity).create()
        }
        reNameDialog?.show()
        reNameDialog?.setCanceledOnTouchOutside(true)
        val window = reNameDialog?.window!!
        window.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val edit = window.findViewById<EditText>(R.id.dialog_rename_edit)
        val oldName = fileList[position].new_file_name
        edit.setText(if (oldName.contains(".")) oldName.substring(0, oldName.lastIndexOf(".")) else oldName)
        edit.setSelection(edit.text.length)
        window.findViewById<TextView>(R.id.dialog_rename_cancel).setOnClickListener { reNameDialog?.dismiss() }
        window.findViewById<TextView>(R.id.dialog_rename_ok).setOnClickListener {
            if (edit.text.toString().trim().isNotEmpty()) {
                showDialog()
                reName(fileKey, edit.text.toString().trim(), position)
                reNameDialog?.dismiss()
            } else {
                MyToastUtils.showToast("请输入新文件名")
            }
        }
    }

    private fun reName(fileKey: String, name: String, position: Int) {
        ApiManage.getApi().reName(fileKey, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FilesFragmentReNameErrorFallback)
                .doOnNext {
                    dismissDialog()
                    if (it.code == 1) {
                        val item = fileList[position]
                        if (checkFileExists(item.new_file_name)) {
                            FileUtils.rename(App.APP_DOWN_PATH + item.new_file_name, it.data.new_file_name)
                        }
                        item.new_file_name = it.data.new_file_name
                        mAdapter?.notifyItemChanged(position)
                        MyToastUtils.showToast("修改成功!")
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                }
                .subscribe()
    }

    fun readFile(fileKey: String?, position: Int?) {
        ApiManage.getApi().setRead(fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FilesFragmentReadFileErrorFallback)
                .doOnNext {
                    if (it.code == 1 && position != null && position < fileList.size) {
                        fileList[position].isread = 1
                        mAdapter?.notifyItemChanged(position)
                    }
                }
                .subscribe()
    }

    fun checkFileExists(name: String): Boolean {
        return File(App.APP_DOWN_PATH + name).exists()
    }

    fun showImageDialog(url: String?) {
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(activity).create()
        }
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        val window = imageDialog?.window!!
        window.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        val image = window.findViewById<ImageView>(R.id.dialog_big_image_image)
        ImageLoadUtils.loadImage(url, image, R.drawable.image_default)
        image.setOnClickListener { imageDialog?.dismiss() }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            load()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun filesEvent(event: FilesEvent) {
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
