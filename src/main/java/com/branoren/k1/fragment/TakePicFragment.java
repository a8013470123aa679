/*
 * Hosts a live H.264 preview from a camera module over UDP, next to photo and video capture
 * controls for the drone camera. onCreateView wires the views, sizes the control panels and
 * registers two broadcast receivers. A Wi-Fi connect broadcast starts the runnable_auto poller,
 * which starts a Scanner; the scan callback stores the module IP and sets isScanConnect, and the
 * poller then posts message 1 to handler_play, which calls connect_preview. onPause stops a
 * playing stream and sets isStopVideo so that onResume restarts it, while a STOP_VIDEO broadcast
 * or a Wi-Fi drop clears that flag.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.demo.sdk.DisplayView;
import com.demo.sdk.Enums.LogLevel;
import com.demo.sdk.Enums.Pipe;
import com.demo.sdk.Enums.State;
import com.demo.sdk.Enums.Transport;
import com.demo.sdk.Player;
import com.demo.sdk.Scanner;
import com.demo.sdk.Scanner.OnScanOverListener;
import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.view.RoundImageView;
import com.w.album.ImageActivity;

import java.net.InetAddress;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class TakePicFragment extends Fragment implements OnClickListener,
		OnCheckedChangeListener, DroneInterfaces.OnDroneListener {
	private static final String TAG = "TakePicFragment";
	private RoundImageView img_to_album;
	private Chronometer chronometer_time;
	private LinearLayout ll_takepic;
	private FrameLayout ll_time;
	private CheckBox ck_mode;
	private int screenHeight;
	private int screenWidth;
	private ImageView img_takepic, img_takevideo;
	private int captureMode;
	private ImageButton img_opearte;
	private boolean isVideo = false; // true 正在视频
	private ImageView video_point;

	// 动画
	private AnimationDrawable drawable_videoing;

	// 以上是自带播放UI
	private TextureView textureView_play;
	private Drone drone;
	private KSDroidPlanner droidPlanner;
	private ImageView imageView;
	/**
	 * Static, so every instance of this fragment shares one module and its IP; findView reuses an
	 * existing module and only swaps in the new activity as its context.
	 */
	private static com.demo.sdk.Module _module;
	private static String _moduleIp = null;
	private Player _player;
	private DisplayView displayView;
	private Scanner _scanner;
	/**
	 * Also read by onResume when it restarts playback, so it must hold the pipe last passed to
	 * play.
	 */
	private Pipe _pipe = Pipe.H264_PRIMARY;
	private ConnectivityManager connectivityManager;
	/**
	 * Registered for CONNECTIVITY_ACTION in registeWifiBST and removed in unRegisteWifiBST, which
	 * runs from onDestroy.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (wifi == NetworkInfo.State.CONNECTED) {
				Log.d("网络状态", "CONNECTED");
				// Only an idle player gets a new poller, and any running executor is shut down
				// first, so at most one poller runs at a time.
				if (_player.getState() == State.IDLE) {
					if (connectService != null) {
						if (!connectService.isShutdown()) {
							connectService.shutdown();
						}
						connectService = null;
					}
					if (connectService == null) {
						connectService = Executors
								.newSingleThreadScheduledExecutor();
						connectService.scheduleWithFixedDelay(runnable_auto,
								500, 500, TimeUnit.MILLISECONDS);
					}
				}
			} else if (wifi == NetworkInfo.State.DISCONNECTED
					|| wifi == NetworkInfo.State.DISCONNECTING) {
				// Clearing the flag stops onResume from restarting a stream that was paused while
				// the network was going away.
				isStopVideo = false;
			}
		}
	};

	/**
	 * Created by wifiReceiver and shut down and nulled by runnable_auto, either when it times out
	 * or when a scan has found an address.
	 */
	private ScheduledExecutorService connectService;
	/**
	 * True while a new scan may be started; runnable_auto clears it and the scan callback sets it
	 * again.
	 */
	private boolean isScan = true;
	/**
	 * Set by the scan callback only when the result map holds at least one address.
	 */
	private boolean isScanConnect = false;

	/**
	 * Polls every 500 ms on the executor thread. It gives up and stops itself 10 s after its first
	 * run, measured from scan_time, leaving scan_time and isScan reset for the next poller. It
	 * starts at most one scan at a time: isScan is set back to true when the scan result arrives.
	 */
	Runnable runnable_auto = new Runnable() {
		@Override
		public void run() {
			long time = System.currentTimeMillis();
			if (scan_time == 0) {
				scan_time = time;
			}
			// Worked example: the first tick sets scan_time to T, and with a 500 ms delay the tick
			// at T + 10000 ms is about the twenty-first, which shuts the poller down.
			if (time - scan_time >= 1000 * 10) {
				if (connectService != null) {
					connectService.shutdown();
					connectService = null;
				}
				scan_time = 0;
				isScan = true;
			} else {
				// The connect is handed to handler_play rather than done here, so connect_preview
				// runs on the handler's thread and not on the executor thread.
				if (isScanConnect) {
					if (connectService != null) {
						connectService.shutdown();
						connectService = null;
					}
					handler_play.obtainMessage(1).sendToTarget();
					isScanConnect = false;
					scan_time = 0;
				} else if (isScan) {
					_scanner.scan();
					isScan = false;
				}
			}
		}
	};
	/**
	 * Built with the default Looper, so its messages run on the thread that created the fragment;
	 * only what == 1 does anything.
	 */
	Handler handler_play = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				connect_preview();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 0 means no poll window is open; runnable_auto sets it on its first tick and resets it to 0
	 * when it stops.
	 */
	private long scan_time;
	public static final String STOP_VIDEO = "stop_video";
	/**
	 * Set by onPause only when it stopped a playing stream, and used by onResume to restart it.
	 */
	boolean isStopVideo = false;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_player, null);
		// Must run before sizelayout, which reads the screen size and the panel views that
		// findView sets.
		findView(view);
		sizelayout();
		// Both receivers stay registered until onDestroy, not just while the fragment is visible.
		registeWifiBST();
		register();
		return view;
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stops and drops any running animation before loading a new one; the cast needs
	 * R.anim.anim_videoing to inflate to an AnimationDrawable.
	 */
	private void Anim_videoing() {
		if (drawable_videoing != null) {
			drawable_videoing.stop();
			drawable_videoing = null;
		}
		video_point.setImageResource(R.anim.anim_videoing);
		drawable_videoing = (AnimationDrawable) video_point.getDrawable();
		drawable_videoing.start();
	}

	/**
	 * Plays only when an IP is known and the player is idle; the port, IP and pipe are set again
	 * before each play.
	 */
	public void connect_preview() {
		if (_moduleIp != null) {
			if (_player.getState() == State.IDLE) {
				_module.setPlayerPort(554);
				_module.setModuleIp(_moduleIp);
				_pipe = Pipe.H264_PRIMARY;
				_player.play(_pipe, Transport.UDP); // 默认UDP
			}
		} else {
			showToast("IP 地址为空");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Added in onStart but removed only in onDestroy, so drone events keep arriving while the
		// fragment is stopped.
		drone.addDroneListener(this); // 拍照
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		Log.d("恢复", "onResume");
		displayView.setKeepScreenOn(true);
		// Restarts only when onPause stopped a playing stream and nothing has since cleared
		// isStopVideo.
		if (isStopVideo && _player.getState() == State.IDLE) {
			_player.play(_pipe, Transport.UDP);
			isStopVideo = false;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		displayView.setKeepScreenOn(false);
		if (_player.getState() == State.PLAYING) {
			_player.stop();
			isStopVideo = true;
			Log.d("takepic", "onPause");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("takepic", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("takepic", "onDestroy");
		drone.removeDroneListener(this);
		// Playback is stopped before the receivers go, and both receivers use getActivity(), so
		// this must run while the activity is still attached.
		_player.stop();
		unRegisteWifiBST();
		unregister();
	}

	private void registeWifiBST() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(wifiReceiver, localIntentFilter);
	}

	private void unRegisteWifiBST() {
		// wifiReceiver is nulled after unregistering so a second call is a no-op;
		// broadcastReceivers has no such guard.
		if (wifiReceiver != null) {
			getActivity().unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	private BroadcastReceiver broadcastReceivers = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A STOP_VIDEO broadcast cancels the restart that onResume would otherwise do.
			if (intent.getAction().equals(STOP_VIDEO)) {
				isStopVideo = false;
			}
		}
	};

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STOP_VIDEO);
		getActivity().registerReceiver(broadcastReceivers, intentFilter);

	}

	private void unregister() {
		getActivity().unregisterReceiver(broadcastReceivers);
	}

	private void sizelayout() {
		// Worked example for a 1080 x 1920 screen: phone gives panel height 496 (1080 x 0.46),
		// panel top 248, timer top 194 and right margin 38; tablet gives panel height 378, panel
		// top 324 and timer top 270.
		int top = (int) (screenHeight * 0.23);
		int margin_right = (int) (screenWidth * 0.02);

		int top_pad = (int) (screenHeight * 0.3);
		int top_time_pad = (int) (screenHeight * 0.25);
		int top_time_phone = (int) (screenHeight * 0.18);
		LayoutParams lp_talepic = (LayoutParams) ll_takepic.getLayoutParams();
		LayoutParams lp_time = (LayoutParams) ll_time.getLayoutParams();

		// Tablets are picked by screen-layout size class alone (see isTablet), not by pixel count.
		if (isTablet(getActivity())) {
			lp_time.setMargins(0, top_time_pad, margin_right, 0);
			ll_time.setLayoutParams(lp_time);
		} else {
			lp_time.setMargins(0, top_time_phone, margin_right, 0);
			ll_time.setLayoutParams(lp_time);
		}

		if (isTablet(getActivity())) {
			lp_talepic.height = (int) (screenHeight * 0.35);
			lp_talepic.setMargins(0, top_pad, margin_right, 0);
			ll_takepic.setLayoutParams(lp_talepic);
		} else {

			lp_talepic.height = (int) (screenHeight * 0.46);
			lp_talepic.setMargins(0, top, margin_right, 0);
			ll_takepic.setLayoutParams(lp_talepic);
		}

	}

	@SuppressLint("NewApi")
	private void findView(View view) {
		droidPlanner = (KSDroidPlanner) getActivity().getApplication();
		drone = droidPlanner.getDrone();

		displayView = (DisplayView) view.findViewById(R.id.sview);

		displayView.setFullScreen(true);// True全屏
		// May be null, in which case connect_preview only shows a toast until a scan supplies an
		// address.
		_moduleIp = droidPlanner.getPreferences().getFigureDeviceIP();
		if (_module == null) {
			_module = new com.demo.sdk.Module(getActivity());
		} else {
			_module.setContext(getActivity());
		}
		_module.setLogLevel(LogLevel.VERBOSE);
		_module.setUsername("admin");
		_module.setPassword("admin");
		_module.setPlayerPort(554); // 554
		_module.setModuleIp(_moduleIp);
		_player = _module.getPlayer();
		_player.setTimeout(10000);
		_player.setRecordFrameRate(10);
		_player.setDisplayView(displayView);
		_scanner = new Scanner(getActivity());
		// Each entry overwrites _moduleIp, so when the map holds several addresses the last one
		// iterated wins; isScan is reset even for an empty result so the poller can scan again.
		_scanner.setOnScanOverListener(new OnScanOverListener() {

			@Override
			public void onResult(Map<InetAddress, String> ipList,
					InetAddress cameraRouterAddr) {
				for (Entry<InetAddress, String> entry : ipList.entrySet()) {
					_moduleIp = entry.getKey().getHostAddress();
					_module.setModuleIp(_moduleIp);
					_module.setUsername("admin");
					_module.setPassword("admin");
					isScanConnect = true;
				}
				isScan = true;
			}
		});

		// Starts in photo mode, which matches the unchecked mode box.
		captureMode = 0;

		// Read after sizelayout's caller needs them, since onCreateView calls findView first.
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		img_to_album = (RoundImageView) view.findViewById(R.id.img_to_album);
		img_to_album.setOnClickListener(this);
		ll_takepic = (LinearLayout) view.findViewById(R.id.ll_takepic);
		ll_time = (FrameLayout) view.findViewById(R.id.lineartime);
		chronometer_time = (Chronometer) view.findViewById(R.id.video_time);
		// A null format makes the chronometer show its default elapsed-time text.
		chronometer_time.setFormat(null);
		ck_mode = (CheckBox) view.findViewById(R.id.ck_mode);
		ck_mode.setOnCheckedChangeListener(this);
		video_point = (ImageView) view.findViewById(R.id.video_point);
		img_takevideo = (ImageView) view.findViewById(R.id.img_takevideo);
		img_takepic = (ImageView) view.findViewById(R.id.img_takepic);
		img_takepic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_takepic.setEnabled(false);
			}
		});
		img_opearte = (ImageButton) view.findViewById(R.id.img_operate);
		img_opearte.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// captureMode 0 means photo mode and captureMode 1 means video mode. It is set by the mode UI
				// state methods.
				if (captureMode == 0) {
					Toast.makeText(getActivity(), "拍照", 200).show();
					drone.getCamera().setTakePhoto();
				} else if (captureMode == 1) {
					Toast.makeText(getActivity(), "录像", 200).show();
					drone.getCamera().setVideo();

				}
			}
		});
	}

	/**
	 * HideView hides both panels, but ShowView brings the timer back only in video mode.
	 */
	public void HideView() {
		ll_takepic.setVisibility(View.GONE);
		ll_time.setVisibility(View.GONE);
	}

	public void ShowView() {
		ll_takepic.setVisibility(View.VISIBLE);
		if (captureMode == 1) {
			ll_time.setVisibility(View.VISIBLE);
		}
	}

	private void HideView_Anim() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.out_righttoleft);
		ll_takepic.startAnimation(anim);
	}

	private void ShowView_Anim() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.in_lefttoright);
		ll_takepic.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the album screen with a fade-in transition; this listener is registered only on
		// img_to_album.
		case R.id.img_to_album:
			Intent intent_picview = new Intent(getActivity(),
					ImageActivity.class);
			startActivity(intent_picview);
			getActivity().overridePendingTransition(R.anim.alphanimation_in,
					R.anim.hold);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			setDisRecordingUIState();
		} else {
			setPhotoUIState();
		}
	}

	private void setPhotoUIState() {
		img_takepic.setImageResource(R.drawable.ic_camera);
		img_takevideo.setImageResource(R.drawable.ic_video_gray);
		ll_time.setVisibility(View.GONE);
		img_opearte.setBackgroundResource(R.drawable.bg_cycle_camera_selector);
		captureMode = 0;
	}

	/**
	 * Video mode while not recording: the operate button shows the red background and the dot
	 * shows a still image in place of the animation.
	 */
	private void setDisRecordingUIState() {
		captureMode = 1;
		isVideo = false;
		img_takepic.setImageResource(R.drawable.ic_camera_grey);
		img_takevideo.setImageResource(R.drawable.ic_video);
		ll_time.setVisibility(View.VISIBLE);
		img_opearte.setBackgroundResource(R.drawable.bg_cycle_red);
		if (drawable_videoing != null) {
			drawable_videoing.stop();
			drawable_videoing = null;
		}

		video_point.setImageResource(R.drawable.video);
	}

	/**
	 * Video mode while recording: square button background and the blinking dot animation.
	 */
	private void setRecordingUIState() {
		captureMode = 1;
		isVideo = true;
		img_takepic.setImageResource(R.drawable.ic_camera_grey);
		img_takevideo.setImageResource(R.drawable.ic_video);
		ll_time.setVisibility(View.VISIBLE);
		img_opearte.setBackgroundResource(R.drawable.bg_c_video_square);
		Anim_videoing();
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		switch (event) {
		case RECORDING:
			// Checking the box first runs onCheckedChanged, which applies the idle video UI; the
			// branch below then sets the final recording or idle state.
			if (!ck_mode.isChecked()) {
				ck_mode.setChecked(true);
			}
			if (drone.getCamera().isRecording()) {
				setRecordingUIState();
				// Resetting the base to now makes the chronometer count from 00:00 for each new
				// recording.
				chronometer_time.setBase(SystemClock.elapsedRealtime());
				chronometer_time.start();

				Toast.makeText(getActivity(), "开始录像", Toast.LENGTH_SHORT).show();
			} else {
				setDisRecordingUIState();
				chronometer_time.stop();// 停止

				chronometer_time.setBase(SystemClock.elapsedRealtime());// 如果没有赋值的话，上一次的计时时间会在这一次显示出来
				Toast.makeText(getActivity(), "结束录像", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 判断是否为 pad
	 */
	private boolean isPad() {
		// Diagonal in inches from pixels and dpi; for example 1200 x 1920 px at 240 dpi gives 5
		// and 8 inches, so sqrt(25 + 64) ≈ 9.43. The result is true only when the diagonal is at
		// least 7 inches and isTablet also holds.
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= 7.0 && isTablet(getActivity())) {
			return true;
		} else if (screenInches >= 7.0 && !isTablet(getActivity())) {
			return false;
		} else if (screenInches < 7.0 && !isTablet(getActivity())) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * True for the large and xlarge screen-layout size classes, as the masked size value is
	 * compared with SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
