/*
 * Shows a list of entries fetched for an id, each with a title that expands or collapses its HTML
 * content. newInstance puts the id in the arguments, and onAttach copies it into id. loadList runs
 * on every onResume, and again when setUserVisibleHint reports the page visible after onCreate
 * with a non-empty id. It fetches through ApiManage on an IO thread, handles the reply on the main
 * thread and puts a new adapter over list on the RecyclerView. onDestroyView empties list and
 * clears the pending requests.
 */
package com.norritro.xixijinrong.activity.ui.fragment.kt

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class IssueListFragment : BaseFragment() {

    /**
     * Set only in onCreate, so a visibility hint that arrives before the fragment is created
     * starts no load.
     */
    var isGetData=false
    var issueActivity:IssueActivity?=null
    /**
     * Stays empty until onAttach finds arguments; a visible page with an empty id starts no load.
     */
    var id:String=""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_issue_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be an IssueActivity, or this cast throws ClassCastException.
        issueActivity = activity as IssueActivity
        this.view!!.findViewById<RecyclerView>(R.id.fragment_issue_list_rv).layoutManager = LinearLayoutManager(activity)
        // Puts a 3dp divider in the theme_bg colour between rows.
        this.view!!.findViewById<RecyclerView>(R.id.fragment_issue_list_rv).addItemDecoration(
            MyRecyclerViewDivider(
                activity,
                LinearLayoutManager.HORIZONTAL,
                ConvertUtils.dp2px(3F),
                ContextCompat.getColor(activity!!.applicationContext!!, R.color.theme_bg)
            )
        )

    }

    /**
     * Reloads each time the fragment resumes, so returning to it refreshes the list; unlike
     * setUserVisibleHint, this path does not check id.
     */
    override fun onResume() {
        super.onResume()
        showDialog()
        loadList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isGetData=true
    }
    override fun onPause() {
        super.onPause()

    }
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (arguments!=null){
            id=arguments!!.getString("id")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            if (isGetData) {
                if (id.isNotEmpty()) {
                    showDialog()
                    loadList()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the CompositeDisposable usable, so loads after the view is
        // recreated can still be added.
        list = ArrayList()
        disposables.clear()
    }

    /** The list requests in flight; cleared with the view, so no answer reaches a fragment without one. */
    val disposables = CompositeDisposable()
    fun loadList() {
        // onErrorReturn turns an upstream failure into an empty TagTitleBean, so doOnNext still
        // runs and dismisses the dialog.
        disposables.add(ApiManage.getApi().getTagList(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { TagTitleBean() }
            .doOnNext { value ->
                dismissDialog()
                if (value != null) {
                    // A code of 1 means success; any other code shows the server's msg instead.
                    if (value.code==1) {
                        if (value.data!=null&&value.data!!.isNotEmpty()){
                            // The response data replaces list, which the new adapter then shows.
                            list=value.data!!

                            // A fresh adapter is built on every successful load, so old row state
                            // is dropped along with the old adapter.
                            val adapter=object : BaseQuickAdapter<TagTitleBean.Data,BaseViewHolder>(R.layout.item_issue_list,list){
                                override fun convert(helper: BaseViewHolder?, item: TagTitleBean.Data?) {
                                    helper?.apply {
                                        setText(R.id.item_issue_list_title,item?.title?.trim())
                                        setText(R.id.item_issue_list_content,Html.fromHtml(item?.content?.trim()))
                                    }
                                    val img=helper?.getView<ImageView>(R.id.item_issue_list_arrow)
                                    val titleLayout=helper?.getView<LinearLayout>(R.id.item_issue_list_title_layout)
                                    val content=helper?.getView<TextView>(R.id.item_issue_list_content)
                                    // Each bind reads isShow, so the content's visibility and the
                                    // arrow's direction follow the flag on the data item.
                                    val show=item?.isShow
                                    if (show!!){
                                        content?.visibility= View.VISIBLE
                                        img?.setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.arrows_up_hei))
                                    }else{
                                        content?.visibility= View.GONE
                                        img?.setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.arrows_down_hei))
                                    }

                                    // Tapping a title flips isShow on the item itself, then
                                    // notifyDataSetChanged rebinds every row so the new state
                                    // shows.
                                    titleLayout?.setOnClickListener {
                                        (item!!).isShow=!item.isShow
                                        // RecyclerView throws IllegalStateException if notified
                                        // during a layout pass, so in that case the notify is
                                        // posted to run after it.
                                        if(view!!.findViewById<RecyclerView>(R.id.fragment_issue_list_rv)?.isComputingLayout!!){
                                            view!!.findViewById<RecyclerView>(R.id.fragment_issue_list_rv)?.post{
                                                this.notifyDataSetChanged()
                                            }
                                        }else{
                                            this.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }

                            view!!.findViewById<RecyclerView>(R.id.fragment_issue_list_rv).adapter=adapter
                        }else{
                            // Success with null or empty data still counts as a failed fetch.
                            MyToastUtils.showToast("获取问题列表失败!")
                        }
                    } else {
                        MyToastUtils.showToast(value.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe())
    }

    companion object{
        /**
         * The id, even null, is stored under "id", which onAttach reads back.
         */
        fun newInstance(id:String?):Fragment{

            val fragment=IssueListFragment()
            Bundle().apply {
                putString("id",id)
                fragment.arguments=this
            }
            return fragment

        }
    }


    /**
     * Shared with the adapter; loadList replaces it with the response data and onDestroyView
     * resets it to empty.
     */
    var list:MutableList<TagTitleBean.Data> = ArrayList()

}
