/*
 * Lazily builds one shared xUtils BitmapUtils over the icon directory and returns that same
 * instance afterwards.
 */
package com.dorremex.fanlemeapp.util;

public class ImageLoader {
	private static com.lidroid.xutils.BitmapUtils cache;

	public static com.lidroid.xutils.BitmapUtils getInstance() {
		if (cache == null)
			cache = new com.lidroid.xutils.BitmapUtils(AppContext.getContext(), ImageUtils
					.getIconDir().getAbsolutePath(), 0.3F);
		return cache;
	}

}
