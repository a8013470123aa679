/*
 * Drives the album screens end to end under Robolectric. ImageActivity lists the JPEGs in a
 * temporary album folder. ImagePagerActivity and ImageEditActivity show, delete and edit those
 * photos, and ImgListActivity with ImageDown imports photos from a camera. Before each test, setUp
 * clears the static list and starts a CameraStandIn serving another temporary folder, then stores
 * its address under Util.PREF_CAMERA_IP. Tests that need unusual replies replace that address with
 * their own HttpServer. Work runs on real background threads and reaches the UI lists only through
 * the main thread, so the helpers sleep in real time and may also idle the main looper.
 */
package com.w.album;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.branoren.k0.R;
import com.branoren.k1.helpers.utils.ClickTools;
import com.sun.net.httpserver.HttpServer;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * TemporaryFolder deletes both folders after every test, so photos written by one test never
	 * show up in another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File album, cam;
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		album = tmp.newFolder("album");
		cam = tmp.newFolder("camera");
		// cameraDir and dataList are static on ImageActivity and outlive a test, so both are reset
		// here before any activity is built.
		ImageActivity.cameraDir = album.getPath() + "/";
		ImageActivity.dataList.clear();
		// The camera port is read with getPort only after start. That is why the preference is
		// written after the server is running.
		camera = new CameraStandIn(cam, 0);
		camera.start();
		// commit writes synchronously, so the activity built next already reads this address.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Util.PREF_CAMERA_IP, "127.0.0.1:" + camera.getPort()).commit();
	}

	@After
	public void tearDown() {
		// Stops the camera server at the end of each test; no later test restarts it.
		camera.stop();
	}

	/**
	 * Writes a 64 by 32 JPEG filled with one colour and sets its modification time, which the
	 * album uses for ordering. The name may contain subfolders, such as "DV/PHOTO/A.JPG", so the
	 * parent folders are created first.
	 */
	private static File jpeg(File dir, String name, long modified) throws Exception {
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		// i walks the 2048 pixels row by row with x = i % 64 and y = i / 64. For example, i = 65
		// is pixel (1, 1).
		for (int i = 0; i < 64 * 32; i++) img.setRGB(i % 64, i / 64, 0xC87828);
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		// The time is set after ImageIO.write, because writing the file would replace it.
		f.setLastModified(modified);
		return f;
	}

	/**
	 * Polls up to 200 rounds. Each round runs main-looper tasks due within 50 ms of shadow time
	 * and sleeps 20 ms of real time for worker threads, so it waits about 4 s of real time at
	 * most. The final assert makes a timeout fail the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits in real time without running the main thread's queue. */
	private static void waitOffMain(BooleanSupplier done) throws InterruptedException {
		// Unlike waitFor, it neither idles the looper nor asserts. A caller can therefore observe
		// state after the background work ends but before any main-thread result is applied.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}

	/** Checks a grid item and presses a button of the action mode this starts. */
	private static ActionMode press(GridView grid, int position, int item) {
		// Checking an item starts the grid's choice action mode. That mode is read from
		// AbsListView's private mChoiceActionMode field. The button press then goes straight to
		// the hosting activity, which the cast requires to be the grid's MultiChoiceModeListener.
		grid.setItemChecked(position, true);
		ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
		((AbsListView.MultiChoiceModeListener) grid.getContext()).onActionItemClicked(mode, mode.getMenu().findItem(item));
		return mode;
	}

	/**
	 * Returns the bitmap the ImageView displays, so checks read real pixels and sizes. A drawable
	 * that is not a BitmapDrawable throws ClassCastException.
	 */
	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void albumListsNewestFirstAndATapOpensThePhotoWhereItCanBeDeleted() throws Exception {
		// Times of 1, 3 and 2 million ms give the order b, c, a. c.JPG must be listed despite its
		// upper-case extension.
		jpeg(album, "a.jpg", 1000000);
		jpeg(album, "b.jpg", 3000000);
		jpeg(album, "c.JPG", 2000000);
		ImageActivity act = Robolectric.buildActivity(ImageActivity.class).setup().get();
		waitFor(() -> ImageActivity.dataList.size() == 3);
		assertEquals(Arrays.asList("b.jpg", "c.JPG", "a.jpg"), ImageActivity.dataList);
		GridView grid = act.findViewById(R.id.myGrid);
		// Position 1 is c.JPG. The pager is built from the intent ImageActivity started, and it
		// must open on that same index.
		grid.performItemClick(null, 1, 1);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());
		// Deleting in the pager must remove c.JPG from disk and from the grid of the ImageActivity
		// that is still alive.
		shadowOf(pager).clickMenuItem(R.id.action_delete);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertFalse(new File(album, "c.JPG").exists());
		assertEquals(Arrays.asList("b.jpg", "a.jpg"), ImageActivity.dataList);
	}

	@Test
	public void selectAllAndDeleteAsksFirstThenShowsTheEmptyView() throws Exception {
		jpeg(album, "a.jpg", 1000000);
		jpeg(album, "b.jpg", 2000000);
		ImageActivity act = Robolectric.buildActivity(ImageActivity.class).setup().get();
		waitFor(() -> ImageActivity.dataList.size() == 2);
		GridView grid = act.findViewById(R.id.myGrid);
		// action_all checks every item. Position 0 only serves to start the action mode.
		press(grid, 0, R.id.action_all);
		assertEquals(2, grid.getCheckedItemCount());
		// The delete button only opens a confirmation dialog. The folder still holds both files
		// until ll_sure_delete is clicked.
		press(grid, 0, R.id.action_delete);
		assertEquals(2, album.list().length);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_delete).performClick();
		// Lets the worker delete the files while main-thread tasks stay queued, so the list
		// checked next still holds both names.
		waitOffMain(() -> album.list().length == 0);
		assertEquals(2, ImageActivity.dataList.size()); // the grid's list changes on the main thread only
		// Once the main thread runs, the empty list must show textView_no_icon and set the grid to
		// GONE.
		waitFor(() -> act.findViewById(R.id.textView_no_icon).getVisibility() == View.VISIBLE);
		assertEquals(0, album.list().length);
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void photosWithTheSameTimeAreAllListed() throws Exception {
		// i % 3 spreads the 40 files over only three times, 1, 2 and 3 million ms, so many files
		// share a time. All 40 must still be listed.
		for (int i = 0; i < 40; i++) {
			jpeg(album, i + ".jpg", 1000000L * (1 + i % 3));
		}
		Robolectric.buildActivity(ImageActivity.class).setup();
		waitFor(() -> ImageActivity.dataList.size() == 40);
	}

	@Test
	public void aFolderThatCannotBeReadShowsTheEmptyAlbum() throws Exception {
		// The path runs through a regular file, "…/a.jpg/Image/", so it cannot be a folder. Even
		// so, the activity must end up showing the empty view.
		ImageActivity.cameraDir = jpeg(album, "a.jpg", 1000000).getPath() + "/Image/";
		ImageActivity act = Robolectric.buildActivity(ImageActivity.class).setup().get();
		waitFor(() -> act.findViewById(R.id.textView_no_icon).getVisibility() == View.VISIBLE);
	}

	@Test
	public void deleteOnACameraAnsweringWithoutAStatusFails() throws Exception {
		// A one-element array lets the handler lambda read the reply that each loop pass sets; a
		// plain local could not be reassigned while the lambda uses it.
		String[] reply = new String[1];
		// Port 0 on loopback lets the system pick a free port, which getAddress reports back.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", ex -> {
			// The declared length is the string length, which matches the byte count only because
			// both replies are ASCII.
			ex.sendResponseHeaders(200, reply[0].length());
			ex.getResponseBody().write(reply[0].getBytes());
			ex.close();
		});
		page.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Util.PREF_CAMERA_IP, "127.0.0.1:" + page.getAddress().getPort()).commit();
		try {
			// Neither reply has a Status element: one is a plain text page, the other XML with
			// only a Cmd. delFileFromUrl must return "fail" for both, and r labels which reply
			// failed.
			for (String r : new String[] { "Not Found", "<Function><Cmd>4003</Cmd></Function>" }) {
				reply[0] = r;
				assertEquals(r, "fail", NVTKitModel.delFileFromUrl("A%3A%5CDV%5CA.JPG"));
			}
		} finally {
			// stop(0) shuts the server without a grace period, even when an assertion has failed.
			page.stop(0);
		}
	}

	@Test
	public void importShowsThumbnailsDeletesOnCameraAndDownloadsIntoTheAlbum() throws Exception {
		// The CameraStandIn serves cam by path, so these files are reachable under /DV/PHOTO/ on
		// its port, as the import list asserts.
		File a = jpeg(cam, "DV/PHOTO/A.JPG", 1000000);
		File b = jpeg(cam, "DV/PHOTO/B.JPG", 2000000);
		ImageActivity act = Robolectric.buildActivity(ImageActivity.class).setup().get();
		// The import starts its next activity only after a background fetch, so the test waits for
		// that start instead of reading it at once.
		act.findViewById(R.id.gallery_import).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent list = shadowOf(act).getNextStartedActivity();
		String base = "http://127.0.0.1:" + camera.getPort() + "/DV/PHOTO/";
		// Total_List holds one URL per camera photo, A then B, each with the query
		// "?custom=1&cmd=4001".
		assertEquals(Arrays.asList(base + "A.JPG?custom=1&cmd=4001", base + "B.JPG?custom=1&cmd=4001"),
				list.getStringArrayListExtra("Total_List"));

		ImgListActivity imgs = Robolectric.buildActivity(ImgListActivity.class, list).setup().get();
		GridView grid = imgs.findViewById(R.id.gridView1);
		// Waits until both cells exist and the second cell's thumbnail has been loaded.
		waitFor(() -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.img_grid_item)).getDrawable() != null);
		// Deleting position 1 removes B.JPG from the camera folder. The grid keeps two entries
		// until the main thread applies the result.
		press(grid, 1, R.id.action_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_delete).performClick();
		waitOffMain(() -> !b.exists());
		assertEquals(2, grid.getAdapter().getCount()); // the grid's list changes on the main thread only
		waitFor(() -> !b.exists() && grid.getAdapter().getCount() == 1);

		// After the delete, position 0 is A. The download shows a dialog with progressBar1, and
		// ImgListActivity finishes when the download ends.
		press(grid, 0, R.id.action_download);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar1));
		waitFor(imgs::isFinishing);
		// The saved file must match the camera's bytes exactly and keep the camera's name.
		// ImageActivity's list must then hold only that name, and its grid must become visible.
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(album, "A.JPG").toPath()));
		assertEquals(Arrays.asList("A.JPG"), ImageActivity.dataList);
		waitFor(() -> act.findViewById(R.id.myGrid).getVisibility() == View.VISIBLE);
	}

	@Test
	public void importEndsWhenTheCameraRefusesOrStopsSending() throws Exception {
		// asked tells the test that the file-list request arrived. release keeps that request's
		// handler blocked until finally, so the reply never comes.
		CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
		// An array, so the handler sees the change the test makes after the first import has
		// ended.
		boolean[] refuse = { true };
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			try {
				if (ex.getRequestURI().getQuery().contains("cmd=3015")) { // the file list never comes
					asked.countDown();
					release.await();
				} else {
					byte[] ok = "<Function><Cmd>3001</Cmd><Status>0</Status></Function>".getBytes();
					// While refuse is true, every other request gets status 500 with a well-formed
					// body, so the first import can only fail because of the status.
					ex.sendResponseHeaders(refuse[0] ? 500 : 200, ok.length);
					ex.getResponseBody().write(ok);
				}
			} catch (InterruptedException e) {
			}
			ex.close();
		});
		server.start();
		try {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(Util.PREF_CAMERA_IP, "127.0.0.1:" + server.getAddress().getPort()).commit();
			ImageActivity act = Robolectric.buildActivity(ImageActivity.class).setup().get();
			View button = act.findViewById(R.id.gallery_import);
			button.performClick();
			// The import counts as ended once the button is visible again.
			waitFor(() -> button.getVisibility() == View.VISIBLE);
			refuse[0] = false;
			button.performClick();
			// The second import gets past its first request, then stalls on cmd=3015 until the
			// client's read timeout expires.
			waitFor(() -> asked.getCount() == 0);
			Thread.sleep(5000); // the read timeout
			waitFor(() -> button.getVisibility() == View.VISIBLE);
		} finally {
			// Counting down frees the blocked handler thread so it closes its exchange before the
			// server stops.
			release.countDown();
			server.stop(0);
		}
	}

	@Test
	public void aFailedDownloadCanBeAskedAgainAndNeedsNoLength() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			File f = new File(cam, ex.getRequestURI().getPath());
			// For HttpServer, a length of 0 sends the body chunked with no Content-Length header,
			// so ImageDown must read to the end of the stream. A length of -1 sends no body with
			// the 404.
			ex.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? 0 : -1); // 0: no length given
			if (f.isFile()) {
				ex.getResponseBody().write(Files.readAllBytes(f.toPath()));
			}
			ex.close();
		});
		server.start();
		try {
			List<Integer> got = new ArrayList<Integer>();
			// Each message is recorded as what * 1000 + arg1. For example, what 1 with arg1 100 is
			// stored as 1100, and what 4 with arg1 0 as 4000.
			ImageDown down = new ImageDown(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message m) { got.add(m.what * 1000 + m.arg1); }
			});
			// Waiting on an empty task submitted to ImageDown's own executor relies on that
			// executor running tasks in order. Only then are the earlier downloads done when get
			// returns.
			ExecutorService worker = ReflectionHelpers.getField(down, "mExecutorService");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/A.JPG";
			down.StartDown(Arrays.asList(url), new ArrayList<String>());
			worker.submit(() -> { }).get(); // not on the camera yet: fails
			File a = jpeg(cam, "A.JPG", 1000000);
			down.StartDown(Arrays.asList(url), new ArrayList<String>());
			worker.submit(() -> { }).get();
			shadowOf(Looper.getMainLooper()).idle();
			assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(album, "A.JPG").toPath()));
			// After the retry, 1100 must have been sent and 4000 never.
			assertTrue(got.contains(1100));
			assertFalse(got.contains(4000));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cancelFlagsTheRunningDownloadAndTheOneQueuedBehindIt() throws Exception {
		// The socket accepts a connection on loopback but never answers, so download A hangs
		// waiting for its reply.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ImageDown down = new ImageDown(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
			// B's address is never contacted in this test; B only has to sit in the queue behind
			// A.
			down.StartDown(Arrays.asList("http://127.0.0.1:" + silent.getLocalPort() + "/A.JPG", "http://127.0.0.1:1/B.JPG"),
					new ArrayList<String>());
			// accept returns once A has connected, so A is running when the download is cancelled.
			try (Socket running = silent.accept()) { // A waits for its reply; B is queued behind it
				down.CancelDownLoad();
				// Every task left in mTaskQueue, both the running one and the queued one, must
				// have isCancle set.
				for (Object task : (List<?>) ReflectionHelpers.getField(down, "mTaskQueue")) {
					assertTrue((boolean) ReflectionHelpers.getField(task, "isCancle"));
				}
			}
		}
	}

	@Test
	public void editAdjustsRotatesAsksOnBackAndSavesANewJpeg() throws Exception {
		jpeg(album, "p.jpg", 1000000);
		// The pager takes photo names from the static dataList, so the name is added by hand
		// instead of through ImageActivity.
		ImageActivity.dataList.add("p.jpg");
		Intent open = new Intent().putExtra("cameraDir", ImageActivity.cameraDir).putExtra("position", 0);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
		shadowOf(pager).clickMenuItem(R.id.action_edit);
		// The empty task submitted to the activity's executor returns only after the image load
		// queued before it, so the view has a bitmap from here on.
		ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class,
				shadowOf(pager).getNextStartedActivity()).setup().get();
		((ExecutorService) ReflectionHelpers.getField(edit, "executor")).submit(() -> { }).get();
		ImageView view = edit.findViewById(R.id.image_edit_view);
		// A save with no edits must leave the activity open.
		edit.findViewById(R.id.defTextView_save_change).performClick(); // nothing changed yet
		assertFalse(edit.isFinishing());
		int[] buttons = { R.id.saturation, R.id.constract, R.id.nightness };
		int[] bars = { R.id.sb_saturation_level, R.id.sb_constract, R.id.sb_nightness };
		// Set to 0 before every click in this test, so each press starts with no earlier click
		// time recorded.
		ClickTools.lastClickTime = 0;
		// Touching the contrast bar and releasing it without moving is done first; the three
		// adjustments below must still work after it.
		edit.findViewById(R.id.constract).performClick(); // touched and released without moving
		SeekBar still = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sb_constract);
		shadowOf(still).getOnSeekBarChangeListener().onStartTrackingTouch(still);
		shadowOf(still).getOnSeekBarChangeListener().onStopTrackingTouch(still);
		// For saturation, constract and nightness in turn: the popup's bar must change pixel (10,
		// 10) as soon as its progress is set while tracking. Releasing the bar must then close the
		// popup.
		for (int i = 0; i < 3; i++) {
			int before = shown(view).getPixel(10, 10);
			ClickTools.lastClickTime = 0;
			edit.findViewById(buttons[i]).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			SeekBar sb = pop.getContentView().findViewById(bars[i]);
			SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
			l.onStartTrackingTouch(sb);
			sb.setProgress(200);
			assertNotEquals(before, shown(view).getPixel(10, 10));
			l.onStopTrackingTouch(sb);
			assertFalse(pop.isShowing());
		}
		// The image is 64 by 32. A width of 32 after item 0 means its sides were swapped, and 64
		// after items 1 and 2 means they are not swapped at those points.
		int[] widths = { 32, 64, 64 };
		for (int i = 0; i < 3; i++) {
			ClickTools.lastClickTime = 0;
			edit.findViewById(R.id.image_rotates).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(widths[i], shown(view).getWidth());
		}
		// Back with unsaved edits must open a dialog instead of finishing. Dismissing it keeps the
		// edits on screen.
		edit.findViewById(R.id.action_back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(edit.isFinishing());
		ask.dismiss();
		// Unlike performClick, checkedPerformClick first requires the view to be visible and
		// enabled, so the save button must still be usable here.
		shadowOf((View) edit.findViewById(R.id.defTextView_save_change)).checkedPerformClick();
		assertTrue(edit.isFinishing());
		// Saving writes a new IMG_*.jpg next to p.jpg. Its height of 32 shows the last rotation
		// left the image 64 wide.
		File[] saved = album.listFiles((d, n) -> n.startsWith("IMG_") && n.endsWith(".jpg"));
		assertEquals(32, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
	}

	@Test
	public void aSaveThatCannotBeWrittenSaysSo() throws Exception {
		File p = jpeg(album, "p.jpg", 1000000);
		// Giving cameraDir the photo's own file path makes the save target folder a regular file,
		// so the write cannot succeed.
		ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class,
				new Intent().putExtra("image", p.getPath()).putExtra("cameraDir", p.getPath())).setup().get();
		((ExecutorService) ReflectionHelpers.getField(edit, "executor")).submit(() -> { }).get();
		ClickTools.lastClickTime = 0;
		edit.findViewById(R.id.image_rotates).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		edit.findViewById(R.id.defTextView_save_change).performClick();
		// The failure must be reported through this toast text.
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing()); // the edits stay on screen
		// Even the positive answer to the back dialog must leave the activity open while the
		// target stays unwritable.
		edit.findViewById(R.id.action_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(edit.isFinishing());
	}
}
