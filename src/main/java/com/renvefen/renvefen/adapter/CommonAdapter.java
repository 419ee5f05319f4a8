package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters. It keeps the list it is given (callers keep indexing their own
 * reference), and every change below refreshes the view. Subclasses write getView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;

	public CommonAdapter(Context context, List<T> datas) {
		mContext = context;
		mDatas = datas == null ? new ArrayList<T>() : datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	// Object, not T: several subclasses override it as Object; DynamicAdapter narrows it.
	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getDatas() {
		return mDatas;
	}

	/** Newer items go on top. */
	public void addNewDatas(List<T> datas) {
		if (datas != null) {
			mDatas.addAll(0, datas);
			notifyDataSetChanged();
		}
	}

	/** Older items go at the end. */
	public void addMoreDatas(List<T> datas) {
		if (datas != null) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public void addFirstItem(T item) {
		addItem(0, item);
	}

	public void addItem(int position, T item) {
		mDatas.add(position, item);
		notifyDataSetChanged();
	}

	public void setItem(int position, T item) {
		mDatas.set(position, item);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		mDatas.remove(item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		mDatas.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		mDatas.clear();
		notifyDataSetChanged();
	}
}
