/*
 * Lets the user view and edit a geofence height and radius, send them to the drone and keep the
 * last values the drone reports. Shared preferences hold the beginner-mode flag and the last
 * stored "ed_alt"/"ed_radius"; onViewCreated loads them into two number fields, and later edits
 * show a confirm/cancel bar unless isFirst or isOpenNew is set. Confirming checks the height
 * against 50–500 and the radius against 100–1000, then sends them through the drone's fence
 * object. FENCE events copy the drone's values back into the fields and preferences, with the
 * listener registered in onStart and removed in onStop.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.dialog.PromptingDialog;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.drone.DroneInterfaces.OnDroneListener;

/**
 * 
 * @ClassName: FragmentCommonSet
 * @Description:地理围栏
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class FragmentCommonSet extends Fragment implements
		OnCheckedChangeListener, OnClickListener, OnDroneListener {
	private TextView tv_current_version, tv_storage_folder, radius_info,
			height_info;
	private CheckBox new_hand_ck;
	// Both ranges are inclusive in the accept test of onClick.
	private int MIN_FENC_H = 50, MAX_FENC_H = 500;
	private int MIN_FENC_RADIUS = 100, MAX_FENC_RADIUS = 1000;
	// -1 means no value is known yet; it matches the default used when reading "ed_alt" and
	// "ed_radius".
	private int cut_alt = -1, cut_radius = -1;
	// Set true only while onDroneEvent fills the fields for the first time, so those setText calls
	// do not show the confirm bar.
	private boolean isFirst = false;
	// Mirrors the beginner checkbox; while true, edits never show the confirm bar.
	private boolean isOpenNew = false;

	// 地理围栏
	private Button fencing_btn_cancel, fencing_btn_sure;
	private LinearLayout ll_fencing;
	private EditText ed_fencing_h, ed_fencing_radius;

	private SharedPreferences sp;
	private KSDroidPlanner app;
	private Drone drone;
	private PromptingDialog removeDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置全屏
		getActivity().getWindow()
				.setFlags(LayoutParams.FLAG_FULLSCREEN,
						LayoutParams.FLAG_FULLSCREEN);
		// Sizes the host window to 80% of the display width and 95% of its height with no dimming,
		// e.g. 1280x800 gives 1024x760.
		LayoutParams lp;
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		lp = getActivity().getWindow().getAttributes();
		lp.dimAmount = 0f;
		lp.width = (int) (d.getWidth() * 0.8);
		lp.height = (int) (d.getHeight() * 0.95);
		getActivity().getWindow().setAttributes(lp);

		return inflater.inflate(R.layout.fragemnt_common_set, null);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		app = (KSDroidPlanner) getActivity().getApplication();
		drone = app.getDrone();
		sp = getActivity().getSharedPreferences(
				getResources().getString(R.string.pref_common_set),
				Context.MODE_PRIVATE);
		// 地理围栏
		radius_info = (TextView) getActivity().findViewById(R.id.radio_info);
		height_info = (TextView) getActivity().findViewById(R.id.height_info);

		new_hand_ck = (CheckBox) getActivity().findViewById(R.id.new_hand_ck);
		new_hand_ck.setOnCheckedChangeListener(this);

		tv_current_version = (TextView) getActivity().findViewById(
				R.id.tv_current_version);
		tv_storage_folder = (TextView) getActivity().findViewById(
				R.id.tv_storage_folder);

		// 地理围栏
		fencing_btn_sure = (Button) getActivity().findViewById(
				R.id.fencing_ck);
		fencing_btn_cancel = (Button) getActivity().findViewById(
				R.id.fencing_ck_cancel);
		ll_fencing = (LinearLayout) getActivity().findViewById(
				R.id.ll_fencing_ck);
		ed_fencing_h = (EditText) getActivity().findViewById(
				R.id.fencing_height);
		ed_fencing_radius = (EditText) getActivity().findViewById(
				R.id.fencing_radius);
		
		// Number keypad: digits only, at most 4 (the layout's maxLength), so parseInt reads them.
		ed_fencing_h.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		ed_fencing_radius.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

		// The checkbox listener is already attached, so restoring true fires onCheckedChanged,
		// which sends the minimum fence and sets isOpenNew.
		Boolean isChecked_newhand = sp.getBoolean("isChecked_newhand", false);
		new_hand_ck.setChecked(isChecked_newhand);
		if (isChecked_newhand) {
			ed_fencing_radius.setEnabled(false);
			ed_fencing_h.setEnabled(false);
		}

		fencing_btn_cancel.setOnClickListener(this);
		fencing_btn_sure.setOnClickListener(this);

		try {
			tv_current_version.setText(getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Prefilling here runs before the text watchers are added, so loading stored values does
		// not show the confirm bar.
		if(sp.getInt("ed_alt", -1) !=-1){
			ed_fencing_h.setText( Integer.toString(sp.getInt("ed_alt", -1)));
			cut_alt = sp.getInt("ed_alt", -1);
		}else{
			ed_fencing_h.setText("");
		}
		if(sp.getInt("ed_radius", -1) !=-1){
			ed_fencing_radius.setText( Integer.toString(sp.getInt("ed_radius", -1)));
			cut_radius = sp.getInt("ed_radius", -1);
		}else{
			ed_fencing_radius.setText("");
		}
				
		ed_fencing_h.addTextChangedListener(textWatcher_h);
		ed_fencing_radius.addTextChangedListener(textWatcher_r);
		
	}

	// Throws if the package lookup fails; the caller catches it and leaves the version text
	// unchanged.
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		return packInfo.versionName;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {

		Editor ed = sp.edit();

		switch (buttonView.getId()) {
		case R.id.new_hand_ck:// 新手模式
			if (isCheck) {
				isOpenNew = true;
				// Beginner mode sends the minimum fence, height 50 and radius 100, whatever the
				// fields hold.
				drone.getFence().setFenceMsg(MIN_FENC_H, MIN_FENC_RADIUS);// 设置最小值
				if (ed_fencing_h != null) {
					ed_fencing_h.setEnabled(false);
				}
				if (ed_fencing_radius != null) {
					ed_fencing_radius.setEnabled(false);
				}
				ed.putBoolean("isChecked_newhand", true);
				ed.commit();
			} else {
				isOpenNew = false;
				if (ed_fencing_h != null) {
					ed_fencing_h.setEnabled(true);
				}
				if (ed_fencing_radius != null) {
					ed_fencing_radius.setEnabled(true);
				}
				ed.putBoolean("isChecked_newhand", false);
				ed.commit();
			}
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		drone.addDroneListener(this);
		drone.getMavClient().queryConnectionState();
	}

	@Override
	public void onStop() {
		super.onStop();
		drone.removeDroneListener(this);
	}

	// 地理围栏--
	public static boolean isEmpty(String key) {
		boolean result = false;
		if (key == null || "".equals(key.trim())) {
			result = true;
		}
		return result;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fencing_ck: {
			String fencing_radiu = ed_fencing_radius.getText().toString()
					.trim();
			String fencing_h = ed_fencing_h.getText().toString().trim();

			// The four branches cover each empty/non-empty combination of the two fields.
			if (isEmpty(fencing_h) && isEmpty(fencing_radiu)) {
				Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
				rGetFause();
				hGetFause();
			} else if (isEmpty(fencing_h) && !isEmpty(fencing_radiu)) {
				Toast.makeText(getActivity(), "高度不能为空", Toast.LENGTH_LONG).show();
				hGetFause();
			} else if (isEmpty(fencing_radiu) && !isEmpty(fencing_h)) {
				Toast.makeText(getActivity(), "半径不能为空", Toast.LENGTH_LONG).show();
				rGetFause();
			} else if (!isEmpty(fencing_radiu) && !isEmpty(fencing_h)) {
				// Both fields are non-empty here, and the number input type limits them to digits.
				int h = Integer.parseInt(fencing_h);
				int r = Integer.parseInt(fencing_radiu);
				// E.g. h=120, r=300 is accepted: the bar and hints are hidden and the values are
				// sent. Preferences are written only when the matching FENCE event comes back.
				if (MIN_FENC_H <= h && h <= MAX_FENC_H && MIN_FENC_RADIUS <= r
						&& r <= MAX_FENC_RADIUS) {
					ll_fencing.setVisibility(View.GONE);
					radius_info.setVisibility(View.GONE);
					height_info.setVisibility(View.GONE);
					cut_alt = h;
					cut_radius = r;
					drone.getFence().setFenceMsg(h, r);
				} else if ((h > MIN_FENC_H && MAX_FENC_H > h) || MIN_FENC_RADIUS > r || r > MAX_FENC_RADIUS) {
					// 判断哪一个条件不符合
					if (MIN_FENC_H <= h && h <= MAX_FENC_H
							&& (r <= MIN_FENC_RADIUS || MAX_FENC_RADIUS <= r)) {
						// Height in range, radius not, e.g. h=120, r=50: only the radius is
						// cleared and focused.
						Toast.makeText(getActivity(),
								"输入的半径不在100~1000之间，请重新输入！", Toast.LENGTH_LONG).show();
						radius_info.setVisibility(View.VISIBLE);
						height_info.setVisibility(View.GONE);
						ed_fencing_radius.setText("");
						rGetFause();
					} else if (!((r > MIN_FENC_RADIUS && MAX_FENC_RADIUS > r) || (h > MIN_FENC_H && MAX_FENC_H > h))) {
						height_info.setVisibility(View.VISIBLE);
						radius_info.setVisibility(View.VISIBLE);
						ed_fencing_radius.setText("");
						ed_fencing_h.setText("");
						hGetFause();
						rGetFause();
					}
				} else {
					// Height out of range with the radius in range, e.g. h=600, r=300.
					height_info.setVisibility(View.VISIBLE);
					radius_info.setVisibility(View.GONE);
					Toast.makeText(getActivity(),
							"输入的高度不在50~500之间，请重新输入！", Toast.LENGTH_LONG).show();
					ed_fencing_h.setText("");
					hGetFause();
				}

			}
			break;
		}
		case R.id.fencing_ck_cancel: {
			// Cancel restores the last stored values. The setText calls fire the watchers, which
			// show the bar, so hiding it must come after them.
			if(sp.getInt("ed_radius", -1) !=-1){
				ed_fencing_radius.setText( Integer.toString(sp.getInt("ed_radius", -1)));
			}else{
				ed_fencing_radius.setText("");
			}
			if(sp.getInt("ed_alt", -1) !=-1){
				ed_fencing_h.setText( Integer.toString(sp.getInt("ed_alt", -1)));
			}else{
				ed_fencing_h.setText("");
			}
			ll_fencing.setVisibility(View.GONE);
			break;
		}
		}
	}

	// set焦点
	private void rGetFause() {
		// Makes the field focusable first so requestFocus can move focus there.
		ed_fencing_radius.setFocusable(true);
		ed_fencing_radius.setFocusableInTouchMode(true);
		ed_fencing_radius.requestFocus();
	}

	private void hGetFause() {
		ed_fencing_h.setFocusable(true);
		ed_fencing_h.setFocusableInTouchMode(true);
		ed_fencing_h.requestFocus();
	}

	// alt
	private TextWatcher textWatcher_h = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any change to the height field shows the confirm bar unless a drone refill or
			// beginner mode suppresses it.
			if (!isFirst && !isOpenNew) {
				ll_fencing.setVisibility(View.VISIBLE);
			}
		}
	};
	// radius
	private TextWatcher textWatcher_r = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same rule as the height watcher, applied to the radius field.
			if (!isFirst && !isOpenNew) {
				ll_fencing.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		switch (event) {
		case CONNECTED:
			// On connection, (0, 0) is passed to setFenceMsg.
			drone.getFence().setFenceMsg(0, 0);
			break;
		case FENCE: {
			// 判断是否一致
			if (cut_alt == drone.getFence().getFenceAlt()
					&& cut_radius == drone.getFence().getFenceDis()) {
				isFirst = false;
				Editor ed = sp.edit();
				ed.putInt("ed_radius", drone.getFence().getFenceDis());
				ed.putInt("ed_alt", drone.getFence().getFenceAlt());
				ed.commit();
				return;
			}
			//判断哪个是第一次执行
			if(cut_alt==-1||cut_radius==-1){
				isFirst = true;
			}else {
				isFirst = false;
			}
		    
			cut_alt = drone.getFence().getFenceAlt();
			cut_radius = drone.getFence().getFenceDis();
			ed_fencing_h.setText(Integer
					.toString(drone.getFence().getFenceAlt()));
			ed_fencing_radius.setText(Integer.toString(drone.getFence()
					.getFenceDis()));
			// Cleared right after the refill so later user edits show the bar again.
			isFirst = false;
			// Stores the drone's values so the next view load and Cancel restore them.
			Editor ed = sp.edit();
			ed.putInt("ed_alt", cut_alt);
			ed.putInt("ed_radius", cut_radius);
			ed.commit();
			break;
		}
		}
	}
}
