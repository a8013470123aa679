/*
 * Opens a screen whose WebView loads a fixed web address as soon as onCreate has inflated the
 * layout and findview has bound the views; backStart closes it.
 */
package com.branoren.k1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoren.k0.R;

@SuppressLint("NewApi")
public class StoreActivity extends Activity {
	private TextView tv_store;
	private WebView store_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_store);
		findview();
	}

	public void findview() {
		tv_store = (TextView) findViewById(R.id.tv_store);
		store_web = (WebView) findViewById(R.id.web_store_ind);

		store_web.loadUrl("http://shop.example/");
		// Wide viewport together with overview mode scales the page to fit the WebView's width.
		store_web.getSettings().setUseWideViewPort(true);
		store_web.getSettings().setLoadWithOverviewMode(true);
	}

	/**
	 * Takes a View so it can serve as a layout click handler; it only finishes the activity.
	 */
	public void backStart(View view) {
		finish();

	}

}
