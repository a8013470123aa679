/*
 * Shows the app's launch screen: it loops an intro video on a surface, copies a bundled PDF manual
 * to external storage once, and starts the update service with the app's version name. A connect
 * button either opens MainActivity straight away or, when no device IP is stored, plays a
 * connecting animation, opens the MAVLink client and posts a 5-second timeout. Drone events drive
 * the rest: a first heartbeat while connected leads to MainActivity, a heartbeat timeout resets
 * the button, and connect or disconnect switches the GCS heartbeat. Radio buttons open the album,
 * store and help screens, and two back presses within 2 seconds end the process.
 */
package com.branoren.k1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.variables.GCSHeartbeat;
import com.branoren.k1.service.UpdateService;
import com.w.album.ImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends Activity
		implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DroneInterfaces.OnDroneListener {
	private int screenHeight;
	private int screenWidth;

	private RadioGroup radioGroup;
	private RadioButton rbt_help, rbt_media, rbt_shop;

	private LinearLayout ll_anim_connect;
	private ImageView img_anim_connect;

	private RelativeLayout frame_connect;

	private TextView textView_connect;
	/**
	 * True when the preferences hold no device IP; a stored IP means an earlier connection reached
	 * MainActivity.
	 */
	private boolean isFirstConnect = true;

	private LinearLayout ll_bottom;

	Handler handler_connect = new Handler();

	/**
	 * Runs 5 seconds after a connect tap; isConnected turns true only on a first heartbeat, so
	 * without one the idle button comes back with a "connection failed" toast.
	 */
	Runnable runnable_connect = new Runnable() {

		@Override
		public void run() {
			if (!isConnected) {
				UpDataUIState();
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private AnimationDrawable drawable_connect;

	private SurfaceView surfaceView;

	private Uri uri;
	private MediaPlayer mediaPlayer;
	private boolean isPower = false;

	public static final int CONNECT_SUCCESS = 0;
	public static final int CONNECT_FAIL = 1;
	public static final int CONNECT_SHOW_SUCCESS = 2;
	public static final int CONNECT__SHOW_FAIL = 3;

	private String path;

	/**
	 * Holds the tasks that clear isQuit after a back press; onDestroy cancels it.
	 */
	Timer timer = new Timer(); // 退出计时器
	int count = 2;

	/**
	 * Static, so every instance in the process shares it; it stays true for the 2-second window
	 * after a first back press.
	 */
	private static Boolean isQuit = false; // 退出标识符

	private KSDroidPlanner app;
	private Drone drone;
	private GCSHeartbeat gcsHeartbeat;

	/**
	 * Cleared on each connect tap and set by HEARTBEAT_FIRST, which the timeout runnable checks.
	 */
	private boolean isConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_index);
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		findViews();
		// Runs synchronously on the main thread before the update service starts.
		copyFlie();
		try {
			// The version name goes in the "version" extra; if the package lookup fails, the error
			// is only logged and the service is not started.
			startService(new Intent(this, UpdateService.class).putExtra("version",
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		app = (KSDroidPlanner) getApplication();
		drone = app.getDrone();

		gcsHeartbeat = new GCSHeartbeat(drone, 10000);

		// Points at the raw intro clip in the app package; the player loads it only once the
		// surface exists.
		uri = Uri.parse("android.resource://com.branoren.k0/" + R.raw.intro);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		rbt_help = (RadioButton) findViewById(R.id.rbt_help);
		rbt_media = (RadioButton) findViewById(R.id.rbt_media);
		rbt_shop = (RadioButton) findViewById(R.id.rbt_shop_mall);
		radioGroup.setOnCheckedChangeListener(this);

		ll_anim_connect = (LinearLayout) findViewById(R.id.ll_anim_connect);
		frame_connect = (RelativeLayout) findViewById(R.id.frame_connect);
		img_anim_connect = (ImageView) findViewById(R.id.img_anim_connect);
		textView_connect = (TextView) findViewById(R.id.tv_connect);
		frame_connect.setOnClickListener(this);

		ll_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
		FrameLayout.LayoutParams lp_bottom = (FrameLayout.LayoutParams) ll_bottom.getLayoutParams();
		// The bottom bar takes 70% of the screen width, e.g. 1280 px wide gives (int)(1280 * 0.7)
		// = 896 px.
		lp_bottom.width = (int) (this.screenWidth * 0.7);
		ll_bottom.setLayoutParams(lp_bottom);

		mediaPlayer = new MediaPlayer();
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(176, 144);
		surfaceView.getHolder().setKeepScreenOn(true);
		// The callback prepares and starts playback whenever the surface is created.
		surfaceView.getHolder().addCallback(new surfaceCallback());

		// 初始化判断是否第一次链接
		if (app.getPreferences().getFigureDeviceIP() == null) {
			isFirstConnect = true;
			textView_connect.setText(R.string.tv_connect);
		} else {
			isFirstConnect = false;
			textView_connect.setText(R.string.tv_connect_into);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.frame_connect:
			if (isFirstConnect) {
				// The button hides while the animation plays; UpDataUIState shows it again.
				if (frame_connect.getVisibility() == View.VISIBLE) {
					frame_connect.setVisibility(View.GONE);
				}
				isConnected = false;
				showAnimConnect();

				// Any earlier pending timeout is dropped first, so repeated taps leave only one
				// 5-second timer.
				handler_connect.removeCallbacks(runnable_connect);
				handler_connect.postDelayed(runnable_connect, 5000);
			} else {
				redirectToMain();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drone events reach this screen only between onResume and onPause.
		drone.addDroneListener(this);
		surfaceView.setKeepScreenOn(true);
		// Playback resumes here after onPause paused it.
		mediaPlayer.start();
		// Refreshes the label and button state, e.g. after returning from MainActivity once an IP
		// has been stored.
		UpDataUIState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		drone.removeDroneListener(this);
		surfaceView.setKeepScreenOn(false);
		mediaPlayer.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// The player is stopped, released and dropped, so it must not be used after this.
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	// 连接动画
	public void showAnimConnect() {
		ll_anim_connect.setVisibility(View.VISIBLE);
		img_anim_connect.setImageResource(R.anim.anim_connect);
		drawable_connect = (AnimationDrawable) img_anim_connect.getDrawable();
		drawable_connect.start();
		// The toggle runs only while disconnected, because calling it on an open link would change
		// its state the other way.
		if (!drone.getMavClient().isConnected()) {
			drone.getMavClient().toggleConnectionState();
		}
	}

	protected void redirectToMain() {
		// Storing a value here ends first-connect mode, so later taps on the button go straight to
		// MainActivity.
		if (app.getPreferences().getFigureDeviceIP() == null) {
			app.getPreferences().setFigureDeviceIP(IndexActivity.this.getString(R.string.conected));
		}
		if (handler_connect != null) {
			handler_connect.removeCallbacks(drawable_connect);
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

		// Fades the new screen in while this one holds.
		overridePendingTransition(R.anim.alphanimation_in, R.anim.hold);
		if (drawable_connect != null) {
			drawable_connect.stop();
			drawable_connect = null;
		}
		if (ll_anim_connect.getVisibility() == View.VISIBLE) {
			ll_anim_connect.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the screen to idle: hides the animation, shows the button, stops and drops the
	 * drawable, then recomputes isFirstConnect and the label from the stored IP, checking the
	 * label view for null.
	 */
	private void UpDataUIState() {
		if (ll_anim_connect.getVisibility() == View.VISIBLE) {
			ll_anim_connect.setVisibility(View.GONE);
		}
		if (frame_connect.getVisibility() == View.GONE) {
			frame_connect.setVisibility(View.VISIBLE);
		}
		if (drawable_connect != null) {
			if (drawable_connect.isRunning()) {
				drawable_connect.stop();
			}
			drawable_connect = null;
		}

		if (app.getPreferences().getFigureDeviceIP() == null) {
			isFirstConnect = true;
			if (textView_connect != null) {
				textView_connect.setText(R.string.tv_connect);
			}
		} else {
			isFirstConnect = false;
			if (textView_connect != null) {
				textView_connect.setText(R.string.tv_connect_into);
			}
		}
	}

	/**
	 * 监听 返回按键 关
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press sets isQuit and schedules its reset in 2000 ms; a second press before
		// then finishes and exits. E.g. presses at 0 s and 1.5 s exit, while a press at 2.5 s
		// starts a new window.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isPower) {
			if (!isQuit) {
				isQuit = true;
				Toast.makeText(getBaseContext(), getResources().getString(R.string.double_click), Toast.LENGTH_SHORT)
						.show();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};

				timer.schedule(task, 2000);
			} else {
				finish();
				System.exit(0);
			}
		}
		// Every path returns false, including after finish.
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkID) {
		// Each button is unchecked after its screen starts, so choosing the same button later
		// still counts as a change.
		if (rbt_media.getId() == checkID) {
			Intent i_album = new Intent(this, ImageActivity.class);
			startActivity(i_album);
			rbt_media.setChecked(false);

			overridePendingTransition(R.anim.alphanimation_in, R.anim.hold);
		} else if (rbt_shop.getId() == checkID) {
			Intent i_shop = new Intent(this, StoreActivity.class);
			startActivity(i_shop);
			rbt_shop.setChecked(false);

			overridePendingTransition(R.anim.alphanimation_in, R.anim.hold);
		} else if (rbt_help.getId() == checkID) {
			Intent i_help = new Intent(this, HelpActivity.class);
			startActivity(i_help);
			rbt_help.setChecked(false);

			overridePendingTransition(R.anim.alphanimation_in, R.anim.hold);
		}
	}

	private final class surfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Reset returns the player to idle so a data source can be set again each time the
			// surface is recreated.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(getApplicationContext(), uri);
				mediaPlayer.setDisplay(surfaceView.getHolder());
				// Prepares synchronously; an IOException is only logged and no video plays.
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case HEARTBEAT_TIMEOUT:
			UpDataUIState();
			break;

		case HEARTBEAT_FIRST:
			// Redirects only if the client is still connected when the first heartbeat arrives.
			if (drone.getMavClient().isConnected()) {
				isConnected = true;
				redirectToMain();
			}
			break;
		case DISCONNECTED:
			// The GCS heartbeat runs only while the link is connected.
			gcsHeartbeat.setActive(false);
			break;
		case CONNECTED:
			gcsHeartbeat.setActive(true);
			break;
		default:
			break;
		}

	}

	@SuppressLint("SdCardPath")
	public boolean fileIsExists() {
		try {
			// Any exception while checking counts as the manual being absent, which triggers a
			// copy.
			File f = new File("/sdcard/Glint2/用户手册.pdf");
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@SuppressLint("SdCardPath")
	private void copyFlie() {
		// The directory is created first because FileOutputStream does not create missing parent
		// directories.
		File glintPath = new File("/sdcard/Glint2/");
		if (!glintPath.exists()) {
			glintPath.mkdirs();
		}

		if (!fileIsExists()) {
			// Both streams are closed on every path.
			try (InputStream is = getResources().openRawResource(R.raw.glint2);
					FileOutputStream fos = new FileOutputStream("/sdcard/Glint2/用户手册.pdf")) {

				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies in 8 KB chunks until read returns -1 at end of stream.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
			} catch (FileNotFoundException e) {
				// Happens when the target file cannot be opened, e.g. if the directory was not
				// created; the error is only logged.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is removed, so the next start copies the manual again.
				new File("/sdcard/Glint2/用户手册.pdf").delete();
			}
		}
	}
}
