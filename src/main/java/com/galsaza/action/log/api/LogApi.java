package com.galsaza.action.log.api;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.log.LogInfoItem;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends reports with their files (zipped) and feedback tickets to the log server. The server's
 * base URL is a setting; while it is empty nothing leaves the phone (onFailure).
 */
public class LogApi {
	/** Base URL of the log server, e.g. "http://127.0.0.1:8090"; empty: uploads are off. */
	public static String baseUrl = "";

	private static final OkHttpClient client = new OkHttpClient();
	/** Callbacks run on the main thread, like the app's other HTTP callbacks. */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Zips the report's files here (IOException when they cannot be read), then posts in the
	 * background; the callback gets an OkHttpResponseItem on success.
	 */
	public static void uploadLog(LogInfoItem item, final EmptyCallback callback) throws IOException {
		if (baseUrl == null || baseUrl.length() == 0) {
			callback.onFailure(new IOException("no log server configured"));
			return;
		}
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("appName", item.appName).addFormDataPart("subject", item.subject)
				.addFormDataPart("email", item.email).addFormDataPart("desc", item.desc)
				.addFormDataPart("issueType", item.issueType).addFormDataPart("feedbackType", item.feedback_type);
		if (item.filePath != null && new File(item.filePath).exists()) {
			body.addFormDataPart("file", "logs.zip",
					RequestBody.create(MediaType.parse("application/zip"), zip(new File(item.filePath))));
		}
		post(new Request.Builder().url(baseUrl + "/log/upload").post(body.build()).build(), callback);
	}

	/** Posts a feedback ticket (JSON) to the same server. */
	public static void postJson(String path, String json, EmptyCallback callback) {
		if (baseUrl == null || baseUrl.length() == 0) {
			callback.onFailure(new IOException("no log server configured"));
			return;
		}
		post(new Request.Builder().url(baseUrl + path)
				.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build(), callback);
	}

	private static void post(Request request, final EmptyCallback callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(e);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final OkHttpResponseItem item = new OkHttpResponseItem();
				item.code = response.code();
				item.headers = response.headers();
				item.body = response.body() == null ? "" : response.body().string();
				final boolean ok = response.isSuccessful();
				response.close();
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (ok)
							callback.onSuccess(item);
						else
							callback.onFailure(new IOException("HTTP " + item.code));
					}
				});
			}
		});
	}

	static byte[] zip(File root) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		add(zip, root, root.getName());
		zip.close();
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, File f, String name) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children)
				add(zip, c, name + "/" + c.getName());
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(f);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			zip.write(buf, 0, n);
		in.close();
		zip.closeEntry();
	}
}
