// Stand-in for the umeng update SDK's UmengUpdateListener: the outcome of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * @param updateStatus 0 update found, 1 no update, 2 no Wi-Fi, 3 time-out
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
