/*
 * Feeds a horizontal strip of supplier names. The item at index select is highlighted with blue
 * text, an enlarged font and a visible iv_hblue marker; the rest show black text at font_size_17
 * with the marker hidden. Taps pass through each ViewHolder to MySupItemClickListener with the
 * tapped position. The host changes the highlight with setSelect, which only stores the index, so
 * the host must also refresh the adapter.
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
import com.bradavia.yh.entity.SupcustCls;

import java.util.List;

/**
 * 横向滑动供应商列表
 *
 */
public class SupCls_Adapter extends RecyclerView.Adapter<SupCls_Adapter.ViewHolder> {

    private List<SupcustCls> list;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private MySupItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first supplier is highlighted before any selection.
     */
    private int select = 0;

    public SupCls_Adapter(Context context, List<SupcustCls> list,MySupItemClickListener itemClickListener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.store_horizontal_item, viewGroup, false);
        return new ViewHolder(view, itemClickListener);//创建ViewHolder
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mTextView.setText(list.get(position).getSupcustName());
        if(position==select){
            viewHolder.mTextView.setTextColor(context.getResources().getColor(R.color.blue));
            // The size is given in pixels because getDimensionPixelSize already returns pixels; a
            // scaled unit would convert it again.
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.font_size_enlarge));
            viewHolder.iv_hblue.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mTextView.setTextColor(Color.BLACK);
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.font_size_17));
            viewHolder.iv_hblue.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    /**
     * Static, so it holds no adapter reference; the listener is handed in by onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTextView;
        private MySupItemClickListener mListener;
        private ImageView iv_hblue;
        public ViewHolder(View itemView, MySupItemClickListener listener) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.store_horizontal_item_text);
            iv_hblue = (ImageView) itemView.findViewById(R.id.iv_hblue);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (mListener != null) {
                // Without a listener, taps are ignored.
                mListener.onItemClick(v, getPosition());
            }

        }

    }

    public interface MySupItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Does not redraw; rows change only when they are bound again.
     */
    public void setSelect(int pos){
        this.select = pos;
    }
}
