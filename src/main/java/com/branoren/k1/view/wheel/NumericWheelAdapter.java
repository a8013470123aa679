/*
 * Maps indices to whole numbers by their offset from the minimum and makes the view for each
 * index. CardWheelHorizontalView asks it for counts, values, indices and item views.
 */
package com.branoren.k1.view.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The whole numbers min..max for a CardWheelHorizontalView, each shown with format in a view
 * inflated from itemResource (a TextView).
 */
public class NumericWheelAdapter {
	private Context context;
	private int itemResource;
	private int minValue, maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int itemResource, int minValue, int maxValue,
			String format) {
		this.context = context;
		this.itemResource = itemResource;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		// The range includes both ends: min 0 and max 10 give 11 items.
		return maxValue - minValue + 1;
	}

	public Integer getItem(int index) {
		return minValue + index;
	}

	public int getItemIndex(int value) {
		// Clamps to the valid indices: with min 5 and max 10, the value 3 gives 0 and the value 12
		// gives 5.
		return Math.max(0, Math.min(value - minValue, getItemsCount() - 1));
	}

	public View getItemView(int index, ViewGroup parent) {
		TextView text = (TextView) LayoutInflater.from(context).inflate(itemResource, parent, false);
		// Indices outside the range, which the wheel asks for at its ends, get a view that keeps
		// the layout's own text.
		if (index >= 0 && index < getItemsCount()) {
			text.setText(String.format(format, getItem(index)));
		}
		return text;
	}
}
