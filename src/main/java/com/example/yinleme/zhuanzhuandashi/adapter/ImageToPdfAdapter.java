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
import com.example.yinleme.zhuanzhuandashi.event.ImageToPadEvent;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageToPdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * The adapter keeps the caller's list, not a copy, so delete() changes the caller's list too.
     */
    List<ImageToPdfBean> mlist;
    // 点击监听对象
    private OnItemClickListener mItemClickListener;
    // 是否进行瀑布流显示
    private boolean isGuaduan = false;

    private Context context;


    public static int TYPE_IMAGE = 0;
    public static int TYPE_ADD = 1;

    // 点击监听接口
    public interface OnItemClickListener {
        void onItemClick(ImageToPdfBean item);
    }

    /**
     * 构造方法
     */
    public ImageToPdfAdapter(Context context, List<ImageToPdfBean> list) {
        this.mlist = list;
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            AddViewHolder holder = new AddViewHolder(view);
            return holder;
        } else {
            // Both view types inflate the same layout; they differ only in the holder class and
            // how clicks are wired.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            ImageLoadUtils.loadRoundedCornersImage(mlist.get(position).getUrl(), viewHolder.item_imagetopdf_image, R.drawable.image_default, 5);
            // Numbers under 10 are zero-padded, so position 0 shows "01" and position 9 shows
            // "10".
            viewHolder.item_imagetopdf_pos.setText((position + 1) > 9 ? ("" + (position + 1)) : ("0" + (position + 1)));

        } else if (holder instanceof AddViewHolder) {
            AddViewHolder viewHolder = (AddViewHolder) holder;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image, viewHolder.item_imagetopdf_image, R.drawable.image_default, 5);
            viewHolder.item_imagetopdf_pos.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile posts "add" with index -1, and a subscriber to ImageToPadEvent
                    // handles it.
                    EventBus.getDefault().post(new ImageToPadEvent("add",-1));
                }
            });

        }


        // Every item, including the add tile, needs a matching bean, so the last list entry is a
        // placeholder for the add tile.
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
        // There is no cap here, unlike FeedBackAdapter, so every entry is shown, including the
        // trailing placeholder.
        return mlist.size();
    }

    public void delete(int position) {
        // This does not notify the adapter; the caller must call a notify method afterwards.
        mlist.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last entry becomes the add tile, so the placeholder must stay at the end of the
        // list.
        return (position < mlist.size() - 1) ? TYPE_IMAGE : TYPE_ADD;
    }

    // 视图Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_imagetopdf_image;
        TextView item_imagetopdf_pos;

        public ViewHolder(View view) {
            super(view);

            item_imagetopdf_image = view.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos = view.findViewById(R.id.item_imagetopdf_pos);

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
