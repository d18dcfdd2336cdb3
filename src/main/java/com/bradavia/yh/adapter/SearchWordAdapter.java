/*
 * Suggests goods names for typed text. The filter queries LitePal's local Goods table for names
 * containing the trimmed word, sorts the matches by where the word first appears, and publishes
 * the names. getView then shows each name with the first case-sensitive occurrence of the word in
 * red. getFilter creates a single filter lazily. performFiltering stores searchWord, and getView
 * later reads it, so the highlight always follows the most recent search.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SearchWordAdapter extends BaseAdapter implements Filterable {

	/**
	 * Starts empty, so nothing shows before the first filtering. It becomes null when a search
	 * finds nothing, which is why getCount checks for null.
	 */
	private List<String> goodsNames = new ArrayList<String>();
	private LayoutInflater inflater;
	private String searchWord;

	private mFilter filter;

	public SearchWordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodsNames == null ? 0 : goodsNames.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_recodle_item, null);
		}
		String goodsName = goodsNames.get(position);
		TextView tv_goodsName = (TextView) convertView.findViewById(R.id.tv_name_recodle);
		// indexOf is case-sensitive, while the sort compares in lower case. A name that matches
		// only in different case shows without a highlight.
		int start = goodsName.indexOf(searchWord);
		if(start >= 0){//包含有这个字段
			// For example, with goodsName "abcde" and searchWord "cd", start is 2 and end is 4, so
			// characters 2 and 3 turn red.
			int end = start + searchWord.length();
			SpannableStringBuilder style = new SpannableStringBuilder(goodsName);    
			style.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_goodsName.setText(style);
		}else{
			tv_goodsName.setText(goodsName);
		}
		return convertView;
	}

	@Override
	public android.widget.Filter getFilter() {
		if (filter == null) {
			filter = new mFilter();
		}
		return filter;
	}

	private class mFilter extends android.widget.Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The word is trimmed before querying, so leading and trailing spaces never reach the
			// LIKE pattern or the highlight.
			searchWord = constraint.toString().trim();
			Log.i("haha", searchWord);
			FilterResults results = new FilterResults();
			// The word is wrapped in % on both sides, so any name containing it matches. A % or _
			// typed by the user acts as a wildcard.
			List<Goods> goodses = DataSupport
					.where("itemname like ?",
							"%" + searchWord + "%")
					.find(Goods.class);
			if (goodses.isEmpty()) {
				// With no matches, the results keep their defaults: values null and count 0.
				return results;
			} else {
				// Names where the word appears earlier sort first. A name containing it at index 0
				// comes before one at index 3, and ties keep the query order because
				// Collections.sort is stable.
				Collections.sort(goodses, new Comparator<Goods>() {
					@Override
					public int compare(Goods lhs, Goods rhs) {
						return lhs.getItemName().toLowerCase().indexOf(searchWord.toLowerCase())-rhs.getItemName().toLowerCase().indexOf(searchWord.toLowerCase());
					}
				});
				List<String> goodsNames = new ArrayList<String>();
				for (int i = 0; i < goodses.size(); i++) {
					goodsNames.add(goodses.get(i).getItemName());
				}
				results.values = goodsNames;
				results.count = goodsNames.size();
				return results;
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces the list on the UI thread. A null value (no matches) is handled by
			// getCount.
			goodsNames = (List<String>) results.values;
			// With no results, the data set is invalidated instead of just marked as changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
