/*
 * Lists an array of hot-word strings, one TextView row per entry.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;

public class HotWordAdapter extends BaseAdapter {
	private String[] hotWords;
	private LayoutInflater inflater;
	public HotWordAdapter(String[] hotWords, Context context) {
		this.hotWords = hotWords;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * A null array gives an empty list; getItem and getView index the array directly.
	 */
	public int getCount() {
		return hotWords == null ? 0 : hotWords.length;
	}
	public Object getItem(int position) {
		return hotWords[position];
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Inflates a new row on every call, so recycled views are not reused.
	 */
	public View getView(int position, View h, ViewGroup parent) {
		View v = inflater.inflate(R.layout.adapter_hotword, null);
		TextView tv = (TextView)v.findViewById(R.id.tv_hotWord);
		tv.setText(hotWords[position]);
		return v;
	}

}
