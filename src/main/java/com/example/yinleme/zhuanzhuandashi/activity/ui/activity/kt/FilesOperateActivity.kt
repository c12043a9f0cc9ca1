/*
 * Lets the user pick files from a list passed in as JSON and delete the picked ones on the server.
 * onCreate reads the "type" and "data" extras into the type and list fields. It then builds either
 * a one-column adapter with check boxes or a three-column grid adapter over that list. Selection
 * lives only in each item's isIscheck flag: row taps, check boxes and the select-all button write
 * it, and the delete button reads it. Delete joins the checked ids and asks for confirmation in
 * showHintDialog, then delete sends them; on success the file library reloads and the screen closes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_files_operate.*
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat

class FilesOperateActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent { return BasePresent() }
    /**
     * Holds whichever adapter onCreate built, list or grid, so select-all can refresh it without
     * knowing which.
     */
    var mAdapter:BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_files_operate)

        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this@FilesOperateActivity)

        // Only 1 selects the single-column list; any other value, including the default 0 when the
        // extra is absent, selects the grid. It is also passed to FilesImageManager for icons.
        type = intent.getIntExtra("type",0)
        // TypeToken keeps the generic element type, so Gson builds mData objects that every
        // adapter and button then share.
        val turnsType = object : TypeToken<MutableList<FilesListBean.Data.mData>>() {}.type
        list = Gson().fromJson(
                intent.getStringExtra("data"),
                turnsType)

        activity_files_operate_back.setOnClickListener {
            finish()
        }
        if (type == 1) {
            var layoutManager = LinearLayoutManager(this@FilesOperateActivity)
            activity_files_operate_rv.layoutManager = layoutManager
            activity_files_operate_rv?.run {
                addItemDecoration(MyRecyclerViewDivider(
                        this@FilesOperateActivity,
                        LinearLayoutManager.HORIZONTAL,
                        ConvertUtils.dp2px(1f),
                        ContextCompat.getColor(applicationContext, R.color.theme_bg)))
            }
            // Rows bind the same mData objects held in list, so flags set here are what delete and
            // select-all read.
            mAdapter = object : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(
                    R.layout.item_files_list1,
                    list){
                override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                    helper?.run {
                        setText(R.id.item_files_list1_name,item?.new_file_name)
                        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        // createtime is in seconds and is scaled to milliseconds, e.g. 1500
                        // becomes 1500000, before formatting.
                        var time = TimeUtils.millis2String(item?.createtime!!*1000, sdf)
                        setText(R.id.item_files_list1_time,time)
                        setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!))
                        val cehua = getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
                        val checkBox = getView<CheckBox>(R.id.item_files_list1_check)
                        val fenxiangv = getView<ImageView>(R.id.item_files_list1_fenxiang)
                        getView<ImageView>(R.id.item_files_list1_image)?.run {
                            setImageDrawable(
                                    FilesImageManager.getInstance().getFileImage(
                                            this@FilesOperateActivity,
                                            MyUtils.getFileType(item?.new_file_name),
                                            type))
                        }
                        // Every row shows its check box, hides the share icon and cannot swipe.
                        checkBox.visibility = View.VISIBLE
                        fenxiangv.visibility = View.GONE
                        cehua.isSwipeEnable= false
                        // This runs while the recycled row still carries its previous listener;
                        // that listener's isPressed guard keeps it from writing into the
                        // previously bound item.
                        checkBox.isChecked = item?.isIscheck!!
                        // Only real touches write back, because isPressed is false when isChecked
                        // is set during binding.
                        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (buttonView.isPressed) {
                                item?.isIscheck = isChecked
                            }
                        }

                        // A row tap flips the flag and rebinds that row, and the isChecked line
                        // above then redraws the box.
                        getView<LinearLayout>(R.id.item_files_list1_layout).setOnClickListener {
                            item?.run { isIscheck = !isIscheck }
                            // Notifying while the list is laying out is not allowed, so defer it
                            if (activity_files_operate_rv?.isComputingLayout!!) activity_files_operate_rv?.post {
                                notifyItemChanged(helper?.layoutPosition!!)
                            } else {
                                notifyItemChanged(helper?.layoutPosition!!)
                            }
                        }
                    }
                }
            }
            activity_files_operate_rv.adapter = mAdapter
        } else {
            // Grid mode uses three columns, 7 dp gaps, 14 dp side padding and 10 dp top and bottom
            // padding.
            var layoutManager = GridLayoutManager(this@FilesOperateActivity,3)
            activity_files_operate_rv.layoutManager = layoutManager
            activity_files_operate_rv?.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(7f)))

            activity_files_operate_rv.setPadding(
                    ConvertUtils.dp2px(14f),
                    ConvertUtils.dp2px(10f),
                    ConvertUtils.dp2px(14f),
                    ConvertUtils.dp2px(10f))
            // Gets the same list, so grid selection feeds the same delete and select-all handlers.
            mAdapter = FilesOperateGridAdapter(
                    this@FilesOperateActivity,
                    R.layout.item_files_list2, list)
            activity_files_operate_rv.adapter = mAdapter
        }

        activity_files_operate_fenxiang.setOnClickListener {
            MyToastUtils.showToast("分享!")
        }
        activity_files_operate_delete.setOnClickListener {
            // Joins checked ids with a trailing comma, e.g. ids 3 and 7 give "3,7,".
            val ids = StringBuffer()
            list.forEachIndexed { index, mData ->
                if (mData.isIscheck) {
                    ids.append(mData.id)
                    ids.append(",")
                }
            }
            // An empty string means nothing is checked, so only a toast is shown.
            if (ids.toString().isEmpty()) {
                MyToastUtils.showToast("请先选择要删除的文件!")
                return@setOnClickListener
            } else showHintDialog(ids.toString())
        }

        activity_files_operate_check.setOnClickListener {
            // The button's label is the state: while it reads the select-all text, every flag is
            // set; otherwise every flag is cleared.
            if (activity_files_operate_check.text == "全选") {
                activity_files_operate_check.text = "取消全选"
                list.forEachIndexed { index, mData -> mData.isIscheck = true }
                // Rebinds all rows so the check boxes follow the bulk flag change.
                mAdapter?.setNewData(list)
            } else {
                activity_files_operate_check.text = "全选"
                list.forEachIndexed { index, mData -> mData.isIscheck = false }
                mAdapter?.setNewData(list)
            }
        }
    }

    var hintDialog : AlertDialog? = null
    /**
     * Creates the dialog once and reuses it; each call resets content and listeners so ok uses the
     * latest ids.
     */
    fun showHintDialog(ids:String){
        if (hintDialog == null) hintDialog = AlertDialog.Builder(this@FilesOperateActivity).create()
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        val window = hintDialog?.window!!
        // Set after show(), since AlertDialog installs its own layout on first show and would
        // replace an earlier view.
        window.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        var dialog_caozuo_hint_text = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)
        var dialog_caozuo_hint_ok = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)
        var dialog_caozuo_hint_cancel = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)
        dialog_caozuo_hint_text.text = Html.fromHtml("确认删除选中文件？<br />文件删除后不可恢复")
        dialog_caozuo_hint_cancel.setOnClickListener {
            hintDialog?.dismiss()
        }
        dialog_caozuo_hint_ok.setOnClickListener {
            showDialog()
            // Drops the trailing comma, so "3,7," is sent as "3,7"; ids must hold at least one id,
            // which the delete button checks.
            delete(ids.substring(0,ids.length-1))
            hintDialog?.dismiss()
        }
    }
    fun delete(ids:String) {
        // Request runs on an io thread; the reply is handled on the main thread, where toasts and
        // finish are allowed.
        ApiManage.getApi().delFile(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn{ BaseSocketBean() }
                .doOnNext(object : Consumer<BaseSocketBean?> {
                    override fun accept(t: BaseSocketBean?) {
                        dismissDialog()
                        t?.run {
                            if (code == 1) {
                                MyToastUtils.showToast("删除成功!")
                                EventBus.getDefault().post(FilesEvent())
                                finish()
                            } else MyToastUtils.showToast(msg)
                        } ?: MyToastUtils.showToast("服务异常!")
                    }
                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                }).subscribe()
    }
    var type = 0
    var list:MutableList<FilesListBean.Data.mData> = ArrayList()
}
