/*
 * Runs the main flight screen. The camera and map fragments share the screen: one is shrunk into a
 * bordered corner window, and a tap on that window swaps them. A side column holds take-off/land,
 * follow and return-home buttons, each opening a slide-to-confirm dialog, and a status bar is fed
 * by drone events. onCreate registers the phone orientation sensor and a connectivity receiver,
 * builds the layout and loads a voltage-to-percent table from a spreadsheet resource; onStart adds
 * the activity as a drone listener, and onDroneEvent routes each event to update methods that
 * refresh text, icons and toasts. A min3d scene mirrors the drone's attitude, or the phone's when
 * no link is up, while mhandler carries delayed UI steps on the main thread and fields such as
 * isTakeoff, isGPSFollow and the slider progress values are shared between dialogs, callbacks and
 * event updates.
 */
package com.branoren.k1.activity;

import DataBase.PthreadDbStore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.MAVLink.Messages.ApmModes;
import com.branoren.k0.R;
import com.branoren.k1.MAVLink.MavLinkModes;
import com.branoren.k1.MAVLink.TakeOff;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.dialog.PromptingDialog;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.drone.DroneInterfaces.OnDroneListener;
import com.branoren.k1.drone.variables.GCSHeartbeat;
import com.branoren.k1.drone.variables.Length;
import com.branoren.k1.fragment.MapFragment;
import com.branoren.k1.fragment.TakePicFragment;
import com.branoren.k1.helpers.utils.ClickTools;
import com.branoren.k1.menu.PromotedActionsLibrary;
import com.branoren.k1.pop.ToastHelperPromt;
import com.branoren.k1.view.AttitudeIndicator;
import com.branoren.k1.view.MarqueeView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import min3d.core.Object3dContainer;
import min3d.core.RendererActivity;
import min3d.objectPrimitives.Box;
import min3d.parser.IParser;
import min3d.parser.Parser;
import min3d.vos.Light;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/*
 * Click event and main ui
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class MainActivity extends RendererActivity implements OnClickListener,
		SensorEventListener, OnDroneListener {
	private KSDroidPlanner app;
    private Drone drone;
    private GCSHeartbeat gcsHeartbeat;
    private SensorManager sm = null;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private TakePicFragment takePicFragment = new TakePicFragment();
    private MapFragment mapFragment = new MapFragment();
    /**
     * layout_map and layout_pic hold the map and camera fragments, and dialog_mode records which
     * of them sits in the small corner window. background_m is the border frame around that window
     * and receives the taps that swap the two views.
     */
    private RelativeLayout layout_map, layout_pic, background_m;// 保存随缩放而移动的layout
    private FrameLayout layout_up;
    private LinearLayout ll_control_eara; // 左侧控制栏layout
    private FrameLayout ll_bottom_bg; // 轨迹栏layout
    private LinearLayout line_top; // 上方信息栏layout
    private LinearLayout ll_set_help; // 指南针layout
    private Animation anim_control_show, anim_control_hide; // 左侧控制栏动画
    private Animation anim_Bottom_show, anim_Bottom_hide;// 底部布局动画
    private Animation anim_choose_show, anim_choose_hide; // 选择框动画
    private Animation anim_top_show, anim_top_hide;// 顶部动画
    private ImageButton btn_to_index; // 退出按钮
    private ImageButton btn_setting; // setting button
    private ImageButton img_gps_stars;//gps status
    private ImageView img_connect; //connect status
    private TextView tv_fly_mode, tv_gps_stars, tv_battery, marquee_toast_show;
    private ImageButton img_battery;
    private Chronometer ch_fly_time; //flight time
    private TextView tv_fly_distance, tv_fly_height, tv_speed, tv_yaw_angle;
    private MarqueeView marqueeView; //aoto scroll toast
    private ImageButton contianer_backhome, contianer_launch, contianer_follow;
    private FrameLayout frame_luanch_land, ll_follow;
    private LinearLayout ll_hover, img_3d_model;
    private AttitudeIndicator attitudeIndicator;
    private FrameLayout img_3d_continar, frame_indicator; //display 3D view

	/**
	 * These are also the values of dialog_mode: MAP means the map is in the corner window and SHOW
	 * means the camera is. They double as mhandler codes that move that view into the corner.
	 */
	public static final int MAP = 1;//地图的dialog_mode
	public static final int SHOW = 2;//拍照意图的dialog_mode
	/**
	 * Of these, RTL and LOITER serve as mhandler codes for showing and hiding the surrounding
	 * bars.
	 */
	public static final int DISARM = 1;
	public static final int ARM = 2;
	public static final int TAKEOFF = 3;
	public static final int LAND = 4;
	public static final int LOITER = 5;
	public static final int RTL = 6;

	/**
	 * Static, so it is shared by every instance and outlives the activity; fragmentScale sets it
	 * back to SHOW during onCreate.
	 */
	private static int dialog_mode;
	/**
	 * Derived once in init from the screen size; the worked values are given there.
	 */
	private float scale_rate;
	private float scale_w;
	private float scale_h;
	private int screenWidth;
	private int screenHeight;
	private PromptingDialog backHomeDialog, exitMainDialog, launchDialog,
			landDialog, funPointDialog, hoverDialog,
			stopGPSfollowDialog, visionfollowDialog,
			stopVisionfollowDialog, gpsfollowDialog; //all promting dialog

	private final PromotedActionsLibrary promoted_launch_land = new PromotedActionsLibrary();
	private final PromotedActionsLibrary promoted_follow = new PromotedActionsLibrary();
	private final PromotedActionsLibrary promoted_plan = new PromotedActionsLibrary();

	/**
	 * Tracks whether follow-me is running and decides which dialog the follow button opens. It is
	 * cleared by FOLLOW_STOP events and by the stop dialog.
	 */
	private boolean isGPSFollow=false;
	private boolean isSetHide = false;  //display camera view and map
	/**
	 * Slider state shared by every slide-to-confirm dialog. newProgress is the last accepted
	 * position and lastProgress the fallback for rejected jumps; both go back to 0 on each
	 * release.
	 */
	private int newProgress = 0,lastProgress=0;
	/**
	 * Gap in pixels between the corner window and the screen edges, and the width of its border
	 * frame on each side.
	 */
	private int bottom_border = 6;//底部背景的边宽
	
	//db save
	public List<PthreadDbStore> pdbs=new ArrayList<PthreadDbStore>();
	/**
	 * Runs UI steps on the main thread, keyed by msg.what. RTL restores the side, bottom and top
	 * bars, and LOITER hides them before the settings screen opens. MAP and SHOW shrink the map or
	 * the camera layout into the corner window, 7 opens SetActivity and 8 opens the follow-me GPS
	 * data.
	 */
	Handler mhandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Brings back everything LOITER hid. The last block re-shows the corner window and
			// hides the sides of whichever fragment sits in it, so the earlier showSides/ShowView
			// calls stay in effect only for the full-screen fragment.
			case RTL:
				ll_control_eara.startAnimation(anim_control_show);
				ll_control_eara.setVisibility(View.VISIBLE);
				mapFragment.showSides();
				takePicFragment.ShowView();
				ll_bottom_bg.startAnimation(anim_Bottom_show);
				ll_bottom_bg.setVisibility(View.VISIBLE);
				line_top.startAnimation(anim_top_show);
				line_top.setVisibility(View.VISIBLE);
				ll_set_help.setVisibility(View.VISIBLE);
				background_m.setVisibility(View.VISIBLE);
				marqueeView.setVisibility(View.VISIBLE);
				if (dialog_mode == MAP) {
					layout_map.setVisibility(View.VISIBLE);
					mapFragment.hideSides();
				} else if (dialog_mode == SHOW) {
					layout_pic.setVisibility(View.VISIBLE);
					takePicFragment.HideView();
				}
				break;
			// Hides every bar and the corner window so the screen is clear while SetActivity
			// opens. It sets isSetHide so that onResume posts RTL to undo this on return.
			case LOITER:
				ll_control_eara.startAnimation(anim_control_hide);
				ll_control_eara.setVisibility(View.GONE);
				mapFragment.hideSides();
				takePicFragment.HideView();
				ll_bottom_bg.startAnimation(anim_Bottom_hide);
				ll_bottom_bg.setVisibility(View.GONE);
				line_top.startAnimation(anim_top_hide);
				line_top.setVisibility(View.GONE);
				background_m.setVisibility(View.GONE);
				ll_set_help.setVisibility(View.GONE);
				marqueeView.setVisibility(View.GONE);
				if (dialog_mode == MAP) {
					layout_map.setVisibility(View.GONE);
				} else if (dialog_mode == SHOW) {
					layout_pic.setVisibility(View.GONE);
				}
				isSetHide = true;
				break;
			// Shrinks the map into the bottom-right corner after beginScale has grown the camera
			// view. Scaling happens about the view centre, so shifting by half the free space
			// minus the border lines it up. On a 1920x1080 screen scale_rate is 0, scaleX is 1/4.5
			// (about 427 px wide), scaleY is 1920*9/64/1080 = 0.25 (270 px tall), and the shifts
			// are 1493.3/2 - 6 and 810/2 - 6, leaving the right and bottom edges 6 px in.
			case MAP:
				ViewPropertyAnimator animator_map = layout_map.animate();
				animator_map
						.scaleX((scale_rate + 1) / 4.5f)
						// 5.3333:3
						.scaleY(
								(screenWidth * ((scale_rate + 1) * 9 / 64f))
										/ screenHeight).translationX(scale_w / 2 - bottom_border)
						.translationY(scale_h / 2 - bottom_border).setDuration(0).start();
				// Z order: the small map goes above the full-screen camera, then the border frame
				// and layout_up are raised above it, so taps on the window reach background_m.
				layout_map.bringToFront();
				background_m.bringToFront();				
				layout_up.bringToFront();
				// Passes half the corner window's size (about 213 and 135 px on a 1920x1080
				// screen) with false; the SHOW case instead passes the screen centre with true.
				mapFragment.reLocation(
						(int) (screenWidth * (scale_rate + 1) / 9),
						(int) (screenWidth * ((scale_rate + 1) * 9 / 64)) / 2,
						false);
				background_m.setEnabled(true);
				dialog_mode = MAP;
				mapFragment.hideSides();
				break;
			// Mirror of MAP for the camera layout, using the same scale and shift, run after
			// beginScale has grown the map back to full screen.
			case SHOW:
				ViewPropertyAnimator animator_pic = layout_pic.animate();
				animator_pic.scaleX((scale_rate + 1) / 4.5f)
				// 5.3333:3
				.scaleY(
						(screenWidth * ((scale_rate + 1) * 9 / 64f))
								/ screenHeight).translationX(scale_w / 2 - bottom_border)
						.translationY(scale_h / 2 - bottom_border).setDuration(0).start();
				mapFragment.reLocation(screenWidth / 2, screenHeight / 2, true);
				layout_pic.bringToFront();
				background_m.bringToFront();
				layout_up.bringToFront();
				takePicFragment.HideView();
				dialog_mode = SHOW;
				background_m.setEnabled(true);
				break;
			// Message codes 7 and 8 are plain literals; 8 is posted by onResume and removed in
			// onDestroy.
			case 7:
				Intent intent = new Intent(MainActivity.this.getApplicationContext(),SetActivity.class);		
				startActivity(intent);				
				break;
			case 8:
				drone.getFollowMe().OpenGpsData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Listeners for the promoted launch/land menu: each closes the promoted menu, then opens its
	 * confirm dialog.
	 */
	OnClickListener onClickListener_land = new OnClickListener() {

		@Override
		public void onClick(View v) {
			promoted_launch_land.closePromotedActions().start();
			land_dialog();
		}
	};
	@SuppressLint("NewApi")
	OnClickListener onClickListener_land_home = new OnClickListener() {

		@Override
		public void onClick(View v) {
			promoted_launch_land.closePromotedActions().start();
			backhome_dialog();
		}
	};

	/**
	 * Opens SetActivity 400 ms after the settings tap, so the LOITER hide posted by Set_show has
	 * run first.
	 */
	final Handler handler_set_hide = new Handler();
	final Runnable runnable_set_hide = new Runnable() {
		@Override
		public void run() {
			Intent i_set = new Intent(MainActivity.this,SetActivity.class);
			startActivity(i_set);
		}
	};

	/**
	 * Latest phone orientation from onSensorChanged. Sensorx holds the azimuth and offsets the
	 * attitude indicator's yaw; Sensory and Sensorz tilt the 3D model when no drone is connected.
	 */
	public float Sensorx;
	public float Sensory ,Sensorz;
	/**
	 * model is a small Box used as the scene root. The body and the four propeller objects are its
	 * children, so updateScene turns the whole craft by rotating model alone.
	 */
	Object3dContainer model;
	Object3dContainer body;
	private Object3dContainer jiangye1,jiangye2,jiangye3,jiangye4;
	/**
	 * True while the 3D view is shown instead of the attitude indicator; toggled by the
	 * frame_meter and img_3d_model taps.
	 */
	private boolean showState=false;
	/**
	 * isTakeoff is set when a take-off command goes out. It is cleared once the drone reports
	 * flying, or after a failure toast.
	 */
	private boolean isLaunch=false,isTakeoff=false;//judge whether being launched
	/**
	 * Order matters here. init fills in the screen size and registers the connectivity receiver,
	 * and findViews fetches the drone and the views; only then can Size and fragmentScale size and
	 * place views from the screen dimensions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		
		PreferenceManager.setDefaultValues(this,R.xml.preferences, false);
		
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION gives azimuth, pitch and roll in degrees; this listener is removed in
		// onDestroy.
		mSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
		
		init();
		findViews();

		Size(); //adjust screen
		fragmentScale(); //map and camera ui

		//get battery data when initial
		getVoltData();
	}


	/**
	 * initial fragment and screen size
	 */
	private void init() {
		// 初始化
		fm = getSupportFragmentManager();
		// Both fragments are added in one transaction; commit schedules it rather than running it
		// at once.
		ft = fm.beginTransaction();
		ft.add(R.id.fag_pic, takePicFragment);
		ft.add(R.id.container_main, mapFragment);
		ft.commit();

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// scale_rate is how far h/w is from 16:9 (0.5625): 0 for 1920x1080 and about 0.0625 for
		// 1280x800. The corner window is (scale_rate + 1)/4.5 of the width wide and
		// width*(scale_rate + 1)*9/64 tall. scale_w and scale_h are the free space left beside and
		// above it, for example 1493.3 and 810 px at 1920x1080.
		scale_rate = (float) Math.abs((float) screenHeight / screenWidth - 0.5625);
		scale_w = (float) (screenWidth * (1 - (scale_rate + 1) / 4.5));
		scale_h = (float) (screenHeight - screenWidth
				* ((scale_rate + 1) * 9 / 64f));

		/*--------------------------wifi state bordcast receiver--------------------------*/
		registeWifiBST();
	}
	private Sensor mSensor;

	private void findViews() {		
		app = (KSDroidPlanner) getApplication();
		drone = app.getDrone();
		// Heartbeat sender for this drone, built with 10 * 1000 as its second argument. CONNECTED
		// and DISCONNECTED events switch it on and off.
		gcsHeartbeat = new GCSHeartbeat(drone, 10 * 1000);
		layout_map = (RelativeLayout) findViewById(R.id.container_main);
		layout_pic = (RelativeLayout) findViewById(R.id.fag_pic);
		background_m = (RelativeLayout) findViewById(R.id.background_m);
		layout_up = (FrameLayout)findViewById(R.id.layout_up);
		// * 获取控件id *//*
		ll_control_eara = (LinearLayout) findViewById(R.id.ll_control_area);
		// 底部布局裁剪、动画效果
		ll_bottom_bg = (FrameLayout) findViewById(R.id.ll_bottom_bg);
		line_top = (LinearLayout) findViewById(R.id.line_top);
		ll_set_help = (LinearLayout) findViewById(R.id.ll_set_help);
		// * 初始化动画 *//*
		anim_control_show = AnimationUtils.loadAnimation(this,
				R.anim.anim_left_show);
		anim_control_hide = AnimationUtils.loadAnimation(this,
				R.anim.anim_left_hide);
		anim_Bottom_show = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_show);
		anim_Bottom_hide = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_hide);
		anim_choose_show = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_show);
		anim_choose_hide = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_hide);
		anim_top_show = AnimationUtils.loadAnimation(this,
				R.anim.anim_top_show);
		anim_top_hide = AnimationUtils.loadAnimation(this,
				R.anim.anim_top_hide);
		// * 设置动画状态 *//*
		anim_control_show.setFillAfter(true);
		// fillAfter keeps each view at the animation's end state once it finishes instead of
		// snapping back.
		anim_control_hide.setFillAfter(true);
		anim_Bottom_show.setFillAfter(true);
		anim_Bottom_hide.setFillAfter(true);
		anim_choose_show.setFillAfter(true);
		anim_choose_hide.setFillAfter(true);
		anim_top_show.setFillAfter(true);
		anim_top_hide.setFillAfter(true);

		/*
		 * init btn setting
		 */
		// left button when fly
		frame_luanch_land = (FrameLayout) findViewById(R.id.frame_launch_land);
		ll_follow = (FrameLayout) findViewById(R.id.linear_follow); //container_follow
		ll_hover = (LinearLayout) findViewById(R.id.linear_hover);
		contianer_follow = (ImageButton) findViewById(R.id.container_follow);
		contianer_backhome = (ImageButton) findViewById(R.id.container_backhome); //backhome button
		contianer_launch = (ImageButton) findViewById(R.id.container_launch); //launch button
		btn_to_index = (ImageButton) findViewById(R.id.img_to_index); //back button
		btn_setting = (ImageButton) findViewById(R.id.setting); //setting button
		img_gps_stars = (ImageButton) findViewById(R.id.img_gps_stars); //gps status
		tv_fly_mode = (TextView) findViewById(R.id.tv_fly_mode); //flight mode display
		tv_gps_stars = (TextView) findViewById(R.id.tv_gps_stars); //gps stars
		img_connect = (ImageView) findViewById(R.id.img_connect_state); //flight connect status
		img_battery = (ImageButton) findViewById(R.id.img_battery); //battery data
		tv_battery = (TextView) findViewById(R.id.tv_battery); //battery data
		ch_fly_time = (Chronometer) findViewById(R.id.ch_fly_time); //flight timer
		tv_fly_distance = (TextView) findViewById(R.id.fly_distance); //flight distance
		tv_fly_height = (TextView) findViewById(R.id.fly_height); //flight altitude
		tv_speed = (TextView) findViewById(R.id.fly_speed); //flight speed
		tv_yaw_angle = (TextView) findViewById(R.id.fly_yaw_angle); //flight yaw
		marquee_toast_show = (TextView) findViewById(R.id.marquee_toast_show); //connect status
		marqueeView = (MarqueeView) findViewById(R.id.marquee_toast); //aoto scroll toast


		/* 右侧按钮点击事件
		 * right button click event
		 */
		btn_to_index.setOnClickListener(this);
		// All these taps go to the shared onClick, which switches on the view id.
		btn_setting.setOnClickListener(this);
		contianer_backhome.setOnClickListener(this);
		contianer_launch.setOnClickListener(this);
		contianer_follow.setOnClickListener(this);

		// 3D容览布局
		img_3d_continar = (FrameLayout) findViewById(R.id.img_3d_continar);
		img_3d_continar.setOnClickListener(this);
		img_3d_model = (LinearLayout) findViewById(R.id.img_3d_model);
		img_3d_model.setOnClickListener(this);

		//指南针
		frame_indicator = (FrameLayout) findViewById(R.id.frame_meter);
		// Tapping the attitude indicator hides it and shows the 3D model, and tapping the model
		// does the reverse (see onClick).
		frame_indicator.setOnClickListener(this);
		attitudeIndicator = (AttitudeIndicator) findViewById(R.id.attitudeIndicator); //zhinanzhen
		// Starts level until the first ATTITUDE event arrives.
		attitudeIndicator.setAttitude(0, 0, 0);
	}

	/**
	 * Sets the starting layout: the camera view in the corner window and the map full screen, so
	 * dialog_mode starts as SHOW. It uses the same scale and shift as the MAP and SHOW handler
	 * cases, placing the view 6 px in from the bottom-right edges.
	 */
	@SuppressLint("NewApi")
	private void fragmentScale() {
		// 拍照fragment的初始缩放
		ViewPropertyAnimator animator_pic = layout_pic.animate();
		animator_pic
				.scaleX((scale_rate + 1) / 4.5f)
				// 4.5:3
				.scaleY(
						(screenWidth * ((scale_rate + 1) * 9 / 64f))
								/ screenHeight).translationX(scale_w / 2 - bottom_border)
						.translationY(scale_h / 2 - bottom_border).setDuration(0).start();
		layout_pic.bringToFront();

		// newheight:newwidth=4.5:3
		FrameLayout.LayoutParams lParams_m = (FrameLayout.LayoutParams) background_m
				.getLayoutParams();
		// The border frame is the corner window plus bottom_border on each side, pinned
		// bottom-right. On a 1920x1080 screen that is 426 + 12 by 270 + 12, so a 6 px edge shows
		// around the scaled view.
		lParams_m.width = (int) (screenWidth * (scale_rate + 1) / 4.5)
				+ bottom_border * 2;
		// newheight:newwidth=4.5:3
		lParams_m.height = (int) (screenWidth * ((scale_rate + 1) * 9 / 64f))
				+ bottom_border * 2;
		lParams_m.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		background_m.setLayoutParams(lParams_m);
		background_m.setBackgroundResource(R.drawable.right_marginm);
		background_m.setOnClickListener(this);
		background_m.bringToFront();
		layout_up.bringToFront();
		dialog_mode = SHOW;
	}

	//屏幕放大
	@SuppressLint("NewApi")
	protected void beginScale() {
		// Swaps the two views. The one in the corner grows back to full size over 500 ms, and 600
		// ms later a MAP or SHOW message shrinks the other into the corner, so the second step
		// starts after the first animation ends.
		if (dialog_mode == SHOW) {
            takePicFragment.ShowView();
			ViewPropertyAnimator animator_pic = layout_pic.animate();
			animator_pic.scaleX(1f).scaleY(1f).setDuration(500)
					.translationX(0f).translationY(0f).start();
			Message message = new Message();
			message.what = MAP;
			mhandler.sendMessageDelayed(message, 600);
		} else if (dialog_mode == MAP) {
			mapFragment.showSides();
			ViewPropertyAnimator animator_map = layout_map.animate();
			animator_map.scaleX(1f).scaleY(1f).setDuration(500)
					.translationX(0f).translationY(0f).start();
			Message message = new Message();
			message.what = SHOW;
			mhandler.sendMessageDelayed(message, 600);
		}
	}

	/*
	 * 按钮大小设置
	 */
	private void Size() {
		/* 左侧有关 filght界面的xml布局设置
		 * map area xml setting
		 */
		int marginTop = (int) (screenHeight * 0.15);
		int heightFive = (int) (screenHeight * 0.05);
		int heightTen = (int) (screenHeight * 0.1);
		int marginLeft = (int) (screenWidth * 0.03);
		int heightThirtyFive = (int) (screenHeight * 0.35);

		// Left control column: 70% of the screen height, placed 15% of the height down and 3% of
		// the width in from the left. Each of the three button frames gets a quarter of that
		// column's height, for example 189 px on a 1080 px tall screen.
		FrameLayout.LayoutParams lp_control_eara = (FrameLayout.LayoutParams) ll_control_eara
				.getLayoutParams();
		lp_control_eara.height = (int) (screenHeight * 0.7);
		lp_control_eara.setMargins(marginLeft, marginTop, 0, 0);
		ll_control_eara.setLayoutParams(lp_control_eara);

		// 左侧按钮布局布局大小设置
		LinearLayout.LayoutParams lp_launch_land = (LinearLayout.LayoutParams) frame_luanch_land
				.getLayoutParams();
		lp_launch_land.height = (int) (screenHeight * 0.7 / 4);
		frame_luanch_land.setLayoutParams(lp_launch_land);
		LinearLayout.LayoutParams lp_follow = (LinearLayout.LayoutParams) ll_follow
				.getLayoutParams();
		lp_follow.height = (int) (screenHeight * 0.7 / 4);
		ll_follow.setLayoutParams(lp_follow);
		LinearLayout.LayoutParams lp_hover = (LinearLayout.LayoutParams) ll_hover
				.getLayoutParams();
		lp_hover.height = (int) (screenHeight * 0.7 / 4);
		ll_hover.setLayoutParams(lp_hover);

	}

	/**
	 * Every branch except the corner-window tap is guarded by ClickTools.isFastDoubleClick, so a
	 * quick second tap is ignored; the corner-window tap uses isSecondDoubleClick instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.background_m://屏幕放大
			if (!ClickTools.isSecondDoubleClick())
				beginScale();
			break;

		/*
		 * 容览状态点击
		 */
		case R.id.img_3d_model:
			if (!ClickTools.isFastDoubleClick()) {
				if(showState){
					Animation animation_drop_2 = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.bottom_center_drop);
					img_3d_continar.startAnimation(animation_drop_2);
					img_3d_continar.setVisibility(View.GONE);
					// The renderer's GL surface view is taken out of the container when hidden and
					// added back in the frame_meter branch. The showState checks stop it being
					// added twice, which would throw because a view can have only one parent.
					img_3d_model.removeView(_glSurfaceView);
					img_3d_model.setVisibility(View.GONE);
					// 指南针
					Animation animation_show_2 = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.bottom_center_show);
					frame_indicator.startAnimation(animation_show_2);
					frame_indicator.setVisibility(View.VISIBLE);
				}
				showState=false;
			}
			break;
		/*
		 * 指南针状态点击
		 */
		case R.id.frame_meter:
			if (!ClickTools.isFastDoubleClick()) {
				if(!showState){
				Animation animation_drop = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_center_drop_2);
				frame_indicator.startAnimation(animation_drop);
				frame_indicator.setVisibility(View.GONE);
				// 3D
				Animation animation_show = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_center_show_2);
				img_3d_continar.startAnimation(animation_show);
				img_3d_continar.setVisibility(View.VISIBLE);
				img_3d_model.setVisibility(View.VISIBLE);
				img_3d_model.addView(_glSurfaceView);
				}
				showState=true;
			}
			break;
			
		
		//takeoff and land button
		case R.id.container_launch:
			if (!ClickTools.isFastDoubleClick()) {
               // The same button starts or ends a flight: when the drone is not armed it offers
               // take-off, otherwise landing. onArmingUpdate swaps the icon to match.
               if(!drone.getState().isArmed()){
                   launch_dialog();
               }else
                   land_dialog();
				
			}
			break;
			
			//gp follow
		case R.id.container_follow:
			if (!ClickTools.isFastDoubleClick()) {
				// While following, the button asks to stop; otherwise it opens the follow confirm
				// slider.
				if(isGPSFollow){
					stop_gps_follow();
				}else
					gps_follow_dialog();
			}
			break;
		
		//back home
		case R.id.container_backhome:
           if (!ClickTools.isFastDoubleClick())
             backhome_dialog();
			break;
			
			//setting
		case R.id.setting:
			if (!ClickTools.isFastDoubleClick()) {
				// Hides the bars through a LOITER message sent from a worker thread, then opens
				// SetActivity 400 ms later; onResume restores the bars.
				new Set_show().start();			    
				handler_set_hide.postDelayed(runnable_set_hide, 400);
			}
			break;
		case R.id.img_to_index:
			if (!ClickTools.isFastDoubleClick()) {
				// With a live link the user must confirm, and confirming also drops the link; with
				// no link the screen closes straight away.
				if(drone.getMavClient().isConnected())
					exitMainDialog();
				else{
					finish();
					overridePendingTransition(R.anim.alphanimation_in,R.anim.hold);
				}
			}
			break;
		}
	}
	
	//停止GPS跟随的dialog
	protected void stop_gps_follow() {
        // Two-button dialog: cancel keeps following, while confirm disables follow-me, restores
        // the follow icon and clears isGPSFollow.
        stopGPSfollowDialog = new PromptingDialog(this,R.style.MyDialogs);
        stopGPSfollowDialog.setCanceledOnTouchOutside(false);
        View view_stop_gps = stopGPSfollowDialog.showDialog(R.layout.dialog_stop_gps_follow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ll_stop_gps_cancel = (LinearLayout) view_stop_gps.findViewById(R.id.ll_cancel_stop_gps);
        LinearLayout ll_stop_gps_sure = (LinearLayout) view_stop_gps.findViewById(R.id.ll_sure_stop_gps);
        ll_stop_gps_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				stopGPSfollowDialog.dismiss();
				isGPSFollow=true;
			}
		});
        ll_stop_gps_sure.setOnClickListener(new OnClickListener(){
        	public void onClick(View view){
        		drone.getFollowMe().disableFollowMe();
        		stopGPSfollowDialog.dismiss();
        		contianer_follow.setImageResource(R.drawable.icon_follow);
        		isGPSFollow=false;
        	}
        });
	}

	protected void gps_follow_dialog() {
		// Slide-to-confirm dialog for GPS follow. It shares newProgress and lastProgress with the
		// other slider dialogs, and both are reset to 0 on every release.
		gpsfollowDialog = new PromptingDialog(this, R.style.MyDialogs);
		gpsfollowDialog.setCanceledOnTouchOutside(false);
		View view_gps_follow = gpsfollowDialog.showDialog(
				R.layout.dialog_gps_follow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		SeekBar seekBar_gps_follow = (SeekBar) view_gps_follow
				.findViewById(R.id.SeekBar_gps_follow);
		seekBar_gps_follow.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing at 90 or below cancels and snaps the bar back to 0; only a release
				// past 90 confirms.
				if (newProgress >= 0 && newProgress <= 90) {					
					lastProgress = 0;
					newProgress = 0;
					seekBar.setProgress(0);
				} else if (newProgress > 90) {
					lastProgress = 0;
					newProgress = 0;
					seekBar.setProgress(100);
					gpsfollowDialog.dismiss();
					
					 // Follow-me is started only when the drone is armed and flying and isHasGPS
					 // is true. enableFollowMe's result decides whether the stop icon and
					 // isGPSFollow are set, or a no-GPS toast is shown.
					 if (drone.getState().isArmed() && drone.getState().isFlying()) {
			            	if(drone.getFollowMe().isHasGPS()){
			            		if (drone.getFollowMe().enableFollowMe()) {
				                    contianer_follow.setImageResource(R.drawable.icon_stop);
				                    isGPSFollow=true;
			            		}else
					                ToastHelperPromt.makeText(app,R.string.no_gps, 4000).show();
			            	}else
			            		ToastHelperPromt.makeText(app,R.string.open_gps, 4000).show();
	                    } else
	                    	showToastPromt(R.string.takeoff_no_follow);

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// ignore jumps of more than 30 so the bar must be dragged
				if (progress <= newProgress + 30
						&& progress >= newProgress - 30) {
					newProgress = progress;
				} else {
					// lastProgress is only ever set to 0, so a rejected jump sends the bar back to
					// the start. From 0, a touch landing at 50 is refused, while dragging through
					// 20, 45, 70 and 95 is accepted step by step. setProgress here calls this
					// method again with 0, which passes the ±30 check because newProgress is
					// already 0.
					newProgress = lastProgress;
					seekBar.setProgress(lastProgress);
				}
			}

		});
		TextView btn_gps_cancel_follow = (TextView) view_gps_follow
				.findViewById(R.id.btn_gps_follow_cancel);
		btn_gps_cancel_follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gpsfollowDialog.dismiss();
			}
		});
	}
	
	/**
	 * Toast helpers with a fixed 4000 duration argument, one taking a string resource and one
	 * taking literal text.
	 */
	private void showToastPromt(int strID) {
        ToastHelperPromt.makeText(getApplicationContext(), strID,
                4000).show();
    }
	private void showToastPromt(String str) {
        ToastHelperPromt.makeText(getApplicationContext(), str,
                4000).show();
    }

	protected void backhome_dialog() {
		// Slide-to-confirm for return home. After a release past 90 it switches to RTL only when
		// connected, flying and armed; otherwise it explains why with a toast.
		backHomeDialog = new PromptingDialog(this, R.style.MyDialogs);
		backHomeDialog.setCanceledOnTouchOutside(false);
		View view_backhome = backHomeDialog.showDialog(
				R.layout.dialog_backhome, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		SeekBar seekBar_backhome = (SeekBar) view_backhome
				.findViewById(R.id.SeekBar_backhome);
		seekBar_backhome
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						if (newProgress >= 0 && newProgress <= 90) {							
							lastProgress = 0;
							newProgress = 0;
							seekBar.setProgress(0);
						} else if (newProgress > 90) {
							lastProgress = 0;
							newProgress = 0;
							seekBar.setProgress(100);
							backHomeDialog.dismiss();
							if(drone.getMavClient().isConnected()){
							 if (drone.getState().isFlying()&& drone.getState().isArmed()) {
					                // The RTL mode request is sent three times in a row.
					                MavLinkModes.changeFlightMode(drone, ApmModes.ROTOR_RTL);	
								 MavLinkModes.changeFlightMode(drone, ApmModes.ROTOR_RTL);	
								 MavLinkModes.changeFlightMode(drone, ApmModes.ROTOR_RTL);	
							 } else
								 showToastPromt(R.string.takeoff_no_rtl);
							}else							
								showToastPromt(R.string.before_fly_connect);	
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						if (progress <= newProgress + 30 && progress >= newProgress - 30) {
							newProgress = progress;
						} else {
							newProgress = lastProgress;
							seekBar.setProgress(lastProgress);
						}
					}

				});
		TextView btn_cancel_backhome = (TextView) view_backhome
				.findViewById(R.id.btn_backhome_cancel);
		btn_cancel_backhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backHomeDialog.dismiss();
			}
		});

	}

	protected void launch_dialog() {
		// Slide-to-confirm for take-off; take_off sends the command only if the drone is not
		// already armed.
		launchDialog = new PromptingDialog(this, R.style.MyDialogs);
		launchDialog.setCanceledOnTouchOutside(false);
		View view_launch = launchDialog.showDialog(R.layout.dialog_launch,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		SeekBar seekBar_launch = (SeekBar) view_launch
				.findViewById(R.id.SeekBar_launch);
		seekBar_launch
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(newProgress >= 0 && newProgress <= 90){
							lastProgress = 0;
							newProgress = 0;
							seekBar.setProgress(0);
						} else if (newProgress > 90) {
							lastProgress = 0;
							newProgress = 0;
							seekBar.setProgress(100);
							launchDialog.dismiss();
							take_off();
						}
					}
					private void take_off() {
						if(!drone.getState().isArmed()){
							TakeOff.sendTakeoff(drone);
							handler_takeoff.removeCallbacks(TakeoffCallback);
			                // Any earlier timeout is removed first, so only one check is pending
			                // at a time. If arming has not been reported after 5000 ms,
			                // TakeoffCallback shows the failure toast; an arming event or an
			                // ARM_MSG_ACK cancels it.
			                handler_takeoff.postDelayed(TakeoffCallback, 5000);
			                isTakeoff=true;
						}				
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (progress <= newProgress + 30
								&& progress >= newProgress - 30) {
							newProgress = progress;
						} else {
							newProgress = lastProgress;
							seekBar.setProgress(lastProgress);
						}
					}

				});
		TextView btn_cancel_launch = (TextView) view_launch
				.findViewById(R.id.btn_launch_cancel);
		btn_cancel_launch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				launchDialog.dismiss();
			}
		});

	}

	protected void land_dialog() {
		// Slide-to-confirm for landing; a release past 90 switches the flight mode to LAND without
		// checking the drone state.
		landDialog = new PromptingDialog(this, R.style.MyDialogs);
		landDialog.setCanceledOnTouchOutside(false);
		View view_land = landDialog.showDialog(R.layout.dialog_land,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		SeekBar seekBar_land = (SeekBar) view_land
				.findViewById(R.id.SeekBar_land);
		seekBar_land
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(newProgress >= 0 && newProgress <= 90){
							lastProgress = 0;
							newProgress = 0;
							seekBar.setProgress(0);
						} else if (newProgress > 90) {
							lastProgress = 0;
							newProgress = 0;
							seekBar.setProgress(100);
							landDialog.dismiss();
							MavLinkModes.changeFlightMode(drone, ApmModes.ROTOR_LAND);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (progress <= newProgress + 30
								&& progress >= newProgress - 30) {
							newProgress = progress;
						} else {
							newProgress = lastProgress;
							seekBar.setProgress(lastProgress);
						}
					}

				});
		TextView btn_cancel_land = (TextView) view_land
				.findViewById(R.id.btn_land_cancel);
		btn_cancel_land.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				landDialog.dismiss();
			}
		});

	}

	protected void exitMainDialog() {
		// Exit confirmation shown while a link is up. Confirming drops the link through
		// toggleConnectionState, then finishes with the same transition as the other exits.
		exitMainDialog = new PromptingDialog(this, R.style.MyDialogs);
		View view_exit = exitMainDialog.showDialog(
				R.layout.dialog_exit_mainactivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout ll_cancel_exit = (LinearLayout) view_exit
				.findViewById(R.id.ll_cancel_exit_main);
		LinearLayout ll_sure_exit = (LinearLayout) view_exit
				.findViewById(R.id.ll_sure_exit_main);
		ll_cancel_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				exitMainDialog.dismiss();
			}
		});
		ll_sure_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitMainDialog.dismiss();
				if(drone.getMavClient().isConnected())
				    drone.getMavClient().toggleConnectionState(); //断开连接
		        finish();
		        overridePendingTransition(R.anim.alphanimation_in,R.anim.hold);
		       
			}
		});

	}
	/**
	 * Parses the body and one propeller from raw 3DS resources. The other three propellers are
	 * clones placed at the remaining corners (±1.120, 0.728, ±1.123), all at scale 0.007. Every
	 * part is a child of the model box, so rotating the box turns the whole model.
	 */
	@Override
	public void initScene() {
		scene.backgroundColor().setAll(0x00000000);
		
		scene.lights().add(new Light());
		
		IParser myParser = Parser.createParser(Parser.Type.MAX_3DS,
				getResources(), "com.branoren.k0:raw/kgjishen", false);
		myParser.parse();
		
		body = myParser.getParsedObject();	
		
		body.position().x = 0.0f;
		body.position().y = 0.0f;
		body.position().z = 0.0f;
		body.scale().x = 0.007f;
		body.scale().y = 0.007f;
		body.scale().z = 0.007f;
		
		
		
		IParser	parJiang1= Parser.createParser(Parser.Type.MAX_3DS,
				getResources(), "com.branoren.k0:raw/kgjiang", false);
		parJiang1.parse();
		jiangye1=parJiang1.getParsedObject();				
		jiangye1.position().x = 1.120f;jiangye1.scale().x = 0.007f;
		jiangye1.position().y = 0.728f;jiangye1.scale().y = 0.007f;
		jiangye1.position().z = 1.123f;jiangye1.scale().z = 0.007f;
		
		// Propellers 1 and 3 sit on one diagonal and 2 and 4 on the other. updateScene turns each
		// diagonal pair in the same direction and the two pairs in opposite directions.
		jiangye2=jiangye1.clone();		
		jiangye2.position().x = -1.120f;jiangye2.scale().x = 0.007f;
		jiangye2.position().y = 0.728f;jiangye2.scale().y = 0.007f;
		jiangye2.position().z = 1.123f;jiangye2.scale().z = 0.007f;
		
		jiangye3=jiangye1.clone();		
		jiangye3.position().x = -1.120f;jiangye3.scale().x = 0.007f;
		jiangye3.position().y = 0.728f;jiangye3.scale().y = 0.007f;
		jiangye3.position().z = -1.123f;jiangye3.scale().z = 0.007f;
		
		jiangye4=jiangye1.clone();		
		jiangye4.position().x = 1.120f;jiangye4.scale().x = 0.007f;
		jiangye4.position().y = 0.728f;jiangye4.scale().y = 0.007f;
		jiangye4.position().z = -1.123f;jiangye4.scale().z = 0.007f;
		
		model = new Box(0.1f,0.1f,0.1f);			
		scene.addChild(model);	
		
		model.addChild(body);
		model.addChild(jiangye1);
		model.addChild(jiangye2);
		model.addChild(jiangye3);
		model.addChild(jiangye4);
	}

	@Override
	public void updateScene() {
		
		// With a link, the model takes the drone's pitch, negated yaw and negated roll, and the
		// propellers turn by 15 per update only while armed. Without a link it tilts with the
		// phone's sensor values, and the propellers turn by 10 per update regardless.
		if(drone.getMavClient().isConnected()){
			model.rotation().x =  (float) drone.getOrientation().getPitch();
			model.rotation().y = (float) -drone.getOrientation().getYaw();
			model.rotation().z = (float) -drone.getOrientation().getRoll();
			if(drone.getState().isArmed()){
				jiangye1.rotation().y -= 15;
				jiangye2.rotation().y += 15;
				jiangye3.rotation().y -= 15;
				jiangye4.rotation().y += 15;
			}
		}else{
			// Sensory holds the phone's roll and Sensorz its pitch (see onSensorChanged); the y
			// rotation keeps whatever value it last had.
			model.rotation().x =  Sensory;
			model.rotation().z = Sensorz;
			jiangye1.rotation().y -= 10;
			jiangye2.rotation().y += 10;
			jiangye3.rotation().y -= 10;
			jiangye4.rotation().y += 10;
		}
		
		
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

			// For TYPE_ORIENTATION, values[DATA_X] is azimuth, values[DATA_Y] pitch and
			// values[DATA_Z] roll. So Sensory gets the roll and Sensorz the pitch, and updateScene
			// maps them to the model's x and z rotation.
			Sensorx = event.values[SensorManager.DATA_X];
			
			Sensory = event.values[SensorManager.DATA_Z];
			Sensorz = event.values[SensorManager.DATA_Y];
		}
		
	}

	private void registeWifiBST() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // "android.net.conn.CONNECTIVITY_CHANGE"
		// The receiver is unregistered in onDestroy through unRegisteWifiBST.
		registerReceiver(wifiReceiver, filter);
	}

	private void unRegisteWifiBST() {
		// The null check and reset mean a second call does not unregister again, which would throw
		// IllegalArgumentException.
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	// 监听wifi连接状态广播
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			// Ties the MAVLink link to Wi-Fi. On a connectivity change it connects when Wi-Fi is
			// connected and disconnects when Wi-Fi is disconnected, calling toggleConnectionState
			// only when the current state differs. Other Wi-Fi states, such as CONNECTING, leave
			// the link as it is.
			ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.this.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State mWifi = wifi.getState();
			if (mWifi == State.CONNECTED){
				if (!drone.getMavClient().isConnected())
		            drone.getMavClient().toggleConnectionState();
			}
			else if (mWifi == State.DISCONNECTED){
				if (drone.getMavClient().isConnected())
		            drone.getMavClient().toggleConnectionState();		            
			}			
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Undoes the LOITER hide done before SetActivity opened.
		if(isSetHide){
			mhandler.sendEmptyMessage(RTL);	
			isSetHide = false;
		}
		
		mhandler.sendEmptyMessageDelayed(8, 5000);// open follow-me gps data after 5s
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added on every start and removed only in onDestroy.
        this.drone.addDroneListener(this);  //add listener
    }	

    @Override
    protected void onStop() {
        super.onStop();
       
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();

		  // Teardown covers the drone and sensor listeners, the pending message 8, the follow-me
		  // GPS data, the connectivity receiver and the database writer thread.
		  drone.removeDroneListener(this);
		  sm.unregisterListener(this);
		  mhandler.removeMessages(8);
		  drone.getFollowMe().CloseGpsData();
		  unRegisteWifiBST();
		 if(!pdbs.isEmpty()){
				pdbs.get(0).setClose(true);
				pdbs.get(0).closeThread();
				pdbs.clear();
			}
		 isDataSaving = false;
	}

	/**
	 * Feeds the attitude indicator the drone's roll and pitch and a yaw relative to the phone:
	 * heading minus phone azimuth minus 90, with 360 added to the heading first when the azimuth
	 * is larger. For heading 30 and azimuth 100, y becomes 390 and yaw 200; for heading 200 and
	 * azimuth 100, yaw is 10. This keeps the heading difference between 0 and 360 before the 90
	 * offset.
	 */
	public void onOrientationUpdate(Drone drone) {
		float r = (float) drone.getOrientation().getRoll();      //roll
		float p = (float) drone.getOrientation().getPitch();     //pitch
		float y = (float) drone.getOrientation().getHeading();        //yaw  deg
		float phone_angle = Sensorx; //phone orientation		
		float yaw;
		if(phone_angle>y){
			y+=360;   
		    yaw =y-phone_angle-90;
		}else
		  	yaw =y-phone_angle-90;
		attitudeIndicator.setAttitude(r, p, yaw);
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		// Routes drone events to the update methods; event types not listed here are ignored.
		switch (event) {
        case SPEED:
        	onSpeedAltitudeAndClimbRateUpdate(drone);
            break;
        // BATTERY has no break, so a battery event also runs the orientation update.
        case BATTERY:
        	onBatteryUpdate(drone);
        case ATTITUDE:
        	onOrientationUpdate(drone);
        	break;
        case ARMING:
           onArmingUpdate(drone);
            break;
        case MODE:
        	onModeUpdate(drone);
            break;
        case FLYING:
        	onFlyingUpdate(drone);
            break;
        case DISCONNECTED:
        	// Link changes switch the ground heartbeat on and off alongside the UI notifications.
        	gcsHeartbeat.setActive(false);
        	notifyDisconnected();
            break;
        case CONNECTED:
        	gcsHeartbeat.setActive(true);
        	notifyConnected();
        	break; 
        case FOLLOW_STOP:
        	onFollowStopUpdate(drone);
            break;
        case ARM_MSG_ACK:
        	// An arming acknowledgement ends the take-off timeout and shows the drone's message
        	// text when there is one.
        	handler_takeoff.removeCallbacks(TakeoffCallback);
        	String str = drone.getKsMsg().getMsg();        	
        	if(str != null)
        		showToastPromt(str);
        	break;
        default:
            break;
    }		
		
	}

	private void onFlyingUpdate(Drone drone) {
		// Reaching flight clears isTakeoff, so a later disarm no longer shows the take-off failure
		// toast.
		if(drone.getState().isFlying()) isTakeoff = false; //takeoff succeeded
		
	}
	private void onFollowStopUpdate(Drone drone) {
		contianer_follow.setImageResource(R.drawable.icon_follow);
        isGPSFollow = false;
		
	}

	private void onArmingUpdate(Drone droneArmingChanged) {
		// On disarm it restores the launch icon, reports a failed take-off if one was pending, and
		// clears the RTL and land flags so onModeUpdate starts fresh. On arm it cancels the
		// take-off timeout and shows the land icon.
		if (!droneArmingChanged.getState().isArmed()) {
            contianer_launch.setImageResource(R.drawable.icon_launch); //set launch icon
            if(isTakeoff){
                showToastPromt(R.string.takeoff_fail);
                isTakeoff=false;
            }
            isRtlMode = false;
            isLandMode = false;
        }
		else {
        		handler_takeoff.removeCallbacks(TakeoffCallback);
				contianer_launch.setImageResource(R.drawable.icon_land); //set land icon
		}
	}
	
	// TAKE OFF
    public Handler handler_takeoff= new Handler();
    /**
     * Runs 5000 ms after a take-off command unless cancelled; if the drone is still disarmed, the
     * take-off failed.
     */
    public Runnable TakeoffCallback = new Runnable() {
        @Override
        public void run() {
            if (!drone.getState().isArmed()) {
                    showToastPromt(R.string.takeoff_fail);
                    isTakeoff=false;
            }
        }
    };


	/*
	 * disconnect notification
	 */
	private boolean isDataSaving = false;
	/**
	 * Resets per-connection state. The disconnect marquee shows only if a connection was seen, the
	 * GPS message latches reopen, and the next battery reading is shown at once. The flight timer
	 * also resets, and the database writer thread is stopped so the next SPEED event starts a new
	 * one.
	 */
	private void notifyDisconnected() {
		if(isConnected){
			marquee_toast_show.setText(R.string.connect_off);
			marquee_toast_show.setTextColor(getResources().getColor(R.color.red));
		}
		GPS_low_change = true;
		GPS_standard_change = true;
		isFristBattery = true;
		batt_num = 0;
		drone.getState().resetFlightTimer();
		contianer_launch.setImageResource(R.drawable.icon_launch); //set launch icon
		if(!pdbs.isEmpty()){
			pdbs.get(0).setClose(true);
			pdbs.get(0).closeThread();
			pdbs.clear();
		}		
		isDataSaving = false;
		isConnected = false;
	}
	/**
	 * Set by a CONNECTED event, so notifyDisconnected shows the disconnect notice only after a
	 * connection has been made.
	 */
	private boolean isConnected = false;
	private void notifyConnected() {
		isConnected = true;
	}
	/**
	 * Parallel lists filled from the battery spreadsheet: entry i of list_voltage matches entry i
	 * of list_percent. The voltages are in millivolts, since convertVolt divides them by 1000.
	 */
	List<String> list_voltage = new ArrayList<String>();
	List<String> list_percent = new ArrayList<String>();

	/**
	 * Returns the percent of the first row whose voltage is at or below volt, so the table must
	 * run from high to low voltage. With rows 4200 → 100 and 4100 → 90, a reading of 4.15 V gives
	 * "90". A voltage below every row, or an empty table, gives "0".
	 */
	private String convertVolt(double volt) {
		Boolean is_batt; 
		int i;
		String percentage = null;
		for(i=0;i<list_voltage.size();i++){
			// A non-numeric voltage cell makes parseDouble throw NumberFormatException, which is
			// not caught here.
			double v = Double.parseDouble(list_voltage.get(i).trim().toString())/1000;				
			is_batt = volt>=v?true:false;
			if(is_batt){
				percentage=list_percent.get(i);
				break;
		    }		
		}
		if(percentage == null) percentage = Integer.toString(0);
		return percentage;
	}

	/**
	 * Loads the voltage table from the raw battery spreadsheet, taking column 0 as the voltage and
	 * column 4 as the percentage. Read errors are printed and leave the lists empty, in which case
	 * every reading maps to "0".
	 */
	private void getVoltData() {
		list_voltage.clear();
        list_percent.clear();
		InputStream stream = getResources().openRawResource(R.raw.battery);
		try {
			String[][] arrays=getData(stream, 0);
			for(int i=0;i<arrays.length;i++){
               String[] strings =  arrays[i];
               for(int j=0;j<strings.length;j++){
            	   if(j==0)
            		   list_voltage.add(strings[j]); //get voltage data
            	   else if(j==4)
            		   list_percent.add(strings[j]); //get percentage data
               }
				
			}			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads every sheet of an HSSF (.xls) workbook into string rows, skipping the first ignoreRows
	 * rows of each sheet. Cells become text by type: strings as they are, plain numbers through
	 * the "0" pattern (4200.0 gives "4200"), date-formatted numbers as yyyy-MM-dd, formulas as
	 * their string result or else their numeric one, booleans as Y or N, and blank or error cells
	 * as empty strings.
	 */
	public static String[][] getData(InputStream file, int ignoreRows) throws FileNotFoundException, IOException {
        List<String[]> result = new ArrayList<String[]>();
        int rowSize = 0;
        POIFSFileSystem fs = new POIFSFileSystem(file); // POI fs
        @SuppressWarnings("resource")
		HSSFWorkbook wb = new HSSFWorkbook(fs); //这里构造HSSFWorkbook对象要传递一个POIFSFileSystem对象
        HSSFCell cell;
        HSSFRow row;
        // for each sheet
        for (int sheetIndex = 0; sheetIndex < wb.getNumberOfSheets(); sheetIndex++) {
            HSSFSheet st = wb.getSheetAt(sheetIndex);
            // skip the rows check if required
            for (int rowIndex = ignoreRows; rowIndex <= st.getLastRowNum(); rowIndex++) {
                row = st.getRow(rowIndex);
                if (row == null) { // row may be null
                    continue;
                }
                // rowSize only grows, so each row's array is as wide as the widest row seen so
                // far, not the widest row overall.
                int tempRowSize = row.getLastCellNum() + 1;
                if (tempRowSize > rowSize) {
                    rowSize = tempRowSize;
                }
                String[] values = new String[rowSize];
                Arrays.fill(values, "");
                boolean hasValue = false;
                for (short columnIndex = 0; columnIndex <= row.getLastCellNum(); columnIndex++) {
                    String value = "";
                    cell = row.getCell(columnIndex);
                    if (cell != null) {
                        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                        switch (cell.getCellType()) {
                        case HSSFCell.CELL_TYPE_STRING:
                            value = cell.getStringCellValue();
                            break;
                        case HSSFCell.CELL_TYPE_NUMERIC:
                            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            	Date date = cell.getDateCellValue();
                                if (date != null) {
                                    value = new SimpleDateFormat("yyyy-MM-dd").format(date);
                                } else {
                                    value = "";
                                }
                            } else {
                                // DecimalFormat rounds half-even by default, so 3.5 gives "4" and
                                // 2.5 gives "2".
                                value = new DecimalFormat("0").format(cell.getNumericCellValue());
                            }
                            break;
                        case HSSFCell.CELL_TYPE_FORMULA:
                            // formula cells: use the string result, else the numeric one
                            if (!cell.getStringCellValue().equals("")) {
                                value = cell.getStringCellValue();
                            } else {
                                value = cell.getNumericCellValue() + "";
                            }

                            break;
                        case HSSFCell.CELL_TYPE_BLANK:
                            break;
                        case HSSFCell.CELL_TYPE_ERROR:
                            value = "";
                            break;
                        case HSSFCell.CELL_TYPE_BOOLEAN:
                            value = (cell.getBooleanCellValue() == true ? "Y" : "N");
                            break;
                        default:
                            value = "";
                        }
                    }
                    // A row whose first cell is empty is dropped entirely, because the loop stops
                    // before hasValue is set. Empty cells further right are kept as empty strings.
                    if (columnIndex == 0 && value.trim().equals("")) {
                        break;
                    }
                    values[columnIndex] = rightTrim(value);
                    hasValue = true;
                }

                if (hasValue) {
                    result.add(values);
                }
            }
        }
        // Array.newInstance builds a result.size() by rowSize array, but each row is then replaced
        // by its own array, so inner lengths can differ.
        int[] returnSize = {result.size(), rowSize};
        String[][] returnArray = (String[][]) Array.newInstance(String.class, returnSize);
        for (int i = 0; i < returnArray.length; i++) {
            returnArray[i] = result.get(i);
        }
        return returnArray;
    }

	/**
	 * Removes trailing space characters only, so other whitespace stays: "4200  " becomes "4200",
	 * and null becomes the empty string.
	 */
	public static String rightTrim(String str) {
		if (str != null) {
			int length = str.length();
			for (int i = length - 1; i >= 0; i--) {
				if (str.charAt(i) != ' ') {
					break;
				}
				length--;
			}
			return str.substring(0, length);
		} else {
			return "";
		}
	}

	/**
	 * batt_data buffers 100 voltage samples for smoothing, and batt_num counts them.
	 * isFristBattery marks that the next reading is shown at once, and last_batt holds the percent
	 * from that reading, or -1 before any.
	 */
	private Double[] batt_data = new Double[100];
	private int batt_num = 0;
	boolean isFristBattery = true;
    private int last_batt = -1;
	/**
	 * Shows the first reading straight away, then smooths later ones: 100 samples are gathered and
	 * sorted, and the middle 80 are averaged, dropping the 10 lowest and 10 highest. A smoothed
	 * percent at or above last_batt, which only the first reading sets, is discarded and sampling
	 * starts over. A percent of 15 or below is drawn in red.
	 */
	private void onBatteryUpdate(Drone drone) {
		Double BattRemain = drone.getBattery().getBattVolt();  //unit V
		if(isFristBattery){
			String Battpercent = convertVolt(BattRemain);
			if (Integer.parseInt(Battpercent) <= 15) {
				tv_battery.setTextColor(getResources().getColor(R.color.red));
			} else {
				tv_battery.setTextColor(getResources().getColor(R.color.white));
			}
			last_batt = Integer.parseInt(Battpercent);
			tv_battery.setText(Battpercent + "%");
			isFristBattery=false;
		}else{
			// The call that finds the buffer full computes the average and does not store its own
			// reading.
			if(batt_num<100){
				batt_data[batt_num] = BattRemain;
				batt_num++;
			}else{
				 // mean of the 100 samples without the 10 lowest and 10 highest
				 Arrays.sort(batt_data);
				 double batt_mean = 0;
				 for (int i = 10; i < batt_data.length - 10; i++) {
					batt_mean += batt_data[i];
				 }
	             // Divides by 80, the number of samples summed from index 10 to 89.
	             batt_mean = batt_mean / 80;
	             String Battpercent = convertVolt(batt_mean);
	             if(last_batt!=-1){
	            	 if(Integer.parseInt(Battpercent) >= last_batt){
	            		 //ignore this data,because more than before!
	            		 batt_num = 0;
	            		 return;
	            	 }	            		 
	             }               
	             if (Integer.parseInt(Battpercent) <= 15) {
					tv_battery.setTextColor(getResources().getColor(R.color.red));
				} else {
					tv_battery.setTextColor(getResources().getColor(R.color.white));
				}
				tv_battery.setText(Battpercent + "%");			
				batt_num=0; //reset
			}				
		}
		
	}
	/**
	 * Latches that make each GPS marquee message show once per change between low (under 8
	 * satellites) and normal; notifyDisconnected reopens both.
	 */
	boolean GPS_low_change = true;
	boolean GPS_standard_change = true;
	private void onSpeedAltitudeAndClimbRateUpdate(Drone drone) {
		// Starts one database writer thread on the first SPEED event after startup or after a
		// disconnect. pdbs holds at most that one thread, and notifyDisconnected and onDestroy
		// stop it.
		if(!isDataSaving){
			pdbs.clear();
			pdbs.add(new PthreadDbStore(getApplicationContext())); 
			pdbs.get(0).dbInit(); // init db class			
			pdbs.get(0).start(); // start theread
			isDataSaving = true;
		}
		
		// Distance, speed and altitude read 0 unless the drone is flying, and a negative ground
		// speed is shown as 0.
		if (drone.getState().isFlying()) {
            Length length = drone.getHome().getDroneDistanceToHome();
            tv_fly_distance.setText(String.format("%.1f", length.valueInMeters()) + "m");
        } else {
            tv_fly_distance.setText(Integer.toString(0) + "m");
        }
		double speed = drone.getSpeed().getGroundSpeed().valueInMetersPerSecond();
		if(drone.getState().isFlying()){
			if(speed < 0) speed = 0;//do not display back
		}
		else speed = 0;
        tv_speed.setText(String.format("%.1f",speed) + "m/s");
        
        // 卫星数显示
        int gps_stars = drone.getGps().getSatCount();
        // A satellite count outside 0 to 25 leaves the previous text and colour on screen.
        if(gps_stars>=0 && gps_stars<=25){
            tv_gps_stars.setText(Integer.toString(drone.getGps().getSatCount()));
             
            if(gps_stars < 8){
            	tv_gps_stars.setTextColor(getResources().getColor(R.color.red));
            	if(GPS_low_change){
            		marquee_toast_show.setText(getString(R.string.GPS_low));
            		marquee_toast_show.setTextColor(getResources().getColor(R.color.red));
            		GPS_low_change = false;
            		GPS_standard_change = true;
            	}
            		
            }else{
            	tv_gps_stars.setTextColor(getResources().getColor(R.color.progress_green));
            	if(GPS_standard_change){
            		marquee_toast_show.setText(getString(R.string.GPS_standard));
            		marquee_toast_show.setTextColor(getResources().getColor(R.color.sk_green));
                   GPS_standard_change=false;
                   GPS_low_change=true;
            	}            	
            }
        }       
        
        double alt = drone.getAltitude().getAltitude();
        if(!drone.getState().isFlying()) alt = 0.0;
        tv_fly_height.setText(String.format("%.1f", alt) + "m");
        
        double angle = drone.getOrientation().getHeading();
        tv_yaw_angle.setText(String.valueOf(Math.round(angle)) + "°");
       
        String name = drone.getState().getMode().getName();
        
        // Display name rules shared with onModeUpdate: LOITER with fewer than 8 satellites shows
        // as P-ATT, and GUIDED with follow-me on shows as Follow.
        if(drone.getState().getMode().equals(ApmModes.ROTOR_LOITER)){
            if (drone.getGps().getSatCount() < 8) {
                name = "P-ATT";
            }
        } else if (drone.getState().getMode().equals(ApmModes.ROTOR_GUIDED)) {
            if (drone.getFollowMe().isEnabled()) {
                name = "Follow";
            }
        }
         
        tv_fly_mode.setText(name);
        long time = drone.getState().getFlightTime();
        ch_fly_time.setFormat(null); //clear
        // Setting the chronometer base back by the flight time makes it display that time; the
        // factor of 1000 treats getFlightTime as seconds.
        ch_fly_time.setBase(SystemClock.elapsedRealtime()-1000*time);
		
	}
	/**
	 * Set when a LAND or RTL mode is reported in flight, so a later change away can be announced
	 * as stopped; both are cleared on disarm.
	 */
	private boolean isRtlMode = false;
    private boolean isLandMode = false;
	private void onModeUpdate(Drone drone) {
		String name = drone.getState().getMode().getName();
		if(drone.getState().getMode().equals(ApmModes.ROTOR_LOITER)){
            if (drone.getGps().getSatCount() < 8) {
                name = "P-ATT";
            }
        } else if (drone.getState().getMode().equals(ApmModes.ROTOR_GUIDED)) {
            if (drone.getFollowMe().isEnabled()) {
                name = "Follow";
            }
        }
		
		tv_fly_mode.setText(name);
		
		// The display name is compared, so a LOITER shown as P-ATT or a GUIDED shown as Follow
		// never matches LAND or RTL. These start toasts repeat on every MODE event while their
		// condition holds.
		if(name.equals(ApmModes.ROTOR_LAND.getName()) && drone.getState().isFlying() && drone.getState().isArmed()){   
			showToastPromt("飞行器正准备原地降落");
			isLandMode =true;
        }        
        if(name.equals(ApmModes.ROTOR_RTL.getName()) && drone.getState().isFlying() && drone.getState().isArmed()){   
			showToastPromt("飞行器正准备返航");
			isRtlMode =true;
        }
        // The stop toast for one mode is skipped while the other flag is set. So after a
        // LAND-to-RTL switch, neither stop toast appears and both flags stay set until disarm.
        if(!name.equals(ApmModes.ROTOR_LAND.getName()) && drone.getState().isFlying() && drone.getState().isArmed() && isLandMode && !isRtlMode){   
			showToastPromt("飞行器原地降落操作已终止");
			isLandMode =false;
        }
        if(!name.equals(ApmModes.ROTOR_RTL.getName()) && drone.getState().isFlying() && drone.getState().isArmed() && isRtlMode && !isLandMode){   
			showToastPromt("飞行器返航操作已终止");
			isRtlMode =false;
        }
		
	}

	/*
	 * key event of back
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks for confirmation when a link is up and otherwise finishes at once. The method
		// returns true for every key, so no key press reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(drone.getMavClient().isConnected())
			 exitMainDialog();
			else{ //干脆直接退出
				finish();
				overridePendingTransition(R.anim.alphanimation_in,R.anim.hold);
			}		        
		}
		return true;
	}

	/*
	 * setting
	 */
	public class Set_show extends Thread {

		/**
		 * Posts LOITER from a new thread; the Handler delivers it on the main thread, where the
		 * views are hidden.
		 */
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = LOITER;
			mhandler.sendMessage(msg);

		}
	}

	// setting
	public class Set_hide extends Thread {

		/**
		 * Counterpart that posts RTL to bring the bars back.
		 */
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = RTL;
			mhandler.sendMessage(msg);

		}
	}

}
