/*
 * Handles taps on a toggle that flips the fragment's file view between grid and list display. It
 * reads and writes the fragment's moshi state, then reconfigures the same RecyclerView in place:
 * icon, padding, layout manager, item decoration and a new adapter. The two layout managers come
 * from the constructor and are reused on every toggle. The fragment must have a view and an
 * attached activity when a tap arrives.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.R

// Switches the file list between grid mode (moshi 2) and list mode (moshi 1)
class FilesFragmentMoshiClickListener(val fragment:FilesFragment,val gridLayoutManager:GridLayoutManager,val linearLayoutManager:LinearLayoutManager) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any value other than 1 falls to the else branch, so an unset or unexpected mode always
        // ends in list mode (1).
        if (fragment.moshi==1) {
            fragment.moshi=2
            fragment.view!!.findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(ActivityCompat.getDrawable(fragment.activity!!.applicationContext,R.drawable.fragment_files_moshi2))
            // Grid mode pads the sides by 14dp and the bottom by 7dp, in pixels for the screen
            // density; at density 2.0 that is 28, 28 and 14 px.
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(ConvertUtils.dp2px(14f),0,ConvertUtils.dp2px(14f),ConvertUtils.dp2px(7f))
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager=gridLayoutManager
            // The list decoration is removed before the grid one is added so the two never stack;
            // removing a decoration that is not attached does nothing.
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(fragment.listDecoration)
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(fragment.gridDecoration)
            // The new adapter wraps the same fileList, so the items stay the same while the item
            // layout changes.
            fragment.mAdapter = FileGridItemAdapter(fragment,R.layout.item_files_list2, fragment.fileList)
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter=fragment.mAdapter
        } else {
            fragment.moshi=1
            fragment.view!!.findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(ContextCompat.getDrawable(fragment.activity!!.applicationContext,R.drawable.files_moshi))
            // List mode clears all the padding that grid mode set.
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(0,0,0,0)
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager=linearLayoutManager
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(fragment.gridDecoration)
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(fragment.listDecoration)
            fragment.mAdapter = FileListItemAdapter(this,R.layout.item_files_list1, fragment.fileList)
            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter=fragment.mAdapter
        }
    }
}
