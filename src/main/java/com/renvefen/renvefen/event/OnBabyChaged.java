/*
 * Carries an int change type fixed at construction, with no setter.
 */
package com.renvefen.renvefen.event;

public class OnBabyChaged {
	
	private int changedType = -1;
	
	public OnBabyChaged(int type) {
		changedType = type;
	}
	
	public int getChangedType() {
		return changedType;
	}
}
