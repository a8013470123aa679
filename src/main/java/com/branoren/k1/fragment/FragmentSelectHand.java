/*
 * Lets the user pick the drone's stick mode and coach mode from two radio groups, keeping each
 * group in step with the state the drone's camera reports. A user tap never takes effect directly:
 * onCheckedChanged puts the old button back and opens a confirmation dialog, and confirming sends
 * the chosen mode to the drone. When the drone later reports the change through onDroneEvent, that
 * method checks the matching button itself. The callback this fires, in the normal state, stores
 * the choice in shared preferences and records it as the current mode. A status field per group
 * tells onCheckedChanged which of these sources a check came from.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.dialog.PromptingDialog;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;

@SuppressLint("NewApi")
@TargetApi(13)
public class FragmentSelectHand extends Fragment implements
		RadioGroup.OnCheckedChangeListener, DroneInterfaces.OnDroneListener {

	/**
	 * Values compared with what the camera's getCoachState returns; the JPS and US values below
	 * are compared with getOperateState.
	 */
	private static final int COACH_MASTER = 2;
	private static final int COACH_OFF = 0;
	private static final int COACH_SLAVE = 1;
	private static final int JPS_MODE = 0;
	private static final int US_MODE = 1;

	/**
	 * Last stick mode this screen accepted from the drone; onDroneEvent only acts when the
	 * reported mode differs from it.
	 */
	private int Operate_mode = US_MODE;

	// 美日手切换
	private final int ROCKE_NORMAL = 0;// 正常
	private final int ROCKE_CHANGE = 1;// 即将改变
	private final int ROCKE_INIT = 2;// 初始化操作
	/**
	 * NORMAL means the next check comes from code syncing to the drone and is saved; CHANGE means
	 * it comes from the user and must be confirmed; INIT swallows the check caused by restoring
	 * the old button.
	 */
	private int rocker_status = ROCKE_CHANGE;
	/**
	 * Button id that a user tap is reverted to before the confirmation dialog opens.
	 */
	private int rocker_oldPosition;// 改变前位移
	// 教练模式切换
	private int Coach_mode = COACH_OFF;
	private final int COACH_NORMAL = 0;// 正常
	private final int COACH_CHANGE = 1;// 即将改变
	private final int COACH_INIT = 2;// 初始化操作
	/**
	 * Follows the same NORMAL, CHANGE and INIT cycle as rocker_status, for the coach group.
	 */
	private int coach_status = COACH_NORMAL;
	private int coach_oldPosition;// 改变前位移
	// 设置摇杆模式
	private RadioGroup group_rocker;
	private RadioButton set_rocker_jps;
	private RadioButton set_rocker_us;
	// 教练模式
	private RadioGroup group_coach;
	private RadioButton set_coach_off;
	private RadioButton set_coach_master;
	private RadioButton set_coach_slave;

	/**
	 * Holds the checked button id of each group under the two preference keys used in
	 * onCheckedChanged.
	 */
	private SharedPreferences sp;

	private KSDroidPlanner app;
	private Drone drone;

	private ImageView img_jps;
	private ImageView img_us;

	private PromptingDialog selectHandDialog;
	private PromptingDialog selectCoachDialog;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_hand, null);
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(11)
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		app = (KSDroidPlanner)getActivity().getApplication();
		drone = app.getDrone();
		sp = getActivity().getSharedPreferences("rocker_styles", Context.MODE_PRIVATE);

		// Views are looked up through the activity's hierarchy rather than through the view passed
		// in.
		group_rocker = (RadioGroup) getActivity()
				.findViewById(R.id.group_rocker);
		set_rocker_jps = (RadioButton) getActivity().findViewById(
				R.id.set_rocker_jps);
		set_rocker_us = (RadioButton) getActivity().findViewById(
				R.id.set_rocker_us);
		img_jps = (ImageView) getActivity().findViewById(
				R.id.img_jps);
		img_us = (ImageView) getActivity().findViewById(R.id.img_us);
	
		group_coach = (RadioGroup) getActivity().findViewById(
				R.id.group_verify);
		set_coach_off = (RadioButton) getActivity().findViewById(
				R.id.set_coach_off);
		set_coach_master = (RadioButton) getActivity().findViewById(
				R.id.set_coach_master);
		set_coach_slave = (RadioButton) getActivity()
				.findViewById(R.id.set_coach_slave);

		group_coach.setOnCheckedChangeListener(this);
		// The layout's default selection becomes the revert target until a synced check replaces
		// it.
		rocker_oldPosition = group_rocker.getCheckedRadioButtonId();
		// Status is CHANGE while the listener attaches; switching to NORMAL just before the
		// programmatic check lets it run the save branch, which sets Operate_mode and returns the
		// status to CHANGE.
		rocker_status = ROCKE_CHANGE;
		group_rocker.setOnCheckedChangeListener(this);
		// 根据飞机当前的摇杆模式勾选对应按钮
		if (drone.getCamera().getOperateState() == US_MODE) {
			rocker_status = ROCKE_NORMAL;
			((RadioButton) group_rocker.findViewById(set_rocker_us.getId()))
					.setChecked(true);
		} else if (drone.getCamera().getOperateState() == JPS_MODE) {
			rocker_status = ROCKE_NORMAL;
			((RadioButton) group_rocker.findViewById(set_rocker_jps.getId()))
					.setChecked(true);
		}

		// The coach listener is already attached, so the same NORMAL-then-check sequence saves the
		// coach state reported by the drone.
		coach_oldPosition = group_coach.getCheckedRadioButtonId();
		coach_status = COACH_CHANGE;
		if (drone.getCamera().getCoachState() == COACH_OFF) {
			coach_status = COACH_NORMAL;
			((RadioButton) group_coach.findViewById(set_coach_off.getId()))
					.setChecked(true);
		} else if (drone.getCamera().getCoachState() == COACH_MASTER) {
			coach_status = COACH_NORMAL;
			((RadioButton) group_coach
					.findViewById(set_coach_master.getId())).setChecked(true);
		} else if (drone.getCamera().getCoachState() == COACH_SLAVE) {
			coach_status = COACH_NORMAL;
			((RadioButton) group_coach
					.findViewById(set_coach_slave.getId())).setChecked(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// On every return to the screen the next check in each group is treated as a user tap
		// needing confirmation.
		rocker_status = ROCKE_CHANGE;
		coach_status = COACH_CHANGE;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Drone events are only received between onStart and onStop.
		drone.addDroneListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		drone.removeDroneListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int CheckId) {

		// 获取当前进入的是谁
		switch (group.getId()) {
		case R.id.group_rocker:
			// 判断状态进入
			if (rocker_status == ROCKE_NORMAL) {
				// Back to CHANGE so the next tap goes through confirmation; the value saved is the
				// id of the button now checked.
				rocker_status = ROCKE_CHANGE;
				// 记录当前选中位置
				rocker_oldPosition = CheckId;
				// 保存
				SharedPreferences.Editor editor = sp.edit();

				editor.putInt(
						getResources().getString(
								R.string.pref_model_rocker_verify),
						group_rocker.getCheckedRadioButtonId());

				editor.commit();

				// An id matching neither button leaves Operate_mode unchanged.
				if (CheckId == set_rocker_jps.getId()) {
					Operate_mode = JPS_MODE;
				} else if (CheckId == set_rocker_us.getId()) {
					Operate_mode = US_MODE;
				}

			} else if (rocker_status == ROCKE_CHANGE) {
				// INIT makes the callback fired by the revert below match neither branch, so the
				// revert neither saves nor opens a second dialog.
				rocker_status = ROCKE_INIT;
				// 先恢复原来的选中项
				((RadioButton) group_rocker.findViewById(rocker_oldPosition))
						.setChecked(true);
				// 手切换的提示界面
				handOperateDialog(CheckId);
			}

			break;
		// Mirrors the stick-mode branch, using coach_status, coach_oldPosition and the coach
		// preference key.
		case R.id.group_verify:
			// 判断状态进入
			if (coach_status == COACH_NORMAL) {
				coach_status = COACH_CHANGE;
				// 记录当前选中位置
				coach_oldPosition = CheckId;
				// 保存
				SharedPreferences.Editor editor = sp.edit();

				editor.putInt(
						getResources().getString(
								R.string.pref_model_coach),
						group_coach.getCheckedRadioButtonId());

				editor.commit();

				if (CheckId == set_coach_off.getId()) {
					Coach_mode = COACH_OFF;
				} else if (CheckId == set_coach_master.getId()) {
					Coach_mode = COACH_MASTER;
				} else if (CheckId == set_coach_slave.getId()) {
					Coach_mode = COACH_SLAVE;
				}

			} else if (coach_status == COACH_CHANGE) {
				// INIT lets the revert's own callback pass through without action.
				coach_status = COACH_INIT;
				// 先恢复原来的选中项
				((RadioButton) group_coach
						.findViewById(coach_oldPosition))
						.setChecked(true);
				// 教练模式切换的提示界面
				handCoachDialog(CheckId);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 教练模式切换确认对话框
	 */
	private void handCoachDialog(final int checkId) {

		// Only one coach dialog is kept; an earlier one is dismissed before a new one replaces it.
		if (selectCoachDialog != null) {

			if (selectCoachDialog.isShowing())
				selectCoachDialog.dismiss();

			selectCoachDialog = null;
		}

		selectCoachDialog = new PromptingDialog(getActivity(), R.style.MyDialogs);
		// Outside touches cannot close it, so it ends only through its two buttons, both of which
		// restore COACH_CHANGE.
		selectCoachDialog.setCanceledOnTouchOutside(false);

		View view_hand = selectCoachDialog.showDialog(R.layout.dialog_coach_mode, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout ll_sure = (LinearLayout) view_hand
				.findViewById(R.id.ll_sure_coach_mode);
		LinearLayout ll_cancel = (LinearLayout) view_hand
				.findViewById(R.id.ll_cancel_coach_mode);

		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCoachDialog.dismiss();
				// The revert already happened in onCheckedChanged, so cancelling only re-arms
				// confirmation for the next tap.
				coach_status = COACH_CHANGE;
			}

		});
		ll_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectCoachDialog.dismiss();
				// Nothing is checked here; the button changes only when the drone reports the new
				// mode through onDroneEvent.
				coach_status = COACH_CHANGE;

				if (checkId == set_coach_off.getId()) {
					drone.getCamera().setCoachMode(COACH_OFF);
				} else if (checkId == set_coach_master.getId()) {
					drone.getCamera().setCoachMode(COACH_MASTER);
				} else if (checkId == set_coach_slave.getId()) {
					drone.getCamera().setCoachMode(COACH_SLAVE);
				}
			}
		});
	}

	/**
	 * 美日手切换确认对话框
	 */
	private void handOperateDialog(final int checkId) {

		// Same single-dialog handling as the coach dialog, for the stick-mode choice.
		if (selectHandDialog != null) {

			if (selectHandDialog.isShowing())
				selectHandDialog.dismiss();

			selectHandDialog = null;
		}

		selectHandDialog = new PromptingDialog(getActivity(), R.style.MyDialogs);
		selectHandDialog.setCanceledOnTouchOutside(false);

		View view_hand = selectHandDialog.showDialog(R.layout.dialog_confirm_hand, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout ll_sure = (LinearLayout) view_hand
				.findViewById(R.id.ll_sure_select_hand);
		LinearLayout ll_cancel = (LinearLayout) view_hand
				.findViewById(R.id.ll_cancel_select_hand);

		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectHandDialog.dismiss();
				rocker_status = ROCKE_CHANGE;				
			}

		});
		ll_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectHandDialog.dismiss();
				rocker_status = ROCKE_CHANGE;

				if (checkId == set_rocker_jps.getId()) {
					// The camera takes a boolean here: false for the JPS button, true for the US
					// button.
					drone.getCamera().setOperateMode(false);
					
				} else if (checkId == set_rocker_us.getId()) {
					drone.getCamera().setOperateMode(true);
				}
			}
		});
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case OPERATE:
			// Example: the drone reports US while Operate_mode is JPS; the status goes to NORMAL,
			// checking the US button runs the save branch, which sets Operate_mode to US and the
			// status back to CHANGE, so a repeated US report changes nothing.
			if (drone.getCamera().getOperateState() == US_MODE) {
				if (Operate_mode == JPS_MODE) {
					rocker_status = ROCKE_NORMAL;
					((RadioButton) group_rocker
							.findViewById(set_rocker_us.getId()))
							.setChecked(true);
					Toast.makeText(getActivity(), "\u7f8e\u56fd\u624b\u5207\u6362\u6210\u529f",
							Toast.LENGTH_SHORT).show();
				}
			} else if (drone.getCamera().getOperateState() == JPS_MODE) {
				// The toast is shown before the check here, whereas the US case checks first; the
				// resulting state is the same.
				if (Operate_mode == US_MODE) {
					rocker_status = ROCKE_NORMAL;
					Toast.makeText(getActivity(), "\u65e5\u672c\u624b\u5207\u6362\u6210\u529f",
							Toast.LENGTH_SHORT).show();
					((RadioButton) group_rocker
							.findViewById(set_rocker_jps.getId()))
							.setChecked(true);
				}
			}
			break;
		case COACH:
			// Unlike the stick mode, any mismatch between the reported state and Coach_mode
			// triggers a sync.
			if (drone.getCamera().getCoachState() == COACH_OFF) {
				if (Coach_mode != COACH_OFF) {
					coach_status = COACH_NORMAL;
					((RadioButton) group_coach.findViewById(set_coach_off.getId()))
							.setChecked(true);
					Toast.makeText(getActivity(), "\u6559\u7ec3\u6a21\u5f0f\u5df2\u5173\u95ed",
							Toast.LENGTH_SHORT).show();
				}
			} else if (drone.getCamera().getCoachState() == COACH_MASTER) {
				if (Coach_mode != COACH_MASTER) {
					coach_status = COACH_NORMAL;
					((RadioButton) group_coach
							.findViewById(set_coach_master.getId()))
							.setChecked(true);
					Toast.makeText(getActivity(), "\u8bbe\u7f6e\u4e3a\u6559\u7ec3\u6a21\u5f0f",
							Toast.LENGTH_SHORT).show();
				}
			} else if (drone.getCamera().getCoachState() == COACH_SLAVE) {
				if (Coach_mode != COACH_SLAVE) {
					coach_status = COACH_NORMAL;
					((RadioButton) group_coach
							.findViewById(set_coach_slave.getId()))
							.setChecked(true);
					Toast.makeText(getActivity(), "\u8bbe\u7f6e\u4e3a\u5206\u673a\u6a21\u5f0f",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
}
