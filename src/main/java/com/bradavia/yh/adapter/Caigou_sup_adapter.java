/*
 * Shows a list of suppliers. Each row has an image, name, phone, minimum delivery amount and
 * business scope, with the scope label coloured red. getView reuses rows through a Holder kept in
 * the view's tag, fills them in setData, then attaches a phone click listener. That listener opens
 * CallDialog on the activity passed to the constructor, while the context is used only to inflate
 * rows.
 */
package com.bradavia.yh.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Supcust;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.view.CallDialog;

import java.util.List;

public class Caigou_sup_adapter extends BaseAdapter {
	private List<Supcust> list;
	private LayoutInflater layoutInfa;
	private SpannableStringBuilder span;
	/**
	 * One red span object is shared by all rows and applied to a new builder on each bind.
	 */
	private ForegroundColorSpan redSpan = new ForegroundColorSpan(
			Color.RED);
	private Activity activity;
	public Caigou_sup_adapter(List<Supcust> list,Context context,Activity activity){
		this.list = list;
		this.activity=activity;
		layoutInfa = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Supcust sup = list.get(position);
		Holder holder = null;
		if(convertView == null){
			convertView = layoutInfa.inflate(R.layout.caigou_sup, null);
			holder = new Holder();
			holder.sup_name = (TextView) convertView.findViewById(R.id.sup_name);
			holder.sup_tel = (TextView) convertView.findViewById(R.id.sup_tel);
			holder.qs_price = (TextView) convertView.findViewById(R.id.qs_price);
			holder.fanwei = (TextView) convertView.findViewById(R.id.fanwei);
			holder.supImage = (ImageView) convertView.findViewById(R.id.sup_iamge);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		setData(sup,holder);

		//给电话控件做设置
		holder.sup_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//电话不为空时弹出拨号对话框
				if(sup.getSupTel() != null && sup.getSupTel().trim().length() > 0){
					new CallDialog(activity,sup.getSupcustName(),null,sup.getSupTel()).showDialog();
				}
			}
		});
		return convertView;
	}
	private void setData(Supcust sup,Holder holder){
		String url;
		// The image url is imageUrl when it is non-empty. Otherwise it is the base url plus
		// "/upload/images/supcust/" plus picUrl, so "a.jpg" becomes base +
		// "/upload/images/supcust/a.jpg".
		if (!TextUtils.isEmpty(sup.getImageUrl())) {
			url = sup.getImageUrl();
		} else {
			url = Constant.getBaseUrl()
					+ "/upload/images/supcust/" + sup.getPicUrl();
		}
		ImageLoad.getImageCache(url, holder.supImage);
		holder.sup_name.setText(sup.getSupcustName());
		if(sup.getSupTel() !=null && sup.getSupTel().trim().length() !=0){
			holder.sup_tel.setVisibility(View.VISIBLE);
			holder.sup_tel.setText(sup.getSupTel());
		}else{
			// INVISIBLE keeps the phone's layout space, so rows with and without a phone line up
			// the same.
			holder.sup_tel.setVisibility(View.INVISIBLE);
		}
		holder.qs_price.setText(sup.getMinDeliveryMomey() + "");
		if(sup.getItemClsName() != null && sup.getItemClsName().trim().length() !=0){
			holder.fanwei.setText("经营范围: " + sup.getItemClsName());
		}else{
			holder.fanwei.setText("经营范围: " + "暂无");
		}
		span = new SpannableStringBuilder(holder.fanwei.getText().toString());
		// Both branches start with the same five-character label "经营范围:", so the range 0–5 always
		// exists and colours only that label.
		span.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.fanwei.setText(span);
	}

	class Holder{
		TextView sup_name;
		TextView sup_tel;
		TextView qs_price;
		TextView fanwei;
		ImageView supImage;
	}
}
