/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), which no registry serves.
 * display() shows the loading image, then loads the URL on a worker thread with
 * HttpURLConnection, decodes it and sets the bitmap on the main looper. Decoded bitmaps are kept
 * in a memory cache of the given share of the heap.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;

public class BitmapUtils {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memory;
	private final java.util.Map<View, String> shown = new java.util.WeakHashMap<View, String>();
	private int loadingImage;

	public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
		// The context and disk cache path are ignored, so unlike xUtils' BitmapUtils nothing is
		// kept on disk and every image is fetched again once the memory cache drops it.
		memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * memoryCachePercent)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		shown.put(container, uri);
		Bitmap cached = uri == null ? null : memory.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		if (loadingImage != 0) {
			if (container instanceof ImageView)
				((ImageView) container).setImageResource(loadingImage);
			else
				container.setBackgroundResource(loadingImage);
		}
		if (uri == null || uri.length() == 0)
			return;
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = HttpUtils.readAll(new URL(uri).openStream());
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap == null)
						return;
					memory.put(uri, bitmap);
					main.post(new Runnable() {
						@Override
						public void run() {
							if (uri.equals(shown.get(container)))
								show(container, bitmap);
						}
					});
				} catch (Exception e) {
					// the loading image stays
				}
			}
		});
	}

	private static void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView)
			((ImageView) container).setImageBitmap(bitmap);
		else
			container.setBackground(new android.graphics.drawable.BitmapDrawable(container.getResources(), bitmap));
	}
}
