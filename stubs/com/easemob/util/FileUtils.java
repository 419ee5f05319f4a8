// Stand-in for the Easemob chat SDK's com.easemob.util.FileUtils: opens a file in an app that views its type.
package com.easemob.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {
	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Log.w("FileUtils", "no app opens " + file);
			return;
		}
		try {
			activity.startActivity(intent);
		} catch (FileUriExposedException e) {
			// Apps targeting API 24+ may not hand file: URIs to other apps.
			Log.w("FileUtils", "cannot hand " + file + " to another app", e);
		}
	}
}
