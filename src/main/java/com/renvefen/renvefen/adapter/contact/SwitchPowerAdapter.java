package com.renvefen.renvefen.adapter.contact;

import android.content.Context;

import com.renvefen.renvefen.adapter.ClassAdapter;
import com.renvefen.renvefen.model.ClassBean;

import java.util.List;

/**
 * Class list of the management transfer screen (SwitchPower): the rows of ClassAdapter, a type icon
 * and the class name.
 */
public class SwitchPowerAdapter extends ClassAdapter {

	public SwitchPowerAdapter(Context context, List<ClassBean> datas) {
		super(context, datas);
	}
}
