// Stand-in for the WireMe media server fork (scan.MediaScanner): has Android's media scanner index the audio files under a folder.
package org.wireme.mediaserver.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaScanner {

	private static final String[] AUDIO = { ".mp3", ".m4a", ".aac", ".flac", ".wav", ".ogg", ".wma", ".ape", ".amr" };

	private static Context context;

	/** The context of the last scan (MediaLibrary reads with it). */
	public static Context getContext() {
		return context;
	}

	/** root null scans the public Music folder. onFinished comes when every file is indexed. */
	public static void scan(Context ctx, File root, final ScanCallback callback) {
		context = ctx.getApplicationContext();
		callback.onStart();
		File dir = root != null ? root : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		final List<File> roots = Collections.singletonList(dir);
		List<String> paths = new ArrayList<String>();
		collect(dir, paths);
		if (paths.isEmpty()) {
			callback.onFinished(roots);
			return;
		}
		final AtomicInteger left = new AtomicInteger(paths.size());
		MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				if (left.decrementAndGet() == 0)
					callback.onFinished(roots);
			}
		});
	}

	private static void collect(File dir, List<String> out) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, out);
				continue;
			}
			String name = f.getName().toLowerCase(Locale.US);
			for (String ext : AUDIO)
				if (name.endsWith(ext))
					out.add(f.getAbsolutePath());
		}
	}
}
