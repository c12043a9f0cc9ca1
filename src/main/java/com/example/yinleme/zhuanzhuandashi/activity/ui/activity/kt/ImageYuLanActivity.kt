/*
 * Shows the images inside a zip archive as a selectable three-column grid. onCreate clears a
 * folder under App.APP_DOWN_PATH named after the archive, then unzips into it on a worker thread.
 * The worker turns each extracted file into a checked ImageToPdfBean and hands the list to the
 * main thread through handler, whose message 1 attaches mAdapter. imageList is the shared state:
 * the select-all button, each cell's checkbox, the export count label and the preview button all
 * read or flip its isIscheck flags. onDestroy deletes the extracted folder again.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ZipUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageYuLanAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BitMapImageBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_image_yu_lan.*
import java.io.File

class ImageYuLanActivity : BaseActivity<BasePresent>(), ImageYuLanAdapter.OnItemClickListener {
    var mAdapter: BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>? = null
    var bitmapAdapter: BaseQuickAdapter<BitMapImageBean, BaseViewHolder>? = null
    var bitmapYuLanAdapter: ImageYuLanAdapter? = null
    /**
     * Folder the archive is unzipped into; it is set in onCreate before any thread starts, and
     * both onCreate and onDestroy rely on it being non-null.
     */
    var rootfile: File? = null
    var files = mutableListOf<File>()
    var bitmaps = mutableListOf<Bitmap>()
    /**
     * Backs mAdapter directly, so flipping a bean's flag here changes what the grid shows on the
     * next bind.
     */
    var imageList = mutableListOf<ImageToPdfBean>()
    var bitmapList = mutableListOf<BitMapImageBean>()
    /**
     * Archive path from the intent extra "path"; onCreate needs it to contain a "/" followed later
     * by a ".".
     */
    var path: String = ""
    var title = ""
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper, where the views may be touched.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // Unzip succeeded: attach the adapter and show the item count on the export label.
                1 -> {
                    activity_image_yulan_rv.setAdapter(mAdapter)
                    mAdapter?.setNewData(imageList)
                    activity_image_yulan_daochu.setText("导出图片（${imageList.size}）")
                    MyToastUtils.showToast("解压成功!")
                }
                2 -> {
                    dismissDialog()
                    MyToastUtils.showToast("解压失败!")
                }
                // After an export: close the progress dialog, report completion and leave the
                // screen.
                3 -> {
                    dismissDialog()
                    MyToastUtils.showToast("导出完成!")
                    finish()
                }
            }
        }
    }

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_yu_lan)
        path = intent.getStringExtra("path")
        val layoutParams = layout_status_height.layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        // The folder takes the archive's name without its extension, keeping the leading slash;
        // for "/sdcard/a/photos.zip" it is App.APP_DOWN_PATH + "/photos".
        var unZipPath =
            App.APP_DOWN_PATH + path.substring(path.lastIndexOf("/"), path.lastIndexOf("."))
        rootfile = File(unZipPath)
        var unzipRunnable = Runnable {
            try {
                ZipUtils.unzipFile(path, unZipPath)
                // Files are listed in whatever order File.listFiles returns, and that order
                // becomes the grid order and the numbering.
                files = rootfile!!.listFiles().toMutableList()
                val beans = mutableListOf<ImageToPdfBean>()
                for (file in files) {
                    val bean = ImageToPdfBean()
                    bean.url = file.absolutePath
                    bean.isIscheck = true
                    beans.add(bean)
                }
                // The items are built on the worker thread but join imageList, which the buttons
                // read, and the adapter only on the main thread, through the handler.
                handler.post { imageList.addAll(beans) }
                // This message is queued after the post above on the same looper, so imageList is
                // already filled when case 1 runs.
                val msg = Message()
                msg.what = 1
                handler.sendMessage(msg)
            } catch (e: Exception) {
                // A corrupt archive, or one that gives no folder, reports the failed unzip.
                val msg = Message()
                msg.what = 2
                handler.sendMessage(msg)
            }
        }
        // Clears a previous extraction of the same archive so stale files don't join the new list.
        if (rootfile!!.exists()) deleteDirectory(rootfile!!)
        Thread(unzipRunnable).start()
        // Reads the images as bitmaps; never started here
        val bitmapRunnable = Runnable {
            try {
                bitmaps = MyUtils.readGuidePic(path)
                for (bitmap in bitmaps) {
                    val bean = BitMapImageBean()
                    bean.bytes = ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100)
                    bean.isCheck = true
                    bitmapList.add(bean)
                }
                val msg = Message()
                msg.what = 1
                handler.sendMessage(msg)
            } catch (e: Exception) {
                val msg = Message()
                msg.what = 2
                handler.sendMessage(msg)
            }
        }

        activity_image_yulan_back.setOnClickListener {
            finish()
        }
        val manager = GridLayoutManager(this, 3)
        activity_image_yulan_rv.layoutManager = manager
        activity_image_yulan_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(8f)))
        activity_image_yulan_quanxuan.setOnClickListener {
            // The button's own label decides the mode: "全选" selects every bean and shows the full
            // count, any other label clears all flags and shows 0.
            if (activity_image_yulan_quanxuan.text == "全选") {
                activity_image_yulan_daochu.setText("导出图片（${imageList.size}）")
                activity_image_yulan_quanxuan.text = "取消全选"
                for (bean in imageList) {
                    bean.isIscheck = true
                }
                mAdapter?.setNewData(imageList)
            } else {
                activity_image_yulan_daochu.setText("导出图片（${0}）")
                activity_image_yulan_quanxuan.text = "全选"
                for (bean in imageList) {
                    bean.isIscheck = false
                }
                mAdapter?.setNewData(imageList)
            }
        }
        mAdapter = object :
            BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>(R.layout.item_image_yulan, imageList) {
            override fun convert(helper: BaseViewHolder?, bean: ImageToPdfBean?) {
                var image = helper?.getView<ImageView>(R.id.item_image_yulan_image)
                var ck = helper?.getView<CheckBox>(R.id.item_image_yulan_ck)
                var layout = helper?.getView<RelativeLayout>(R.id.item_image_yulan_layout)
                // Setting the state here fires the listener left over from an earlier bind of this
                // recycled view, which the isPressed check below ignores.
                ck?.isChecked = bean!!.isIscheck!!
                if (bean!!.isIscheck!!) {
                    layout?.background =
                        ContextCompat.getDrawable(this@ImageYuLanActivity, R.drawable.btn_3c76f8_bk_5)
                } else {
                    layout?.background =
                        ContextCompat.getDrawable(this@ImageYuLanActivity, R.drawable.btn_eee_bk_5)
                }
                ImageLoadUtils.loadRoundedCornersImage(bean?.url, image, R.drawable.image_default, 5)
                // Cells are numbered from 1 and padded to two digits: position 0 shows "01",
                // position 9 shows "10".
                val pos = helper?.layoutPosition!! + 1
                helper?.setText(
                    R.id.item_image_yulan_pos,
                    if (pos > 9) pos.toString() else "0" + pos.toString()
                )
                // Replaced on every bind so the listener writes to the bean now shown in this
                // cell.
                ck?.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        bean?.isIscheck = isChecked
                        if (!isChecked) {
                            // Any unchecked item makes the button offer "select all" again.
                            activity_image_yulan_quanxuan.text = "全选"
                            layout?.background = ContextCompat.getDrawable(
                                this@ImageYuLanActivity,
                                R.drawable.btn_eee_bk_5
                            )
                        } else {
                            layout?.background = ContextCompat.getDrawable(
                                this@ImageYuLanActivity,
                                R.drawable.btn_3c76f8_bk_5
                            )
                        }

                        // The export count is recounted over the whole list on each change rather
                        // than adjusted by one.
                        var size = 0
                        for (bean in imageList!!) {
                            if (bean.isIscheck!!) size++
                        }

                        activity_image_yulan_daochu.setText("导出图片（${size}）")
                    }
                }
            }
        }

        activity_image_yulan_daochu.setOnClickListener(ExportClickListener(this))

        activity_image_yulan_yulan.setOnClickListener {
            // Only checked items are previewed, passed to ImageDetailsActivity as a JSON array
            // under "data".
            var newList = mutableListOf<ImageToPdfBean>()
            for (bean in imageList) {
                if (bean.isIscheck!!) {
                    newList.add(bean)
                }
            }
            // With nothing selected the preview is not opened and the user is asked to pick images
            // first.
            if (newList.size > 0) {
                val intent =
                    Intent(this@ImageYuLanActivity, ImageDetailsActivity::class.java)
                intent.putExtra("data", Gson().toJson(newList))
                startActivity(intent)
            } else {
                MyToastUtils.showToast("请先选择要预览的图片!")
            }
        }

    }

    override fun onItemClick(position: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the extracted images; the list and adapter are emptied too.
        deleteDirectory(rootfile!!)
        imageList.clear()
        mAdapter?.setNewData(mutableListOf())
        mAdapter?.notifyDataSetChanged()
    }

    //删除目录 清除文件夹
    fun deleteDirectory(tempFile: File) {
        // Deletes depth-first, because File.delete does nothing to a directory that still has
        // entries; a missing path is skipped.
        if (tempFile.exists()) {
            if (tempFile.isDirectory) {
                val files = tempFile.listFiles()
                for (file in files) {
                    deleteDirectory(file)
                }
                tempFile.delete()
            } else {
                tempFile.delete()
            }
        }
    }
}
