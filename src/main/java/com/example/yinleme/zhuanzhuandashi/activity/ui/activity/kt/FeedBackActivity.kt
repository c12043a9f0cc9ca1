/*
 * Collects a feedback text, a contact value with its contact type, and optional gallery images,
 * then submits them. Picked images go into `list`, which always ends with one bean whose url is
 * empty, so real images sit before that last entry. On submit, `upFile` uploads the real images
 * one at a time in list order and builds a comma-joined URL string in `imageString`. After the
 * last upload, or right away when there are no images, `tijiao` posts the feedback. A loading
 * dialog is shown before this chain and is dismissed on every failure and on the final response.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.FeedBackAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.example.yinleme.zhuanzhuandashi.event.FeedBackEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_feed_back.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedBackActivity : BaseActivity<BasePresent>(), FeedBackAdapter.OnItemClickListener {
    override fun onItemClick(bean: ImageToPdfBean?) {
    }

    override fun createPresenter(): BasePresent {


        return BasePresent()
    }

    /**
     * Adapter over `list`, created in onCreate and refreshed after each gallery result.
     */
    var mAdapter: FeedBackAdapter? = null

    var popheight: Int = 0
    internal var typePop: MyPopupWindow? = null

    /**
     * Set to 1–4 by whichever image slot layout was tapped, just before the gallery opens.
     */
    var selectImage = 1

    /**
     * Entries are removed by the delete buttons, matched against the tag of the corresponding
     * image view.
     */
    var imagePath: MutableList<String> = ArrayList()

    /**
     * Gets each uploaded URL followed by a comma, e.g. "a,b,"; `tijiao` trims the final comma
     * before sending. Each submit empties it first, so a retried submit sends each URL once.
     */
    var imageString = StringBuffer()

    /**
     * `typeList` and `typeCodeList` are parallel by index, e.g. position 2 "微信" sends "weixin".
     */
    var typeList = mutableListOf("手机号", "QQ", "微信", "邮箱")
    var typeCodeList = mutableListOf("phone", "QQ", "weixin", "email")
    /**
     * Defaults to "phone", the code at index 0, so a submit without opening the popup sends the
     * phone type.
     */
    var type:String="phone"


    /**
     * Real images first, then one trailing bean with an empty url; a size of 1 means no image has
     * been picked.
     */
    var list: MutableList<ImageToPdfBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        AndroidBug5497Workaround.assistActivity(this)

        // Sizes the top spacer to the status bar height so the header sits below it.
        val layoutParams = layout_status_height.layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_feed_back_back.setOnClickListener {
            finish()
        }
        activity_feed_back_image1_layout.setOnClickListener {
            selectImage = 1
            xiangce()
        }

        activity_feed_back_image2_layout.setOnClickListener {
            selectImage = 2
            xiangce()
        }

        activity_feed_back_image3_layout.setOnClickListener {
            selectImage = 3
            xiangce()
        }

        activity_feed_back_image4_layout.setOnClickListener {
            selectImage = 4
            xiangce()
        }

        // Seeds `list` with the empty-url bean before the adapter is built, so the grid starts
        // with exactly one item.
        val bean = ImageToPdfBean()
        bean.url = ""
        list.add(bean)
        // Four columns with 5dp spacing between cells.
        val mGridLayoutManager = GridLayoutManager(this, 4)
        factivity_feed_back_rv.layoutManager = mGridLayoutManager
        mAdapter = FeedBackAdapter(this, list)
        mAdapter?.setItemClickListener(this)
        factivity_feed_back_rv?.adapter = mAdapter
        factivity_feed_back_rv?.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))


        // Each delete button hides itself, drops the matching path from `imagePath`, and resets
        // its slot to the add-image drawable; the other three below repeat this for their own
        // slots.
        factivity_feed_back_imagex1.setOnClickListener {

            factivity_feed_back_imagex1.visibility = View.GONE



            imagePath.remove(activity_feed_back_image1.tag)




            activity_feed_back_image1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_image))

        }


        factivity_feed_back_imagex2.setOnClickListener {

            factivity_feed_back_imagex2.visibility = View.GONE


            imagePath.remove(activity_feed_back_image2.tag)

            activity_feed_back_image2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_image))

        }


        factivity_feed_back_imagex3.setOnClickListener {

            factivity_feed_back_imagex3.visibility = View.GONE


            imagePath.remove(activity_feed_back_image3.tag)

            activity_feed_back_image3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_image))

        }


        factivity_feed_back_imagex4.setOnClickListener {

            factivity_feed_back_imagex4.visibility = View.GONE


            imagePath.remove(activity_feed_back_image4.tag)


            activity_feed_back_image4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_image))

        }

        // Checks run in order, problem text first and then contact; the first empty field shows
        // its toast and stops the submit.
        factivity_feed_back_ok.setOnClickListener {

            if (activity_feed_back_wenti.text.toString().isEmpty()) {

                MyToastUtils.showToast("请输入要反馈的问题!")

                return@setOnClickListener

            }


            if (factivity_feed_back_phone.text.toString().isEmpty()) {

                MyToastUtils.showToast("请输入您的联系方式!")

                return@setOnClickListener

            }

            // More than one entry means at least one real image, so the upload chain starts at
            // index 0. Otherwise the feedback is sent with an empty image string.
            imageString.setLength(0)
            if (list.size > 1) {
                showDialog()

                upFile(0, list[0])


            } else {
                showDialog()

                tijiao()
            }


        }

        initLeiXingPop()



        // Updates the counter as "n/500" after each edit, turning it red only when the length is
        // exactly 500.
        activity_feed_back_wenti.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {

                activity_feed_back_wentinumber.text = s.length.toString() + "/500"

                if (s.length == 500) {
                    activity_feed_back_wentinumber.setTextColor(Color.parseColor("#FB464C"))

                } else {
                    activity_feed_back_wentinumber.setTextColor(Color.parseColor("#CCCCCC"))

                }
            }
        })



        // Opens the type popup above the field by offsetting it upward: with a field height of
        // 40px the y offset is -(40*5+10) = -210.
        factivity_feed_back_type.setOnClickListener {

            if (typePop != null) {

                typePop!!.showAsDropDown(factivity_feed_back_type, 0, -(factivity_feed_back_type.height * 5 + 10))
            }

        }
    }


    /**
     * The selection limit is 5 minus the list size, counting the trailing bean. With only that
     * bean (size 1) up to 4 images can be picked; with 3 images (size 4) only 1. Request code 199
     * is the one handled in onActivityResult.
     */
    fun xiangce() {

        val maxSelectNum: Int = 5 - list.count()

        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .enableCrop(false)// 是否裁剪
                .isCamera(false)// 是否显示拍照按钮
                .previewImage(false)// 是否可预览图片
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .compress(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(199)

    }


    /**
     * Only a RESULT_OK reply with request code 199 changes the list; cancelled picks leave it
     * untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (resultCode == Activity.RESULT_OK) {

            val mList: List<LocalMedia>
            when (requestCode) {
                199-> {
                    mList = PictureSelector.obtainMultipleResult(data)
                    // The trailing empty bean is removed first and added back after the new
                    // images, so it stays the last entry.
                    list.removeAt(list.size - 1)

                    for (media in mList) {
                        val bean = ImageToPdfBean()
                        // Uses `compressPath` because the picker was opened with compress(true).
                        bean.url = media.compressPath
                        list.add(bean)
                    }

                    val bean = ImageToPdfBean()
                    bean.url = ""
                    list.add(bean)

                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 文件上传
     */

    @SuppressLint("CheckResult")
    fun upFile(pos:Int, imagepath: ImageToPdfBean) {
        // Sends the file as a multipart part named "file". Errors answer an empty bean through
        // FeedBackUpFileErrorMapper, whose code -1 and msg "服务异常!" end the chain below.
        val file = File(imagepath.url)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        ApiManage
                .getApi()
                .upFile(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FeedBackUpFileErrorMapper)
                .doOnNext {
                    if (it != null) {

                        if (it.code == 1) {
                            imageString.append(it.data.url)
                            imageString.append(",")

                            // Real images occupy indices 0..size-2. With 3 images (size 4), pos 0
                            // and pos 1 each start the next upload, and pos 2 calls `tijiao`. Each
                            // upload starts only after the previous one succeeds, so the URLs keep
                            // list order.
                            if (pos < list.size - 2) {
                                val nextPos = pos + 1
                                upFile(nextPos, list[nextPos])
                            } else {

                                tijiao()
                            }


                        } else {
                            // A non-1 code ends the chain: later images are not uploaded and the
                            // server message is shown.
                            dismissDialog()

                            MyToastUtils.showToast(it.msg)

                        }

                    } else {
                        dismissDialog()

                        MyToastUtils.showToast("服务异常!")
                    }


                }
                .doOnError {
                    dismissDialog()

                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }


    @SuppressLint("CheckResult")
    fun tijiao() {


        // Removes the single trailing comma, e.g. "a,b," becomes "a,b"; an empty string has no
        // comma and is sent as is.
        var str = imageString.toString()

        if (str.contains(",")) {

            str = str.substring(0, str.length - 1)

        }


        // Sends the problem text, the contact value, the joined image URLs and the type code taken
        // from the popup.
        ApiManage
                .getApi()
                .feedback(activity_feed_back_wenti.text.toString(), factivity_feed_back_phone.text.toString(), str,type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FeedBackTijiaoErrorMapper)
                .doOnNext {

                    // The dialog is dismissed before the result is checked; only code 1 closes the
                    // screen.
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            MyToastUtils.showToast("提交成功!")
                            finish()
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }

                    } else {

                        MyToastUtils.showToast("服务异常!")
                    }

                }
                .doOnError {
                    dismissDialog()

                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }


    /**
     * Builds the contact-type popup once, with one row per `typeList` entry; a tap on a row stores
     * its code in `type`.
     */
    private fun initLeiXingPop() {

        val paixuView = LayoutInflater.from(this).inflate(R.layout.view_paixu_pop, null)
        val mLayoutManager = LinearLayoutManager(this)
        val mRecyclerView = paixuView.findViewById(R.id.view_paixu_rv) as RecyclerView
        val layout = paixuView.findViewById(R.id.view_paixu_layout) as LinearLayout

        mRecyclerView.layoutManager = mLayoutManager

        mRecyclerView.addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(1f), ContextCompat.getColor(this, R.color.white)))


        mRecyclerView.adapter = FeedBackLeiXingAdapter(this, R.layout.item_files_type_list, typeList)

        // Wrap-content popup; being focusable and outside-touchable lets a tap outside close it.
        typePop = MyPopupWindow(paixuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        typePop?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        //获取焦点
        typePop?.isFocusable = true
        //点击外部的消失
        typePop?.isOutsideTouchable = true
        typePop?.setOnDismissListener(FeedBackLeiXingPopDismissListener)


        // A tap on the popup's root layout also closes it.
        layout.setOnClickListener {
            typePop?.dismiss()

        }

    }

    /**
     * On a FeedBackEvent, delivered on the main thread, opens the gallery with the same limit as a
     * slot tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: FeedBackEvent) {


       xiangce()
    }
}
