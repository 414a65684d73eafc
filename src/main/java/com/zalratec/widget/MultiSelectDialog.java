/*
 * Shows a titled list of strings with a check image on each row and reports the indexes of the
 * checked rows on confirm. The user can toggle rows one by one or all at once. Each row's state
 * lives in a SelectItem inside items, and selectedCount is kept alongside so the select-all label
 * and toggle need not rescan the list. A row tap redraws only the tapped view, while select-all
 * refreshes the adapter. Confirming always dismisses the dialog, even when there is nothing to
 * report or no callback is set.
 */
package com.zalratec.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.shuqi.cont1.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface OnSelectionConfirmListener {
		void onConfirm(List<Integer> selectedItems);
	}

	/**
	 * Holds one row's state; text starts empty and selected starts false until setItems fills it.
	 */
	class SelectItem {
		public boolean selected = false;
		public String text = "";
	}

	class ViewHolder {
		public TextView nameView;
		public ImageView checkBox;
	}

	/**
	 * Draws rows from the dialog's items list, treating a null list as empty; the item id equals
	 * the position, and onItemClick relies on that to index items.
	 */
	class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public SelectItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			// An out-of-range position yields no view rather than an exception from items.get.
			if (position < 0 || position >= getCount()) {
				return null;
			}

			SelectItem item = getItemAt(position);
			// Only a freshly inflated row gets a ViewHolder; a recycled row is expected to carry
			// the holder set here earlier.
			if (itemView == null) {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_mutil_select, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.checkBox = (ImageView) itemView.findViewById(R.id.imageview_select);
				holder.nameView = (TextView) itemView.findViewById(R.id.textview_name);
				itemView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) itemView.getTag();
			holder.nameView.setText(item.text);
			if (item.selected) {
				holder.checkBox.setImageResource(R.drawable.ic_checkbox_checked);
			} else {
				holder.checkBox.setImageResource(R.drawable.ic_checkbox_uncheck);
			}
			return itemView;
		}

	}

	private TextView titleView;
	private ListView listView;
	private ArrayList<SelectItem> items;
	private TextView selectAllButton;
	/**
	 * Kept equal to the number of checked rows: setItems resets it to 0, toggleSelectAll sets it
	 * to 0 or the size, and each row tap adds or removes 1.
	 */
	private int selectedCount;

	private TextView confirmButton;

	private BaseAdapter adapter;
	private OnSelectionConfirmListener callback;

	public MultiSelectDialog(Context context) {
		super(context, R.style.CustomDialog);
		initViews();
	}

	/**
	 * Sets the check image straight on a visible row, avoiding a full adapter refresh; views
	 * without a ViewHolder tag are left unchanged.
	 */
	private void updateCheckbox(View itemView, boolean checked) {
		if (itemView == null) {
			return;
		}
		Object tag = itemView.getTag();
		if (tag == null || !(tag instanceof ViewHolder)) {
			return;
		}
		if (checked) {
			((ViewHolder) itemView.getTag()).checkBox.setImageResource(R.drawable.ic_checkbox_checked);
		} else {
			((ViewHolder) itemView.getTag()).checkBox.setImageResource(R.drawable.ic_checkbox_uncheck);
		}
	}

	/**
	 * Example: rows A, B and C with B and C checked report [1, 2], in ascending order. An empty
	 * list or a missing callback reports nothing, but the finally block still dismisses the
	 * dialog.
	 */
	private void confirmSelection() {
		try {
			if (items == null || items.size() == 0) {
				return;
			}
			if (callback == null) {
				return;
			}
			ArrayList<Integer> selection = new ArrayList<Integer>();
			final int length = items.size();
			for (int i = 0; i < length; i++) {
				if (items.get(i).selected) {
					selection.add(i);
				}
			}
			callback.onConfirm(selection);
		} finally {
			dismiss();
		}
	}

	private void initViews() {
		// The title feature has to be removed before setContentView, because Android rejects
		// window feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mutil_select);
		titleView = (TextView) findViewById(R.id.title);
		selectAllButton = (TextView) findViewById(R.id.textview_select_all);
		selectAllButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.textview_confirm);
		confirmButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview_select);
		adapter = new SelectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	/**
	 * The label shows what the button will do next: when selectedCount equals the row count a tap
	 * clears every row, otherwise it checks every row. An empty list leaves the label as it is.
	 */
	private void updateSelectAllText() {
		if (items == null || items.size() == 0) {
			return;
		}
		if (selectedCount == items.size()) {
			selectAllButton.setText("反选");
		} else {
			selectAllButton.setText("全选");
		}
	}

	/**
	 * Example: with 3 rows and 2 checked, the count is not 3, so all rows become checked and the
	 * count becomes 3; a second tap clears them all and sets the count to 0.
	 */
	private void toggleSelectAll() {
		if (items == null || items.size() == 0) {
			return;
		}
		boolean selected;
		if (selectedCount == items.size()) {
			selected = false;
			selectedCount = 0;
		} else {
			selected = true;
			selectedCount = items.size();
		}
		for (SelectItem selectItem : items) {
			selectItem.selected = selected;
		}
		updateSelectAllText();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_select_all:
			toggleSelectAll();
			break;
		case R.id.textview_confirm:
			confirmSelection();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id is checked against the list bounds because it is used as the index, which works since
		// getItemId returns the position.
		if (items != null && id >= 0 && id < items.size()) {
			SelectItem item = items.get((int) id);
			if (item.selected) {
				item.selected = false;
				selectedCount--;
			} else {
				item.selected = true;
				selectedCount++;
			}

			updateCheckbox(view, item.selected);
			updateSelectAllText();
		}
	}

	public void setConfirmText(int resId)
	{
		confirmButton.setText(resId);
	}

	/**
	 * items must not be null because its length is read. The existing list is cleared in place, so
	 * the adapter keeps reading the same object, and every new row starts unchecked with the count
	 * at 0.
	 */
	public void setItems(String[] items) {
		if (this.items != null) {
			this.items.clear();
		} else {
			this.items = new ArrayList<SelectItem>();
		}
		selectedCount = 0;
		for (int i = 0; i < items.length; i++) {
			SelectItem item = new SelectItem();
			item.text = items[i];
			this.items.add(item);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setCallback(OnSelectionConfirmListener callback) {
		this.callback = callback;
	}

	/**
	 * Without a window title, titles are written into the layout's own title view.
	 */
	@Override
	public void setTitle(int resid) {
		titleView.setText(resid);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@Override
	public void show() {
		super.show();
	}
}
