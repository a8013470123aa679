/*
 * Opens the product manual PDF in an external viewer, once when the fragment's activity is created
 * and again each time the open button is pressed.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoren.k0.R;

import java.io.File;

/**
 * 产品手册: opens the manual that IndexActivity copies to /sdcard/Glint2/ in a PDF viewer.
 */
public class FragmentManul extends Fragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manul, container, false);
		view.findViewById(R.id.btn_open_manual).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opening here shows the manual as soon as the fragment appears; the button can open it
		// again later.
		openManual();
	}

	@Override
	public void onClick(View v) {
		openManual();
	}

	@SuppressLint("SdCardPath")
	private void openManual() {
		// ACTION_VIEW with the PDF MIME type lets the system choose an installed app that shows
		// PDFs. startActivity throws ActivityNotFoundException when no such app exists.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File("/sdcard/Glint2/用户手册.pdf")), "application/pdf");
		startActivity(intent);
	}
}
