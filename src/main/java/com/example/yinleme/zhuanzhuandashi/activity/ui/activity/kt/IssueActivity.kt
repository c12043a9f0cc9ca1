/*
 * Shows the categories of common questions as tabs over a pager: onCreate shows a loading dialog
 * and requests the category list, and when it arrives each category adds one tab and one
 * IssueListFragment built from its id. Only then does the pager get its adapter and get linked to
 * the tab bar. fragmentList and mTitles are shared with the inner adapter, which reads both by
 * page position.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout
import com.norritro.xixijinrong.activity.ui.fragment.kt.IssueListFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IssueActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_issue_back).setOnClickListener {
            finish()
        }
        showDialog()
        getTitleList()
    }
    /**
     * Filled in the same loop as mTitles, so index n of both lists belongs to the same category.
     */
    var fragmentList: MutableList<Fragment> = arrayListOf()
      var mTitles: List<TagTitleBean.Data> = arrayListOf()
    fun getTitleList(){
        // The request runs on an io thread and its result is handled on the main thread, where the
        // views are changed.
        ApiManage.getApi().tagTitle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    TagTitleBean()
                }.doOnNext {
                    dismissDialog()
                    if (it!=null) {
                        if (it.code == 1) {
                            if (it.data!=null&&it.data.size>0) {
                                mTitles = it.data
                                // One tab and one list page per category
                                for(category in it.data){
                                    findViewById<TabLayout>(R.id.activity_issue_tab_layout).addTab(findViewById<TabLayout>(R.id.activity_issue_tab_layout).newTab().setText(category.title))
                                    fragmentList.add(IssueListFragment.newInstance(category.id))
                                }
                                // The adapter is set only after the loop, so getCount already sees
                                // every fragment.
                                findViewById<ViewPager>(R.id.activity_issue_viewpage).adapter = MyViewPagerAdapter(supportFragmentManager)
                                findViewById<TabLayout>(R.id.activity_issue_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.activity_issue_viewpage))
                            }else{
                                MyToastUtils.showToast("没有获取到常见问题分类!")
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }.doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe()
    }
    inner class MyViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragmentList.get(position)
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {

            // Relies on mTitles having an entry for every fragment position; with three
            // categories, positions 0 to 2 map to their titles in the order the server sent them.
            return mTitles.get(position).title
        }
    }
}
