/*
 * Runs a compass offset setup screen with two circular percentage rings and three buttons.
 * onViewCreated sizes the rings from the display width, sends clicks from all three buttons to
 * onClick, and queues the parameter names COMPASS_OFS_X, _Y and _Z. The buttons move the screen
 * between idle and calibrating by changing which of them are visible. ShowDialog builds a result
 * dialog with three offset fields and relabels send as saved.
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
import com.branoren.k1.dialog.MagSureDialog;
import com.branoren.k1.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") 
public class FragmentSetupMAG extends Fragment implements View.OnClickListener {
	private CircleProgressView circleProgressView_h, circleProgressView_v;
	private LinearLayout compass_contianer;
	private TextView textView_hint;
	private Button button_mag_Cancel, button_mag_send, buttonStep;
	private List<Double> list_com = new ArrayList<Double>();
	/**
	 * Parameter names in X, Y, Z order, appended by onViewCreated.
	 */
	private List<String> list_name = new ArrayList<String>();
	private static final int REFRESH_RATE = 100;
	private static final int RC_MSG_RATE = 50;
	private boolean isSend = false;
	private MagSureDialog dialog;// 弹出对话框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_* attributes on the layout's top element are ignored; the
		// fragment machinery attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_setup_mag_main, null);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sizes the rings first; it reads the display width through getActivity(), so it relies on
		// the fragment being attached.
		circle_size(view);
		compass_contianer = (LinearLayout) view
				.findViewById(R.id.compass_contianer);
		// This cast needs the container's parent to be a LinearLayout; any other parent yields a
		// different params class and a ClassCastException here.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) compass_contianer
				.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		compass_contianer.setLayoutParams(layoutParams);
		textView_hint = (TextView) view.findViewById(R.id.textView_mag_hint);
		button_mag_send = (Button) view.findViewById(R.id.button_mag_send);
		button_mag_send.setOnClickListener(this);
		buttonStep = (Button) view.findViewById(R.id.buttonStep_mag);
		buttonStep.setOnClickListener(this);
		button_mag_Cancel = (Button) view
				.findViewById(R.id.button_mag_cancel);
		button_mag_Cancel.setOnClickListener(this);
		list_name.add("COMPASS_OFS_X");
		list_name.add("COMPASS_OFS_Y");
		list_name.add("COMPASS_OFS_Z");
	}

	// 设置圆环尺寸以及最大值
	private void circle_size(View view) {
		circleProgressView_h = (CircleProgressView) view
				.findViewById(R.id.circleView_h);
		circleProgressView_v = (CircleProgressView) view
				.findViewById(R.id.circleView_v);
		circleProgressView_h.setMaxValue(36);
		circleProgressView_v.setMaxValue(36);
		circleProgressView_h.setUnit("%");
		circleProgressView_v.setUnit("%");
		circleProgressView_h.setShowUnit(true);
		circleProgressView_v.setShowUnit(true);
		// Example: a 1080 px wide display gives rim and bar widths of (int)21.6 = 21 px and rings
		// of 216 x 216 px; only width is used, so rotating to landscape enlarges them.
		int widths = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		circleProgressView_h.setRimWidth((int) (widths * 0.02));
		circleProgressView_h.setBarWidth((int) (widths * 0.02));
		circleProgressView_v.setRimWidth((int) (widths * 0.02));
		circleProgressView_v.setBarWidth((int) (widths * 0.02));
		LinearLayout.LayoutParams params_h = (LinearLayout.LayoutParams) circleProgressView_h
				.getLayoutParams();
		params_h.width = (int) (widths * 0.2);
		params_h.height = (int) (widths * 0.2);
		params_h.gravity = Gravity.CENTER;
		circleProgressView_h.setLayoutParams(params_h);
		LinearLayout.LayoutParams params_v = (LinearLayout.LayoutParams) circleProgressView_v
				.getLayoutParams();
		params_v.width = (int) (widths * 0.2);
		params_v.height = (int) (widths * 0.2);
		params_v.gravity = Gravity.CENTER;
		circleProgressView_v.setLayoutParams(params_v);

	}


	/**
	 * Static, so a host can label the page without an instance; the text comes from the given
	 * context's resources.
	 */
	public static CharSequence getTitle(Context context) {
		return context.getText(R.string.setup_mag_title);
	}


	@Override
	public void onClick(View v) {
		// Step starts calibration and swaps itself for cancel; cancel hides cancel and send and
		// brings step back; send only relabels itself and leaves visibility as it is.
		switch (v.getId()) {
		case R.id.button_mag_cancel:
			button_mag_Cancel.setVisibility(View.GONE);
			button_mag_send.setVisibility(View.GONE);
			buttonStep.setVisibility(View.VISIBLE);
			break;
		case R.id.button_mag_send:
			button_mag_send.setText(R.string.button_setup_saving);
			break;
		case R.id.buttonStep_mag:
			startCalibration();
			button_mag_Cancel.setVisibility(View.VISIBLE);
			buttonStep.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();


	}

	private void ShowDialog() {
		dialog = new MagSureDialog(getActivity(), R.style.MyDialogs);
		// 点击对话框外的区域，不会被取消
		dialog.setCancelable(false);
		// showDialog returns the dialog's inflated content, so the lookups below search that view
		// rather than the fragment's.
		View view_mag = dialog.showDialog(R.layout.dialog_mag_value,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView
		view = (TextView) view_mag.findViewById(R.id.text_offset_x);
		TextView view1 = (TextView) view_mag
				.findViewById(R.id.text_offset_y);
		TextView view2 = (TextView) view_mag
				.findViewById(R.id.text_offset_z);
		TextView textView_mag_sure = (TextView) view_mag
				.findViewById(R.id.text_mag_sure);
		// Showing the dialog replaces the saving label set in onClick with the saved label.
		button_mag_send.setText(R.string.button_setup_saved);
		// 弹出区域内容
		textView_mag_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	/**
	 * Called by the step button before the buttons swap visibility; protected, so a subclass can
	 * supply the calibration work.
	 */
	protected void startCalibration() {
		
	}
}
