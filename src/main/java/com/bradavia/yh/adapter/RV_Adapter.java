/*
 * Shows product categories (ParentGoodsCls) in a RecyclerView, one row per category labelled with
 * getClsName. The row whose position equals select is drawn in blue at the enlarged font size with
 * iv_hblue visible, and the other rows are black at font_size_17 with the image gone. A tap on a
 * row goes through its ViewHolder to the MyItemClickListener passed to the constructor, along with
 * the row position. setSelect only stores the index, so the caller must ask for a rebind before
 * the highlight moves.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.ParentGoodsCls;

import java.util.List;

public class RV_Adapter extends RecyclerView.Adapter<RV_Adapter.ViewHolder> {

    /**
     * Caches the row's text and image views and registers itself as the click listener of the
     * whole item view, once per created holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTextView;
        private MyItemClickListener mListener;
        private ImageView iv_hblue;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.store_horizontal_item_text);
            iv_hblue = (ImageView) itemView.findViewById(R.id.iv_hblue);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The constructor accepts a null listener, and in that case taps are ignored.
            if(mListener != null){
                // Reports the holder's position at the time of the tap, not the position it was
                // first bound at.
                mListener.onItemClick(view, getPosition());
            }
        }
    }

    public interface MyItemClickListener{//自定义一个接口传递点击事件
        void onItemClick(View view, int position);
    }

    private List<ParentGoodsCls> list; //商品分类
    private Context context;
    private LayoutInflater mLayoutInflater;
    private MyItemClickListener itemClickListener;

    public RV_Adapter(Context context,List<ParentGoodsCls> list,MyItemClickListener clickListener){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.itemClickListener = clickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.store_horizontal_item,
                viewGroup, false);
        return new ViewHolder(view,itemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mTextView.setText(list.get(position).getClsName());
        // Color, size and visibility are set in both branches because holders are recycled and
        // would otherwise keep the previous row's look.
        if(position == select){
            viewHolder.mTextView.setTextColor(context.getResources().getColor(R.color.blue));
            // getDimensionPixelSize already returns pixels, so the size is applied with
            // COMPLEX_UNIT_PX. Using sp here would scale the value a second time.
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_enlarge));
            viewHolder.iv_hblue.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mTextView.setTextColor(Color.BLACK);
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_17));
            viewHolder.iv_hblue.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called with it.
        return list == null?0 : list.size();
    }

    private int select = 0;

    public void setSelect(int select){
        this.select = select;
    }
}
