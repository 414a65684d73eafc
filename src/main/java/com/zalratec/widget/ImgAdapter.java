package com.zalratec.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Cell adapter of {@link GridView}: one view per item, whatever the column count. The grid lays
 * the cells out in rows and listens for data changes through {@link DataChangeListener}.
 */
public abstract class ImgAdapter {

	public interface DataChangeListener {
		void onDataChanged();
	}

	private DataChangeListener dataChangeListener = null;

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Only this package can set it. There is one listener at a time, and a later call replaces it.
	 */
	void setDataChangeListener(DataChangeListener listener) {
		this.dataChangeListener = listener;
	}

	/**
	 * Callers call this after changing the data. With no grid attached it does nothing.
	 */
	public void notifyDataChanged() {
		if (dataChangeListener != null) {
			dataChangeListener.onDataChanged();
		}
	}
}
