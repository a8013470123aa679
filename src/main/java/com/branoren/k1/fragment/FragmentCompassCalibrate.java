/*
 * Drives a two-stage compass calibration screen, horizontal then vertical, from drone events and
 * one button. Drone events move cali_state from CALI_INIT through CALI_HORIZONTAL and
 * CALI_VERTICAL to CALI_SUCCEED, and a click either starts a run in CALI_INIT or resets after
 * CALI_SUCCEED or CALI_FAIL. On the CALI_START event a background thread polls the calibration
 * object every 50 ms and posts progress messages to handler, which updates the progress bars. A
 * 3-second timer posts a failure message if no stage event has arrived by then. The listener is
 * added in onStart and removed in onStop, and views are wired in onViewCreated.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.helpers.utils.ClickTools;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class FragmentCompassCalibrate extends Fragment implements
		View.OnClickListener, DroneInterfaces.OnDroneListener {

	private ProgressBar pb_horizontal_claibrate, pb_vertical_claibrate;
	private ImageView compass_horizontal, compass_vertical;
	private TextView tv_compass_horizontal, tv_compass_vertical,
			tv_show_compass_clai;
	private Button btn_begin_calibrate;
	private KSDroidPlanner droidPlanner;
	private Drone drone;
	// Range of both progress bars, matching the percentages the polling thread computes.
	private int max = 100;
	// Of these states, onClick acts only on CALI_INIT, CALI_SUCCEED and CALI_FAIL; clicks in any
	// other state do nothing.
	private int cali_state = CALI_INIT;

	private final static int CALI_INIT = 0;
	private final static int CALI_START = 1;
	private final static int CALI_HORIZONTAL = 2;
	private final static int CALI_VERTICAL = 3;
	private final static int CALI_SUCCEED = 4;
	private final static int CALI_FAIL = 5;

	// Volatile because the UI side clears it while the polling thread's loop reads it.
	private volatile boolean isCali = false;

	Timer timer_cali;

	Thread thread_cali;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragemnt_compass_claibrate, null);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The application object must be a KSDroidPlanner or this cast throws.
		droidPlanner = (KSDroidPlanner) getActivity().getApplication();
		drone = droidPlanner.getDrone();

		// Views are found through the activity's view tree, not the view passed in here.
		pb_horizontal_claibrate = (ProgressBar) getActivity().findViewById(
				R.id.pb_horizontal_claibrate);
		pb_horizontal_claibrate.setMax(max);
		pb_vertical_claibrate = (ProgressBar) getActivity().findViewById(
				R.id.pb_vertical_claibrate);
		pb_vertical_claibrate.setMax(max);

		compass_horizontal = (ImageView) getActivity().findViewById(
				R.id.compass_horizontal);
		compass_vertical = (ImageView) getActivity().findViewById(
				R.id.compass_vertical);

		tv_compass_horizontal = (TextView) getActivity().findViewById(
				R.id.tv_compass_horizontal);
		tv_compass_vertical = (TextView) getActivity().findViewById(
				R.id.tv_compass_vertical);

		// ImageView.setAlpha(int) takes 0 to 255; 50 dims an inactive stage and 255 shows the
		// active one.
		compass_horizontal.setAlpha(50);
		compass_vertical.setAlpha(50);

		tv_compass_horizontal
				.setTextColor(getResources().getColor(R.color.gray_trans));
		tv_compass_vertical
				.setTextColor(getResources().getColor(R.color.gray_trans));

		tv_show_compass_clai = (TextView) getActivity().findViewById(
				R.id.tv_show_calibrate);

		btn_begin_calibrate = (Button) getActivity().findViewById(
				R.id.btn_begin_calibrate);
		// Stays disabled until a CONNECTED event enables it.
		btn_begin_calibrate.setEnabled(false);
		btn_begin_calibrate.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		drone.addDroneListener(this);
		// The listener is registered before the query, so any event the query leads to reaches
		// this fragment.
		drone.getMavClient().queryConnectionState();
	}

	@Override
	public void onStop() {
		super.onStop();
		drone.removeDroneListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A left page stops polling, and its timeout no longer fires.
		isCali = false;
		if (timer_cali != null)
			timer_cali.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_begin_calibrate:
			if (!ClickTools.isFastDoubleClick()) {
				if (cali_state == CALI_INIT)
					drone.getCalibration().StartCalibration();
				else if (cali_state == CALI_SUCCEED || cali_state == CALI_FAIL)
					reset();

			}
			break;

		default:
			break;
		}

	}

	// Returns the screen to CALI_INIT and re-enables the button. The interrupt alone does not end
	// the poller; clearing isCali at the end does.
	private void reset() {

		if (thread_cali != null) {
			thread_cali.interrupt();
			thread_cali = null;
		}

		if (pb_horizontal_claibrate != null)
			pb_horizontal_claibrate.setProgress(0);
		if (pb_vertical_claibrate != null)
			pb_vertical_claibrate.setProgress(0);
		compass_vertical.setAlpha(50);
		tv_compass_vertical
				.setTextColor(getResources().getColor(R.color.gray_trans));

		btn_begin_calibrate.setText(R.string.button_begin_calibrate);
		btn_begin_calibrate.setTextColor(getResources()
				.getColor(R.color.white));
		btn_begin_calibrate.setEnabled(true);

		compass_horizontal.setAlpha(50);
		tv_compass_horizontal.setTextColor(getResources().getColor(
				R.color.gray_trans));

		tv_show_compass_clai.setVisibility(View.GONE);
		cali_state = CALI_INIT;
		isCali = false;
		
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		// reset() enables the button, so it is disabled again right after.
		case DISCONNECTED:
			reset();
			btn_begin_calibrate.setEnabled(false);
			cali_state = CALI_INIT;
			break;
		case CONNECTED:
			btn_begin_calibrate.setEnabled(true);
			break;
		case CALI_START:
			start_calibration();
			break;
		case CALI_HORIZONTAL:

			btn_begin_calibrate.setText(R.string.button_process_calibrate);

			compass_horizontal.setAlpha(255);
			tv_compass_horizontal.setTextColor(getResources().getColor(
					R.color.white));
			compass_vertical.setAlpha(50);
			tv_compass_vertical.setTextColor(getResources().getColor(
					R.color.gray_trans));

			tv_show_compass_clai.setVisibility(View.VISIBLE);
			tv_show_compass_clai.setText(R.string.mag_level);

			cali_state = CALI_HORIZONTAL;
			break;
		case CALI_VERTICAL:
			btn_begin_calibrate.setText(R.string.button_process_calibrate);
			// Entering the vertical stage shows the horizontal one as complete, whatever the last
			// polled value was.
			pb_horizontal_claibrate.setProgress(100);

			compass_horizontal.setAlpha(50);
			tv_compass_horizontal.setTextColor(getResources().getColor(
					R.color.gray_trans));
			compass_vertical.setAlpha(255);
			tv_compass_vertical.setTextColor(getResources().getColor(
					R.color.white));

			tv_show_compass_clai.setVisibility(View.VISIBLE);
			tv_show_compass_clai.setText(R.string.mag_vertical);

			cali_state = CALI_VERTICAL;

			break;
		case CALI_SUCCEED:
			cali_state = CALI_SUCCEED;

			btn_begin_calibrate.setText(R.string.button_setup_success);

			btn_begin_calibrate.setTextColor(getResources().getColor(
					R.color.sk_green));
			btn_begin_calibrate.setEnabled(true);

			// Success stops the poller; the button stays enabled so the next click resets.
			if (thread_cali != null) {
				thread_cali.interrupt();
				thread_cali = null;
			}
			isCali = false;
			pb_vertical_claibrate.setProgress(100);
			break;
		default:
			break;
		}

	}

	private void start_calibration() {

		// Replaces any poller left from an earlier run.
		if (thread_cali != null) {
			thread_cali.interrupt();
			thread_cali = null;
		}

		cali_state = CALI_START;

		btn_begin_calibrate.setEnabled(false);

		isCali = true;

		thread_cali = new Thread() {
			@Override
			public void run() {

				// Message 0 clears both bars and shows the prepare text before polling starts.
				handler.sendEmptyMessage(0);

				// Ends only when isCali is cleared by reset(), CALI_SUCCEED, the timeout or
				// onDestroy; an interrupt just cuts the sleep short and the loop carries on.
				while (isCali) {

					// When getFlag returns 2, the XY step is posted as what=1; when it returns 4,
					// the Z step is posted as what=2. Any other value posts nothing for this
					// round.
					if (drone.getCalibration().getFlag() == 2) {

						int xy_step = drone.getCalibration().getXyCaliStep();

						// Scales a step count of 108 to 100 percent. For example, step 54 gives
						// 5400 / 108.0 = 50.0, which becomes 50, and step 27 gives 25. ProgressBar
						// clamps anything above its max of 100.
						int xy_progress = (int) (xy_step * 100 / 108.0);

						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = xy_progress;
						handler.sendMessage(msg);

					} else if (drone.getCalibration().getFlag() == 4) {

						int z_step = drone.getCalibration().getZCaliStep();

						int z_progress = (int) (z_step * 100 / 108.0);

						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = z_progress;
						handler.sendMessage(msg);

					}

					try {
						// Polls about 20 times a second. An interrupt ends only this sleep, and
						// the loop goes on.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				isCali = false;
			}
		};

		thread_cali.start();

		// Cancelling the old timer stops a previous run's timeout from failing this one.
		if (timer_cali != null) {
			timer_cali.cancel();
			timer_cali = null;
		}

		// Fail the calibration if it has not progressed past the start state within 3 seconds
		timer_cali = new Timer();
		timer_cali.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timeout fires only while the state is still CALI_START, that is, when no
				// horizontal-stage event has arrived within 3000 ms.
				if (cali_state == CALI_START)
					handler.sendEmptyMessage(3);

			}
		}, 3000);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Message codes: 0 reset bars, 1 horizontal progress, 2 vertical progress, 3 start
			// timeout.
			switch (msg.what) {

			case 0:
				if (pb_horizontal_claibrate != null)
					pb_horizontal_claibrate.setProgress(0);
				if (pb_vertical_claibrate != null)
					pb_vertical_claibrate.setProgress(0);
				btn_begin_calibrate
						.setText(R.string.button_prepare_calibrate);
				break;
			case 1:
				pb_horizontal_claibrate.setProgress(msg.arg1);
				break;
			case 2:

				pb_vertical_claibrate.setProgress(msg.arg1);
				break;
			case 3:
				// The drone may have moved the state on after the timer read it.
				if (cali_state != CALI_START)
					break;
				// Stops the poller and asks the drone to stop. It then shows the failure in red
				// and re-enables the button, so the next click resets the screen.
				isCali = false;
				drone.getCalibration().StopCalibration();
				btn_begin_calibrate
						.setText(R.string.button_setup_fail);
				btn_begin_calibrate.setTextColor(getResources().getColor(
						R.color.red));
				btn_begin_calibrate.setEnabled(true);
				
				cali_state = CALI_FAIL;
				
				break;
			default:
				break;
			}

		}

	};
}
