package com.renvefen.renvefen.obj;

import android.content.Context;

import com.renvefen.renvefen.util.ImageLoader;

/**
 * The older screens' name for the app's image loader.
 */
public class LazyImageLoader extends ImageLoader {

	public LazyImageLoader(Context context) {
		super(context);
	}
}
