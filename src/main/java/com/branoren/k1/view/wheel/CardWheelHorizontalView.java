/*
 * The wheel keeps only an index into a NumericWheelAdapter and rebuilds its three child views
 * around that index whenever it moves. setViewAdapter must come before setCurrentValue, since
 * setCurrentValue reads the adapter; without an adapter, touches are ignored. Touch handling turns
 * drag distance into an index measured from where the finger went down, clamps it to the adapter's
 * range, and tells the listeners of the start, of each change and of the end.
 */
package com.branoren.k1.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal wheel of adapter values: the chosen value in the middle, its neighbours either
 * side. A horizontal drag moves the choice one item per item width; on release the listeners get
 * the value the scroll started from and the one chosen.
 */
public class CardWheelHorizontalView<T> extends LinearLayout {

	public interface OnCardWheelScrollListener<T> {
		void onScrollingStarted(CardWheelHorizontalView cardWheel, T startValue);

		void onScrollingUpdate(CardWheelHorizontalView cardWheel, T oldValue, T newValue);

		void onScrollingEnded(CardWheelHorizontalView cardWheel, T startValue, T endValue);
	}

	private static final int VISIBLE_ITEMS = 3;

	private NumericWheelAdapter adapter;
	/**
	 * An index into the adapter, not a value; it starts at 0, which is the adapter's minimum.
	 */
	private int currentIndex;
	/**
	 * The index when the current touch began. Drag offsets are measured from it, not from the
	 * previous move.
	 */
	private int startIndex;
	private float downX;
	private boolean scrolling;
	private final List<OnCardWheelScrollListener<T>> listeners = new ArrayList<OnCardWheelScrollListener<T>>();

	public CardWheelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		showItems();
	}

	public void setCurrentValue(T value) {
		// The value must be an Integer; the adapter clamps values outside its range to the nearer
		// end.
		currentIndex = adapter.getItemIndex((Integer) value);
		showItems();
	}

	@SuppressWarnings("unchecked")
	private T getCurrentValue() {
		return (T) adapter.getItem(currentIndex);
	}

	public void addScrollListener(OnCardWheelScrollListener<T> listener) {
		listeners.add(listener);
	}

	private void showItems() {
		removeAllViews();
		// With VISIBLE_ITEMS = 3 this shows index - 1, index and index + 1. At either end one
		// index falls outside the adapter and gets a blank view, which keeps the current item in
		// the middle.
		for (int i = currentIndex - VISIBLE_ITEMS / 2; i <= currentIndex + VISIBLE_ITEMS / 2; i++) {
			// Zero width with weight 1 splits the width equally among the three items.
			addView(adapter.getItemView(i, this), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private float itemWidth() {
		// Before layout the width is 0, so 40 dp is used instead, which keeps the drag division
		// from dividing by zero.
		return getWidth() > 0 ? getWidth() / (float) VISIBLE_ITEMS
				: 40 * getResources().getDisplayMetrics().density;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				startIndex = currentIndex;
				scrolling = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Dragging left brings the higher values in from the right.
				int index = startIndex + (int) ((downX - event.getX()) / itemWidth());
				index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
				if (index != currentIndex) {
					// Started is sent once per touch, and only when the index first changes, so a
					// tap reaches no listener.
					if (!scrolling) {
						scrolling = true;
						for (OnCardWheelScrollListener<T> l : listeners) {
							l.onScrollingStarted(this, (T) adapter.getItem(startIndex));
						}
					}
					T old = getCurrentValue();
					currentIndex = index;
					showItems();
					for (OnCardWheelScrollListener<T> l : listeners) {
						l.onScrollingUpdate(this, old, getCurrentValue());
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ended reports the value at touch-down and the final value; a touch that changed
				// nothing sends nothing.
				if (scrolling) {
					scrolling = false;
					for (OnCardWheelScrollListener<T> l : listeners) {
						l.onScrollingEnded(this, (T) adapter.getItem(startIndex), getCurrentValue());
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
