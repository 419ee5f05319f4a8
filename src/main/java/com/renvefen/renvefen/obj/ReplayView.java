/*
 * A bare View subclass adding nothing beyond its Context-only constructor.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.view.View;

public class ReplayView extends View{
	
	public ReplayView(Context context) {
		super(context);
	}
	
}
