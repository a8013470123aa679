/*
 * A fragment that shows a fixed layout and has no logic of its own. The view is inflated without
 * attaching it, as Fragment.onCreateView expects.
 */
package com.branoren.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoren.k0.R;

/**
 * 公司信息
 */
public class FragmentCompany extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_company, container, false);
	}
}
