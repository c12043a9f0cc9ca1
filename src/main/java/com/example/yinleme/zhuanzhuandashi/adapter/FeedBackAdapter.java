package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean;
import com.example.yinleme.zhuanzhuandashi.event.FeedBackEvent;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * The adapter keeps the caller's list, not a copy, so removals here change the caller's list
     * too.
     */
    List<ImageToPdfBean> mlist;
    // 点击监听对象
    private OnItemClickListener mItemClickListener;
    // 是否进行瀑布流显示
    private boolean isGuaduan = false;

    private Context context;


    /**
     * These are mutable statics, but the view types rely on them staying at 0 and 1.
     */
    public static int TYPE_IMAGE = 0;
    public static int TYPE_ADD = 1;

    // 点击监听接口
    public interface OnItemClickListener {
        void onItemClick(ImageToPdfBean item);
    }

    /**
     * 构造方法
     */
    public FeedBackAdapter(Context context, List<ImageToPdfBean> list) {
        this.mlist = list;
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            return new AddViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feedback_list, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // Only image items route clicks to mItemClickListener; the add tile has its own
            // handler.
            view.setOnClickListener(this);
            return holder;
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The last argument, 5, is the corner radius passed to the image loader.
            ImageLoadUtils.loadRoundedCornersImage(mlist.get(position).getUrl(), viewHolder.item_feed_back_image, R.drawable.image_default, 5);

            viewHolder.item_feed_back_imagex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This removes by the position captured at bind time, which goes stale once
                    // items shift; notifyDataSetChanged rebinds every item so the positions are
                    // captured again.
                    mlist.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof AddViewHolder) {
            AddViewHolder viewHolder = (AddViewHolder) holder;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image, viewHolder.item_imagetopdf_image, R.drawable.image_default, 5);
            viewHolder.item_imagetopdf_pos.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile posts an event instead of calling a listener, so the screen
                    // showing this list must subscribe to FeedBackEvent.
                    EventBus.getDefault().post(new FeedBackEvent());
                }
            });

        }


        // The add tile is tagged with the last bean too, so the list must hold a placeholder entry
        // in the last slot.
        holder.itemView.setTag(mlist.get(position));

    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((ImageToPdfBean) v.getTag());
        }
    }

    /**
     * 设置点击监听接口
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * 设置是否进行瀑布流显示
     */
    public void setGuaduan(boolean guaduan) {
        isGuaduan = guaduan;
    }

    /**
     * 设置数据
     */
    public void setMlist(List<ImageToPdfBean> mlist) {
        this.mlist = mlist;
    }

    @Override
    public int getItemCount() {
        // Shows at most 4 items. Because the last item is the add tile, a list of 6 shows three
        // images and then an image item at position 3, and no add tile.
        return mlist.size() <= 4 ? mlist.size() : 4;
    }

    public void delete(int position) {
        mlist.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last list entry is the add tile; with one entry, position 0 is the add tile,
        // and with an empty list nothing is shown.
        return (position < mlist.size() - 1) ? TYPE_IMAGE : TYPE_ADD;
    }

    // 视图Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_feed_back_image;
        ImageView item_feed_back_imagex;

        public ViewHolder(View view) {
            super(view);

            item_feed_back_image = view.findViewById(R.id.item_feed_back_image);
            item_feed_back_imagex = view.findViewById(R.id.item_feed_back_imagex);

        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {

        ImageView item_imagetopdf_image;
        TextView item_imagetopdf_pos;

        public AddViewHolder(View view) {
            super(view);

            item_imagetopdf_image = view.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos = view.findViewById(R.id.item_imagetopdf_pos);

        }
    }


}
