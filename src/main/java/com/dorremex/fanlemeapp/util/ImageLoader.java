package com.dorremex.fanlemeapp.util;

public class ImageLoader {
	private static com.b.a.a_2 cache;

	/**
	 * Created on the first call; every later call returns the same instance.
	 */
	public static com.b.a.a_2 getCache() {
		if (cache == null)
			cache = new com.b.a.a_2(AppContext.getContext(), ImageUtils
					.getIconDir().getAbsolutePath(), 0.3F);
		return cache;
	}

}
