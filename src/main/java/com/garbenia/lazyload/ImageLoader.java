package com.garbenia.lazyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews on background threads. Decoded bitmaps are kept in a
 * memory cache and downloaded files in the app cache directory. When a view is reused for another
 * URL before its download ends, the late image is not shown.
 */
public class ImageLoader {

	private final LruCache<String, Bitmap> memoryCache;
	private final File cacheDir;
	/**
	 * Holds the latest URL requested for each view. Weak keys let views that are gone be
	 * collected. A null URL is stored as an empty entry that no download URL equals.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most five downloads run at once; later ones wait in the queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// Uses an eighth of the available heap, counted in KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// Sizes are in KB to match maxKb. With a 256 MB heap the cache holds 32768 KB. A 100x100
		// ARGB_8888 bitmap has 400-byte rows, 40000 bytes, and counts as 39 KB.
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division makes a bitmap under 1 KB count as 0, so it adds nothing to the
				// total.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		cacheDir = new File(context.getCacheDir(), "lazyload");
		cacheDir.mkdirs();
	}

	/**
	 * Shows the image at url; the view is cleared while it loads.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	/**
	 * Shows the image at url, with stubId shown while it loads and when it fails (0 for none).
	 */
	public void DisplayImage(final String url, final ImageView imageView, final int stubId) {
		// This is recorded before any early return. A download still running for the view's
		// previous URL then no longer matches, and its image is not shown.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (stubId != 0) {
			imageView.setImageResource(stubId);
		} else {
			imageView.setImageDrawable(null);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread. The bitmap is set only if the view still asks
						// for this URL.
						if (bitmap != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the image from the file cache, downloading it first when it is not there.
	 */
	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A cached file that does not decode is downloaded again and written over.
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// Content that is not an image is not kept, so the next call goes to the network
			// again.
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Throwable ex) {
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
