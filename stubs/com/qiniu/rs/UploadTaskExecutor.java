// Replacement for the Qiniu 6.x SDK's UploadTaskExecutor: runs one upload as a multipart POST on its own thread and can cancel it.
package com.qiniu.rs;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class UploadTaskExecutor {
	private static final int CHUNK = 64 * 1024;

	private final String mUrl;
	private final Map<String, String> mFields;
	private final File mFile;
	private final CallBack mCallBack;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mCancelled;
	private volatile HttpURLConnection mConnection;

	/**
	 * @param fields form fields sent before the file part, named "file"
	 */
	public UploadTaskExecutor(String url, Map<String, String> fields, File file, CallBack callBack) {
		mUrl = url;
		mFields = fields;
		mFile = file;
		mCallBack = callBack;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		}, "qiniu-upload").start();
	}

	/**
	 * Stops the upload; no callback comes after this.
	 */
	public void cancel() {
		mCancelled = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void upload() {
		try {
			InputStream in = new FileInputStream(mFile);
			HttpURLConnection connection = null;
			try {
				final long total = mFile.length();
				String boundary = "qiniu" + UUID.randomUUID().toString().replace("-", "");
				byte[] head = multipartHead(boundary);
				byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				mConnection = connection;
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				connection.setFixedLengthStreamingMode(head.length + total + tail.length);
				OutputStream out = connection.getOutputStream();
				out.write(head);
				byte[] buffer = new byte[CHUNK];
				long sent = 0;
				int n;
				while (!mCancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					final long current = sent;
					deliver(new Runnable() {
						@Override
						public void run() {
							mCallBack.onProcess(current, total);
						}
					});
				}
				if (mCancelled) {
					return;
				}
				out.write(tail);
				out.close();
				int status = connection.getResponseCode();
				InputStream body = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
				String response = body == null ? "" : readAll(body);
				if (status == HttpURLConnection.HTTP_OK) {
					final UploadCallRet ret = new UploadCallRet(status, response);
					deliver(new Runnable() {
						@Override
						public void run() {
							mCallBack.onSuccess(ret);
						}
					});
				} else {
					fail(new CallRet(status, response, new IOException("upload answered HTTP " + status)));
				}
			} finally {
				in.close();
				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (IOException e) {
			fail(new CallRet(0, null, e));
		}
	}

	private byte[] multipartHead(String boundary) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : mFields.entrySet()) {
			sb.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
					.append(field.getValue() == null ? "" : field.getValue()).append("\r\n");
		}
		sb.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(mFile.getName()).append("\"\r\n")
				.append("Content-Type: application/octet-stream\r\n\r\n");
		return sb.toString().getBytes("UTF-8");
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void fail(final CallRet ret) {
		deliver(new Runnable() {
			@Override
			public void run() {
				mCallBack.onFailure(ret);
			}
		});
	}

	/**
	 * Runs the callback on the main thread, unless the upload was cancelled meanwhile.
	 */
	private void deliver(final Runnable callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					callback.run();
				}
			}
		});
	}
}
