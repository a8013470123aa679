/*
 * Shows a grid of photo entries passed in by intent and lets the user multi-select them to
 * download or to delete. The list comes from the "Total_List" extra and is held in the static
 * TotalList, which the grid adapter reads. Selected entries for download go into the static
 * DownList, are handed to ImageDown, and progress comes back as messages to handler_download,
 * which updates the dialog and finishes the activity when every file is done, failed or cancelled.
 * Deletion runs in removeTask off the main thread, then prunes TotalList and refreshes the grid.
 */
package com.w.album;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.k0.R;
import com.branoren.k1.dialog.DownLoadDialog;
import com.branoren.k1.dialog.PromptingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;
import com.w.album.util.ArrowDownloadButton;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@TargetApi(11)
public class ImgListActivity extends Activity implements
AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener, View.OnClickListener {

	/**
	 * Replaced in findView by the list from the intent extra, so after onCreate this refers to the
	 * caller's list object, which onDestroy clears.
	 */
	public static List<String> TotalList = new ArrayList<String>();
	/**
	 * Built once when the class loads, from the IP Util reports at that moment.
	 */
	public static String path_head = "http://" + Util.getDeciceIP() + "/DV/PHOTO/";
	/**
	 * Query suffix on grid entries; removeTask strips it to rebuild the path used for deletion.
	 */
	public static String path_command = "?custom=1&cmd=4001";
	/**
	 * Static and shared with the download flow: filled from the checked positions, read for
	 * progress math, and cleared when a download run ends.
	 */
	public static List<String> DownList = new ArrayList<String>();
	public static List<String> DeleteList = new ArrayList<String>();
	private GridView gridView;
	private gridViewAdapter adapter;
	private String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015";
	private ImageButton preview_back;

	private int progress;
	private int total_progress;
	TextView tv_download_cancel;
	TextView textView_bar;
	TextView mActionText;
	/**
	 * Message codes dispatched by handler_download.
	 */
	public static final int IMG_DOWNLOADING = 0x01;
	public static final int IMG_DOWNLOADED = 0x02;
	public static final int IMG_DOWNLOAD_FAILD = 0x03;
	public static final int IMG_DOWNLOAD_CANCEL = 0x04;
	DownLoadDialog DownLoaddialog;

	ArrowDownloadButton progressBar;

	/**
	 * 1-based index of the file now downloading, so (DownLoaded_num - 1) files are already
	 * finished.
	 */
	private int DownLoaded_num = 1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		android.app.ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);

		View viewTitleBar = this.getLayoutInflater().inflate(
				R.layout.actionbar_preview, null);
		getActionBar()
		.setCustomView(viewTitleBar, lp);
		// Must run before register and before any selection, because it creates the ImageDown that
		// StartDownLoad uses and binds the adapter to TotalList and mSelectMap.
		findView();
		// Paired with unregister in onDestroy, so the receiver lives exactly as long as the
		// activity.
		register();
	}

	private String formatString(int num) {
		// Fills the selection count into the R.string.selection format for the action-mode title.
		return String.format(getString(R.string.selection), num);
	}

	@SuppressLint("NewApi")
	private void findView() {
		download = new ImageDown(getApplicationContext(), handler_download);

		preview_back = (ImageButton) findViewById(R.id.preview_back);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		gridView.setMultiChoiceModeListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		TotalList = getIntent().getStringArrayListExtra("Total_List");
		// mSelectMap is already built here because field initializers run at construction, before
		// onCreate.
		adapter = new gridViewAdapter(this, TotalList, mSelectMap);
		gridView.setAdapter(adapter);
		preview_back.setOnClickListener(this);
	}

	private void ShowToast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts to handler so a toast can be requested from a thread other than the main one.
	 */
	private void sendShowMsg(String str) {
		Message msg = new Message();
		msg.what = 0;
		msg.getData().putString("str", str);
		handler.sendMessage(msg);
	}

	/**
	 * Created during field initialization on the main thread, so its messages are handled there;
	 * code 0 shows the "str" text as a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				ShowToast(msg.getData().getString("str"));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Drives the download dialog from ImageDown messages and owns the end of a run: every path
	 * ends in IMG_DOWNLOADED, which resets state and closes the activity.
	 */
	Handler handler_download = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case IMG_DOWNLOADING:

				// arg1 is the current file's percent, 0 to 100.
				progress = msg.arg1;
				// Overall percent across the batch; with 4 files, DownLoaded_num 2 and progress
				// 50, this gives (50 + 100) * 100 / 400 = 37 after truncation.
				total_progress = (int) ((double) ((progress + ((DownLoaded_num - 1) * 100)) * 100) / (DownList
				.size() * 100));

				if (textView_bar != null) {

					textView_bar.setText("( "
									+ Integer.toString(DownLoaded_num) + "/"
									+ Integer.toString(DownList.size()) + " )");
				}
				if (progressBar != null) {
					progressBar.startAnimating();
					progressBar.setProgress(total_progress);
				}
				// Guards against counting past the batch once the last file has already been
				// counted.
				if (DownList.size() >= DownLoaded_num) {

					if (progress >= 100) {
						DownLoaded_num++;
					}

					// With 2 files, the second reaching 100 moves the counter to 3, which exceeds
					// the size; the short delay lets the full bar show before the dialog closes.
					if (DownLoaded_num > DownList.size()) {
						sendEmptyMessageDelayed(IMG_DOWNLOADED, 200);
					}

				}
				break;
			case IMG_DOWNLOADED:
				// Because of the ||, the broadcast goes out whenever DownLoaded_num is nonzero.
				if (DownLoaded_num == DownList.size() && DownList.size() != 0
						|| DownLoaded_num != 0) {
					Intent intent_download = new Intent(
							"com.branoren.demo.ACTION_DOWNLOAD_END");
					sendBroadcast(intent_download);
				}
				DownLoaddialog.dismiss();
				// Resets the counter, DownList and progress so the shared static state starts
				// fresh for the next run.
				DownLoaded_num = 1;
				DownList.clear();
				progress = 0;
				finish();
				break;
			case IMG_DOWNLOAD_FAILD:
				String path = msg.getData().getString("Fail_Path");
				// Fail_Path is relative to ImageActivity.cameraDir; the partial local file is
				// removed.
				path = ImageActivity.cameraDir + path;

				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				// A failed file still counts as handled, so the batch can reach its end; the toast
				// and finish happen only when the failure is on the last file.
				if (DownList.size() >= DownLoaded_num) {
					DownLoaded_num++;
					if (DownLoaded_num > DownList.size()) {

						Toast.makeText(getApplicationContext(), "下载失败",
								Toast.LENGTH_SHORT).show();
						sendEmptyMessage(IMG_DOWNLOADED);
					}

				}

				break;
			case IMG_DOWNLOAD_CANCEL:
				// A file whose progress reached 100 is complete and kept; only a partial one is
				// deleted.
				if (progress < 100) {
					String cancel_path = msg.getData().getString("Cancel_Path");
					cancel_path = ImageActivity.cameraDir + cancel_path;

					File file_cancel = new File(cancel_path);

					if (file_cancel.exists()) {
						file_cancel.delete();
					}
				}
				Toast.makeText(getApplicationContext(), "下载已取消",
						Toast.LENGTH_SHORT).show();
				sendEmptyMessage(IMG_DOWNLOADED);
				break;
			default:
				break;
			}
		}
	};

	private ImageDown download;

	/**
	 * Views are looked up before StartDown so that progress messages find progressBar and
	 * textView_bar; the handler also null-checks them.
	 */
	private void StartDownLoad() {
		DownLoaddialog = new DownLoadDialog(this, R.style.MyDialogs);
		DownLoaddialog.setCanceledOnTouchOutside(false);
		DownLoaddialog.setTitle("正在下载");

		View view_download = DownLoaddialog.showDialog(R.layout.download,
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		progressBar = (ArrowDownloadButton) view_download
		.findViewById(R.id.progressBar1);
		progressBar.setMax(100);

		textView_bar = (TextView) view_download
		.findViewById(R.id.textView_downSize);

		tv_download_cancel = (TextView) view_download
		.findViewById(R.id.tv_cancel_download);
		download.StartDown(DownList, ImageActivity.dataList);
		tv_download_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks ImageDown to stop, disables the button against repeated taps and closes the
				// dialog; the remaining cleanup comes later through IMG_DOWNLOAD_CANCEL.
				download.CancelDownLoad();
				tv_download_cancel.setEnabled(false);
				DownLoaddialog.dismiss();
			}
		});

	}

	/**
	 * Adds each reported download path to ImageActivity.dataList, the same list passed to
	 * StartDown.
	 */
	private BroadcastReceiver broadcastReceivers = new BroadcastReceiver() {

		@Override
		public void onReceive(Context content, Intent intent) {

			if (intent.getAction().equals("com.branoren.demo.ACTION_DOWNLOAD_PHOTO")) {

				String down_path = intent.getStringExtra("download_path");
				ImageActivity.dataList.add(down_path);

			}
		}
	};

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.branoren.demo.ACTION_DOWNLOAD_PHOTO");
		registerReceiver(broadcastReceivers, intentFilter);
	}

	private void unregister() {
		unregisterReceiver(broadcastReceivers);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister();
		// Clears the list that came from the intent, since TotalList refers to it.
		TotalList.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private static final int MENU_SELECT_ALL = 0;

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_layout,
				null);
		mActionText = (TextView) v.findViewById(R.id.action_text);
		mode.setCustomView(v);
		mode.getMenuInflater().inflate(R.menu.image_download, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The select-all entry stays enabled, as it turns into unselect all once every item is
		// checked.
		menu.getItem(MENU_SELECT_ALL).setEnabled(true);
		return true;
	}
	/**
	 * Shared with the adapter; maps grid position to checked state.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	int size = 2;
	boolean isCheckall = false;

	@Override
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
		SparseBooleanArray array = gridView.getCheckedItemPositions();
		final List<String> list = new ArrayList<String>();

		switch (item.getItemId()) {

		case R.id.action_download_all:
			// isCheckall true means the next press selects everything; the title then changes to
			// unselect all, and onItemCheckedStateChanged keeps this flag in step with manual
			// checks.
			if (isCheckall) {
				item.setTitle(R.string.unselect_all);
				isCheckall = false;
				for (int i = 0; i < gridView.getCount(); ++i) {
					gridView.setItemChecked(i, true);
					mSelectMap.put(i, true);
				}
			} else {
				item.setTitle(R.string.select_all);
				isCheckall = true;
				for (int i = 0; i < gridView.getCount(); ++i) {
					gridView.setItemChecked(i, false);
					// Clearing inside the loop repeats the same clear for each item; the map ends
					// empty.
					mSelectMap.clear();

				}
			}
			size++;

			break;

		case R.id.action_download:
			// keyAt gives grid positions and valueAt whether each one is still checked, so
			// unchecked entries are skipped.
			for (int i = 0; i < array.size(); ++i) {
				if (array.valueAt(i))
					DownList.add(TotalList.get(array.keyAt(i)));
			}

			StartDownLoad();
			mode.finish();
			break;
		case R.id.action_delete:
			// Collected into a local final list so the confirm listener below can pass it to
			// removeTask after this method returns.
			for (int i = 0; i < array.size(); ++i) {
				if (array.valueAt(i))
					list.add(TotalList.get(array.keyAt(i)));
			}
			deleteDialog = new PromptingDialog(this, R.style.MyDialogs);
			deleteDialog.setCanceledOnTouchOutside(false);

			View v = deleteDialog.showDialog(R.layout.dialog_delete, ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			deleteDialog.setCanceledOnTouchOutside(false);
			LinearLayout ll_sure = (LinearLayout) v
			.findViewById(R.id.ll_sure_delete);
			ll_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The task runs only on confirm; cancel just closes the dialog and keeps the
					// action mode.
					new removeTask().execute(list);
					mode.finish();
					deleteDialog.dismiss();

				}
			});
			LinearLayout ll_cancel = (LinearLayout) v
			.findViewById(R.id.ll_cancel_delete);
			ll_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();

				}
			});

			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Deletes the given entries one by one through NVTKitModel.delFileFromUrl, then removes them
	 * from TotalList on the main thread.
	 */
	class removeTask extends AsyncTask<List<String>, Integer, Integer> {
		private List<String> names;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ImgListActivity.this);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.deleteing));
			dialog.show();
		}

		@Override
		protected Integer doInBackground(List<String>... params) {
			names = params[0];
			// For an entry like path_head + "x.JPG" + path_command, stripping the suffix, turning
			// slashes into backslashes and cutting from the first "D" leaves "DV\PHOTO\x.JPG",
			// which becomes "A:\DV\PHOTO\x.JPG" before URL encoding; an entry with no "D" makes
			// indexOf return -1 and substring throw.
			for (String f : params[0]) {
				f = f.replace(path_command, "");
				f = f.replace("/", "\\");
				f = f.substring(f.indexOf("D"));
				f = "A:\\" + f;
				Log.d("删除路径", f);
				try {
					f = URLEncoder.encode(f, "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String ack = NVTKitModel.delFileFromUrl(f);
				Log.d("ACK", ack);
			}
			// Counts every requested entry, whatever each ack was.
			return names.size();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// TotalList is changed here, on the main thread where the adapter reads it.
			for (String f : names) {
				// remove(Object) drops the first equal entry, so a duplicate name loses only one
				// copy per occurrence in names.
				TotalList.remove(f);
			}
			count = TotalList.size();
			adapter.notifyDataSetChanged();
			dialog.cancel();
		}
	}

	ProgressDialog dialog;
	int count;

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// mActionText is set in onCreateActionMode, which the grid calls before this in modal
		// multiple-choice mode.
		mActionText.setText(formatString(gridView.getCheckedItemCount()));
		mSelectMap.put(position, checked);
		// When every item is checked, the menu offers unselect all and the next press clears the
		// selection.
		if (gridView.getCheckedItemCount() == gridView.getCount()) {
			mode.getMenu().getItem(MENU_SELECT_ALL).setTitle(
					R.string.unselect_all);
			isCheckall = false;
		} else {

			mode.getMenu().getItem(MENU_SELECT_ALL)
			.setTitle(R.string.select_all);
			isCheckall = true;
		}
	}

	private PromptingDialog deleteDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_back:
			finish();
			// Replaces the default exit animation with a fade-in.
			this.overridePendingTransition(android.R.anim.fade_in, 0);
			break;

		default:
			break;
		}

	}

}
