/*
 * Shows the settings screen as a window sized to 80% by 95% of the display, with four tab buttons.
 * Each button swaps a new fragment into detail_container, sets the title and highlights itself.
 * onCreate sizes the window, binds the buttons, opens the common-settings page through showFirst,
 * then registers a connectivity receiver that onDestroy unregisters. While the receiver is
 * registered, a Wi-Fi drop sends a stop_video broadcast. The back key does not close the screen;
 * backHome does.
 */
package com.branoren.k1.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branoren.k0.R;
import com.branoren.k1.fragment.FragmentCommonSet;
import com.branoren.k1.fragment.FragmentCompassCalibrate;
import com.branoren.k1.fragment.FragmentRemoteCali;
import com.branoren.k1.fragment.FragmentSelectHand;

/**
 * 配置界面的activity
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SetActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Fetched from the system service on every connectivity broadcast and read only inside
	 * wifiReceiver.
	 */
	private ConnectivityManager connectivityManager;
	private ImageButton common_set;// 常用设置按钮
	private ImageButton compass_calirbrate;// 指南针校准按钮
	private ImageButton select_hand;// 选择模式按钮
	private ImageButton remote_cali;// 遥控校准按钮

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏状态栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Sizes use the default display in pixels; for example, 1280x800 gives a 1024x760 window
		// after the int casts truncate.
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// A zero dim amount leaves whatever is behind this window undarkened.
		lp.dimAmount = 0f;
		// 设置配置界面占屏幕的百分比
		lp.width = (int) (display.getWidth() * 0.8);
		lp.height = (int) (display.getHeight() * 0.95);

		this.getWindow().setAttributes(lp);
		setContentView(R.layout.activity_set);

		
		// 常用设置按钮
		common_set = (ImageButton) findViewById(R.id.common_set);
		// The id is spelled compass_claibrate here and in the onClick switch, so both must change
		// together.
		compass_calirbrate = (ImageButton) findViewById(R.id.compass_claibrate);
		select_hand = (ImageButton) findViewById(R.id.select_hand);
		remote_cali = (ImageButton) findViewById(R.id.remote_cali);
		tv_title = (TextView) findViewById(R.id.set_title);

		// 为各个按钮添加监听
		common_set.setOnClickListener(this);
		compass_calirbrate.setOnClickListener(this);
		select_hand.setOnClickListener(this);
		remote_cali.setOnClickListener(this);
		
		// 加载界面并且显示第一个
		showFirst();
		// 注册网络监听广播
		registeWifiBST();
	}

	// 点击back图标退出当前的activity
	public void backHome(View view) {
		// Takes a View, the signature used for click handlers named in layout XML. After finish,
		// overridePendingTransition sets the animation for leaving, and this is the way out
		// because the back key is swallowed.
		finish();
		overridePendingTransition(R.anim.alphanimation_in, R.anim.hold);
	}

	
	/**
	 * 默认显示第一个
	 */
	@SuppressLint("NewApi")
	private void showFirst() {
		// 声明第一个需要显示的fragment
		FragmentCommonSet setting = new FragmentCommonSet();
		// 申明一个fragmentmanager
		FragmentManager fragmentManager = getFragmentManager();
		// 开启一个fragment的事物
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace removes whatever fragment is in detail_container, so repeated calls never stack
		// pages.
		fragmentTransaction.replace(R.id.detail_container, setting);// replace界面
		fragmentTransaction.commit();// 提交
		// Title and highlight change with the page: the common-set button gets the blue-line
		// background and the other three the plain one, so one tab stays marked.
		tv_title.setText(R.string.common_set);
		common_set.setBackgroundResource(R.drawable.set_bg_blue_line);
		compass_calirbrate.setBackgroundResource(R.drawable.set_bg_with_line);
		select_hand.setBackgroundResource(R.drawable.set_bg_with_line);
		remote_cali.setBackgroundResource(R.drawable.set_bg_with_line);

	}

	/**
	 * 拦截用户点击事件
	 */
	@Override
	public void onClick(View v) {
		// The transaction is opened before the switch but committed only in the three fragment
		// cases; the common_set case goes through showFirst, which opens its own transaction.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Each case builds a fresh fragment, so a page's state is not kept across tab switches. An
		// id outside the four leaves the screen unchanged.
		switch (v.getId()) {
		case R.id.common_set:
			showFirst();
			break;
		case R.id.compass_claibrate:
			FragmentCompassCalibrate compass = new FragmentCompassCalibrate();
			fragmentTransaction.replace(R.id.detail_container, compass);
			fragmentTransaction.commit();
			tv_title.setText(R.string.compass_calibrate);
			compass_calirbrate.setBackgroundResource(R.drawable.set_bg_blue_line);
			common_set.setBackgroundResource(R.drawable.set_bg_with_line);
			select_hand.setBackgroundResource(R.drawable.set_bg_with_line);
			remote_cali.setBackgroundResource(R.drawable.set_bg_with_line);
			break;
		case R.id.select_hand:
			FragmentSelectHand s_hand = new FragmentSelectHand();
			fragmentTransaction.replace(R.id.detail_container, s_hand);
			fragmentTransaction.commit();
			tv_title.setText(R.string.select_model);
			select_hand.setBackgroundResource(R.drawable.set_bg_blue_line);
			common_set.setBackgroundResource(R.drawable.set_bg_with_line);
			compass_calirbrate.setBackgroundResource(R.drawable.set_bg_with_line);
			remote_cali.setBackgroundResource(R.drawable.set_bg_with_line);
			break;
		case R.id.remote_cali:
			FragmentRemoteCali remoteCali = new FragmentRemoteCali();
			fragmentTransaction.replace(R.id.detail_container, remoteCali);
			fragmentTransaction.commit();
			tv_title.setText(R.string.setup_rem_title);
			remote_cali.setBackgroundResource(R.drawable.set_bg_blue_line);
			common_set.setBackgroundResource(R.drawable.set_bg_with_line);
			compass_calirbrate.setBackgroundResource(R.drawable.set_bg_with_line);
			select_hand.setBackgroundResource(R.drawable.set_bg_with_line);
			break;
		}
	}

	/**
	 * 拦截back按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, super is skipped and false is returned, so the default back handling
		// never starts and the screen stays open. Every other key gets the normal behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 当页面销毁时销毁广播接收
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The null check in unRegisteWifiBST makes a
		// second call do nothing.
		unRegisteWifiBST();
	}

	
	// 注册广播接收
	private void registeWifiBST() {
		// The field initializer has already built wifiReceiver by the time onCreate runs, so the
		// receiver is non-null here.
		IntentFilter filter = new IntentFilter();
		// 网络状态改变
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// 注册广播
		registerReceiver(this.wifiReceiver, filter);
	}

	// 取消注册的广播接收
	private void unRegisteWifiBST() {
		// Nulling the field after unregistering prevents a second unregister, which the platform
		// rejects with an exception.
		if (this.wifiReceiver != null) {
			unregisterReceiver(this.wifiReceiver);
			this.wifiReceiver = null;
		}
	}

	// 通过接收系统发送的消息，获取到连接wifi的状态改变
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The manager is looked up on each broadcast and stored in the outer field before it
			// is used.
			SetActivity.this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi-Fi network's state is checked; CONNECTED, CONNECTING, SUSPENDED and
			// UNKNOWN send nothing.
			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			// 当wifi已断开或正在断开时，发送stop_video广播
			if ((wifi == NetworkInfo.State.DISCONNECTED)
					|| (wifi == NetworkInfo.State.DISCONNECTING)) {
				// The intent carries only the action string, with no extras.
				Intent intent_stop_video = new Intent("stop_video");
				sendBroadcast(intent_stop_video);
			}
		}
	};
}
