// Replacement for the Qiniu 6.x SDK's IO: sends the file with its token to the replacement server's upload handler instead of Qiniu.
package com.qiniu.io;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class IO {
	/**
	 * Starts the upload on its own thread; the callbacks come on the main thread.
	 *
	 * @param key the stored name, or null to let the server choose
	 */
	public static UploadTaskExecutor putFile(Authorizer auth, String key, File file, PutExtra extra, CallBack callBack) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("token", auth.getUploadToken());
		if (key != null) {
			fields.put("key", key);
		}
		if (extra != null && extra.params != null) {
			fields.putAll(extra.params);
		}
		// Same setting and default as the app's Constant.SERVER.
		String url = System.getProperty("renvefen.server", "https://api.app.example/") + "qiniu/upload";
		UploadTaskExecutor executor = new UploadTaskExecutor(url, fields, file, callBack);
		executor.start();
		return executor;
	}
}
