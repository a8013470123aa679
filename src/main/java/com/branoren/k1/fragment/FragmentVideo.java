/*
 * Shows a video page in an embedded WebView: the layout is inflated without attaching, then
 * onActivityCreated looks up the WebView and a label and loads a fixed address.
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
public class FragmentVideo extends Fragment{
	private TextView tv_video;
	private WebView video_web;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_web_video, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These lookups search the activity's whole view hierarchy, not just this fragment's view,
		// so the IDs must be unique across the activity.
		tv_video = (TextView) getActivity().findViewById(R.id.tv_video);
		video_web = (WebView) getActivity()
				.findViewById(R.id.web_video_ind);
		video_web.loadUrl("http://www.vendor.example/views/video/videos.html");
		// The page is laid out at its viewport width and zoomed out to fit, as in the store page.
		video_web.getSettings().setUseWideViewPort(true);
		//设置默认缩放
		video_web.getSettings().setLoadWithOverviewMode(true); 
	}

}
