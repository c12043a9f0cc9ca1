/*
 * Shows the home screen: a rotating banner whose slides come from the server, and a grid of tool
 * entries, most of which start another screen through an Intent. After the layout is inflated,
 * onViewCreated configures the banner, requests its slides through getBanner, and then wires every
 * entry. getBanner fills inforList and images in the same order, so a slide's position in the
 * banner is also its index in inforList, and OnBannerClick relies on that. Each banner request is
 * held in disposables until onDestroy clears them. A new request is made each time the fragment is
 * shown again.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements OnBannerListener itself so that onViewCreated can pass this straight to
 * setOnBannerListener. The fragment must be hosted by MainActivity, because onViewCreated casts
 * its activity to that type.
 */
class HomePageFragment : BaseFragment(), OnBannerListener {

    /**
     * Receives the position of the tapped slide, which is also its index into inforList because
     * getBanner builds images from inforList in order.
     */
    override fun OnBannerClick(position: Int) {
        // The slide's url field is matched as a plain code rather than used as a link. "1" opens
        // OpenVipActivity, "2" opens InToFileActivity, and any other value does nothing. For
        // example, if the server sends three items with urls "2", "x" and "1", tapping slide 0
        // opens InToFileActivity, slide 1 does nothing, and slide 2 opens OpenVipActivity.
        when (inforList[position].url) {
            "1" -> {
                val intent = Intent(activity, OpenVipActivity::class.java)
                startActivity(intent)
            }
            "2" -> {
                val intent = Intent(activity, InToFileActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Holds the host activity for the dialog entries. It is null until onViewCreated runs, which
     * is why those entries call it with ?.
     */
    var mActivity: MainActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the fragment is placed in any activity other than
        // MainActivity.
        mActivity = this.activity as MainActivity
        //设置图片加载器
        this.view!!.findViewById<Banner>(R.id.fragment_home_banner)
            .setImageLoader(GlideImageLoader())
        //设置轮播样式
        this.view!!.findViewById<Banner>(R.id.fragment_home_banner)
            .setBannerStyle(1)

        //设置指示器位置
        this.view!!.findViewById<Banner>(R.id.fragment_home_banner)
            .setIndicatorGravity(6)

        this.view!!.findViewById<Banner>(R.id.fragment_home_banner).isAutoPlay(true)

        //设置Banner的点击监听器
        this.view!!.findViewById<Banner>(R.id.fragment_home_banner)
            .setOnBannerListener(this)

        // outlineProvider and clipToOutline only exist from API 21, so older devices show the
        // banner without the outline clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.view!!.findViewById<Banner>(R.id.fragment_home_banner).outlineProvider =
                BannerOutlineProvider()
            this.view!!.findViewById<Banner>(R.id.fragment_home_banner).clipToOutline = true
        }

        // Called after the banner is fully configured, because the answer calls update and start
        // on this same Banner view.
        getBanner()

        this.view!!.findViewById<TextView>(R.id.fragment_home_huanying)
            .setOnClickListener(HomePageFragmentHuanyingClickListener)

        //文件导入
        this.view!!.findViewById<TextView>(R.id.fragment_home_daoru).setOnClickListener {
            val intent = Intent(activity, InToFileActivity::class.java)
            startActivity(intent)
        }

        //PDF转Word
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdftoword).setOnClickListener {
            // Each FileListActivity entry differs only in the type key and title string it puts in
            // the Intent. Keep both extras in step when adding or renaming an entry.
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftoword")
            intent.putExtra("title", "PDF转Word")
            startActivity(intent)
        }

        //PDF转Excel
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdftoexcel).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftoexcel")
            intent.putExtra("title", "PDF转Excel")
            startActivity(intent)
        }

        //PDF转PPT
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdftoppt).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftoppt")
            intent.putExtra("title", "PDF转PPT")
            startActivity(intent)
        }

        //PDF转HTML
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdftohtml).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftohtml")
            intent.putExtra("title", "PDF转Html")
            startActivity(intent)
        }

        //PDF转Image
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdftoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftoimage")
            intent.putExtra("title", "PDF转图片")
            startActivity(intent)
        }

        //PDF转TXT
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdftotxt).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftotxt")
            intent.putExtra("title", "PDF转TXT")
            startActivity(intent)
        }

        //其他转PDF

        //Word转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_wordtopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "wordtopdf")
            intent.putExtra("title", "Word转PDF")
            startActivity(intent)
        }

        //Excel转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_exceltopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "exceltopdf")
            intent.putExtra("title", "Excel转PDF")
            startActivity(intent)
        }

        //PPT转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_ppttopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "ppttopdf")
            intent.putExtra("title", "PPT转PDF")
            startActivity(intent)
        }

        //图片转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_imagetopdf).setOnClickListener {
            // Starts its own screen with no extras, unlike the FileListActivity entries around it.
            val intent = Intent(activity, ImageToPdfActivity::class.java)
            startActivity(intent)
        }

        //TXT转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_txttopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "txttopdf")
            intent.putExtra("title", "TXT转PDF")
            startActivity(intent)
        }

        //XPS转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_xpstopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "xpstopdf")
            intent.putExtra("title", "XPS转PDF")
            startActivity(intent)
        }

        //WPS转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_wpstopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "wpstopdf")
            intent.putExtra("title", "WPS转PDF")
            startActivity(intent)
        }

        //文档阅读
        this.view!!.findViewById<TextView>(R.id.fragment_home_fileread).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "fileread")
            intent.putExtra("title", "文档阅读")
            startActivity(intent)
        }

        //PDF操作

        //PDF合并
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdfhebing).setOnClickListener {
            // PDF merge has its own screen but still passes the same type and title extras as the
            // FileListActivity entries.
            val intent = Intent(activity, PdfMergeActivity::class.java)
            intent.putExtra("type", "pdfmerge")
            intent.putExtra("title", "PDF合并")
            startActivity(intent)
        }

        //PDF拆分
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdfchaifen).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdfchaifen")
            intent.putExtra("title", "PDF拆分")
            startActivity(intent)
        }

        //PDF解密
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdfdecode).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdfdecode")
            intent.putExtra("title", "PDF解密")
            startActivity(intent)
        }

        //PDF旋转
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdfrotate).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdfrotate")
            intent.putExtra("title", "PDF旋转")
            startActivity(intent)
        }

        //PDF图片获取
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdfgetimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdfgetimage")
            intent.putExtra("title", "PDF图片获取")
            startActivity(intent)
        }

        //PDF压缩
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdfcompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdfcompress")
            intent.putExtra("title", "PDF压缩")
            startActivity(intent)
        }

        //图片格式转换
        this.view!!.findViewById<TextView>(R.id.fragment_home_imagegeshi).setOnClickListener {
            // Opens a dialog on the host activity instead of starting a screen. If mActivity is
            // null, nothing happens.
            mActivity?.showSelectDialog("图片格式转换")
        }

        //Word转图片
        this.view!!.findViewById<TextView>(R.id.fragment_home_wordtoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "wordtoimage")
            intent.putExtra("title", "Word转图片")
            startActivity(intent)
        }

        //PPT转图片
        this.view!!.findViewById<TextView>(R.id.fragment_home_ppttoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "ppttoimage")
            intent.putExtra("title", "PPT转图片")
            startActivity(intent)
        }

        //Excel转图片
        this.view!!.findViewById<TextView>(R.id.fragment_home_exceltoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "exceltoimage")
            intent.putExtra("title", "Excel转图片")
            startActivity(intent)
        }

        //图片压缩
        this.view!!.findViewById<TextView>(R.id.fragment_home_imagecompress).setOnClickListener {
            // Uses the same dialog as image format conversion; the two are told apart only by the
            // label string passed.
            mActivity?.showSelectDialog("图片压缩")
        }

        //Word压缩
        this.view!!.findViewById<TextView>(R.id.fragment_home_wordcompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "wordcompress")
            intent.putExtra("title", "Word压缩")
            startActivity(intent)
        }

        //PPT压缩
        this.view!!.findViewById<TextView>(R.id.fragment_home_pptcompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pptcompress")
            intent.putExtra("title", "PPT压缩")
            startActivity(intent)
        }

        //视频压缩
        this.view!!.findViewById<TextView>(R.id.fragment_home_videocompress).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "videocompress")
            intent.putExtra("title", "视频压缩")
            startActivity(intent)
        }

        //PDF转CAD
        this.view!!.findViewById<TextView>(R.id.fragment_home_pdftocad).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftocad")
            intent.putExtra("title", "PDF转CAD")
            startActivity(intent)
        }

        //CAD转PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_cadtopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "cadtopdf")
            intent.putExtra("title", "CAD转PDF")
            startActivity(intent)
        }

        //CAD转图片
        this.view!!.findViewById<TextView>(R.id.fragment_home_cadtoimage).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "cadtoimage")
            intent.putExtra("title", "CAD转图片")
            startActivity(intent)
        }

        //CAD版本转换
        this.view!!.findViewById<TextView>(R.id.fragment_home_cadbanben).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "cadbanben")
            intent.putExtra("title", "CAD版本转换")
            startActivity(intent)
        }

        //CAD转DWF
        this.view!!.findViewById<TextView>(R.id.fragment_home_cadtodwf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "cadtodwf")
            intent.putExtra("title", "CAD转DWF")
            startActivity(intent)
        }

        //转成PDF
        this.view!!.findViewById<TextView>(R.id.fragment_home_booktopdf).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "booktopdf")
            intent.putExtra("title", "转成PDF")
            startActivity(intent)
        }

        //转成TXT
        this.view!!.findViewById<TextView>(R.id.fragment_home_booktotxt).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "booktotxt")
            intent.putExtra("title", "转成TXT")
            startActivity(intent)
        }

        //转成Word
        this.view!!.findViewById<TextView>(R.id.fragment_home_booktoword).setOnClickListener {
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "booktoword")
            intent.putExtra("title", "转成Word")
            startActivity(intent)
        }

        //其他格式转换
        this.view!!.findViewById<TextView>(R.id.fragment_home_bookgeshi)
            .setOnClickListener(HomePageFragmentBookGeShiClickListener)
    }


    /**
     * onStart, onResume and onPause only forward to the superclass. The banner is loaded from
     * onViewCreated and onHiddenChanged instead.
     */
    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear, not dispose, so the composite stays usable. Any request still in flight is
        // cancelled, but a later add would still subscribe normally.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Image paths for the banner, kept parallel to inforList. Index i here is the image of
     * inforList[i].
     */
    var images = mutableListOf<String>()
    /**
     * Replaced as a whole by each successful banner answer. Until the first one arrives it is
     * empty, and OnBannerClick reads it by index.
     */
    var inforList = mutableListOf<BannerBean.Data>()
    /** The banner requests in flight; cleared when the fragment is destroyed, so no answer reaches it after. */
    val disposables = CompositeDisposable()
    /**
     * Fetches the banner items for the "android" platform on the io scheduler and handles the
     * answer on the main thread. Each call adds one more disposable, so showing the fragment
     * several times adds several entries until onDestroy clears them.
     */
    fun getBanner() {
        disposables.add(ApiManage.getApi().getBanner("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(HomePageFragmentGetBannerErrorFallback)
            .doOnNext {
                // Runs first on every answer, whichever branch follows, so the dialog closes for
                // success and failure alike.
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        // Three outcomes: a null answer shows one message, a code other than 1
                        // shows the server's msg, and code 1 with a null or empty data list shows
                        // another message. Only code 1 with at least one item reaches the banner.
                        if (it.data != null && it.data.size > 0) {
                            // Replaced only on a non-empty answer, so a failed or empty answer
                            // keeps the previous slides and their click targets.
                            inforList = it.data
                            // Cleared and rebuilt from inforList so both lists have the same
                            // length and order. For example, items [A, B, C] give images [A.image,
                            // B.image, C.image], and banner position 1 maps to inforList[1], which
                            // is B.
                            images.clear()
                            for (data in inforList) {
                                images.add(data.image)
                            }
                            // view!! requires the fragment's view to still exist when the answer
                            // arrives. The Banner calls run on the main thread because of
                            // observeOn above.
                            view!!.findViewById<Banner>(R.id.fragment_home_banner)
                                .update(images)
                            view!!.findViewById<Banner>(R.id.fragment_home_banner).start()
                            // The banner is made visible only here, after its images are set and
                            // playback has started.
                            view!!.findViewById<Banner>(R.id.fragment_home_banner)
                                .visibility = View.VISIBLE
                        } else {
                            MyToastUtils.showToast("获取图片信息失败!")
                        }

                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError {
                // Errors from the request itself are already turned into a value by onErrorReturn
                // above. This branch sees only failures raised further down, such as an exception
                // thrown inside doOnNext.
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe())
    }

    /**
     * Called only when the fragment is shown or hidden through the fragment manager, not on first
     * creation; the first load comes from onViewCreated.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads the banner every time the fragment becomes visible again, so slides changed on
        // the server appear without recreating the fragment.
        if (!hidden) {
            getBanner()
        }
    }

    /**
     * Banner calls this loader for each slide: createImageView makes the view, and displayImage
     * fills it with the path taken from images.
     */
    private inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // Both context and imageView must be non-null. Either one being null ends in a
            // NullPointerException, the imageView check happening inside the also block.
            if (context == null) {
                throw NullPointerException()
            }

            Glide.with(context).load((path)).also {
                if (imageView != null) {
                    it.into(imageView)
                } else {
                    throw NullPointerException()
                }
            }
            ImageLoadUtils.loadRoundedCornersImage(path, imageView!!, R.drawable.banner_default, 7)
        }

        /**
         * Builds every slide view as a RoundedImageView, so the corners are rounded independently
         * of the outline clipping set on the banner.
         */
        override fun createImageView(context: Context?): ImageView {
            val roundedImg = RoundedImageView(context, null)
            // FIT_XY stretches the image to fill the view exactly, ignoring its aspect ratio.
            roundedImg.scaleType = ImageView.ScaleType.FIT_XY
            // The radius is given in dp and converted to pixels for the current screen. On a
            // density of 3, 7dp gives 21 pixels.
            roundedImg.cornerRadius = ConvertUtils.dp2px(7f).toFloat()
            return roundedImg
        }
    }
}
