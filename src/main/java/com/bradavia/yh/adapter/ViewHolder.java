/*
 * Package-private holder pairing one ImageView with one TextView.
 */
package com.bradavia.yh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView tupian;
	TextView wenzi;
}
