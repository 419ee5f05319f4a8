/*
 * Carries an int count fixed at construction, read through getNums.
 */
package com.renvefen.renvefen.event;

public class OnUploadQueueNumsChanged {
	private int nums;
	
	public OnUploadQueueNumsChanged(int nums) {
		this.nums = nums;
		
	}
	
	public int getNums() {
		return nums;
	}
}
