/*
 * Shows an AMap map with the phone's position, the drone's live position, heading, home point and
 * flown track, and lets the user plan a mission of up to 15 waypoints by tapping the map, upload
 * it and start it with a slide-to-take-off dialog. Each planned point lives at the same index in
 * four parallel lists: planPoints and planMarkers for drawing, waypoints for the mission items,
 * and map_values for a baseline altitude and delay; planLines holds one segment per consecutive
 * pair. A background DrawLine thread polls the drone GPS and posts all map drawing to handler_wp
 * on the main thread, while drone events drive the upload dialog, arming state and the switch to
 * auto mode after takeoff. The map works in GCJ-02 coordinates and the drone in WGS-84, so every
 * position that crosses between them goes through WGS84toGCJ02 or GCJ02toWGS84.
 */
package com.branoren.k1.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.MAVLink.Messages.ApmModes;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.branoren.k0.R;
import com.branoren.k1.MAVLink.TakeOff;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.dialog.PromptingDialog;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.drone.DroneInterfaces.OnDroneListener;
import com.branoren.k1.helpers.utils.ClickTools;
import com.branoren.k1.helpers.utils.Coord2D;
import com.branoren.k1.helpers.utils.Coord3D;
import com.branoren.k1.mission.Altitude;
import com.branoren.k1.mission.MissionItem;
import com.branoren.k1.mission.SpatialCoordItem;
import com.branoren.k1.mission.Waypoint;
import com.branoren.k1.mission.waypoints.ReturnToHome;
import com.branoren.k1.pop.PonitFlyPopup;
import com.branoren.k1.pop.SelectMapPopup;
import com.branoren.k1.pop.ToastHelperPromt;
import com.branoren.k1.view.wheel.CardWheelHorizontalView;
import com.branoren.k1.view.wheel.CardWheelHorizontalView.OnCardWheelScrollListener;
import com.branoren.k1.view.wheel.NumericWheelAdapter;
import com.w.album.util.ArrowDownloadButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces itself, so this one instance is registered with the map, the
 * sensor manager, the location client, the drone (in onStart) and the waypoint wheel pickers.
 */
public class MapFragment extends Fragment implements OnClickListener, OnLongClickListener,
		LocationSource, AMapLocationListener, OnDroneListener, SensorEventListener,
		OnMapClickListener, OnMarkerClickListener, OnMarkerDragListener,
		OnCardWheelScrollListener<Integer> {

	private MapView mapView = null;
	private AMap aMap = null;
	private LinearLayout ll_satellite_map, ll_3D_map, ll_sure_waypoint, layout_cycle_bar,
			ll_clear_contianer;
	private ArrowDownloadButton progressBar_writein;
	/**
	 * Set each time the upload dialog opens and read later by the MISSION_WP_START,
	 * MISSION_WP_COMPLETE and MISSION_WP_FAIL events to show the writing state.
	 */
	TextView tv_writein_state;
	private RelativeLayout ll_change_map, ll_delete_track, re_eraser, rel_route_plan;
	private KSDroidPlanner planner;
	private DrawLine drawLine;
	/**
	 * When true, the next drawn drone fix moves the camera onto the plane at zoom 18; CONNECTED
	 * and the end of DrawLine set it back to true.
	 */
	private boolean isFirstMove = true;
	/**
	 * Same role as isFirstMove but for the phone's own location fix in onLocationChanged.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Becomes true on MISSION_WP_COMPLETE. While true the upload button opens the takeoff slider,
	 * map taps offer to reopen editing, and ARMING and FLYING events act; clear_all, clear_line
	 * and the add-waypoint confirm set it back to false.
	 */
	private boolean isWriteInSuccess = false;
	/**
	 * Set when a takeoff is sent from the slider; the first FLYING event afterwards switches to
	 * auto mode and clears it, and the takeoff check or the slider's cancel also clears it.
	 */
	private boolean isStartTask = false;
	/**
	 * Dotted yellow lines from home to the first planned point (start) and from home to the last
	 * planned point (exit); both exist only once home is known.
	 */
	private Polyline planline_exit, planline_start;
	/**
	 * Markers for the drone, its home point and the phone; each is created on the first fix and
	 * then only moved.
	 */
	private Marker marker_plane = null, marker_home = null, marker_device = null;
	private TextView tv_waypoint_num, tv_sure_waypoint, tv_pointfly_cancel, tv_pointfly_confirm;
	/**
	 * Slider state for the takeoff dialog; lastProgress is only ever set to 0, so any jump
	 * rejected in onProgressChanged returns the thumb to the start.
	 */
	private int newProgress = 0, lastProgress = 0;
	private Drone drone;
	private SensorManager sm = null;
	private Sensor mSensor;
	public Handler handler_takeoff = new Handler();
	/**
	 * Runs 5 seconds after a takeoff is sent; if the drone is still disarmed it reports failure
	 * and drops isStartTask, so a later FLYING event does not switch the drone to auto mode.
	 */
	public Runnable TakeoffCallback = new Runnable() {
		@Override
		public void run() {
			if (!drone.getState().isArmed()) {
				showToastPromt(R.string.mission_fail);
				isStartTask = false;
			}

		}
	};
	/**
	 * Eccentricity squared and semi-major axis in metres of the ellipsoid used by WGS84toGCJ02,
	 * with pi kept at the precision the transform uses.
	 */
	private double eccentricitySquared = 0.00669342162296594323;
	private double semiMajorAxis = 6378245;
	private double pi = 3.14159265358979324;
	/**
	 * Message 1 closes the upload dialog. It is sent one second after complete or fail, leaving
	 * the result text on screen. DrawLine also posts its map drawing here.
	 */
	Handler handler_wp = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// writeInWaypoint stays null until the upload dialog has been opened once, and
					// message 1 may arrive after that dialog was already closed by hand.
					if (writeInWaypoint != null) {
						writeInWaypoint.dismiss();
					}
					break;
			}
		}
	};
	/**
	 * When false, every drawn drone fix recentres the camera on the plane at the current zoom;
	 * reLocation sets it.
	 */
	private boolean isFullScreen = true;
	/**
	 * Sensor rotation state: angle is the last bearing offset applied, time the animation length
	 * in milliseconds, xorientation the per-event value, and lastAngle the value compared against
	 * to skip changes of 1 degree or less.
	 */
	private float angle = 0f;
	private long time = 0;
	private float xorientation = 0f;
	/**
	 * Gate for onSensorChanged; the map bearing follows the orientation sensor only while this is
	 * true.
	 */
	private boolean isMapRotate = false;
	private boolean isFirstSensor = true;
	private float lastAngle;
	private float SensorX;
	private SelectMapPopup selectMapPopup;
	/**
	 * Non-null only between activate and deactivate; onLocationChanged ignores fixes while it is
	 * null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private Animation anim_right_show;
	private Animation anim_right_hide;
	/**
	 * The point reLocation recentres on: the phone's position until the drone has a fix, then the
	 * drone's position from DrawLine.
	 */
	private LatLng relatLng;
	/**
	 * latLng_home and latLng_plane are GCJ-02 map positions of the drone's home and the drone;
	 * lastlatLng is the previous drone fix, the start of the next track segment.
	 */
	private LatLng latLng_home, latLng_plane, lastlatLng;
	private int screenWidth, screenHeight;
	/**
	 * Route-planning mode. While true, map taps add waypoints; while false, taps on a flying drone
	 * offer a guided flight to the tapped point.
	 */
	boolean ispathFly = false;
	/**
	 * Parallel lists indexed by waypoint number minus one; planLines is one shorter, with
	 * planLines[k] joining planPoints[k] and planPoints[k + 1]. Once the upload appends a
	 * return-to-home item, waypoints has one extra entry at the end.
	 */
	private List<PlanPoint> planPoints = new ArrayList<PlanPoint>();
	private List<Marker> planMarkers = new ArrayList<Marker>();
	private List<Polyline> planLines = new ArrayList<Polyline>();
	private List<MissionItem> waypoints = new ArrayList<MissionItem>();
	/**
	 * Per point, the altitude and delay recorded when the point was added or last confirmed in the
	 * marker dialog; the confirm handler compares the edited item against these values to decide
	 * whether to replace it in the mission.
	 */
	private List<Map<String, Integer>> map_values = new ArrayList<Map<String, Integer>>();
	/**
	 * Tell whether planline_start and planline_exit are currently drawn, so DrawLine either
	 * creates them or only moves their end points.
	 */
	private boolean isDrawStart = false, isDrawExit = false;
	private PromptingDialog exitRoutePlan, routePlanDialog, addWaypointDialog,
			writeInWaypoint, deleteAllTrack;
	LinearLayout layout_write;
	/**
	 * Dotted orange line from the drone to the guided-flight target marker_fly; DrawLine keeps its
	 * start on the drone and a mode change away from guided removes both.
	 */
	Polyline polyline_fly;
	/**
	 * One numbered icon per waypoint slot, 15 in all; onMapClick picks icons[length] with length 0
	 * to 14, which is why it refuses a sixteenth point.
	 */
	private int[] icons = { R.drawable.location1, R.drawable.location2, R.drawable.location3,
			R.drawable.location4, R.drawable.location5, R.drawable.location6,
			R.drawable.location7, R.drawable.location8, R.drawable.location9,
			R.drawable.location10, R.drawable.location11, R.drawable.location12,
			R.drawable.location13, R.drawable.location14, R.drawable.location15 };
	private PonitFlyPopup ponitFlyPopup;
	/**
	 * Flown-track segments, one added per drawn fix while the drone is armed and flying; only the
	 * delete-track dialog removes them.
	 */
	private List<Polyline> list_path = new ArrayList<Polyline>();
	LatLng latLng_point;
	Marker marker_fly;
	private Marker marker;
	/**
	 * Keys into each map_values entry.
	 */
	private static final String Waypoint_Altitude = "altitude";
	private static final String Waypoint_Delay = "delay";
	/**
	 * Index of the waypoint whose detail dialog is open; onScrollingEnded writes wheel results
	 * into waypoints at this index.
	 */
	private int postion_marker;

	// 地图界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, null);
		// setupMap has to run first: it finds the views and sets aMap, which sizeAndPlace and
		// init_location both use.
		setupMap(view, savedInstanceState);
		// Screen size in pixels, read before sizeAndPlace because its margins are fractions of it.
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		initAnim();
		sizeAndPlace();
		init_location();
		return view;
	}

	// 初始化定位
	private void init_location() {
		// The camera starts at zoom level 18 and is then moved onto the last known phone location,
		// if any, before the first live fix arrives.
		aMap.moveCamera(CameraUpdateFactory.zoomBy(18));
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		aMap.getUiSettings().setCompassEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Puts the map's centre point in the middle of the display; reLocation can move it later.
		aMap.setPointToCenter(display.getWidth() / 2, display.getHeight() / 2);
		// The client must exist before setLocationSource below, because the map then calls
		// activate, which configures and starts this client.
		mlocationClient = new AMapLocationClient(getActivity());
		AMapLocation location = mlocationClient.getLastKnownLocation();
		if (location != null) {
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude()), 18, 0, 0)));
		}
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMarkerDragListener(this);
		// The drawing thread starts here and lives as long as the fragment: onPause pauses it,
		// onResume resumes it and onDestroy closes it.
		drawLine = new DrawLine(getActivity());
		drawLine.start();

	}

	// 设置控件位置
	private void sizeAndPlace() {
		// Margins are fractions of the screen; for example on a 1920 by 1080 screen they come to
		// 57, 216, 270, 17 and 15 pixels.
		int marginRight = (int) (screenWidth * 0.03);
		int marginTop4 = (int) (screenHeight * 0.2);
		int marginBottpm = (int) (screenHeight * 0.25);
		int marginRight2 = (int) (screenWidth * 0.009);
		int marginRight3 = (int) (screenWidth * 0.008);
		// 航线规划开关
		FrameLayout.LayoutParams lp_cycle = (FrameLayout.LayoutParams) layout_cycle_bar
				.getLayoutParams();
		lp_cycle.setMargins(0, marginTop4, marginRight, 0);
		layout_cycle_bar.setLayoutParams(lp_cycle);
		// 橡皮擦
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) re_eraser
				.getLayoutParams();
		layoutParams.setMargins(0, 0, marginRight3, marginBottpm);
		re_eraser.setLayoutParams(layoutParams);
		// 上传任务
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) ll_sure_waypoint
				.getLayoutParams();
		lParams.setMargins(0, 0, marginRight2, marginBottpm);
		ll_sure_waypoint.setLayoutParams(lParams);
	}

	// 窗口动画
	private void initAnim() {
		anim_right_show = AnimationUtils.loadAnimation(getActivity(), R.anim.in_lefttoright);
		anim_right_hide = AnimationUtils.loadAnimation(getActivity(), R.anim.out_righttoleft);
		anim_right_show.setFillAfter(true); // 让控件动画结束时，保持动画结束时的状态
		anim_right_hide.setFillAfter(true);
		// The orientation sensor is registered at the fastest rate here and unregistered only in
		// onDestroy; onSensorChanged ignores its events unless isMapRotate is set.
		sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Binds the fragment's views and the two popups' views, which are found through each popup's
	 * content view rather than the fragment layout, and wires their click handlers.
	 */
	public void setupMap(View view, Bundle savedInstanceState) {
		mapView = (MapView) view.findViewById(R.id.amap);
		mapView.onCreate(savedInstanceState);
		// aMap is used by nearly every method below, so setupMap has to run before any of them.
		aMap = mapView.getMap();
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		selectMapPopup = new SelectMapPopup(getActivity());
		ponitFlyPopup = new PonitFlyPopup(getActivity());
		// The drone comes from the application object; DrawLine fetches the same drone the same
		// way.
		planner = (KSDroidPlanner) (getActivity().getApplication());
		drone = planner.getDrone();
		rel_route_plan = (RelativeLayout) view.findViewById(R.id.layout_route_plan);
		rel_route_plan.setOnClickListener(this);
		ll_clear_contianer = (LinearLayout) view.findViewById(R.id.ll_clear_contianer);
		re_eraser = (RelativeLayout) view.findViewById(R.id.re_eraser);
		ll_sure_waypoint = (LinearLayout) view.findViewById(R.id.ll_sure_waypoint);
		layout_cycle_bar = (LinearLayout) view.findViewById(R.id.layout_cycle_bar);
		ll_change_map = (RelativeLayout) view.findViewById(R.id.layout_change_map);
		ll_satellite_map = (LinearLayout) (selectMapPopup.getContentView()
				.findViewById(R.id.ll_satellite_map));
		ll_3D_map = (LinearLayout) (selectMapPopup.getContentView().findViewById(R.id.ll_3D_map));
		tv_pointfly_cancel = (TextView) (ponitFlyPopup.getContentView()
				.findViewById(R.id.pointfly_cancel));
		tv_pointfly_confirm = (TextView) (ponitFlyPopup.getContentView()
				.findViewById(R.id.pointfly_confirm));
		tv_waypoint_num = (TextView) view.findViewById(R.id.waypoint_num);
		tv_sure_waypoint = (TextView) view.findViewById(R.id.tv_sure_waypoint);
		ll_delete_track = (RelativeLayout) view.findViewById(R.id.layout_delete_track);
		ll_delete_track.setOnClickListener(this);
		ll_change_map.setOnClickListener(this);
		re_eraser.setOnClickListener(this);
		// The eraser has two actions: a click removes the last planned point and a long press
		// clears the whole plan.
		re_eraser.setOnLongClickListener(this);
		ll_sure_waypoint.setOnClickListener(this);
		// Marks the normal map as selected to match the map type set above; the two popup options
		// stay mutually exclusive.
		ll_3D_map.setSelected(true);
		ll_3D_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_satellite_map.setSelected(false);
				ll_3D_map.setSelected(true);
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				selectMapPopup.dismiss();
			}
		});
		ll_satellite_map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				ll_satellite_map.setSelected(true);
				ll_3D_map.setSelected(false);
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);

				selectMapPopup.dismiss();

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("mapFragment", "onDestory");
		// Stops drone events from reaching this fragment, then clears the mission's items so no
		// planned points stay in the shared drone mission.
		drone.removeDroneListener(this);
		drone.getMission().getItems().clear();
		sm.unregisterListener(this);
		// deactivate stops and destroys the location client and sets the field to null.
		deactivate();
		mapView.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
		if (drawLine != null) {
			// closeThread ends the drawing loop so it stops posting to handler_wp.
			drawLine.closeThread();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// From here on, drone state changes reach onDroneEvent.
		drone.addDroneListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Resumes the drawing loop only if onPause had paused it.
		if (drawLine != null && drawLine.isPause) {
			drawLine.onThreadResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		if (drawLine != null) {
			drawLine.onThreadPause();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public void hideSides() {
		layout_cycle_bar.setVisibility(View.GONE);
		ll_clear_contianer.setVisibility(View.GONE);
	}

	public void showSides() {
		layout_cycle_bar.setVisibility(View.VISIBLE);
		ll_clear_contianer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 航线规划
			case R.id.layout_route_plan:
				// Each guarded action skips a click that ClickTools reports as a fast repeat.
				if (!ClickTools.isFastDoubleClick()) {
					// Toggles planning mode; leaving it with points planned asks for confirmation
					// first, because leaving clears the plan and the mission.
					if (!ispathFly) {
						ispathFly = true;
						rel_route_plan.setBackgroundResource(R.drawable.cycle_blue_full);
						re_eraser.setVisibility(View.VISIBLE);
					} else {
						if (waypoints.size() != 0) {
							exit_routeplan_dilaog();
						} else {
							rel_route_plan.setBackgroundResource(R.drawable.cycle_hollow);
							re_eraser.setVisibility(View.GONE);
							ispathFly = false;
						}
					}
				}
				break;
			// 清除航迹
			case R.id.layout_delete_track:
				if (!ClickTools.isFastDoubleClick()) {
					deleteAllTrack();
				}
				break;
			// 改变图层
			case R.id.layout_change_map:
				if (!ClickTools.isFastDoubleClick()) {
					selectMapPopup.showPopupWindow(ll_change_map);
				}
				break;
			// 航线上传
			case R.id.ll_sure_waypoint:
				if (!ClickTools.isFastDoubleClick()) {
					// Before a successful upload the button uploads, and only when the mission has
					// items; after one it opens the slide-to-take-off dialog.
					if (!isWriteInSuccess) {

						if (drone.getMission().getItems().size() != 0) {
							writein_waypoints_dialog();
						}
					} else {
						routeplan_dialog();
					}
				}

				break;
			// 擦除航线
			case R.id.re_eraser:
				// Removes only the last planned point and its segment.
				clear_line();
				break;
			default:
				break;
		}
	}


	/**
	 * Removes all plan graphics, empties the four parallel lists and the drone mission, hides the
	 * upload button and resets it to its upload state, so planning starts from nothing.
	 */
	private void clear_all() {

		if (planLines.size() > 0) {
			for (int j = 0; j < planLines.size(); j++) {
				planLines.get(j).remove();
			}
			planLines.clear();
		}
		if (planMarkers.size() > 0) {
			for (int i = 0; i < planMarkers.size(); i++) {
				planMarkers.get(i).remove();
			}
			planMarkers.clear();
		}
		if (planPoints.size() > 0) {
			planPoints.clear();
		}
		map_values.clear();
		if (drone.getMission().getItems().size() != 0) {
			// Passes the mission's own item list to removeWaypoints to drop every item.
			drone.getMission().removeWaypoints(drone.getMission().getItems());
		}
		if (waypoints.size() != 0) {
			waypoints.clear();
		}
		// The start and exit lines can only exist once home is known, so they are removed only
		// then.
		if (latLng_home != null) {
			if (planline_start != null) {
				planline_start.remove();
			}
			if (planline_exit != null) {
				planline_exit.remove();
			}
		}
		ll_sure_waypoint.setVisibility(View.GONE);
		isWriteInSuccess = false;
		tv_sure_waypoint.setText(R.string.write_in_waypoint);
	}

	// 退出规划弹窗
	protected void exit_routeplan_dilaog() {
		// Cancel keeps the plan; confirm clears it and leaves planning mode.
		exitRoutePlan = new PromptingDialog(getActivity(), R.style.MyDialogs);
		exitRoutePlan.setCanceledOnTouchOutside(false);
		View view_exit = exitRoutePlan.showDialog(R.layout.dialog_exit_routrplan,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		LinearLayout ll_cancel = (LinearLayout) view_exit.findViewById(R.id.ll_cancel_exit_routeplan);
		LinearLayout ll_sure = (LinearLayout) view_exit.findViewById(R.id.ll_sure_exit_routrplan);
		ll_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				exitRoutePlan.dismiss();
			}
		});
		ll_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clear_all();
				rel_route_plan.setBackgroundResource(R.drawable.cycle_hollow);
				re_eraser.setVisibility(View.GONE);
				ispathFly = false;
				exitRoutePlan.dismiss();
			}
		});
	}

	// 写入航点
	protected void writein_waypoints_dialog() {
		// Builds the upload dialog; its state text, button row and progress view are kept in
		// fields because the MISSION_WP_* events update them after this method returns.
		writeInWaypoint = new PromptingDialog(getActivity(), R.style.MyDialogs);
		writeInWaypoint.setCanceledOnTouchOutside(false);
		View view_write = writeInWaypoint.showDialog(R.layout.dialog_writein_waypoints,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		LinearLayout ll_cancel_writein = (LinearLayout) (view_write.findViewById(R.id.ll_cancel_writein));
		LinearLayout ll_sure_writein = (LinearLayout) (view_write.findViewById(R.id.ll_sure_writein));
		tv_writein_state = (TextView) view_write.findViewById(R.id.tv_writein_state);
		layout_write = (LinearLayout) view_write.findViewById(R.id.line_write_state);
		progressBar_writein = (ArrowDownloadButton) view_write.findViewById(R.id.progressBar_writein);
		progressBar_writein.setMax(100);
		ll_cancel_writein.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				writeInWaypoint.dismiss();
			}
		});
		ll_sure_writein.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uploading needs a connected MAVLink client; otherwise only a toast is shown.
				if (drone.getMavClient().isConnected()) {
					if (drone.getMission().getItems().size() != 0) {
						// 判断最后一个航点是不是返航航点
						if (!drone.getMission().isLastItemRTL()) {
							// The return-to-home item is added both to waypoints and to the
							// mission, so after n planned points waypoints[n] is that item;
							// clear_line, MISSION_WP_FAIL and the add-waypoint confirm rely on
							// this position.
							ReturnToHome returnToHome = new ReturnToHome(drone
									.getMission());
							waypoints.add(returnToHome);
							drone.getMission().addMissionItem(returnToHome);
						}
						// Starts the upload; its progress comes back as MISSION_WP_START,
						// MISSION_WP_WRITING, MISSION_WP_COMPLETE or MISSION_WP_FAIL events.
						drone.getMission().sendMissionToAPM();

					}
				} else {
					ToastHelperPromt.makeText(getActivity(),
							R.string.before_fly_connect, 2500).show();
				}

			}
		});
	}

	// 规划航线
	protected void routeplan_dialog() {
		// Slide-to-take-off dialog: the user has to drag the thumb past 90 to take off.
		routePlanDialog = new PromptingDialog(getActivity(), R.style.MyDialogs);
		routePlanDialog.setCanceledOnTouchOutside(false);
		View view_route = routePlanDialog.showDialog(R.layout.dialog_route_plan,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		SeekBar seekBar_route = (SeekBar) view_route.findViewById(R.id.SeekBar_route);

		seekBar_route.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Releasing at 90 or below snaps back to 0 and nothing happens; above 90 counts as
				// confirmation, closes the dialog and, if the mission is uploaded and the drone
				// disarmed, sends takeoff.
				if (newProgress >= 0 && newProgress <= 90) {
					lastProgress = 0;
					newProgress = 0;
					seekBar.setProgress(0);
				} else if (newProgress > 90) {
					lastProgress = 0;
					newProgress = 0;
					seekBar.setProgress(100);
					routePlanDialog.dismiss();
					// 起飞
					if (isWriteInSuccess) {
						if (!drone.getState().isArmed()) {

							TakeOff.sendTakeoff(drone);
							// Removing the pending check first leaves exactly one takeoff check
							// scheduled, even after repeated slides.
							handler_takeoff.removeCallbacks(TakeoffCallback);
							handler_takeoff.postDelayed(TakeoffCallback, 5000);
							isStartTask = true;
						} else {
							showToastPromt(R.string.takeoff_fail);
						}
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Accepts a move only within 30 of the last accepted value, so the thumb has to be
				// dragged: from 40, a move to 65 is kept, while a jump to 80 resets it to
				// lastProgress, which is 0.
				if (progress <= newProgress + 30 && progress >= newProgress - 30) {
					newProgress = progress;

				} else {
					newProgress = lastProgress;
					seekBar.setProgress(lastProgress);
				}

			}
		});
		// Cancel also clears isStartTask, so no mode switch follows.
		TextView btn_cancel_route = (TextView) view_route.findViewById(R.id.btn_route_cancel);
		btn_cancel_route.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				routePlanDialog.dismiss();
				isStartTask = false;
			}
		});

	}

	// 删除所有航迹
	private void deleteAllTrack() {
		// Confirm removes every flown-track segment from the map; the planned route is not
		// touched.
		deleteAllTrack = new PromptingDialog(getActivity(), R.style.MyDialogs);
		deleteAllTrack.setCanceledOnTouchOutside(false);
		View view_del_track = deleteAllTrack.showDialog(R.layout.dialog_track_delete,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView tv_cancel_delete = (TextView) view_del_track
				.findViewById(R.id.tv_cancel_delete_track);
		TextView tv_sure_delete = (TextView) view_del_track.findViewById(R.id.tv_sure_delete_track);
		tv_cancel_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAllTrack.dismiss();
			}
		});

		tv_sure_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAllTrack.dismiss();
				if (list_path != null) {
					for (int i = 0; i < list_path.size(); i++) {
						list_path.get(i).remove();
					}
					list_path.clear();
				}
			}
		});
	}

	private void showToastPromt(int strID) {
		// Shows the given string resource in a toast for 4000 ms.
		ToastHelperPromt.makeText(getActivity(), strID, 4000).show();
	}

	private void clear_line() {
		// Only works in planning mode. Any removal invalidates an earlier upload, so the button
		// returns to its upload text.
		if (ispathFly) {
			isWriteInSuccess = false;
			tv_sure_waypoint.setText(R.string.write_in_waypoint);
			// Computed before removal, so it is the count that will remain; with 3 points the
			// badge shows 2. It is written only when the badge was hidden.
			String size = Integer.toString(planPoints.size() - 1);
			if (tv_waypoint_num.getVisibility() == View.GONE) {
				tv_waypoint_num.setVisibility(View.VISIBLE);
				tv_waypoint_num.setText(size);
			}

			// The last point at 1-based number num has marker num - 1 and, when num is above 1,
			// segment num - 2 joining it to the previous point; a single point has no segment.
			int num = planPoints.size();
			if (num > 0) {
				planPoints.remove(num - 1);
				map_values.remove(num - 1);
				planMarkers.get(num - 1).remove();
				planMarkers.remove(num - 1);
				if (num > 1) {
					planLines.get(num - 2).remove();
					planLines.remove(num - 2);
				}
				// With no points left, the home-to-first-point line is removed.
				if (latLng_home != null && planPoints.size() == 0) {
					if (planline_start != null) {
						planline_start.remove();
					}
				}
				if (latLng_home != null) {

					if (planline_exit != null) {
						// The exit line moves to the new last point while at least two remain;
						// with fewer it is removed.
						if (planPoints.size() >= 2) {
							PlanPoint planPoint = planPoints.get(planPoints.size() - 1);
							List<com.amap.api.maps.model.LatLng> list = new ArrayList<com.amap.api.maps.model.LatLng>();
							list.add(latLng_home);
							list.add(planPoint.getLatLng());
							planline_exit.setPoints(list);

						} else {
							planline_exit.remove();
						}
					}
				}

				// num <= 1 means the plan is now empty, so the mission list is cleared whole
				// instead of item by item, and an appended return-to-home leaves the list too.
				if (num <= 1) {
					if (drone.getMission().getItems().size() != 0) {
						if (drone.getMission().isLastItemRTL()) {
							waypoints.remove(num);
						}
						drone.getMission().getItems().clear();
						ll_sure_waypoint.setVisibility(View.GONE);
					}
				} else {
					if (drone.getMission().getItems().size() != 0) {
						if (drone.getMission().isLastItemRTL()) {
							// With return-to-home appended, waypoints[num] is that item and
							// waypoints[num - 1] is the last planned point, so both leave the
							// mission and the list.
							drone.getMission().removeWaypoint(waypoints.get(num));
							drone.getMission().removeWaypoint(waypoints.get(num - 1));
							waypoints.remove(num);
						} else {
							drone.getMission().removeWaypoint(waypoints.get(num - 1));
						}
					}
				}

				// The planned point leaves waypoints last, after any return-to-home item at index
				// num, so index num - 1 still names it.
				waypoints.remove(num - 1);

			}

		}
	}

	// --------------------------地图定位---------------------------------

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this after setLocationSource; it stores the callback and starts fixes
		// every 1000 ms in high-accuracy mode with GPS first and a 20 second network timeout.
		mListener = listener;

		mLocationOption = new AMapLocationClientOption();
		mlocationClient.setLocationListener(this);

		/**
		 * 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		 */
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 优先使用GPS定位
		mLocationOption.setGpsFirst(true);
		mLocationOption.setInterval(1000);
		mLocationOption.setHttpTimeOut(20000);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();

	}

	@Override
	public void deactivate() {
		// Clearing mListener makes onLocationChanged ignore later fixes; the client is destroyed
		// and set to null, so onDestroy's own null check skips it.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only successful fixes, error code 0, are drawn; failures are logged with their code and
		// text.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {

				CoordinateConverter converter = new CoordinateConverter(getActivity());
				double latitude;
				double longitude;
				// If the converter reports AMap data for the point, the coordinates are used as
				// given; otherwise they are shifted with WGS84toGCJ02 before drawing.
				boolean isAMapDataAvailable = converter.isAMapDataAvailable(
						amapLocation.getLatitude(), amapLocation.getLongitude());
				if (isAMapDataAvailable) {
					latitude = amapLocation.getLatitude();
					longitude = amapLocation.getLongitude();

				} else {
					LatLng latLng = WGS84toGCJ02(amapLocation.getLatitude(),
							amapLocation.getLongitude());
					latitude = latLng.latitude;
					longitude = latLng.longitude;
				}
				if (marker_device != null) {
					marker_device.setPosition(new com.amap.api.maps.model.LatLng(latitude, longitude));
				} else {
					marker_device = aMap.addMarker(new MarkerOptions()
							.position(new com.amap.api.maps.model.LatLng(latitude, longitude))
							.anchor((float) 0.5, (float) 0.5)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.location_with_people)));
				}

				// The phone's position is the recentring point only until the drone has a GPS fix.
				if (latLng_plane == null) {

					relatLng = new LatLng(latitude, longitude);
				}

				// 第一次定位移动位置
				if (isFirstLoc) {
					aMap.moveCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(new com.amap.api.maps.model.LatLng(
									latitude, longitude), 18, 0, 0)));
					isFirstLoc = false;
				}

			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * Latitude offset of the GCJ-02 transform as a polynomial plus sine terms; x and y are
	 * longitude and latitude minus 105 and 35 degrees, and WGS84toGCJ02 divides the result by the
	 * meridian radius to get degrees.
	 */
	private double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2
				* Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Longitude counterpart of transformLat with the same inputs; WGS84toGCJ02 divides it by the
	 * parallel's radius to get degrees.
	 */
	private double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;

	}

	/**
	 * 84坐标系转国测局坐标
	 * 
	 */
	public LatLng WGS84toGCJ02(double y, double x) {
		// Parameters come in latitude, longitude order (y, x), but the helpers take the longitude
		// offset first.
		double dLat = transformLat(x - 105.0, y - 35.0);
		double dLon = transformLon(x - 105.0, y - 35.0);
		double radLat = y / 180.0 * pi;
		double magic = Math.sin(radLat);
		// magic is 1 - e² sin²(lat); the two radii below are the meridian radius a(1 -
		// e²)/magic^1.5 and the parallel radius a cos(lat)/sqrt(magic).
		magic = 1 - eccentricitySquared * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0)
				/ ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
		// The shifted position is the input plus these offsets in degrees.
		double mgLat = y + dLat;
		double mgLon = x + dLon;
		return new LatLng(mgLat, mgLon);
	}

	/** 国测局坐标转84 */
	public LatLng GCJ02toWGS84(double y, double x) {
		// Inverts WGS84toGCJ02 by bisection: it starts from a box 0.01 degrees each way around the
		// input, converts the box centre forward and halves each axis toward the target until both
		// errors are below 1e-10 degrees or 10000 rounds pass, then returns the last centre. A
		// true point outside the box ends the search at the box's edge.
		double targetDelta = 1e-10;// 每次误差
		double dLat = 0.01;
		double dLon = 0.01;
		double mLat = y - dLat;
		double mLon = x - dLon;
		double pLat = y + dLat;
		double pLon = x + dLon;
		double wgsLat = 0;
		double wgsLon = 0;
		// 最多循环10000次
		for (int i = 0; i < 10000; i++) {
			wgsLat = (mLat + pLat) / 2;
			wgsLon = (mLon + pLon) / 2;
			// 84转国测局
			LatLng tmp = WGS84toGCJ02(wgsLat, wgsLon);

			dLat = tmp.latitude - y;
			dLon = tmp.longitude - x;
			if (Math.abs(dLat) < targetDelta && Math.abs(dLon) < targetDelta) {
				// 满足精度停止
				break;
			}
			// A forward result north of the target means the true latitude lies below the
			// midpoint, so the upper bound moves down; longitude works the same way on its own
			// axis.
			if (dLat > 0) {
				pLat = wgsLat;
			} else
				mLat = wgsLat;
			if (dLon > 0) {
				pLon = wgsLon;
			} else
				mLon = wgsLon;
		}

		return new LatLng(wgsLat, wgsLon);
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		// Drone events arrive here; each case updates only the UI or flags it owns.
		switch (event) {
		// 飞机加锁解锁
			case ARMING:
				// After an upload, arming hides the planning controls and leaves planning mode,
				// and disarming brings them back.
				if (isWriteInSuccess) {
					if (drone.getState().isArmed()) {
						ll_sure_waypoint.setVisibility(View.GONE);
						re_eraser.setVisibility(View.GONE);
						ispathFly = false;
						rel_route_plan.setBackgroundResource(R.drawable.cycle_hollow);
					} else {
						ll_sure_waypoint.setVisibility(View.VISIBLE);
						re_eraser.setVisibility(View.VISIBLE);
						ispathFly = true;
						rel_route_plan.setBackgroundResource(R.drawable.cycle_blue_full);
					}
				}
				break;
			// 切换模式
			case MODE:
				ApmModes modes = drone.getState().getMode();
				// Leaving guided mode removes the guided target and its line.
				if (modes != ApmModes.ROTOR_GUIDED) {
					if (marker_fly != null) {
						marker_fly.remove();
					}
					if (polyline_fly != null) {
						polyline_fly.remove();
					}
				}

				break;
			case FLYING: {
				// The first FLYING event after a slider takeoff switches to auto mode so the
				// uploaded mission runs; isStartTask makes this happen once.
				if (isWriteInSuccess) {

					if (drone.getState().isFlying()) {
						if (isStartTask) {
							drone.getState().changeFlightMode(ApmModes.ROTOR_AUTO);
							isStartTask = false;
						}
					}
				}
				break;
			}
			case CONNECTED:

				// A new connection recentres the camera on the next phone and drone fixes.
				isFirstLoc = true;
				isFirstMove = true;

				break;
			case MISSION_WP_START:

				// Hides the dialog's button row and shows the writing text while the upload runs.
				if (layout_write != null) {
					layout_write.setVisibility(View.GONE);
				}

				if (tv_writein_state != null) {

					tv_writein_state.setVisibility(View.VISIBLE);
					tv_writein_state.setText(R.string.dialog_writing);
				}

				progressBar_writein.startAnimating();
				progressBar_writein.setProgress(0);

				break;
			case MISSION_WP_WRITING:

				// Progress comes from the mission's own write counter.
				progressBar_writein.setProgress(drone.getMission().getWriteProgress());

				break;
			case MISSION_WP_COMPLETE:
				progressBar_writein.setProgress(100);
				if (tv_writein_state != null) {
					tv_writein_state.setText(R.string.dialog_writing_succeed);
					tv_writein_state.setTextColor(getActivity().getResources()
							.getColor(R.color.progress_green));
				}

				// Marks the upload done and turns the button into the start button; message 1
				// closes the dialog one second later so the result stays readable.
				isWriteInSuccess = true;
				tv_sure_waypoint.setText(R.string.waypoint_start);
				handler_wp.sendEmptyMessageDelayed(1, 1000);

				break;
			case MISSION_WP_FAIL:

				if (tv_writein_state != null) {
					tv_writein_state.setText(R.string.dialog_writing_fail);
					tv_writein_state.setTextColor(getActivity().getResources().getColor(R.color.red));
				}
				// Removes the return-to-home item the upload appended from both the mission and
				// the list, so a retry appends exactly one again.
				if (drone.getMission().isLastItemRTL()) {
					drone.getMission().removeWaypoint(waypoints.remove(waypoints.size() - 1));
				}
				handler_wp.sendEmptyMessageDelayed(1, 1000);
				break;
			default:
				break;
		}
	}

	public void reLocation(int width, int height, boolean isfull) {
		// Stores the screen mode, then, if a centre point is known, makes the given pair the map's
		// centre point and recentres on relatLng at the current zoom; a coordinate of -1 counts as
		// unknown.
		isFullScreen = isfull;
		if (relatLng != null) {
			if (!(relatLng.latitude == -1 || relatLng.longitude == -1)) {
				aMap.setPointToCenter(width, height);
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(relatLng,
						aMap.getCameraPosition().zoom, 0, 0)));
			}
		}
	}

	// 方向传感器
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth, 0 to 360 degrees.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION && isMapRotate) {
			SensorX = event.values[0];

			// Folds the azimuth to a signed value: 350 becomes 10 and 30 becomes -30.
			if (event.values[0] > 180 && event.values[0] <= 360) {
				xorientation += (360 - event.values[0]);
			} else {
				xorientation += (0 - event.values[0]);
			}
			if (isFirstSensor) {

				// The first event sets the bearing directly to that value plus 90.
				aMap.moveCamera(CameraUpdateFactory.changeBearing(xorientation + 90));
				isFirstSensor = false;
				lastAngle = xorientation;
				xorientation = 0;

			} else {
				if (xorientation < 0) {
					// Both branches flip the sign, so 30 ends as 30 and 350 ends as -10.
					xorientation = xorientation / -1;
				} else {
					xorientation = xorientation / -1;
				}

				// Changes of 1 degree or less from the last applied value are skipped, unless that
				// value is exactly 0.
				if (lastAngle != 0) {
					if (xorientation > 0) {
						if (Math.abs(lastAngle - xorientation) <= 1) {
							xorientation = 0;
							return;
						}
					} else {
						if (Math.abs(lastAngle - xorientation) <= 1) {
							xorientation = 0;
							return;
						}
					}
				}
				// The animation lasts one tenth of a millisecond per degree of change plus one;
				// going from 10 to 40 gives 4 ms.
				time = (long) (Math.abs(xorientation - angle) * 0.1 + 1);
				angle = xorientation;
				aMap.animateCamera(CameraUpdateFactory.changeBearing(angle + 90), time, null);
				lastAngle = angle;
				xorientation = 0;
			}
		}
	}

	@Override
	public void onMapClick(final LatLng latLng) {
		// Outside planning mode, a tap on a flying drone offers a guided flight to that point; a
		// connected drone that is not flying gets a toast, and without a connection nothing
		// happens.
		if (!ispathFly) {
			if (drone.getMavClient().isConnected()) {
				if (drone.getState().isArmed() && drone.getState().isFlying()) {
					ponitFlyPopup.showAtLocation(mapView, Gravity.CENTER, 0, 0);
					// The listeners are set again on every tap, so confirm uses this tap's
					// position.
					tv_pointfly_confirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							latLng_point = new LatLng(latLng.latitude, latLng.longitude);
							ponitFlyPopup.dismiss();
							if (marker_fly != null) {
								marker_fly.remove();
							}

							marker_fly = aMap.addMarker(new MarkerOptions().position(latLng_point)
									.anchor((float) 0.5, (float) 0.8)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_fly)));
							if (latLng_plane != null) {

								if (polyline_fly != null) {
									polyline_fly.remove();
								}
								polyline_fly = aMap.addPolyline(new PolylineOptions()
										.add(latLng_plane, latLng_point).setDottedLine(true).width(10)
										.geodesic(true).color(0xffe1831f));

							}
							// The target goes back to WGS-84 because the drone works in GPS
							// coordinates while the marker stays in map coordinates.
							LatLng latLng_gps = GCJ02toWGS84(latLng_point.latitude,
									latLng_point.longitude);
							drone.getGuidedPoint().setGuidedFlight(
									new Coord2D(latLng_gps.latitude, latLng_gps.longitude));
						}
					});
					tv_pointfly_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ponitFlyPopup.dismiss();
						}
					});
				} else {
					ToastHelperPromt.makeText(getActivity(), R.string.takeoff_no_fly, 2500).show();
				}
			}
		} else {
			// After an upload, a tap only asks whether to reopen editing; the point itself is not
			// added.
			if (isWriteInSuccess) {
				addWaypointDialog = new PromptingDialog(getActivity(), R.style.MyDialogs);
				addWaypointDialog.setCanceledOnTouchOutside(false);
				View addWaypoint = addWaypointDialog
						.showDialog(R.layout.dialog_add_waypoint,
								WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				TextView tv_cancel = (TextView) addWaypoint.findViewById(R.id.addWaypoint_cancel);
				TextView tv_sure = (TextView) addWaypoint.findViewById(R.id.addWaypoint_confirm);
				tv_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addWaypointDialog.dismiss();
					}
				});

				tv_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addWaypointDialog.dismiss();
						isWriteInSuccess = false;
						// The return-to-home item the upload appended leaves again, so new
						// points follow the last planned one.
						if (drone.getMission().isLastItemRTL()) {
							drone.getMission().removeWaypoint(waypoints.remove(waypoints.size() - 1));
						}
						tv_sure_waypoint.setText(R.string.write_in_waypoint);
					}
				});

			} else if (!isWriteInSuccess) {

				// The mission item gets WGS-84 coordinates while the marker and planPoints keep
				// the tapped map position.
				LatLng latLng_gps = GCJ02toWGS84(latLng.latitude, latLng.longitude);
				int length = planPoints.size();
				// 15 points fill every icon in icons, so a sixteenth tap only shows a toast.
				if (length >= 15) {
					ToastHelperPromt.makeText(getActivity(), "航点已达到上限", 2500).show();
				} else {
					// The title holds the 1-based number that the marker click and drag handlers
					// turn back into a list index.
					marker = aMap.addMarker(new MarkerOptions().title("" + (length + 1))
							.position(latLng).icon(BitmapDescriptorFactory.fromResource(icons[length]))
							.perspective(true).draggable(true).anchor((float) 0.5, (float) 1));
					planMarkers.add(marker);
					ll_sure_waypoint.setVisibility(View.VISIBLE);
					tv_sure_waypoint.setText(R.string.write_in_waypoint);
					tv_waypoint_num.setText(marker.getTitle());
					re_eraser.setVisibility(View.VISIBLE);
					if (length > 0) {
						// The new segment joins this point to the previous one, so it lands at
						// planLines[length - 1].
						Polyline planline = aMap.addPolyline(new PolylineOptions()
								.add(latLng, planPoints.get(length - 1).latLng).width(8).geodesic(true)
								.color(Color.CYAN));
						planLines.add(planline);
					}

					PlanPoint planPoint = new PlanPoint().setLatLng(latLng);
					planPoints.add(planPoint);
					// Each new point starts at altitude 20 with the waypoint's default delay.
					final Waypoint waypoint = new Waypoint(drone.getMission(), new Coord3D(
							new Coord2D(latLng_gps.latitude, latLng_gps.longitude), new Altitude(
									20)));
					// Records the starting altitude and delay as the baseline the marker dialog
					// compares against.
					Map<String, Integer> map_item = new HashMap<String, Integer>();
					map_item.put(Waypoint_Altitude, (int) waypoint.getCoordinate().getAltitude()
							.valueInMeters());
					map_item.put(Waypoint_Delay, (int) waypoint.getDelay());
					map_values.add(map_item);
					drone.getMission().addMissionItem(waypoint);
					waypoints.add(waypoint);

					// 绘制起始位置的直线
					if (latLng_home != null) {
						if (!isDrawStart) {
							planline_start = aMap.addPolyline(new PolylineOptions()
									.add(latLng_home, planPoints.get(0).getLatLng()).width(5)
									.geodesic(true).setDottedLine(true).color(Color.YELLOW));
							isDrawStart = true;
						}
					}

					if (latLng_home != null) {

						// 绘制结束位置的直线
						if (planPoints.size() >= 2) {
							if (!isDrawExit) {
								planline_exit = aMap.addPolyline(new PolylineOptions().add(latLng_home,
										planPoints.get(planPoints.size() - 1).getLatLng()).width(5)
										.geodesic(true).setDottedLine(true).color(Color.YELLOW));
								isDrawExit = true;
							} else {
								List<com.amap.api.maps.model.LatLng> list = new ArrayList<com.amap.api.maps.model.LatLng>();
								list.add(latLng_home);
								list.add(planPoints.get(planPoints.size() - 1).getLatLng());
								planline_exit.setPoints(list);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Background loop that reads the drone's GPS and posts each fix to handler_wp, which updates
	 * the plane, home, track, guided and plan lines on the map on the main thread.
	 */
	public class DrawLine extends Thread {
		/**
		 * Written by the main thread and read by the loop; while paused, the loop posts nothing.
		 */
		private boolean isPause = false;
		private boolean isClose = false;
		private KSDroidPlanner mapp;
		private Drone mdrone;

		public DrawLine(Context context) {
			mapp = (KSDroidPlanner) (context.getApplicationContext());
			mdrone = mapp.getDrone();
		}

		public synchronized void onThreadPause() {
			isPause = true;
		}

		public synchronized void onThreadResume() {
			isPause = false;
			notify();
		}

		/**
		 * Sets isClose as well as interrupting, because an interrupt that lands in sleep is caught
		 * below, which clears the interrupt flag; isClose then still ends the loop.
		 */
		public synchronized void closeThread() {
			try {
				this.notify();
				setClose(true);
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public boolean isClose() {
			return isClose;
		}

		public boolean isPause() {
			return isPause;
		}

		public void setClose(boolean isClose) {
			this.isClose = isClose;
		}

		@Override
		public void run() {
			super.run();
			while (!(isClose || isInterrupted())) {

				// The position and satellite count are read on this thread, and only the drawing
				// is posted.
				Coord2D coord2d = mdrone.getGps().getPosition();
				int gps_num = mdrone.getGps().getSatCount();
				if (!isPause) {
					// Latitude or longitude of -1, or zero satellites, counts as no fix, and
					// nothing is drawn. The 500 ms sleep happens only after a fix was posted.
					if (coord2d != null && !(coord2d.getLat() == -1 || coord2d.getLng() == -1)) {
						if (gps_num != 0) {
							// Converted here, before posting, so the main thread receives a map
							// coordinate.
							final LatLng latLng = WGS84toGCJ02(coord2d.getLat(), coord2d.getLng());
							// The drawing runs on the main thread, where the plan lists and lines
							// also change.
							handler_wp.post(new Runnable() {
								@Override
								public void run() {
									latLng_plane = new LatLng(latLng.latitude, latLng.longitude);
									// 地图中心点

									relatLng = new LatLng(latLng_plane.latitude, latLng_plane.longitude);

									// The first fix seeds lastlatLng, so the first track segment
									// has zero length.
									if (lastlatLng == null) {
										lastlatLng = new LatLng(latLng_plane.latitude, latLng_plane.longitude);
									}
									// A track segment is drawn only while armed and flying, but
									// lastlatLng moves on every fix, so a gap on the ground is not
									// bridged later.
									if (drone.getState().isArmed()) {
										if (drone.getState().isFlying()) {

											Polyline polyline_path_ = aMap.addPolyline(new PolylineOptions()
													.width(12).geodesic(true).add(lastlatLng, latLng_plane)
													.color(Color.BLUE));
											list_path.add(polyline_path_);

										}
									}
									lastlatLng = new LatLng(latLng_plane.latitude, latLng_plane.longitude);

									float yaw = (float) (-(mdrone.getOrientation().getYaw()));
									if (marker_plane != null) {
										marker_plane.setPosition(latLng);
										marker_plane.setRotateAngle(yaw);
										// setToTop keeps the plane above the plan markers and
										// lines.
										marker_plane.setToTop();
									} else {
										marker_plane = aMap.addMarker(new MarkerOptions().anchor((float) 0.5,
												(float) 0.5).icon(
														BitmapDescriptorFactory
																.fromResource(R.drawable.current_location))
												.position(latLng));
										marker_plane.setRotateAngle(yaw);
										marker_plane.setToTop();
									}

									if (isFirstMove) {
										aMap.moveCamera(CameraUpdateFactory
												.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
										isFirstMove = false;
									}
									// In non-full-screen mode the camera follows the plane on
									// every fix.
									if (!isFullScreen) {
										aMap.moveCamera(CameraUpdateFactory
												.newCameraPosition(new CameraPosition(latLng, aMap
														.getCameraPosition().zoom, 0, 0)));
									}

									Coord2D coord2d_home = drone.getHome().getCoord();
									if (coord2d_home != null) {

										// Home is converted again on every fix, so a changed home
										// point moves its marker and the plan lines.
										latLng_home = WGS84toGCJ02(coord2d_home.getLat(),
												coord2d_home.getLng());

										if (marker_home == null) {
											marker_home = aMap.addMarker(new MarkerOptions()
													.anchor((float) 0.5, (float) 0.5)
													.icon(BitmapDescriptorFactory
															.fromResource(R.drawable.ic_home))
													.position(latLng_home));
										} else {
											marker_home.setPosition(latLng_home);
										}
									}

									// The guided line keeps its end on latLng_point and its start
									// on the current plane position.
									if (polyline_fly != null) {
										if (latLng_plane != null) {
											List<LatLng> points = new ArrayList<LatLng>();
											points.add(latLng_plane);
											points.add(latLng_point);
											polyline_fly.setPoints(points);

										}
									}
									// 更新起始位置的直线
									if (latLng_home != null) {
										// The start line is created when points exist, moved on
										// each fix, and removed with isDrawStart cleared when the
										// plan is empty, so it can be created again later.
										if (planPoints.size() != 0) {
											if (!isDrawStart) {
												planline_start = aMap.addPolyline(new PolylineOptions()
														.add(latLng_home, planPoints.get(0).getLatLng())
														.width(6).geodesic(true).setDottedLine(true)
														.color(Color.YELLOW));
												isDrawStart = true;
											} else {
												List<LatLng> list_start = new ArrayList<LatLng>();
												list_start.add(latLng_home);
												list_start.add(planPoints.get(0).getLatLng());
												planline_start.setPoints(list_start);
											}
										} else {
											if (planline_start != null) {
												planline_start.remove();
												isDrawStart = false;
											}
										}
									}

									// 更新结束位置的直线
									if (latLng_home != null) {
										// Same rule for the exit line, which needs at least two
										// points.
										if (planPoints.size() >= 2) {
											if (!isDrawExit) {

												planline_exit = aMap.addPolyline(new PolylineOptions()
														.add(latLng_home,
																planPoints.get(planPoints.size() - 1)
																		.getLatLng()).width(6).geodesic(true)
														.setDottedLine(true).color(Color.YELLOW));
												isDrawExit = true;
											} else {
												List<LatLng> list_exit = new ArrayList<LatLng>();
												list_exit.add(latLng_home);
												list_exit.add(planPoints.get(planPoints.size() - 1)
														.getLatLng());
												planline_exit.setPoints(list_exit);
											}
										} else {

											if (planline_exit != null) {

												planline_exit.remove();
												isDrawExit = false;
											}
										}
									}
								}
							});

							try {
								// Sleeps 500 ms between posted fixes.
								sleep(500);

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}

			// Resets the track start and camera flags so a new drawing thread starts a fresh track
			// and recentres.
			lastlatLng = null;
			isFirstLoc = true;
			isFirstMove = true;
		}

	}

	/**
	 * Holds a planned point's map position; the setter returns the object so onMapClick can create
	 * and fill it in one expression.
	 */
	public class PlanPoint {
		private LatLng latLng;

		public PlanPoint setLatLng(LatLng latLng) {
			this.latLng = latLng;
			return this;
		}

		public LatLng getLatLng() {
			return this.latLng;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Marker titles hold the 1-based waypoint number set in onMapClick, so title "3" selects
		// index 2 in waypoints, planPoints and map_values. The plane, home, phone and guided
		// markers have no title and open nothing.
		if (marker.getTitle() == null) {
			return false;
		}
		// A title that is not a number would throw NumberFormatException here.
		final int pos = Integer.valueOf(marker.getTitle()) - 1;
		Waypoint waypoint = (Waypoint) waypoints.get(pos);
		postion_marker = pos;

		// Reuses the routePlanDialog field for the waypoint detail dialog.
		routePlanDialog = new PromptingDialog(getActivity(), R.style.MarkerDialog);
		View view_waypoint = routePlanDialog.showDialog(
				R.layout.fragment_editor_detail_waypoint, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		TextView textView_points = (TextView) view_waypoint.findViewById(R.id.WaypointIndex);
		textView_points.setText(marker.getTitle());

		// 设置参数
		NumericWheelAdapter delayAdapter = new NumericWheelAdapter(getActivity(),
				R.layout.wheel_text_centered, 0, 60, "%d s");
		final CardWheelHorizontalView<Integer> delayPicker = (CardWheelHorizontalView) (view_waypoint
				.findViewById(R.id.waypointDelayPicker));
		delayPicker.setViewAdapter(delayAdapter);
		delayPicker.setCurrentValue((int) waypoint.getDelay());
		// Wheel changes go to onScrollingEnded, which writes them straight into the waypoint;
		// confirm then decides whether the mission needs a replacement.
		delayPicker.addScrollListener(MapFragment.this);

		NumericWheelAdapter altitudeAdapter = new NumericWheelAdapter(getActivity(),
				R.layout.wheel_text_centered, 0, 200, "%d m");

		final CardWheelHorizontalView<Integer> altitudePicker = (CardWheelHorizontalView) view_waypoint
				.findViewById(R.id.altitudePicker);
		altitudePicker.setViewAdapter(altitudeAdapter);

		altitudePicker.setCurrentValue((int) waypoint.getCoordinate().getAltitude()
				.valueInMeters()); // 设置选中项

		altitudePicker.addScrollListener(MapFragment.this);

		TextView tv_distance = (TextView) view_waypoint.findViewById(R.id.DistanceValue);
		TextView textView_confirm = (TextView) view_waypoint.findViewById(R.id.textView_confirm);
		textView_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				routePlanDialog.dismiss();

				// Compares the edited delay and altitude, as whole-number strings, with the
				// baseline in map_values; if either differs, a waypoint rebuilt with the baseline
				// values and the edited one go to the mission's replace, and the edited values
				// become the new baseline.
				if (!(String.valueOf((int) ((Waypoint) waypoints.get(pos)).getDelay()).equals(map_values.get(pos)
						.get(Waypoint_Delay).toString()))
						|| !(String.valueOf((int) ((SpatialCoordItem) waypoints.get(pos)).getCoordinate().getAltitude()
								.valueInMeters()).equals(map_values.get(pos).get(Waypoint_Altitude)
								.toString()))) {

					final Waypoint waypoint_old = new Waypoint(drone.getMission(), new Coord3D(
							new Coord2D(((SpatialCoordItem) waypoints.get(pos)).getCoordinate().getLat(),
									((SpatialCoordItem) waypoints.get(pos)).getCoordinate().getLng()),
							new Altitude(map_values.get(pos).get(Waypoint_Altitude))));

					waypoint_old.setDelay(map_values.get(pos).get(Waypoint_Delay));

					Waypoint waypoint_new = (Waypoint) waypoints.get(pos);

					drone.getMission().replace(waypoint_old, waypoint_new);

					map_values.get(pos).put(Waypoint_Altitude,
							(int) waypoint_new.getCoordinate().getAltitude().valueInMeters());

					map_values.get(pos).put(Waypoint_Delay, (int) waypoint_new.getDelay());
				}

			}
		});

		// Consumes every key, so the back key cannot close the dialog; only confirm does.
		routePlanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});

		// Shown only after all listeners are in place.
		routePlanDialog.show();

		return true;
	}

	@Override
	public void onScrollingStarted(CardWheelHorizontalView cardWheel, Integer startValue) {
	}

	@Override
	public void onScrollingUpdate(CardWheelHorizontalView cardWheel, Integer oldValue,
			Integer newValue) {
	}

	@Override
	public void onScrollingEnded(CardWheelHorizontalView cardWheel, Integer startValue,
			Integer endValue) {
		// The wheel's view id tells which value changed; both write into the waypoint selected by
		// postion_marker.
		switch (cardWheel.getId()) {
			case R.id.altitudePicker:
				int altitude = endValue;
				((SpatialCoordItem) waypoints.get(postion_marker)).setAltitude(new Altitude(altitude));

				break;
			case R.id.waypointDelayPicker:
				int delay = endValue;
				((Waypoint) waypoints.get(postion_marker)).setDelay(delay);

				break;
		}

	}

	@Override
	public void onMarkerDrag(Marker marker) {

		// Keeps the point's stored position and its lines on the marker while it moves; dragging
		// point 3 of 5 (pos 2) updates planLines[1] and planLines[2].
		int pos = Integer.valueOf(marker.getTitle()) - 1;
		planPoints.get(pos).setLatLng(marker.getPosition());
		if (pos == 0) {
			if (latLng_home != null) {
				if (planline_start != null) {
					List<LatLng> line_start = new ArrayList<LatLng>();
					line_start.add(latLng_home);
					line_start.add(planPoints.get(pos).getLatLng());
					planline_start.setPoints(line_start);
				}
			}
		}
		// The last point also carries the exit line.
		if (pos == planPoints.size() - 1) {
			if (latLng_home != null) {
				if (planline_exit != null) {
					List<LatLng> line_start = new ArrayList<LatLng>();
					line_start.add(latLng_home);
					line_start.add(planPoints.get(pos).getLatLng());
					planline_exit.setPoints(line_start);
				}
			}
		}

		// A single point has no segments to move.
		if (planPoints.size() != 1) {
			if (pos != 0) {
				List<LatLng> linePoints = new ArrayList<LatLng>();
				linePoints.add(planPoints.get(pos - 1).latLng);
				linePoints.add(planPoints.get(pos).latLng);
				planLines.get(pos - 1).setPoints(linePoints);
			}
			if (pos != planPoints.size() - 1) {
				List<LatLng> linePoints = new ArrayList<LatLng>();
				linePoints.add(planPoints.get(pos).latLng);
				linePoints.add(planPoints.get(pos + 1).latLng);
				planLines.get(pos).setPoints(linePoints);
			}
		}

	}

	/**
	 * Converts the final position to WGS-84, keeps altitude and delay, and puts the new waypoint in
	 * the mission and the local list, so later edits and erasing find it.
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
		final LatLng latLng_mars = marker.getPosition();
		final LatLng LatLng_gps = GCJ02toWGS84(latLng_mars.latitude, latLng_mars.longitude);
		// The title gives the list index, the same rule used in onMarkerClick.
		Waypoint waypoint_old = (Waypoint) waypoints.get(Integer.valueOf(marker.getTitle()) - 1);
		Waypoint waypoint_new = new Waypoint(drone.getMission(), new Coord3D(
				new Coord2D(LatLng_gps.latitude, LatLng_gps.longitude), new Altitude(waypoint_old
						.getCoordinate().getAltitude().valueInMeters())));

		waypoint_new.setDelay(waypoint_old.getDelay());

		((SpatialCoordItem) waypoints.get(Integer.valueOf(marker.getTitle()) - 1)).setCoordinate(new Coord3D(new Coord2D(
				LatLng_gps.latitude, LatLng_gps.longitude), new Altitude(waypoint_old
				.getCoordinate().getAltitude().valueInMeters())));
		// Hands the mission the new item in place of the old one, then stores it in the list so
		// later edits and erasing find it.
		drone.getMission().replace(waypoint_old, waypoint_new);
		waypoints.set(Integer.valueOf(marker.getTitle()) - 1, waypoint_new);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		// Same updates as onMarkerDrag, so the lines follow the marker from the moment it is
		// picked up.
		int pos = Integer.valueOf(marker.getTitle()) - 1;
		planPoints.get(pos).setLatLng(marker.getPosition());
		if (pos == 0) {
			if (latLng_home != null) {
				if (planline_start != null) {
					List<LatLng> line_start = new ArrayList<LatLng>();
					line_start.add(latLng_home);
					line_start.add(planPoints.get(pos).getLatLng());

					planline_start.setPoints(line_start);
				}
			}
		}
		if (pos == planPoints.size() - 1) {
			if (latLng_home != null) {
				if (planline_exit != null) {
					List<LatLng> line_start = new ArrayList<LatLng>();
					line_start.add(latLng_home);
					line_start.add(planPoints.get(pos).getLatLng());
					planline_exit.setPoints(line_start);
				}
			}
		}

		if (planPoints.size() != 1) {
			if (pos != 0) {
				List<LatLng> linePoints = new ArrayList<LatLng>();
				linePoints.add(planPoints.get(pos - 1).latLng);
				linePoints.add(planPoints.get(pos).latLng);

				planLines.get(pos - 1).setPoints(linePoints);
			}
			if (pos != planPoints.size() - 1) {
				List<LatLng> linePoints = new ArrayList<LatLng>();
				linePoints.add(planPoints.get(pos).latLng);
				linePoints.add(planPoints.get(pos + 1).latLng);
				planLines.get(pos).setPoints(linePoints);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {

		// A long press on the eraser clears the whole plan and the mission with no confirmation;
		// returning false does not consume the event.
		clear_all();
		return false;
	}
}
