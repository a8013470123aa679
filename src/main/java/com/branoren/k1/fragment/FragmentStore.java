/*
 * Shows the store page in an embedded WebView: the layout is inflated without attaching, then
 * onActivityCreated finds the WebView and a label through the activity and loads a fixed address.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoren.k0.R;

@SuppressLint("NewApi") 
public class FragmentStore extends Fragment {
	private WebView store_web;
	private TextView tv_store;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container supplies layout params only; attachToRoot is false because the fragment
		// manager adds the view.
		return inflater.inflate(R.layout.fragment_store, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		tv_store = (TextView) getActivity().findViewById(R.id.tv_store);
		
		super.onActivityCreated(savedInstanceState);
		store_web = (WebView) getActivity()
				.findViewById(R.id.web_store_ind);
		store_web.loadUrl("http://shop.vendor.example/");
		// A wide viewport plus overview mode lays the page out at its own viewport width and zooms
		// it out to fit the screen.
		store_web.getSettings().setUseWideViewPort(true);
		//设置默认缩放
		store_web.getSettings().setLoadWithOverviewMode(true); 
	}
	
}
