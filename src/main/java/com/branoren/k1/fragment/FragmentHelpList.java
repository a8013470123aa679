/*
 * Shows a help screen with four clickable rows, swapping a detail panel to match the chosen row.
 * onCreateView inflates the layout. onActivityCreated then finds the rows, registers this fragment
 * as their click listener and shows the company panel. onClick picks a panel by the clicked view's
 * id, but only when Tools.isFastDoubleClick lets the click through. That check shares the static
 * lastClickTime across every instance of this fragment.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branoren.k0.R;

@SuppressLint("NewApi")
public class FragmentHelpList extends Fragment implements View.OnClickListener{
	
	/**
	 * Holds the time of the last accepted click in milliseconds. It starts at 0, so the first
	 * click is always far enough from it to pass.
	 */
	private static long lastClickTime = 0;
	
	/** 公司信息 **/
	private LinearLayout ll_company;
	/** 飞行日志 **/
	private LinearLayout ll_fly_log;
	/** 视频教程 **/
	private LinearLayout ll_video;
	/** 说明书 **/
	private LinearLayout ll_study;
	/** 公司信息对应的Fragment **/
	private Fragment cmpFragment;
	public static int fragment_list;
	/** 公司信息 **/
	public static final int COMPANY = 1;
	public static final int PRODUCT = 2;
	/** 视频教程 **/
	public static final int VEDIO = 3;
	
	public static final int STORE = 4;
	public static final int  MANUL = 5;
	public static final int CALIBRATOR = 6;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_list_help_layout, container, false);
	}
	
	 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		
		// The rows are looked up through the activity, so these ids must resolve in the activity's
		// view tree at this point. A missing id leaves a null, and the listener registration below
		// would then throw.
		ll_company = (LinearLayout) getActivity().findViewById(R.id.ll_company);
		ll_fly_log = (LinearLayout) getActivity().findViewById(R.id.ll_fly_log);
		ll_video = (LinearLayout) getActivity().findViewById(R.id.ll_video);
		ll_study = (LinearLayout) getActivity().findViewById(R.id.ll_study);
		
		ll_company.setOnClickListener(this);
		ll_fly_log.setOnClickListener(this);
		ll_study.setOnClickListener(this);
		ll_video.setOnClickListener(this);

		// Must run after the lookups, because showFirst writes to all four row fields.
		showFirst();
		
	}
	
	
	/**
	 * Puts a new FragmentCompany into the detail container, then marks the company row as
	 * selected.
	 */
	private void showFirst() {
		FragmentManager fragmentManager_first = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction_first = fragmentManager_first
				.beginTransaction();
		cmpFragment = new FragmentCompany();
		fragmentTransaction_first.replace(R.id.detail_help_container, cmpFragment);
		fragmentTransaction_first.commit();
		// The selected row gets the blue-line background and is disabled, so clicking it again
		// does nothing. The other three rows get the selector background and stay enabled. Every
		// case in onClick repeats this same pattern for its own row.
		ll_company.setBackgroundResource(R.drawable.help_bg_blue_line);
		ll_fly_log.setBackgroundResource(R.drawable.help_bg_selector);
		ll_study.setBackgroundResource(R.drawable.help_bg_selector);
		ll_video.setBackgroundResource(R.drawable.help_bg_selector);
		ll_company.setEnabled(false);
		ll_fly_log.setEnabled(true);
		ll_study.setEnabled(true);
		ll_video.setEnabled(true);
	}
	


	@Override
	public void onClick(View v) {
		Fragment fragment;
		Fragment mFragment;
		// The transaction is begun for every click, but it is only committed inside a case whose
		// double-click check passes.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		//公司信息
		case R.id.ll_company:
			if (!Tools.isFastDoubleClick()) {
				// showFirst begins and commits its own transaction rather than using the one begun
				// above.
				showFirst();
			}
			break;
			
			
		//飞行日志
		case R.id.ll_fly_log:
			if (!Tools.isFastDoubleClick()) {
				fragment = new FlyLogFragment();
				fragmentTransaction.replace(R.id.detail_help_container, fragment);
				fragmentTransaction.commit();
				ll_company.setBackgroundResource(R.drawable.help_bg_selector);
				ll_fly_log.setBackgroundResource(R.drawable.help_bg_blue_line);
				ll_study.setBackgroundResource(R.drawable.help_bg_selector);
				ll_video.setBackgroundResource(R.drawable.help_bg_selector);
				ll_company.setEnabled(true);
				ll_fly_log.setEnabled(false);
				ll_study.setEnabled(true);
				ll_video.setEnabled(true);
			}
			break;
			
			
			
		//视频教程
		case R.id.ll_video:
			if (!Tools.isFastDoubleClick()) {
				fragment = new FragmentVideo();
				fragmentTransaction.replace(R.id.detail_help_container, fragment);
				fragmentTransaction.commit();
				ll_company.setBackgroundResource(R.drawable.help_bg_selector);
				ll_fly_log.setBackgroundResource(R.drawable.help_bg_selector);
				ll_study.setBackgroundResource(R.drawable.help_bg_selector);
				ll_video.setBackgroundResource(R.drawable.help_bg_blue_line);
				ll_company.setEnabled(true);
				ll_fly_log.setEnabled(true);
				ll_study.setEnabled(true);
				ll_video.setEnabled(false);
			}
			break;
		
		//产品手册
		case R.id.ll_study:
			if (!Tools.isFastDoubleClick()) {
				// The ll_study row shows FragmentManul.
				mFragment = new FragmentManul();
				fragmentTransaction.replace(R.id.detail_help_container, mFragment);
				fragmentTransaction.commit();
				ll_company.setBackgroundResource(R.drawable.help_bg_selector);
				ll_fly_log.setBackgroundResource(R.drawable.help_bg_selector);
				ll_study.setBackgroundResource(R.drawable.help_bg_blue_line);
				ll_video.setBackgroundResource(R.drawable.help_bg_selector);
				ll_company.setEnabled(true);
				ll_fly_log.setEnabled(true);
				ll_study.setEnabled(false);
				ll_video.setEnabled(true);
			}
			break;
			
		default:
			break;
		}
	}
	
		public static class Tools{
		/**
		 * Returns true when called less than 800 ms after the last accepted click. Rejected calls
		 * leave lastClickTime unchanged, so repeated fast taps do not stretch the window. For
		 * example, with the last accepted click at 500, a call at 1000 gives 500 < 800 and returns
		 * true. A later call at 1300 gives 800, which is not below 800, so it is accepted and
		 * lastClickTime becomes 1300.
		 */
		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			boolean flag = false;
			if ( time - lastClickTime < 800) {
				flag = true;
			}else{
				lastClickTime = time;
			}
			return flag;
		}
	}


}
