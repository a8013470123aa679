/*
 * Shows the pictures stored in the local album folder as a grid, and lets the user open one,
 * multi-select and delete them, or start an import from the camera over HTTP. refreshData scans
 * cameraDir on a background task and refills the static dataList that the grid adapter reads.
 * removeTask deletes the files off the main thread and then removes the same names from dataList.
 * The import button first sends url_mode and parses the XML reply. Only when the Status text is 0
 * does mhandler message 2 start ScanData, whose FPATH entries become preview URLs in the static
 * TotalList, and message 1 then opens ImgListActivity with that list. Any failure posts message 0,
 * which restores the import button and shows a toast.
 */
package com.w.album;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.k0.R;
import com.branoren.k1.dialog.PromptingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetec.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The one instance serves as the grid's multi-choice listener, its item click listener and the
 * click listener for the back and import buttons, so all three kinds of callback land here.
 */
@SuppressLint({"UseSparseArrays", "SdCardPath", "NewApi"})
public class ImageActivity extends Activity implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener ,View.OnClickListener{
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private ProgressDialog dialog = null;

	public static final String ACTION_DOWNLOAD_PHOTO = "com.branoren.demo.ACTION_DOWNLOAD_PHOTO";
	// Together with ACTION_DELETE_PHOTO, this is one of the two actions register adds to the
	// filter. Either one makes the receiver re-check the empty view and redraw the grid.
	public static final String ACTION_DOWNLOAD_END= "com.branoren.demo.ACTION_DOWNLOAD_END";
	public static final String ACTION_DELETE_PHOTO = "com.branoren.demo.ACTION_DELETE_PHOTO";
	
	// Static, so it outlives any one activity instance and is reachable as ImageActivity.dataList.
	// It holds names relative to cameraDir, newest first, and both the click and delete code index
	// it by grid position.
	public static List<String> dataList = new ArrayList<String>();
	private TextView mActionText;
	// Must end with a slash. listAllfile strips this prefix to get bare names, and removeTask
	// prepends it to rebuild the path: /sdcard/Glint2/Image/a.jpg becomes a.jpg and then back
	// again.
	public static String cameraDir = "/sdcard/Glint2/Image/";
	private File[] files;
	private static final int MENU_SELECT_ALL = 0;
	// When true, the next press of the select-all item checks every cell; when false, it clears
	// them. onItemCheckedStateChanged resets it from whether all cells are checked.
	boolean isCheckall = false;
	private ImageView emptyIcon;
	private TextView emptyText;
	private ImageButton gallery_import;
	int count ;
	private PromptingDialog deleteDialog;
	private ImageView img_import_anin;
	private AnimationDrawable importDrawable;
	private ImageView gallery_back;
	// The API level is parsed from the legacy string field. The custom transitions below are
	// applied only when it is above 5.
	int version = Integer.valueOf(android.os.Build.VERSION.SDK);
	// Both URLs are built once, when the activity object is constructed, so they use whatever
	// Util.getDeciceIP returns at that moment. The import button sends url_mode first, and url is
	// fetched only after its reply succeeds.
	private String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015";
	private String url_mode = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=2";
	// Static, cleared at the start of each file-list parse and filled with one preview URL per
	// .JPG entry. It is then handed whole to ImgListActivity.
	public static ArrayList<String> TotalList =  new ArrayList<String>();

	// Created on the main thread as a field initializer, so handleMessage runs there. Message 0
	// comes from sendShowMsg, message 1 from XMLContentHandler.endDocument, and message 2 from the
	// reply handler in exexuteChangeMode.
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				restartUI();
				ShowToast(msg.getData().getString("str"));
				break;
			case 1:

				Intent intent = new Intent(getApplicationContext(),ImgListActivity.class);
				intent.putStringArrayListExtra("Total_List", TotalList);
				startActivity(intent);
				restartUI();
				break;
			case 2:
				// handleMessage already runs on the main thread, so this runs ScanData at once.
				// ScanData itself moves the network call to a background task.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ScanData();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_album);
		getActionBar().setDisplayShowTitleEnabled(false);
		// setDisplayOptions replaces every display flag with only the custom one, which hides the
		// home icon and title, so the custom title view becomes the whole bar.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		getActionBar().setDisplayShowCustomEnabled(true);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER_VERTICAL);

		View viewTitleBar = getLayoutInflater().inflate(R.layout.gallery, null);
		getActionBar().setCustomView(viewTitleBar, lp);
		// findView must run before register: the receiver touches emptyIcon, emptyText and
		// gridView, which findView assigns.
		findView();
		//注册广播
		register();
	}

	// Maps grid position to checked state and is shared with the adapter. Positions get true or
	// false as cells change, and the whole map is cleared when unselecting all.
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	private void findView(){
		img_import_anin= (ImageView) findViewById(R.id.img_import_anin);
		gallery_back = (ImageView)findViewById(R.id.gallery_back);
		gallery_import = (ImageButton)findViewById(R.id.gallery_import);
		gallery_back.setOnClickListener(this);
		gallery_import.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.myGrid);
		// In modal mode, a long press starts an action mode, and every later check change is
		// reported to onItemCheckedStateChanged.
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		gridView.setMultiChoiceModeListener(this);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList, mSelectMap);
		gridView.setAdapter(gridImageAdapter);
		// The scan result is applied in onPostExecute, which runs in a later main-thread turn, so
		// emptyIcon and emptyText, assigned just below, are set by the time it reads them.
		refreshData();
		gridView.setOnItemClickListener(this);

		emptyIcon = (ImageView) findViewById(R.id.imageView_no_icon);
		emptyText = (TextView) findViewById(R.id.textView_no_icon);
	}
	private void ShowToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	// The animation resource is an animation-list, so the drawable it puts in the view can be cast
	// to AnimationDrawable and started.
	public void showLoadingAnim() {
		img_import_anin.setImageResource(R.anim.anim_img_import);
		importDrawable = (AnimationDrawable) img_import_anin.getDrawable();
		importDrawable.start();
	}
	// Undoes the swap made by the import click: the button comes back and the animation view is
	// hidden. The handler calls this on both success and failure.
	private void restartUI(){
		gallery_import.setVisibility(View.VISIBLE);
		img_import_anin.setVisibility(View.GONE);

	}

	private void refreshData() {
		//异步线程扫描图片，
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> tmpList = new ArrayList<String>();
				listAllfile(new File(cameraDir),tmpList);
				return tmpList;
			}
			@Override
			protected void onPostExecute(ArrayList<String> tmpList) {
				// A finishing activity skips the update, so no views are changed while it is being
				// torn down.
				if (ImageActivity.this != null && !ImageActivity.this.isFinishing()) {
					if (tmpList.size() == 0) {
						emptyIcon.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
					} else {
						emptyIcon.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);

						// The list object is refilled in place rather than replaced, since it is
						// the one handed to the adapter's constructor.
						dataList.clear();
						dataList.addAll(tmpList);
						gridImageAdapter.notifyDataSetChanged();
					}
				}

			}
		}.execute();
	}

	// Looks only at the folder's direct children, not subfolders. A name is kept only if it ends
	// in exactly .jpg, .png, .JPG or .PNG, so photo.Jpg is skipped.
	private ArrayList<String> listAllfile(File baseFile,ArrayList<String> tmpList) {

		if (!baseFile.exists()) {
			// Creating the folder when it is missing means a first launch gets an empty listing
			// instead of an error.
			baseFile.mkdirs();
		}

		files = baseFile.listFiles();
		// listFiles returns null when the folder cannot be created or read; the album is then empty.
		if (files == null) {
			return tmpList;
		}
		Arrays.sort(files, new FileComparator());
		for (File f : files) {
			if (f.getPath().endsWith(".jpg") || f.getPath().endsWith(".png")|| f.getPath().endsWith(".JPG") || f.getPath().endsWith(".PNG")) {//添加图片
				String path = f.getPath();
				// replace removes every occurrence of the prefix, not just the leading one.
				// /sdcard/Glint2/Image/b.png becomes b.png.
				path = path.replace(cameraDir, "");
				tmpList.add(path);
			}

		}
		return tmpList;
	}
	public class FileComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			// Newer files sort first; files with the same time compare equal.
			return Long.compare(rhs.lastModified(), lhs.lastModified());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only the folder and the clicked position are passed; the position matches dataList
		// because the grid shows that list in order.
		Intent intent = new Intent(ImageActivity.this, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cameraDir", cameraDir);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivity(intent);
		if (version>5) {
			this.overridePendingTransition(R.anim.img_in,0); 
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// mActionText is assigned here, and onItemCheckedStateChanged writes to it. That works
		// because the framework creates the action mode before it reports the first check change.
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
		mActionText = (TextView) v.findViewById(R.id.action_text);
		mode.setCustomView(v);
		mode.getMenuInflater().inflate(R.menu.image_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Item 0 is the select-all entry. It stays enabled, as it turns into unselect all once every
		// item is checked.
		menu.getItem(MENU_SELECT_ALL).setEnabled(true);
		return true;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

		// The array can keep entries whose value is false for cells that were unchecked, which is
		// why valueAt is tested before a position is used.
		SparseBooleanArray array = gridView.getCheckedItemPositions();//得到一个SparseBooleanArray对象。 
	//通过这个对象一一的判断哪个Item是否被选中

		final List<String> list = new ArrayList<String>();

		switch (item.getItemId()) {
		case R.id.action_delete:
			for (int i = 0; i < array.size(); i++) {
				if (array.valueAt(i)) {
					// keyAt gives the grid position, which indexes dataList. Names are captured
					// now, so the later delete still targets the files that were selected when the
					// dialog opened.
					list.add(dataList.get(array.keyAt(i)));
				}	
			}
			
			deleteDialog = new PromptingDialog(ImageActivity.this, R.style.MyDialogs);
			deleteDialog.setCanceledOnTouchOutside(false);
			View v = deleteDialog.showDialog(R.layout.dialog_delete, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			deleteDialog.setCanceledOnTouchOutside(false);
			LinearLayout ll_sure = (LinearLayout) v.findViewById(R.id.ll_sure_delete);
			ll_sure.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// removeTask gets the captured names. mode.finish then ends the action mode
					// and clears the grid's checks, and the dialog is dismissed last.
					new removeTask().execute(list);
					mode.finish();
					deleteDialog.dismiss();
				}
			});
			LinearLayout ll_cancel= (LinearLayout) v.findViewById(R.id.ll_cancel_delete);
			ll_cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
				}
			});
			break;

			//全选和全不选逻辑判断，根据当前item 被选中的条目和当前是否被选中，判断应该是全选还是全不选

		case R.id.action_all:
			if (isCheckall == true) {
				item.setTitle(R.string.unselect_all);
				isCheckall = false;
				for (int i = 0; i < gridView.getCount(); i++) {
					gridView.setItemChecked(i, true);
					mSelectMap.put(i, true);
				}
			}else {
				item.setTitle(R.string.select_all);
				isCheckall = true;
				for (int i = 0; i < gridView.getCount(); i++) {
					gridView.setItemChecked(i, false);
					mSelectMap.clear();

				}
			}
			size++;
			break;
		}
		return true;
	}

	int size=2;
	// onPreExecute shows a non-cancelable spinner on the main thread, doInBackground deletes the
	// files on a worker thread, and onPostExecute updates the list and hides the spinner.
	class removeTask extends AsyncTask<List<String>, Integer, Integer>{
		private List<String> names;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ImageActivity.this);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			dialog.setMessage(getString(R.string.deleteing)); 
			dialog.show(); 
		}
		@Override
		protected Integer doInBackground(List<String>... params) {
			names = params[0];
			for (String f : params[0]) {
				f=cameraDir+f;
				Log.d("多张删除路径", f);
				File file = new File(f);
				file.delete();
			}
			// The returned count reaches onPostExecute, which works from names instead.
			return names.size();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// dataList is changed here, on the main thread where the adapter reads it. Entries are
			// removed by name, not by position, so the order of the selection does not matter.
			for (String f : names) {
				dataList.remove(f);
			}
			// count holds the number of entries left, and decides whether to show the empty view.
			count = dataList.size();
			gridImageAdapter.notifyDataSetChanged();
			dialog.cancel();
			if (count == 0) {
				emptyIcon.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE); 
			}
		}
	}
	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// The header shows the grid's own checked count, not the size of mSelectMap.
		mActionText.setText(formatString(gridView.getCheckedItemCount()));//选中的条目数
		mSelectMap.put(position, checked);
		// With 5 cells and 5 checked, the item reads unselect all and isCheckall becomes false.
		// Any other count shows select all and sets it to true.
		if (gridView.getCheckedItemCount() == gridView.getCount()) {//如果当前所有条目被选中

			mode.getMenu().getItem(MENU_SELECT_ALL).setTitle(R.string.unselect_all);
			isCheckall = false;
		}else {                                         //如果当前所有条目没有被选中
			mode.getMenu().getItem(MENU_SELECT_ALL).setTitle(R.string.select_all);
			isCheckall = true;
		}
	}

	private String formatString(int count) {
		return String.format(getString(R.string.selection), count);
	}

	// Builds a new list of the entries whose text does not contain default; the given list is not
	// changed.
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();

		for (String s : dataList) {
			if (!s.contains("default")) {
				tDataList.add(s);
			}
		}
		return tDataList;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_back:
			finish();
			overridePendingTransition(android.R.anim.fade_in,0); 
			break;
		case R.id.gallery_import:
			// The button is hidden and the animation shown until restartUI swaps them back through
			// mhandler message 0 or 1.
			gallery_import.setVisibility(View.GONE);
			img_import_anin.setVisibility(View.VISIBLE);
			showLoadingAnim();
			changeMode();
			break;

		default:
			break;
		}
	}

	// The blocking HTTP call runs on a plain thread. Its outcome returns only as mhandler messages
	// 0 or 2, never by return value.
	private void changeMode(){
		// 执行Get的方法要放在线程里面执行，保证不会阻塞主线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				exexuteChangeMode(url_mode);
			}
		}).start();
	}

	/***
	 * 获取相机状态并切换模式
	 * @param url
	 */
	private void exexuteChangeMode(String url) {
		BasicHttpParams params = new BasicHttpParams();
		// A 5 s connect timeout and a 5 s socket read timeout, so an unreachable camera ends in
		// the IOException branch.
		HttpConnectionParams.setConnectionTimeout(params, 5*1000);
		HttpConnectionParams.setSoTimeout(params, 5*1000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();

				// 创建一个xml解析器工厂
				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				// With namespace awareness on, SAX fills localName, which the handler compares
				// against Status.
				saxFactory.setNamespaceAware(true);
				SAXParser saxParser = saxFactory.newSAXParser();

				DefaultHandler dHandler = new DefaultHandler() {

					private static final String TAG = "DefaultHandler";
					// True from a Status start tag until the next start tag of any element, so
					// only text inside Status is examined.
					boolean isAddData = false;
					String status = null;
					@Override
					public void startDocument() throws SAXException {
						super.startDocument();
					}

					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						super.startElement(uri, localName, qName, attributes);
						Log.i(TAG, "解析元素：" + localName);

						if (localName.equals("Status")) {
							isAddData = true;
						} else {
							isAddData = false;
						}
					}

					@Override
					public void characters(char[] ch, int start, int length)
							throws SAXException {
						super.characters(ch, start, length);
						Log.i(TAG, "解析内容：" + new String(ch, start, length));
						// 获取相机的状态
						if (isAddData) {
							// characters may deliver text in pieces. Only a piece that trims to 0
							// is stored in status.
							String name = new String(ch, start, length);
							if (name.trim().toString().equals("0")) {
								status = name;
							}	
						}			
					}

					@Override
					public void endDocument() throws SAXException {

						super.endDocument();
						Log.i(TAG, "endDocument：" + status);

						// Message 2 makes mhandler start ScanData. Every other outcome, including
						// a reply with no Status element, goes through sendShowMsg.
						if ("0".equals(status)) {
							mhandler.obtainMessage(2).sendToTarget();
						}else{
							sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
						}
					}
				};
				saxParser.parse(is, dHandler);
				is.close();
			} else {
				sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} catch (IOException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} catch (SAXException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} finally {
			// Runs on every path, success or exception, and releases the client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once, with the fade used only when the API level is above
		// 5, the same test onItemClick uses.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (version>5) {
				overridePendingTransition(android.R.anim.fade_in,0); 
			}
			return true;
		}
		// Other keys, such as volume, keep their usual handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();   
		// Pairs with register in onCreate. A receiver still registered when the activity is
		// destroyed is reported by Android as leaked.
		unregister();
		//清空磁盘缓存和内存缓存
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void register(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DELETE_PHOTO);
		intentFilter.addAction(ACTION_DOWNLOAD_END);
		registerReceiver(broadcastReceivers, intentFilter);
	}
	private void unregister(){
		unregisterReceiver(broadcastReceivers);
	}

	// Runs on the main thread and does not rescan the folder. It only sets the empty view from the
	// current dataList size and redraws the grid.
	private BroadcastReceiver broadcastReceivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {//接收到广播
			String action = intent.getAction();
			if (action.equals(ACTION_DELETE_PHOTO)||action.equals(ACTION_DOWNLOAD_END)) {
				if (dataList.size() == 0) {
					emptyIcon.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE); 
				} else{
					emptyIcon.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);

				}
				gridImageAdapter.notifyDataSetChanged();
			}

		}
	};

	/***
	 * 界面扫描
	 */
	private void ScanData() {
		new AsyncTask<String, Void, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(String... args) {
				// 获取相机的文件列表
				executeHttpGet(args[0]);
				// The result is always null. Success and failure reach the UI through mhandler
				// messages sent during the parse.
				return null;
			}
			@Override
			protected void onPostExecute(ArrayList<String> result) {
			}
		}.execute(url);
	}



	/***
	 * 用于解析XML数据的类，将XML的文件告诉底层的解析引擎，通过引擎将其解析，解析引擎会把数据通过标签内的回调方法来返回给用户
	 */	
	public class XMLContentHandler extends DefaultHandler {

		private static final String TAG = "XMLContentHandler";
		boolean isAddData = false;

		@Override
		public void startDocument() throws SAXException {
			Log.i(TAG, "开始解析... ...");
			//删除所有预览至回调的url
			if( TotalList.size() != 0 )
				TotalList.clear();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			Log.i(TAG, "解析内容：" + new String(ch, start, length));

			if (isAddData) {
				// 获取相机的文件地址
				String name = new String(ch, start, length);
				// The first regex matches one backslash. For example, A:\DCIM\x.JPG becomes
				// DCIM/x.JPG, which is then placed after the device address.
				name = name.replaceAll("\\\\", "/").replaceAll("A:/", "");
				Log.d("path", name);
				// 如果以.JPG结尾
				if (name.endsWith(".JPG")) {
					String url = "http://" + Util.getDeciceIP() + "/"
							+ name + "?custom=1&cmd=4001";
					// 将所有预览的回调URL添加到TotalList里面
					TotalList.add(url);
					Log.d("添加", "http://" + Util.getDeciceIP() + "/" + name
							+ "?custom=1&cmd=4001");
				}
			}
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			Log.i(TAG, "文档解析完毕。");
			// This message is sent even when no .JPG entry was found, so ImgListActivity can
			// receive an empty list.
			mhandler.sendEmptyMessage(1);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			Log.i(TAG, localName + "解析完毕");
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			Log.i(TAG, "解析元素：" + localName);
			// Namespace awareness is set in executeHttpGet, so localName is filled for this
			// comparison.
			if (localName.equals("FPATH")) {
				isAddData = true;
			} else {
				isAddData = false;
			}
		}
	}

	/***
	 * 获取相机文件列表页面并交给XMLContentHandler解析
	 * @param url 使用GET方式获取的页面地址
	 */
	public void executeHttpGet(String url) {
		// Called on ScanData's worker thread, so it may block. Every failure is turned into a
		// toast through sendShowMsg.
		HttpURLConnection conn = null;
		try {
			URL receiveUrl = new URL(url);
			conn = (HttpURLConnection) receiveUrl.openConnection();
			// 5 s connect and 5 s read timeouts, so a camera that stops sending fails the import.
			conn.setConnectTimeout(5*1000);
			conn.setReadTimeout(5*1000);
			// getInputStream throws an IOException both when the connection fails and when the
			// server answers with an error status, and both cases end in the IOException branch.
			InputStream is = conn.getInputStream();

			// 创建一个xml解析器工厂
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			SAXParser saxParser = saxFactory.newSAXParser();

			XMLContentHandler dHandler = new XMLContentHandler();
			saxParser.parse(is, dHandler);
			// The stream is closed only after a full parse. On any exception, the finally block's
			// disconnect releases the connection instead.
			is.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} catch (SAXException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} catch (IOException e) {
			e.printStackTrace();
			sendShowMsg("获取相机预览失败,请检测是否连接上了相机WIFI");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// Callable from any thread, since mhandler delivers on the main thread. getData creates an
	// empty Bundle when the message has none, so putString has somewhere to go.
	private void sendShowMsg(String msg) {
		Message mes = new Message();
		mes.what = 0;
		mes.getData().putString("str", msg);
		mhandler.sendMessage(mes);

	}
}
