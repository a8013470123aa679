/*
 * Captures stick ranges for four channels, each shown as a fill bar spanning 1000 to 2100.
 * initView runs from onCreateView: it wires the buttons, sets each bar's range and rebuilds twelve
 * parameter names. The step button calls setMaxMin on every bar, turns on the min/max display and
 * reveals cancel and send. Send reads each bar's max and min into list_value. Cancel, onStop and
 * the dialog's confirm all go through reset.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoren.k0.R;
import com.branoren.k1.dialog.ManualOperationDialog;
import com.branoren.k1.view.FillBar;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") 
public class RemoteContralCalibrationFragment extends Fragment implements
		View.OnClickListener {
	private LinearLayout rem_contianer;
	private TextView textView_tro, textView_rud, textView_ail, textView_ele;
	/**
	 * Passed to FillBar.setup in (max, min) order; the same pair applies to all four bars.
	 */
	private int RC_MAX = 2100, RC_MIN = 1000;
	private int[] data = new int[8];
	private FillBar bar_ail, bar_ele, bar_tro, bar_rud;
	private Button button_cancel, button_send, buttonStep;
	private static final int RC_REM_RATE = 50;
	List<String> list_name = new ArrayList<String>();
	List<Double> list_value = new ArrayList<Double>();
	boolean isSend = false;
	private ManualOperationDialog dialog;// 弹出对话框

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// initView runs before the view is returned, so every field reset touches exists by the
		// time onStop calls it.
		View view = inflater.inflate(R.layout.fragment_rem, null);
		initView(view);
		return view;
	}

	@SuppressLint("NewApi") 
	private void initView(View view) {
		// The cast needs rem_contianer's parent to be a LinearLayout, or it throws
		// ClassCastException.
		rem_contianer = (LinearLayout) view.findViewById(R.id.rem_contianer);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rem_contianer
				.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		rem_contianer.setLayoutParams(layoutParams);
		buttonStep = (Button) view.findViewById(R.id.buttonStep_rem);
		buttonStep.setOnClickListener(this);
		bar_tro = (FillBar) view.findViewById(R.id.fillBar_tro);
		bar_rud = (FillBar) view.findViewById(R.id.fillBar_rud);
		bar_ele = (FillBar) view.findViewById(R.id.fillBar_ele);
		bar_ail = (FillBar) view.findViewById(R.id.fillBar_ail);
		textView_ail = (TextView) view.findViewById(R.id.TextViewBarValue_ail);
		textView_ele = (TextView) view.findViewById(R.id.TextViewBarValue_ele);
		textView_tro = (TextView) view.findViewById(R.id.TextViewBarValue_tro);
		textView_rud = (TextView) view.findViewById(R.id.TextViewBarValue_rud);
		button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_send = (Button) view.findViewById(R.id.button_send);
		button_cancel.setOnClickListener(this);
		button_send.setOnClickListener(this);
		bar_tro.setup(RC_MAX, RC_MIN);
		bar_rud.setup(RC_MAX, RC_MIN);
		bar_ele.setup(RC_MAX, RC_MIN);
		bar_ail.setup(RC_MAX, RC_MIN);
		// Three names per channel, always in MAX, TRIM, MIN order. list_value is filled in the
		// same order in onClick, and items pair up by index. A recreated view starts the names
		// afresh.
		list_name.clear();
		list_name.add("RC1_MAX");
		list_name.add("RC1_TRIM");
		list_name.add("RC1_MIN");
		list_name.add("RC2_MAX");
		list_name.add("RC2_TRIM");
		list_name.add("RC2_MIN");
		list_name.add("RC3_MAX");
		list_name.add("RC3_TRIM");
		list_name.add("RC3_MIN");
		list_name.add("RC4_MAX");
		list_name.add("RC4_TRIM");
		list_name.add("RC4_MIN");

	}


	public static CharSequence getTitle(Context context) {
		return context.getText(R.string.setup_rem_title);
	}


	@SuppressLint("NewApi") 
	@Override
	public void onStart() {
		super.onStart();

	}

	@SuppressLint("NewApi") 
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen abandons any capture: bars and buttons return to idle and the
		// collected values are dropped.
		reset();
	}

	
	

	@SuppressLint("NewApi") 
	private void showDialog() {
		dialog = new ManualOperationDialog(getActivity(), R.style.MyDialogBlue);
		// 点击对话框外的区域，不会被取消
		dialog.setCancelable(false);
		View view_send = dialog.showDialog(R.layout.dialog_max_min,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv_send = (TextView) view_send
				.findViewById(R.id.text_send);
		TextView view1 = (TextView) view_send.findViewById(R.id.text_tro_max);
		TextView view2 = (TextView) view_send.findViewById(R.id.text_tro_min);
		TextView view3 = (TextView) view_send.findViewById(R.id.text_ail_max);
		TextView view4 = (TextView) view_send.findViewById(R.id.text_ail_min);
		TextView view5 = (TextView) view_send.findViewById(R.id.text_rud_max);
		TextView view6 = (TextView) view_send.findViewById(R.id.text_rud_min);
		TextView view7 = (TextView) view_send.findViewById(R.id.text_ele_max);
		TextView view8 = (TextView) view_send.findViewById(R.id.text_ele_min);
		// Showing the dialog relabels send as saved; the confirm text below closes it and returns
		// the screen to idle through reset.
		button_send.setText(R.string.button_setup_saved);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				reset();
			}
		});

	}

	/**
	 * Returns to idle: min/max markers off, all four bars at 1500, no collected values, and only
	 * the step button visible.
	 */
	private void reset() {
		setFillBarShowMinMax(false);
		setNormalValue();
		list_value.clear();
		buttonStep.setVisibility(View.VISIBLE);
		button_cancel.setVisibility(View.GONE);
		button_send.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_cancel:
			reset();
			buttonStep.setVisibility(View.VISIBLE);
			button_cancel.setVisibility(View.GONE);
			button_send.setVisibility(View.GONE);
			break;
		case R.id.button_send:
			// Midpoint example: an aileron max of 1900 and min of 1101 give (1900 + 1101) / 2 =
			// 1500.5, kept fractional because the operands are doubles.
			double tro_max = bar_tro.getMaxValue();
			double tro_min = bar_tro.getMinValue();
			double ail_max = bar_ail.getMaxValue();
			double ail_min = bar_ail.getMinValue();
			double rud_max = bar_rud.getMaxValue();
			double rud_min = bar_rud.getMinValue();
			double ele_max = bar_ele.getMaxValue();
			double ele_min = bar_ele.getMinValue();
			// A second send without a reset replaces the twelve values rather than appending.
			list_value.clear();
			// Index order pairs RC1 with aileron, RC2 with elevator, RC3 with throttle and RC4
			// with rudder, each as max, middle, min.
			list_value.add(ail_max);
			list_value.add((ail_max + ail_min) / 2);
			list_value.add(ail_min);
			list_value.add(ele_max);
			list_value.add((ele_max + ele_min) / 2);
			list_value.add(ele_min);
			list_value.add(tro_max);
			// Throttle's middle slot takes its minimum rather than the midpoint the other three
			// channels use.
			list_value.add(tro_min);
			list_value.add(tro_min);
			list_value.add(rud_max);
			list_value.add((rud_max + rud_min) / 2);
			list_value.add(rud_min);

			button_send.setText(R.string.button_setup_saving);
			isSend = true;
			break;
		case R.id.buttonStep_rem:
			setupDataStreamingForRcSetup();
			buttonStep.setVisibility(View.GONE);
			button_cancel.setVisibility(View.VISIBLE);
			button_send.setVisibility(View.VISIBLE);
			// Send starts out labeled done; pressing it changes the label to saving.
			button_send.setText(R.string.button_setup_done);
			break;
		default:
			break;
		}

	}

	// 初始化填图bar
	private void setupDataStreamingForRcSetup() {
		// setMaxMin runs on every bar before the min/max display is switched on.
		setFillBarMaxMin();
		setFillBarShowMinMax(true);
	}

	private void setFillBarShowMinMax(boolean showMinMax) {
		bar_ail.setShowMinMax(showMinMax);
		bar_ele.setShowMinMax(showMinMax);
		bar_tro.setShowMinMax(showMinMax);
		bar_rud.setShowMinMax(showMinMax);
	}

	private void setFillBarMaxMin() {
		bar_ail.setMaxMin();
		bar_ele.setMaxMin();
		bar_tro.setMaxMin();
		bar_rud.setMaxMin();
	}

	/**
	 * A fixed 1500, inside the 1000 to 2100 bar range, is applied to all four bars alike.
	 */
	private void setNormalValue() {
		bar_ail.setValue(1500);
		bar_ele.setValue(1500);
		bar_tro.setValue(1500);
		bar_rud.setValue(1500);
	}

}
