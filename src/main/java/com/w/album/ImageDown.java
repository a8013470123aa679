/*
 * Downloads a list of image URLs one at a time and saves each into ImageActivity.cameraDir, named
 * after the last path segment of its URL. StartDown cleans each URL and queues a DownPhotoTask on
 * a one-thread executor. It skips a URL that is already queued, and a task skips a file whose name
 * is already in mImageList. Tasks report progress, cancellation and failure to the handler as
 * Messages, and announce each finished file by broadcast. mTaskQueue is shared by the caller and
 * the worker thread under its own lock. Once CancelDownLoad has shut the executor down, it rejects
 * new tasks.
 */
package com.w.album;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDown {

	private static final String TAG = ImageDown.class.getSimpleName();
	/**
	 * Holds tasks that are queued or running. A task removes itself when it skips, finishes or
	 * fails. isTaskExisted and CancelDownLoad read it, always while holding the list's own lock.
	 */
	private List<DownPhotoTask> mTaskQueue = new ArrayList<DownPhotoTask>();
	private List<String> Downlist = null;
	private List<String> mImageList = new ArrayList<String>();
	private Handler handler = null;
	private ExecutorService mExecutorService = null;
	/**
	 * One flag is shared by every task. The single-thread executor runs only one task at a time,
	 * so runs don't overlap.
	 */
	private boolean isDownLoaded = false;
	private Context context;

	public ImageDown(Context context, Handler handler) {
		this.Downlist = Collections.synchronizedList(new ArrayList<String>());
		this.context = context;
		this.handler = handler;
		mExecutorService = Executors.newFixedThreadPool(1);
	}

	public void StartDown(List<String> Downlist, List<String> mImageList) {
		this.Downlist = Downlist;
		this.mImageList = mImageList;
		if (this.Downlist.size() <= 0) {
			Log.d(TAG, "下载列表为空");
		} else {
			for (int i = 0; i < this.Downlist.size(); i++) {
				String url = this.Downlist.get(i);
				// Removes every occurrence of the path_command marker. Duplicate checks and file
				// names then work on the stripped URL.
				url = url.replace(ImgListActivity.path_command, "");
				enquequeLoadPhoto(url);
			}
		}
	}

	private void enquequeLoadPhoto(String url) {
		// A task is added to mTaskQueue before it is handed to the executor, so a URL that is
		// waiting or running is found here. It is reported as 100 instead of being queued twice.
		if (isTaskExisted(url)) {
			this.sendMsg(ImgListActivity.IMG_DOWNLOADING, 100);
			return;
		}
		DownPhotoTask task = new DownPhotoTask(url);
		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
		}
		mExecutorService.execute(task);
	}

	private boolean isInImageList(String url) {
		String file_name = url.substring(url.lastIndexOf("/") + 1);
		Log.d("url", url);
		if (mImageList.indexOf(file_name) == -1) {
			return false;
		} else {
			return true;
		}
	}

	private void removeTask(DownPhotoTask task) {
		synchronized (mTaskQueue) {
			mTaskQueue.remove(task);
		}
	}

	class DownPhotoTask implements Runnable {

		private String url;
		private boolean isCancle = false;

		DownPhotoTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			if (isInImageList(url)) {
				removeTask(this);
				sendMsg(ImgListActivity.IMG_DOWNLOADING, 100);
			} else {
				isCancle = false;
				isDownLoaded = false;
				String file_name = null;
				try {
					String path = url;
					URL urls = new URL(path);
					URLConnection conection = urls.openConnection();
					conection.connect();
					file_name = path.substring(path.lastIndexOf("/") + 1);
					Log.d("路径 ", path);
					Log.d("name ", file_name);
					// this will be useful so that you can show a typical 0-100%
					// progress bar
					int lenghtOfFile = conection.getContentLength();

					InputStream input = new BufferedInputStream(
							urls.openStream(), 8192);
					OutputStream output = new FileOutputStream(
							ImageActivity.cameraDir + file_name);

					byte data[] = new byte[1024];

					long total = 0;
					int count = 0;
					int progress = 0;

					while ((count = input.read(data)) != -1) {
						// stop when the task was cancelled
						if (isCancle)
							break;
						total += count;
						// publishing the progress.... (0 while the server gives no length)
						progress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
						sendMsg(ImgListActivity.IMG_DOWNLOADING, progress);
						output.write(data, 0, count);
					}
					// Without a length, a read that reached the end uncancelled is complete.
					if (lenghtOfFile <= 0 && !isCancle) {
						progress = 100;
						sendMsg(ImgListActivity.IMG_DOWNLOADING, progress);
					}
					// progress stays below 100 only when the loop broke on isCancle. The bytes
					// written so far stay in the file.
					if (progress >= 100) {
						isDownLoaded = true;
					} else {
						sendCancel(ImgListActivity.IMG_DOWNLOAD_CANCEL, file_name);
					}
					// send broadcast notify
					if (isDownLoaded) {
						Intent intent_download = new Intent(
								"com.branoren.demo.ACTION_DOWNLOAD_PHOTO");
						intent_download.putExtra("download_path", file_name);
						context.sendBroadcast(intent_download);
					}
					removeTask(this);
					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					Log.e("Error: ", e.getMessage());
					removeTask(this);
					isDownLoaded = false;
					sendFail(ImgListActivity.IMG_DOWNLOAD_FAILD, file_name);
				}
			}
		}

		public String getUrl() {
			return url;
		}

		public void CloseTask() {
			isCancle = true;
		}
	}

	/**
	 * shutdownNow interrupts the running task and drops tasks that haven't started. The flag set
	 * below makes the running task's read loop break on its next chunk.
	 */
	public void CancelDownLoad() {
		mExecutorService.shutdownNow();
		if (mTaskQueue.size() != 0) {

			synchronized (mTaskQueue) {
				for (int i = 0; i < mTaskQueue.size(); i++) {
					mTaskQueue.get(i).CloseTask();
				}
			}
		} else {
			return;
		}
	}

	private void sendMsg(int what, int progress) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	private void sendFail(int what, String fileName) {
		Message msg = new Message();
		msg.what = what;
		msg.getData().putString("Fail_Path", fileName);
		handler.sendMessage(msg);
	}
	private void sendCancel(int what, String fileName) {
		Message msg = new Message();
		msg.what = what;
		msg.getData().putString("Cancel_Path", fileName);
		handler.sendMessage(msg);
	}
	
	/**
	 * Exact string match against each queued task's URL. A null url is never treated as queued.
	 */
	private boolean isTaskExisted(String url) {
		if (url == null)
			return false;
		synchronized (mTaskQueue) {
			int size = mTaskQueue.size();
			for (int i = 0; i < size; i++) {
				DownPhotoTask task = mTaskQueue.get(i);
				if (task != null && task.getUrl().equals(url)) {
					return true;
				}
			}
		}

		return false;
	}

}
