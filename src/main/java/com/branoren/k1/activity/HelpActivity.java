/*
 * Shows the help list full screen.
 */
package com.branoren.k1.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.branoren.k1.fragment.FragmentHelpList;

/**
 * 帮助界面: hosts the help list, which shows its pages in its own container.
 */
public class HelpActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the list itself, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new FragmentHelpList()).commit();
		}
	}
}
