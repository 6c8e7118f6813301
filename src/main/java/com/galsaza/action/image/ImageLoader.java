/*
 * Puts pictures into ImageViews: displayImage tags the view with its URL, answers memory-cache
 * hits at once, and otherwise shows defRes and queues loadBitmap on a three-thread pool.
 * loadBitmap chooses the source by URL scheme and decodes the picture scaled down to width x
 * height. http(s) pictures go through a disk file named by AlbumArtFileLocator. The result is
 * posted to the main thread, where the view's tag decides whether it is still wanted. release
 * shuts the pool, and the next displayImage creates a new one.
 */
package com.galsaza.action.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galsaza.action.AlbumImageLoader;
import com.galsaza.model.AlbumInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews in the background: from memory, from the disk cache, or from the
 * URL (http, a local file path, or content://). The view shows defRes until the picture arrives or
 * when it cannot be loaded; a view reused for another URL meanwhile is left alone.
 */
public class ImageLoader {

	/**
	 * Called on the caller's thread for blank URLs and memory hits, and on the main thread after a
	 * background load.
	 */
	public interface ImageLoadCallback {
		void onBitmapLoaded(ImageView imageView, Bitmap bitmap);

		void onDefaultImage(ImageView imageView, int resId);
	}

	/**
	 * Static, so it is shared by every ImageLoader and keyed by the URL exactly as passed to
	 * displayImage.
	 */
	private static final BitmapMemoryCache memoryCache = new BitmapMemoryCache();
	private final Context context;
	private final AlbumArtFileLocator fileLocator;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private int width = 200;
	private int height = 200;

	public ImageLoader(Context context) {
		// The application context is kept instead of the given one, which is used only when there
		// is no application context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.fileLocator = new AlbumArtFileLocator(this.context);
	}

	/** Size the pictures are scaled down to (at least). */
	public void setImageSize(int width, int height) {
		// Applies to decodes that start after this call; bitmaps already cached keep their size
		// and are reused whatever size is set.
		this.width = width;
		this.height = height;
	}

	public void displayImage(final String url, final ImageView imageView, final int defRes, final ImageLoadCallback callback) {
		if (imageView == null)
			return;
		// Set before any early return, so a load still running for this view's previous URL finds
		// a different tag and is dropped.
		imageView.setTag(url);
		if (url == null || url.trim().length() == 0) {
			showDefault(imageView, defRes, callback);
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			showBitmap(imageView, cached, callback);
			return;
		}
		// defRes 0 leaves the view's current picture in place while loading.
		if (defRes != 0)
			imageView.setImageResource(defRes);
		// Needed after release(), which shut the pool; otherwise execute would reject the task.
		if (executor.isShutdown())
			executor = Executors.newFixedThreadPool(3);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
					// Past 64 entries the cache is cut back to the 32 most recently used.
					if (memoryCache.size() > 64)
						memoryCache.trim(32);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag()))
							return;
						if (bitmap != null)
							showBitmap(imageView, bitmap, callback);
						else
							showDefault(imageView, defRes, callback);
					}
				});
			}
		});
	}

	/** The album's own cover when it has one, otherwise the cover found for its title and artist. */
	public void displayAlbumImage(AlbumInfo info, ImageView imageView, int defRes, ImageLoadCallback callback) {
		// A blank or whitespace-only albumArtURI counts as no cover.
		if (info != null && info.albumArtURI != null && info.albumArtURI.trim().length() > 0) {
			displayImage(info.albumArtURI, imageView, defRes, callback);
		} else if (info != null) {
			AlbumImageLoader.getInstance().displayAlbumImage(info, imageView, callback);
		} else {
			showDefault(imageView, defRes, callback);
		}
	}

	/** Stops the loads not yet started. */
	public void release() {
		executor.shutdownNow();
	}

	private void showBitmap(ImageView imageView, Bitmap bitmap, ImageLoadCallback callback) {
		imageView.setImageBitmap(bitmap);
		if (callback != null)
			callback.onBitmapLoaded(imageView, bitmap);
	}

	private void showDefault(ImageView imageView, int defRes, ImageLoadCallback callback) {
		if (defRes != 0)
			imageView.setImageResource(defRes);
		if (callback != null)
			callback.onDefaultImage(imageView, defRes);
	}

	private Bitmap loadBitmap(String url) {
		try {
			if (url.startsWith("http://##:")) {
				// a local track's art, published by the phone's media server: read it directly
				url = url.replaceFirst("http://##:\\d+", "");
			}
			if (url.startsWith("http://") || url.startsWith("https://")) {
				File file = fileLocator.getFile(url);
				// An existing file counts as complete, because download only puts data at this
				// name by renaming a finished .part file.
				if (!file.exists() && !download(url, file))
					return null;
				return decodeFile(file.getAbsolutePath());
			}
			if (url.startsWith("content://")) {
				InputStream in = context.getContentResolver().openInputStream(android.net.Uri.parse(url));
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			return decodeFile(url);
		} catch (Throwable e) {
			return null;
		}
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// Writing to a separate .part file keeps a partial download away from the cached name.
			File tmp = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			// The rename's result is the answer, so a failed rename reports the download as
			// failed.
			return tmp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private Bitmap decodeFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the picture's size, and the second decodes with the sample
		// size chosen from it.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Largest power of two that keeps both sides at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// E.g. a 1000x800 picture for 200x200: the halves are 500x400, sample 1 gives 2, then
			// 250/200 fit, giving 4, then 125 < 200 stops, so it is decoded at 250x200.
			while (halfHeight / sample >= reqHeight && halfWidth / sample >= reqWidth)
				sample *= 2;
		}
		return sample;
	}
}
