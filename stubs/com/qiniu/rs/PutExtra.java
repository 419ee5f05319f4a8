// Replacement for the Qiniu 6.x SDK's PutExtra: extra form fields ("x:..." variables) sent with the file.
package com.qiniu.rs;

import java.util.HashMap;

public class PutExtra {
	public HashMap<String, String> params = new HashMap<String, String>();
}
