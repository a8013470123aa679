/*
 * Checks a remote XML file for a newer app version and, if the user agrees, downloads and opens
 * the new APK. The check starts from a numeric "version" extra. It fetches XML from the address in
 * the "pref_update_xml" preference and compares the first element's text as a float. A newer
 * version raises a system-alert dialog, and confirming calls loadNewApk, which reuses the shared
 * httpUtils client created in onStartCommand. The installer is launched only after
 * matchesInstalledPackage accepts the file; request failures, parse errors, an equal or older
 * version and declining all stop the service.
 */
package com.branoren.k1.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.WindowManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateService extends Service {
	private HttpUtils httpUtils;
	
	public UpdateService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {
		
		// The caller must pass "version" as a numeric string, e.g. "1.2"; the fetched version must
		// exceed it.
		final float version_current = Float.parseFloat(intent.getStringExtra("version"));
		
		// Both addresses are settings; an empty one fails the request quietly.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored in a field because loadNewApk downloads through the same client, so
		// onStartCommand must have run first.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, prefs.getString("pref_update_xml", ""),new RequestCallBack() {		

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				stopSelf();
			}

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
			    String xml_str = responseInfo.result.toString();
			    ByteArrayInputStream is = new ByteArrayInputStream(xml_str.getBytes());
			    XmlPullParser xml = Xml.newPullParser();
			    
				try {
					// next() moves to the first element and nextText() returns its text, so the
					// root element must hold only the version, e.g. <version>1.3</version> gives
					// "1.3".
					xml.setInput(is, "utf-8");
					xml.next();
					String version = xml.nextText();
					// A non-numeric value throws NumberFormatException, which ends the service below.
					float new_version = Float.parseFloat(version);
					// Strictly greater: current 1.2 with fetched 1.3 shows the dialog, while
					// fetched 1.2 stops the service.
					if (new_version > version_current) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
						builder.setMessage("是否开启更新");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The APK address is read from preferences at click time, not when
								// the check started.
								loadNewApk(prefs.getString("pref_update_apk", ""));
							}
						});
						
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								stopSelf();
							}
						});
						
						Dialog dialog = builder.create();
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
						
					} else {
						UpdateService.this.stopSelf();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					stopSelf();
				} catch (IOException e) {
					e.printStackTrace();
					stopSelf();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					stopSelf();
				}
			}

		});
		// Not sticky: a restart would pass a null intent, which has no version.
		return START_NOT_STICKY;
	} 

	/**
	 * Downloads on a new thread to /sdcard/Glint2/ plus the text after the URL's last slash, so
	 * ".../files/app.apk" is saved as "/sdcard/Glint2/app.apk".
	 */
	public void loadNewApk(final String url) {
		new Thread() {
			public void run() {

				httpUtils.download(url, "/sdcard/Glint2/" + url.substring(url.lastIndexOf("/") + 1), new RequestCallBack() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopSelf();
					}

					public void onSuccess(ResponseInfo responseInfo) {
						File apk = (File) responseInfo.result;
						// If the archive fails the match, the installer is not launched.
						if (!matchesInstalledPackage(apk)) {
							return;
						}

						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// A Service has no task of its own, so starting an activity from it needs
						// FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UpdateService.this.startActivity(intent);
					}

				});
			};
		}.start();
	}

	/**
	 * Returns true only if the archive parses, carries at least one signature, has this app's
	 * package name and has the same signature set as the installed app. The sets ignore order, so
	 * archive [A,B] against installed [B,A] passes, but [A] against [A,B] fails.
	 */
	private boolean matchesInstalledPackage(File apk) {
		if (apk == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
