/*
 * Full-screen image viewer: onCreate parses a JSON list of ImageToPdfBean from the "data" intent
 * extra and shows it in a horizontal RecyclerView that snaps one page at a time. A "current/total"
 * label follows the scroll position. The adapter and the label both read the same imageList.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_image_details.*

class ImageDetailsActivity : BaseActivity<BasePresent>(){

    // Starts empty and is replaced in onCreate before the adapter is built over it.
    var imageList: MutableList<ImageToPdfBean> = ArrayList<ImageToPdfBean>()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_details)

        // The spacer's existing LayoutParams get the status bar height before the first layout, so
        // the header sits below the status bar.
        var layoutParams = layout_status_height.layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        var turnsType = object:TypeToken<List< ImageToPdfBean>>(){}.type
        // The "data" extra must hold a JSON array of ImageToPdfBean; Gson builds an ArrayList for
        // a List type, which is why the cast to MutableList holds.
        imageList = Gson().fromJson<List<ImageToPdfBean>>(intent.getStringExtra("data"),turnsType) as MutableList<ImageToPdfBean>

        // The first page is shown on open, e.g. 5 images give "1/5".
        activity_image_details_page.text = "1/"+imageList.size

        activity_image_details_back.setOnClickListener {
            finish()
        }
        var layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        activity_image_details_rv.layoutManager = layoutManager
        var snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(activity_image_details_rv)
        activity_image_details_rv.adapter = object :BaseQuickAdapter<ImageToPdfBean,BaseViewHolder>(R.layout.item_image_details,imageList){
            override fun convert(helper: BaseViewHolder?, item: ImageToPdfBean?) {
                var image = helper?.getView<ImageView>(R.id.item_image_details_image)
                ImageLoadUtils.loadImage(item?.url,image,R.drawable.image_default)
            }
        }
        activity_image_details_rv.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once PagerSnapHelper settles, the first visible position is the current page,
                // e.g. index 2 of 5 shows "3/5".
                var firstIndex = layoutManager.findFirstVisibleItemPosition()
                activity_image_details_page.text = (firstIndex+1).toString() +"/"+imageList.size
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
