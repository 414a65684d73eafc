/*
 * Turns a ListView into a grid fed by an ImgAdapter. The inner RowAdapter reports one list row per
 * cell, or one per columnCount cells, and builds horizontal rows of equal-weight cells.
 * setImgAdapter hooks the cell adapter's change callback and attaches the row adapter.
 * setColumnCount rebuilds the rows only when the count actually changes.
 */
package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.shuqi.cont1.R;

/**
 * A list that shows the cells of an {@link ImgAdapter} one per row, or columnCount per row. With
 * one column the list's own item clicks are forwarded; with more, every cell gets a click
 * listener and carries its item index in the view_key_tag tag. Item ids are item indexes in both
 * modes.
 */
public class GridView extends ListView {
	BaseAdapter adapter;
	int columnCount = 1;
	AdapterView.OnItemClickListener itemClickListener = null;
	AdapterView.OnItemLongClickListener itemLongClickListener = null;

	private ImgAdapter imgAdapter = null;
	private final GridViewItemClickListener cellClickListener = new GridViewItemClickListener(this);
	private final GridViewItemLongClickListener cellLongClickListener = new GridViewItemLongClickListener(this);

	public GridView(Context context) {
		super(context);
		init();
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// One RowAdapter lives as long as the view; switching the cell adapter reuses it.
		adapter = new RowAdapter();
		// Calls the superclass directly, because this class overrides both setters to do nothing
		// but store the caller's listener.
		super.setOnItemClickListener(new GridViewItemClickForwarder(this));
		super.setOnItemLongClickListener(new GridViewItemLongClickForwarder(this));
	}

	public void setImgAdapter(ImgAdapter imgAdapter) {
		this.imgAdapter = imgAdapter;
		if (imgAdapter != null) {
			imgAdapter.setDataChangeListener(new GridViewAdapterObserver(this));
		}
		// Attaching the same row adapter again makes the list reload its rows from the new cell
		// adapter.
		super.setAdapter(adapter);
	}

	public ImgAdapter getImgAdapter() {
		return imgAdapter;
	}

	public void setColumnCount(int count) {
		// An unchanged count returns without a rebuild. A new count notifies the row adapter, so
		// the rows are rebuilt in the new shape.
		if (columnCount != count) {
			columnCount = count;
			adapter.notifyDataSetChanged();
		}
	}

	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = imgAdapter == null ? 0 : imgAdapter.getCount();
			// Ceiling division: 10 cells in 3 columns give (10 + 2) / 3 = 4 rows, the last holding
			// one cell.
			return columnCount <= 1 ? count : (count + columnCount - 1) / columnCount;
		}

		@Override
		public Object getItem(int position) {
			// In multi-column mode a row is not a single item, so null is returned.
			return columnCount <= 1 && imgAdapter != null ? imgAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep single cells and row layouts from being recycled into each
			// other: type 0 is a cell and type 1 is a row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return columnCount <= 1 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (columnCount <= 1) {
				// Reached only when getCount is above zero, which requires imgAdapter to be set.
				View cell = imgAdapter.getView(position, convertView, parent);
				cell.setTag(R.id.view_key_tag, Integer.valueOf(position));
				return cell;
			}
			LinearLayout row = (LinearLayout) convertView;
			// A recycled row built for a different column count is dropped and a new one is made.
			if (row == null || row.getChildCount() != columnCount) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
			}
			int count = imgAdapter.getCount();
			for (int i = 0; i < columnCount; i++) {
				// For example, row 3 of a 3-column grid covers cells 9, 10 and 11.
				int index = position * columnCount + i;
				View old = i < row.getChildCount() ? row.getChildAt(i) : null;
				View cell;
				if (index < count) {
					cell = imgAdapter.getView(index, old, row);
					cell.setVisibility(View.VISIBLE);
					cell.setTag(R.id.view_key_tag, Integer.valueOf(index));
					cell.setOnClickListener(cellClickListener);
					cell.setOnLongClickListener(cellLongClickListener);
				} else {
					// An empty slot keeps its width so the last row lines up with the others.
					cell = old != null ? old : imgAdapter.getView(0, null, row);
					cell.setVisibility(View.INVISIBLE);
					cell.setTag(R.id.view_key_tag, null);
				}
				// A recycled cell returned as the same object stays where it is. A different view
				// replaces slot i at zero width and weight 1, so the columns share the row evenly.
				if (cell != old) {
					if (old != null) {
						row.removeViewAt(i);
					}
					row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				}
			}
			return row;
		}
	}
}
