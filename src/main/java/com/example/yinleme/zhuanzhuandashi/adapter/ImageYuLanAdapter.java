package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.bean.BitMapImageBean;

import java.util.List;

/**
 * This shows bitmap previews whose selection state is driven by each bean's isCheck flag.
 */
public class ImageYuLanAdapter extends RecyclerView.Adapter<ImageYuLanAdapter.ViewHolder> implements View.OnClickListener {


    List<BitMapImageBean> mlist;
    // 点击监听对象
    private OnItemClickListener mItemClickListener;
    // 是否进行瀑布流显示
    private boolean isGuaduan = false;

    private Context context;

    // 点击监听接口
    public interface OnItemClickListener {
        /**
         * The listener receives the adapter position, not the bean.
         */
        void onItemClick(int item);
    }

    /**
     * 构造方法
     */
    public ImageYuLanAdapter(Context context, List<BitMapImageBean> list) {
        this.mlist = list;
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_yulan, parent, false);
        ViewHolder holder = new ViewHolder(view);

        view.setOnClickListener(this);
        return holder;


    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both the checkbox and the background are set on every bind, so recycled views never keep
        // the previous item's state.
        holder.item_image_yulan_ck.setChecked(mlist.get(position).isCheck());
        if (mlist.get(position).isCheck()) {
            holder.item_image_yulan_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_3c76f8_bk_5));
        } else {
            holder.item_image_yulan_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_eee_bk_5));
        }
        holder.item_image_yulan_image.setImageBitmap(mlist.get(position).getBitmap());
        // Numbers under 10 are zero-padded, so position 0 shows "01".
        holder.item_image_yulan_pos.setText((position + 1) > 9 ? ("" + (position + 1)) : ("0" + (position + 1)));
        // The tag is the position at bind time; it is read back as an Integer in onClick.
        holder.itemView.setTag(position);

    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The cast to Integer matches the position tag set in onBindViewHolder.
            mItemClickListener.onItemClick((Integer) v.getTag());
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
    public void setMlist(List<BitMapImageBean> mlist) {
        this.mlist = mlist;
    }

    @Override
    public int getItemCount() {
        // Every entry is shown, with no add tile and no cap on the count.
        return mlist.size();
    }

    // 视图Holder
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_image_yulan_image;
        TextView item_image_yulan_pos;
        CheckBox item_image_yulan_ck;
        RelativeLayout item_image_yulan_layout;


        public ViewHolder(View view) {
            super(view);

            item_image_yulan_image = view.findViewById(R.id.item_image_yulan_image);
            item_image_yulan_pos = view.findViewById(R.id.item_image_yulan_pos);
            item_image_yulan_ck = view.findViewById(R.id.item_image_yulan_ck);
            item_image_yulan_layout = view.findViewById(R.id.item_image_yulan_layout);


        }
    }


}
