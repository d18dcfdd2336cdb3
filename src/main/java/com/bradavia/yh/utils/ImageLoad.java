/*
 * Shows a remote image in an ImageView through the shared Universal Image Loader singleton. The
 * loader is initialised with default settings on first use, and every call reuses one options set
 * that caches in memory and on disk.
 */
package com.bradavia.yh.utils;

import android.widget.ImageView;

import com.bradavia.yh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载（内存和磁盘缓存）
 */
public class ImageLoad {

	/**
	 * A null or empty URI and a failed load both show the goods_no placeholder drawable.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.goods_no)
			.showImageOnFail(R.drawable.goods_no)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public static void getImageCache(String url, ImageView imageView) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// Initialisation happens once per process and uses the application context rather than
			// the view's own context.
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		loader.displayImage(url, imageView, options);
	}
}
