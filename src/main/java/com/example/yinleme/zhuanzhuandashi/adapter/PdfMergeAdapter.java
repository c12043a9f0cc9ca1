/*
 * Backs a RecyclerView that lists files, showing each one's name, formatted size and a two-digit
 * position, and ends with a tappable add tile. The last entry of the supplied list is always drawn
 * as the add tile rather than a file row, so the list is expected to carry a trailing placeholder
 * entry. File rows pass taps to an OnItemClickListener with the row's FileBean read from the view
 * tag. The add tile instead posts a PdfMergeEvent on the default EventBus.
 */
package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.bean.FileBean;
import com.example.yinleme.zhuanzhuandashi.event.PdfMergeEvent;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PdfMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private OnItemClickListener mItemClickListener;
    private boolean isGuaduan = false;
    /**
     * Shared by reference with the caller: setMlist swaps it and delete removes from it, and every
     * position, including the trailing add tile, indexes into it.
     */
    List<FileBean> mlist;
    private Context context;
    public static int TYPE_IMAGE = 0;
    public static int TYPE_ADD = 1;
    public PdfMergeAdapter(Context context, List<FileBean> mlist) {
        this.mlist = mlist;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType==TYPE_ADD){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_merge2, parent, false);
            return new AddViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_merge, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Only file rows get this listener, attached once per created holder; because onClick
        // reads the tag at click time, a recycled holder reports whichever FileBean it was last
        // bound to.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder _holder, int position) {
        if (_holder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) _holder;
            holder.item_pdf_merge_name.setText(mlist.get(position).getFile().getName());
            holder.item_pdf_merge_size.setText(MyUtils.FormetFileSize(FileUtils.getLength(mlist.get(position).getFile())));
            // One-based label padded to two digits: position 0 shows "01", position 8 shows "09"
            // and position 9 shows "10"; from position 99 on the label grows to three digits.
            holder.item_pdf_merge_pos.setText(position + 1 > 9 ? position + 1 + "" : "0" + (position + 1));
        }else if (_holder instanceof AddViewHolder){
            AddViewHolder holder = (AddViewHolder) _holder;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image, holder.item_pdf_merge2_image, R.drawable.image_default,5);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile bypasses OnItemClickListener, so adding files is left to
                    // whatever subscribes to PdfMergeEvent on the default bus.
                    EventBus.getDefault().post(new PdfMergeEvent());
                }
            });
        }
        // Runs for both row types, so the add tile carries the trailing list entry as its tag;
        // onClick relies on file-row tags being FileBean instances.
        _holder.itemView.setTag(mlist.get(position));

    }
    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((FileBean) view.getTag());
        }
    }


    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setGuaduan(boolean isGuaduan) {
        this.isGuaduan = isGuaduan;
    }

    public interface OnItemClickListener {
        public abstract void onItemClick(FileBean fileBean);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_pdf_merge_name,item_pdf_merge_size,item_pdf_merge_pos;
        public ViewHolder(View view) {
            super(view);
            item_pdf_merge_name=view.findViewById(R.id.item_pdf_merge_name);
            item_pdf_merge_size=view.findViewById(R.id.item_pdf_merge_size);
            item_pdf_merge_pos=view.findViewById(R.id.item_pdf_merge_pos);
        }
    }
    public static class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView item_pdf_merge2_image;
        public AddViewHolder(View view) {
            super(view);
            item_pdf_merge2_image=view.findViewById(R.id.item_pdf_merge2_image);
        }
    }
    public void setMlist(List<FileBean> mlist){
        this.mlist=mlist;
    }
    /**
     * Only removes the entry from the shared list; no change notification is sent here, and an
     * index outside the list throws IndexOutOfBoundsException.
     */
    public void delete(int pos){
        mlist.remove(pos);
    }
    // The last position always shows the "add" item
    @Override
    public int getItemViewType(int itemPos) {
        // With 4 entries, positions 0 to 2 are file rows and position 3 is the add tile; with a
        // single entry, the only row is the add tile.
        return itemPos < mlist.size()-1 ? TYPE_IMAGE : TYPE_ADD;
    }

}
