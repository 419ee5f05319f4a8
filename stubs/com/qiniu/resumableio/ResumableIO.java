// Replacement for the Qiniu 6.x SDK's ResumableIO: the replacement server keeps no partial uploads, so a large file is sent whole like IO.putFile.
package com.qiniu.resumableio;

import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.File;
import java.util.List;

public class ResumableIO {
	/**
	 * @param blocks blocks of an earlier attempt; not reused, the whole file is sent again
	 */
	public static UploadTaskExecutor putFile(Authorizer auth, String key, File file, PutExtra extra,
			List<SliceUploadTask.Block> blocks, CallBack callBack) {
		return IO.putFile(auth, key, file, extra, callBack);
	}
}
