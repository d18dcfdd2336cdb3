/*
 * Binds a list of account flow records to list rows. Each row shows the sheet number, memo,
 * creation date and a signed net amount. getView reuses rows through a ViewHolder kept in the
 * view's tag.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.AccountFlow;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 资金流水
 */
public class AccountFlowAdapter extends BaseAdapter {
    private Context context;
    private List<AccountFlow> mList;
    private LayoutInflater layoutInflater;

    public AccountFlowAdapter(Context context, List<AccountFlow> mList) {
        this.mList = mList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so an adapter built with null shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AccountFlow mtf = mList.get(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.details_item_lv, null);
            holder = new ViewHolder();

            holder.tv_sheetNo = (TextView) convertView.findViewById(R.id.tv_sheetNo);
            holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
            holder.tv_busiamt = (TextView) convertView
                    .findViewById(R.id.tv_busiamt);
            holder.tv_createDate = (TextView) convertView
                    .findViewById(R.id.tv_createDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_sheetNo.setText(mtf.getSheetNo());
        holder.tv_memo.setText(mtf.getMemo());
        // The net amount is busiAmt minus busiFrozenAmt. For example, 100.0 - 20.5 gives 79.5.
        double money = mtf.getBusiAmt() - mtf.getBusiFrozenAmt();
        // The sign test uses the same getDouble2 value that is displayed, so the "+" prefix and
        // blue colour match the shown number. Zero and negatives get no prefix and are black, and
        // negatives keep their own minus sign.
        if (Tools.getDouble2(money) > 0) {
            holder.tv_busiamt.setText("+" + Tools.getDouble2(money));
            holder.tv_busiamt.setTextColor(context.getResources().getColor(
                    R.color.blue_text));
        } else {
            holder.tv_busiamt.setText(Tools.getDouble2(money) + "");
            holder.tv_busiamt.setTextColor(context.getResources().getColor(
                    R.color.black));
        }
        holder.tv_createDate.setText(mtf.getCreateDate());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_sheetNo;
        TextView tv_memo;
        TextView tv_busiamt;
        TextView tv_createDate;
    }

}
