/*
 * Shows the names from the day_of_week_name string array, each row with a checkbox. selectItems
 * holds one checked flag per day index, and mSelectedItemsCount counts the true flags. A click
 * toggles a flag, adjusts the count and updates that row's checkbox. getView re-reads the flags
 * whenever rows are bound. The bulk methods and setCategoriesState keep the count in step, but
 * writes made directly to the public array do not.
 */
package com.zendevia.alarmlocation.otherclass;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.controller.ControllerProtocol;

import java.util.Arrays;

public class DayOfWeekListAdapter extends BaseAdapter implements OnItemClickListener, ControllerProtocol {
	public static final String TAG = DayOfWeekListAdapter.class.getSimpleName();
	public static final short ALL_CATEGORIES_COUNT = 15;

	private int mSelectedItemsCount = 0;
	public int getSelectedItemsCount() {
		return mSelectedItemsCount;
	}

	private final String[] DAYS_NAME;
	private LayoutInflater mInflater;
	private Resources mResources;
	/**
	 * After construction this array has one entry per day name. getView indexes it by row
	 * position, so any replacement must be at least that long.
	 */
	public boolean[] selectItems;

	/**
	 * Constructor
	 */
	public DayOfWeekListAdapter(Context context) {

		mResources = context.getResources();
		mInflater = LayoutInflater.from(context);
		DAYS_NAME = mResources.getStringArray(R.array.day_of_week_name);
		selectItems = new boolean[DAYS_NAME.length];

	}

	@Override
	public int getCount() {

		return DAYS_NAME.length;
	}

	@Override
	public Object getItem(int position) {

		return DAYS_NAME[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate( R.layout.day_of_week_list_element, null);
			holder = new ViewHolder();
			holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			holder.categorySelect = (CheckBox) convertView.findViewById(R.id.category_select);
			// The checkbox carries the same holder as its row, so either view leads back to its
			// row's widgets.
			holder.categorySelect.setTag(holder);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.categoryName.setText(DAYS_NAME[position]);
		// Recycled rows keep their old checkbox, so the state is rewritten from selectItems on
		// every bind.
		holder.categorySelect.setChecked(selectItems[position]);
			return convertView;
	}

	/**
	 * Deselect all categories
	 */
	public void clearAllCategories() {
		Arrays.fill(selectItems, false);
		mSelectedItemsCount=0;
	}

	/**
	 * Select all categories
	 */
	public void selectAllCategories() {
		Arrays.fill(selectItems, true);
		mSelectedItemsCount = selectItems.length;
	}

	/**
	 * @return the selection state of each day
	 */
	public boolean[] getCatagoriesState() {
		// Returns the live array, so changes made by the caller change the adapter's state but not
		// its count.
		return selectItems;
	}

	/**
	 * @param selectItems
	 *            the selection state of each day to set
	 */
	public void setCategoriesState(boolean[] selectItems) {
		if (selectItems != null) {
			// The caller's array becomes the state itself. A null argument is ignored and the
			// previous state is kept. The count is rebuilt from scratch, so {true, false, true}
			// gives 2.
			this.selectItems = selectItems;
			mSelectedItemsCount = 0;

			for (int i = 0; i < this.selectItems.length; i++) {
				if (this.selectItems[i])
					mSelectedItemsCount++;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Turning a flag on adds one to the count and turning it off subtracts one. The clicked
		// view must be a row built by getView, because its tag is read as a ViewHolder.
		selectItems[position] = !selectItems[position];
if(selectItems[position])
	mSelectedItemsCount++;
else
	mSelectedItemsCount--;
		
		ViewHolder holder = (ViewHolder)view.getTag();

		holder.categorySelect.setChecked(selectItems[position]);
		
	}
	
	
	class ViewHolder {
		ImageView categoryPoster;
		TextView categoryName;
		CheckBox categorySelect;
	}

}
