/*
 * Shows a flight log: picks a recorded flight table from the DbPlay database, shows its date and
 * start time, and replays it on a satellite map as a growing blue track with height, speed,
 * satellite, mode and battery readouts. A Timer posts message 1 every 300 ms while a PthreadDbPlay
 * player sits in Playlist, and message 2 while Playlist is empty. The Handler draws one track
 * segment per message 1 and wipes the map and readouts on message 2. The button handlers start,
 * stop and delete, and each tears the player down the same way before changing the selection. The
 * chosen table is held both as PlayName and as currentPageNum, an index into dpy.dlist, and every
 * handler that picks a table sets the two together.
 */
package com.branoren.k1.fragment;

import DataBase.DbList;
import DataBase.DbPlay;
import DataBase.PthreadDbPlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.branoren.k0.R;
import com.branoren.k1.dialog.LogDialog;
import com.branoren.k1.helpers.utils.ClickTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FlyLogFragment extends Fragment implements View.OnClickListener {
	private TextView tv_height;
	private TextView tv_speed;
	private TextView tv_battery;
	private TextView tv_gps;
	private TextView tv_mode;
	private TextView tv_location;
	private TextView tv_data;
	private TextView tv_time;
	private LinearLayout ll_3d_contianer;
	private FrameLayout frame_log_delete;
	private ImageButton img_log_delete;
	private ImageButton img_replay_begin;
	private ImageButton img_select_date;
	private FrameLayout frame_replay_begin;
	private SeekBar sb_replay;
	private LinearLayout ll_select_date;
	// 选择日期的dialog
	private LogDialog selectDataDialog;
	// 删除日志的dialog
	private LogDialog deleteDialog;
	private LogDialog pickerViewDialog;
	private ListView list_dates;
	private LogAdapter mAdapter;
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	/**
	 * Index into dpy.dlist of the selected table; replay reads the table name through it. Being
	 * static, its value outlives this fragment instance and is shared by all instances.
	 */
	private static int currentPageNum = 0;
	/**
	 * True while the replay button shows the pause icon; every stop path sets it false together
	 * with the play icon.
	 */
	private boolean isReplay = false;
	private DbPlay dpy;
	private MapView mapView = null;
	private static AMap aMap = null;
	private AMapLocation amLocation = null;

	/**
	 * Holds dpy.selectCount() minus 3; only a positive value lets initDatabase or the first list's
	 * click handler pick a table.
	 */
	int tmpnum = 0;
	int postion;
	// 数据回放处理
	String PlayName;
	/**
	 * Holds at most one player, since every path that adds one first checks the list is empty or
	 * clears it. The timer thread reads it and the UI thread changes it.
	 */
	List<PthreadDbPlay> Playlist = new ArrayList<PthreadDbPlay>();
	/**
	 * fristLng is the current replay point and lastLng the previous one. A null lastLng marks the
	 * next point as the first of a replay, and the first idle tick replaces the initial value with
	 * null.
	 */
	LatLng fristLng = null;
	LatLng lastLng = new LatLng(23.3333, 122.3333);

	/**
	 * Created without a Looper, so it runs on the thread that builds the fragment; the timer
	 * thread only posts messages, and all view and map changes happen here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Draws one segment per tick from the previous point (lastLng) to the current one,
			// then advances lastLng. A tick posted before a pause or the end emptied the list is
			// dropped.
			case 1:// 数据回放显示控制
				if (Playlist.isEmpty()) {
					break;
				}
				tv_height.setText(String.format("%.2f",
						Playlist.get(0).dda.altitude));
				tv_speed.setText(String.format("%.2f", Playlist.get(0).dda.speed));
				tv_gps.setText(String.format("%d", Playlist.get(0).dda.SatCount));
				tv_mode.setText(String.format("%s", Playlist.get(0).dda.mode));
				tv_battery.setText(String.format("%.2f",
						Playlist.get(0).dda.battery));
				fristLng = new LatLng(Playlist.get(0).dda.GPSx,
						Playlist.get(0).dda.GPSy);
				// First point of a replay: centres the camera on it at zoom 17 and sizes the seek
				// bar to the player's ProgressCount; the segment drawn below then has both ends on
				// this point.
				if (lastLng == null) {
					lastLng = new LatLng(Playlist.get(0).dda.GPSx,
							Playlist.get(0).dda.GPSy);
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
							Playlist.get(0).dda.GPSx, Playlist.get(0).dda.GPSy)));
					aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
					sb_replay.setMax(Playlist.get(0).ProgressCount);
				}
				// Draws a geodesic blue segment of width 12 from the current point to the previous
				// one; lastLng then moves to the current point for the next tick.
				aMap.addPolyline(new PolylineOptions().width(12).geodesic(true)
						.add(fristLng, lastLng).color(Color.BLUE));
				lastLng = new LatLng(Playlist.get(0).dda.GPSx,
						Playlist.get(0).dda.GPSy);

				// Reaching ProgressCount ends the replay: progress goes back to 0, the play icon
				// returns, and the player is torn down and removed. For example, with
				// ProgressCount 200, _id 199 sets progress 199 and _id 200 stops the replay; the
				// next tick finds Playlist empty and takes case 2, which clears the track.
				if (Playlist.get(0).dda._id >= Playlist.get(0).ProgressCount) {
					sb_replay.setProgress(0);
					img_replay_begin
							.setImageResource(R.drawable.icon_replay_begin);
					isReplay = false;
					Playlist.get(0).sensorStauts = false;
					Playlist.get(0).interrupt();
					Playlist.get(0).setClose(true);
					Playlist.get(0).closeThread();
					Playlist.clear();
					break;
				}

				sb_replay.setProgress(Playlist.get(0).dda._id);
				break;

			case 2:

				// Runs on every idle tick, so the readouts stay on the placeholder text and the
				// map stays cleared while nothing plays; nulling lastLng arms the first-point
				// branch of case 1.
				tv_height.setText(R.string.tv_format);
				tv_speed.setText(R.string.tv_format);
				tv_gps.setText(R.string.tv_format);
				tv_battery.setText(R.string.tv_format);
				tv_mode.setText(R.string.tv_format);
				sb_replay.setProgress(0);
				lastLng = null;
				aMap.clear();
				break;
			}
			super.handleMessage(msg);
		}
	};

	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it touches no views; it only chooses message 1 or 2 by
	 * whether Playlist is empty.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			if (!Playlist.isEmpty()) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			} else {
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: dpy comes first because initDatabase queries it, setMap runs before
		// the timer so aMap exists when the handler runs, and findView runs before initDatabase,
		// which writes tv_data and tv_time. The timer starts last, after a 500 ms delay, then
		// ticks every 300 ms.
		View view = inflater.inflate(R.layout.activity_fly_log, null);
		dpy = new DbPlay(getActivity());
		setMap(view, savedInstanceState);
		findView(view);
		initDatabase();
		timer.schedule(task, 500, 300);

		return view;
	}

	/**
	 * 查找控件
	 * 
	 * @param v
	 */
	private void findView(View v) {
		tv_height = (TextView) v.findViewById(R.id.log_height);
		tv_speed = (TextView) v.findViewById(R.id.log_speed);
		tv_battery = (TextView) v.findViewById(R.id.log_battery);
		tv_gps = (TextView) v.findViewById(R.id.log_gps);
		tv_mode = (TextView) v.findViewById(R.id.log_mode);
		tv_location = (TextView) v.findViewById(R.id.log_location);
		tv_data = (TextView) v.findViewById(R.id.log_data);
		tv_time = (TextView) v.findViewById(R.id.log_begin_time);

		ll_3d_contianer = (LinearLayout) v
				.findViewById(R.id.ll_3d_contianer);

		frame_log_delete = (FrameLayout) v.findViewById(R.id.frame_log_delete);
		img_log_delete = (ImageButton) v.findViewById(R.id.img_log_delete);

		frame_replay_begin = (FrameLayout) v
				.findViewById(R.id.frame_replay_begin);
		img_replay_begin = (ImageButton) v.findViewById(R.id.img_replay_begin);
		
		img_select_date = (ImageButton) v.findViewById(R.id.img_select_date);
	
		sb_replay = (SeekBar) v.findViewById(R.id.sb_replay);
		// The seek bar is display only: it is disabled, and only the handler sets its max and
		// progress.
		sb_replay.setEnabled(false);

		ll_select_date = (LinearLayout) v.findViewById(R.id.ll_select_data);

		img_select_date.setOnClickListener(this);
		img_replay_begin.setOnClickListener(this);
		frame_replay_begin.setOnClickListener(this);
		ll_select_date.setOnClickListener(this);
		img_log_delete.setOnClickListener(this);
	}

	// mapView 初始化
	public void setMap(View v, Bundle savedInstanceState) {
		mapView = (MapView) v.findViewById(R.id.amap_fly_log);
		// The map view must receive the fragment's savedInstanceState and its later lifecycle
		// calls (onResume, onPause, onDestroy, onSaveInstanceState) to manage its own state.
		mapView.onCreate(savedInstanceState);
		// aMap is static and is read by both message cases of the handler.
		aMap = mapView.getMap();
		// 卫星地图
		aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
		// 显示用户默认位置
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_log_delete:
			// The delete and replay buttons both need at least one table in dpy.dlist; otherwise
			// they only show a toast.
			if (dpy.dlist.size() == 0) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.no_date),
						Toast.LENGTH_SHORT).show();
			} else {
				// With nothing playing, the plain delete dialog is shown; while a replay runs, a
				// different dialog is shown, and confirming it stops the player first.
				if (Playlist.size() == 0) {
					deleteDialog = new LogDialog(getActivity(),
							R.style.MyDialogs);
					deleteDialog.setCanceledOnTouchOutside(false);
					View v_dalete = deleteDialog.showDialog(
							R.layout.dialog_delete, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					LinearLayout ll_cancel_delete = (LinearLayout) v_dalete
							.findViewById(R.id.ll_cancel_delete);
					LinearLayout ll_sure_delete = (LinearLayout) v_dalete
							.findViewById(R.id.ll_sure_delete);
					ll_cancel_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteDialog.dismiss();

						}
					});
					ll_sure_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteDialog.dismiss();
							// PlayName is the table last chosen by initDatabase or by a pick in
							// either list. initDatabase then reselects the table shown in the
							// readouts.
							dpy.delectTables(PlayName);
							initDatabase();

						}
					});

				} else {
					deleteDialog = new LogDialog(getActivity(),
							R.style.MyDialogs);
					deleteDialog.setCanceledOnTouchOutside(false);
					View v_dalete = deleteDialog.showDialog(
							R.layout.dialog_log_delete, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					LinearLayout ll_cancel_delete_log = (LinearLayout) v_dalete
							.findViewById(R.id.ll_cancel_delete_log);
					LinearLayout ll_sure_delete_log = (LinearLayout) v_dalete
							.findViewById(R.id.ll_sure_delete_log);
					ll_cancel_delete_log.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteDialog.dismiss();

						}
					});
					ll_sure_delete_log.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteDialog.dismiss();
							// Stops the running replay before its table is dropped, then resets
							// the button to the play state.
							Playlist.get(0).sensorStauts = false;
							Playlist.get(0).interrupt();
							Playlist.get(0).setClose(true);
							Playlist.get(0).closeThread();
							Playlist.clear();

							dpy.delectTables(PlayName);
							initDatabase();
							img_replay_begin
									.setImageResource(R.drawable.icon_replay_begin);
							isReplay = false;
						}
					});
				}
			}
			break;
		case R.id.img_replay_begin:// 回放按键
			if (dpy.dlist.size() == 0) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.no_date),
						Toast.LENGTH_SHORT).show();
			} else {
				// Starting always discards any existing player and builds a new PthreadDbPlay; the
				// table handed to it comes from currentPageNum, not PlayName.
				if (!isReplay) {
					img_replay_begin
							.setImageResource(R.drawable.icon_replay_pause);
					isReplay = true;
					if (Playlist.size() == 0) {
						Playlist.add(new PthreadDbPlay(getActivity()));
					} else {
						Playlist.get(0).sensorStauts = false;
						Playlist.get(0).interrupt();
						Playlist.get(0).setClose(true);
						Playlist.get(0).closeThread();
						Playlist.clear();
						Playlist.add(new PthreadDbPlay(getActivity()));
					}
					if (Playlist.get(0).isPause()) {
						Playlist.get(0).onThreadResume();// 线程恢复
					} else {
						Playlist.get(0).initdbplay(
								dpy.dlist.get(currentPageNum).tablename);// 得到数据库表行程号
						Playlist.get(0).start();// 开始线程
					}

				} else {
					// Stopping tears the player down and empties Playlist, so the next start
					// builds a new one, and the following idle tick clears the drawn track.
					img_replay_begin
							.setImageResource(R.drawable.icon_replay_begin);
					isReplay = false;
					Playlist.get(0).sensorStauts = false;
					Playlist.get(0).interrupt();
					Playlist.get(0).setClose(true);
					Playlist.get(0).closeThread();
					Playlist.clear();
				}
			}

			break;
		// 选择日期
		case R.id.img_select_date:
			// While a replay runs, picking a date first stops it and reruns initDatabase, which
			// resets the selection to the table it computes, before the dialog opens.
			if (Playlist.size() == 0) {
				selectDataDialog();
			} else {
				Playlist.get(0).sensorStauts = false;
				Playlist.get(0).interrupt();
				Playlist.get(0).setClose(true);
				Playlist.get(0).closeThread();
				Playlist.clear();
				initDatabase();
				img_replay_begin.setImageResource(R.drawable.icon_replay_begin);
				isReplay = false;
				selectDataDialog();
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer first stops further messages to the handler; the player is then
		// flagged through setInterrupt and dropped.
		timer.cancel();
		if (!Playlist.isEmpty()) {
			Playlist.get(0).setInterrupt(true);
			Playlist.clear();
		}
		mapView.onDestroy();
	};

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	};

	/**
	 * 初始化当前日志的显示内容
	 */
	private void initDatabase() {
		// Example: a selectCount() of 10 gives tmpnum 7, so PlayName is dlist entry 6, and
		// currentPageNum is 10 minus 4, also 6. A count of 3 or less leaves the previous selection
		// and readouts untouched.
		tmpnum = dpy.selectCount() - 3;
		// selectListTab runs before dpy.dlist is indexed below.
		dpy.selectListTab();
		if (tmpnum > 0) {
			// 此处找出最新的一个数据表，初始化当前界面显示内容，显示最近一天飞行数据
			String string = dpy.dlist.get(tmpnum - 1).tablename;
			PlayName = string;
			currentPageNum = dpy.selectCount() - 4;
			// Every 'n' is removed and each '_' becomes '.'. Characters 0 to 9 then form the date
			// shown and characters 11 to 15 the time, whose dots become colons, so the cleaned
			// name needs at least 16 characters.
			string = string.replaceAll("[n]", "");
			string = string.replaceAll("[_]", ".");
			String data = string.substring(0, 10);
			String time = string.substring(11, 16);
			time = time.replaceAll("[.]", ":");
			tv_data.setText(data);
			tv_time.setText(time);
		}
	}

	/**
	 * 选择日期dialog
	 */
	private void selectDataDialog() {
		// A new dialog, adapter and set of listeners are built on each call; the list rows come
		// from getData in dpy.dlist order.
		selectDataDialog = new LogDialog(getActivity(), R.style.MyDialogs);
		selectDataDialog.setCanceledOnTouchOutside(false);
		View v_data = selectDataDialog.showDialog(
				R.layout.dialog_select_data2,WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		list_data = getData();

		mAdapter = new LogAdapter(getActivity(), list_data);
		ImageButton img_date_exit = (ImageButton) v_data
				.findViewById(R.id.img_date_exit);
		ImageButton img_date_search = (ImageButton) v_data
				.findViewById(R.id.img_date_search);
		final TextView tv_show_date = (TextView) v_data
				.findViewById(R.id.ed_date);

		list_dates = (ListView) v_data.findViewById(R.id.list_dates);
		list_dates.setAdapter(mAdapter);
		list_dates.setOnItemClickListener(new OnItemClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position is used directly as the dpy.dlist index, which holds because
				// getData builds its rows in dpy.dlist order.
				postion = arg2;
				tmpnum = dpy.selectCount() - 3;
				if (tmpnum > 0) {
					currentPageNum = postion;
					String string = dpy.dlist.get(currentPageNum).tablename;
					PlayName = string;
					string = string.replaceAll("[n]", "");
					string = string.replaceAll("[_]", ".");
					String data = string.substring(0, 10);
					String time = string.substring(11, 16);
					time = time.replaceAll("[.]", ":");
					tv_data.setText(data);
					tv_time.setText(time);
				}
				selectDataDialog.dismiss();
			}
		});
		// 显示选择时间
		tv_show_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickTools.isFastDoubleClick()) {

					// ca starts at today and follows every change in the picker. On confirm it is
					// written to the date field as yyyy.MM.dd, the same dotted form the list names
					// take, and that text becomes the search key.
					final Calendar ca = Calendar.getInstance();
					pickerViewDialog = new LogDialog(getActivity(),
							R.style.MyDialogs);
					pickerViewDialog.setCanceledOnTouchOutside(false);

					View v_s_date = pickerViewDialog.showDialog(
							R.layout.dialog_datepicker,WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					DatePicker datePicker = (DatePicker) v_s_date
							.findViewById(R.id.date_picker);
					datePicker.init(ca.get(Calendar.YEAR),
							ca.get(Calendar.MONTH),
							ca.get(Calendar.DAY_OF_MONTH),
							new DatePicker.OnDateChangedListener() {

								@Override
								public void onDateChanged(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									ca.set(year, monthOfYear, dayOfMonth);
								}
							});
					LinearLayout ll_cancel = (LinearLayout) v_s_date
							.findViewById(R.id.ll_cancel_s_date);
					LinearLayout ll_sure = (LinearLayout) v_s_date
							.findViewById(R.id.ll_sure_s_date);
					ll_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pickerViewDialog.dismiss();
						}
					});
					ll_sure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_show_date.setText(DateFormat.format(
									"yyyy.MM.dd", ca.getTime().getTime()));
							pickerViewDialog.dismiss();
						}
					});
				}
			}
		});
		// 搜索对应时间的数据
		img_date_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickTools.isFastDoubleClick()) {
					String s_date = tv_show_date.getText().toString();
					// Empty text means no date has been confirmed yet, so the search is refused
					// with a toast.
					if (s_date.equals("")) {
						Toast.makeText(
								getActivity(),
								getResources().getString(R.string.search_key),
								Toast.LENGTH_LONG).show();
					} else {
						list_data = getDatadate(s_date);
						mAdapter.setData(list_data);
						mAdapter.notifyDataSetChanged();
						// Filtered rows no longer line up with dpy.dlist, so this replacement
						// listener maps a row to a table by matching its id. If no id matches,
						// currentPageNum keeps its earlier value and PlayName follows it.
						list_dates
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										postion = arg2;
										Map<String, Object> map = list_data
												.get(postion);
										for (int i = 0; i < dpy.dlist.size(); i++)
											if (dpy.dlist.get(i)._id == (Integer) map.get("id")) currentPageNum = i;
										PlayName = dpy.dlist.get(currentPageNum).tablename;
										String data = (String) map.get("name");
										String time = (String) map
												.get("start_time");
										// The time shown is the first 5 characters of the row's
										// begintime, which must be at least that long.
										time = time.substring(0, 5);
										tv_data.setText(data);
										tv_time.setText(time);
										selectDataDialog.dismiss();
									}
								});
					}
				}
			}
		});
		// 退出
		img_date_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDataDialog.dismiss();
			}
		});

	}

	/**
	 * Each row mixes two sources: id, start and exit fields come from a freshly queried table
	 * list, while the name comes from the member dpy.dlist at the same index. Both lists must
	 * therefore share their order, and the member list must be at least as long.
	 */
	private List<Map<String, Object>> getData() {
		DbPlay dpy = new DbPlay(getActivity());
		List<DbList> dlist = dpy.selectListTab();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String str;
		for (int i = 0; i < dlist.size(); i++) {
			// 名称取自成员 dpy 的表列表
			str = this.dpy.dlist.get(i).tablename;
			str = str.replaceAll("[n]", "");
			str = str.replaceAll("[_]", ".");
			str = str.substring(0, 10);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", dlist.get(i)._id);
			map.put("name", str);
			map.put("start_time", dlist.get(i).begintime);
			map.put("exit_time", dlist.get(i).info);
			list.add(map);
		}

		return list;

	}

	/**
	 * Builds rows of the same shape as getData, but entirely from selectListdate's result for the
	 * given dotted date, so the names come from the filtered tables themselves.
	 */
	private List<Map<String, Object>> getDatadate(String d_date) {
		DbPlay dpy = new DbPlay(getActivity());
		List<DbList> dlist = dpy.selectListdate(d_date);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String str;
		for (int i = 0; i < dlist.size(); i++) {
			str = dlist.get(i).tablename;
			str = str.replaceAll("[n]", "");
			str = str.replaceAll("[_]", ".");
			str = str.substring(0, 10);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", dlist.get(i)._id);
			map.put("name", str);
			map.put("start_time", dlist.get(i).begintime);
			map.put("exit_time", dlist.get(i).info);
			list.add(map);
		}

		return list;

	}

	/**
	 * Rows come from the map list passed at construction or through setData, and callers call
	 * notifyDataSetChanged after setData. getItem returns null, so the click handlers read
	 * list_data directly instead.
	 */
	private class LogAdapter extends BaseAdapter {
		private List<String> data;
		private Context mContext = null;
		private LayoutInflater mInflater;
		private List<Map<String, Object>> list;

		public LogAdapter(Context context, List<Map<String, Object>> maps) {
			this.list = maps;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views: a row is inflated only when convertView is null, and its four
		 * TextViews are cached in a ViewHolder tag. The number column is 1-based, so position 0
		 * shows 1. Each map must hold non-null name, start_time and exit_time values, or toString
		 * throws.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.mInflater.inflate(
						R.layout.item_date_detial, parent, false);
				holder = new ViewHolder();
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_date_num);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_date_name);
				holder.tv_times = (TextView) convertView
						.findViewById(R.id.tv_date_times);
				holder.tv_loaction = (TextView) convertView
						.findViewById(R.id.tv_date_location);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = list.get(position);
			holder.tv_number.setText(String.valueOf(position + 1));
			holder.tv_name.setText(map.get("name").toString());
			holder.tv_times.setText(map.get("start_time").toString());
			holder.tv_loaction.setText(map.get("exit_time").toString());
			return convertView;
		}
	}

	/**
	 * Caches the four TextViews of one row so that a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tv_number;
		TextView tv_name;
		TextView tv_times;
		TextView tv_loaction;
	}
}
