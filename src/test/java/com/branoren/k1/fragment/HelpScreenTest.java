/*
 * Checks the help screen and the flight log under Robolectric: HelpActivity pages chosen by rows,
 * the store and video web pages, and the full record, replay, search and delete cycle for flights.
 * Flights are recorded by connecting the application's Drone to a VehicleStandIn through TestLink,
 * running a PthreadDbStore until the newest table holds enough rows, and reading them back through
 * DbPlay. Every HelpActivity built by help() is kept so tearDown can pause, stop and destroy it.
 * The vehicle link is opened at most once per test, by the first record() call. Tests that shift
 * the default time zone rely on tearDown to restore it from ZONE.
 */
package com.branoren.k1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoren.k0.R;
import com.branoren.k1.activity.HelpActivity;
import com.branoren.k1.activity.StoreActivity;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.helpers.utils.ClickTools;
import com.branoren.k1.testutil.TestLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import DataBase.DbList;
import DataBase.DbPlay;
import DataBase.DbStore;
import DataBase.PthreadDbPlay;
import DataBase.PthreadDbStore;
import standin.VehicleStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
	/**
	 * The default zone as it was when the class loaded, so each test can return to it whatever it
	 * set.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	/**
	 * Controllers in the order help() built them; tearDown walks this list to close every activity
	 * a test opened.
	 */
	private final List<ActivityController<HelpActivity>> opened = new ArrayList<>();
	/**
	 * Stays null until record() first runs, which is how tearDown knows whether there is a link to
	 * close.
	 */
	private VehicleStandIn vehicle;
	private Drone drone;

	@After
	public void tearDown() {
		// Restoring the zone first means a time-zone test leaves no shifted zone behind, since
		// @After runs even when the test failed.
		TimeZone.setDefault(ZONE);
		for (ActivityController<HelpActivity> c : opened) {
			c.pause().stop().destroy();
		}
		// Tests that never recorded have no vehicle and no open link, so there is nothing to
		// close.
		if (vehicle != null) {
			TestLink.close(drone, vehicle);
		}
	}

	private static void idle() {
		// Runs the pending main-looper messages so fragment transactions and posted UI work finish
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Table names in the order DbPlay.selectListTab returns them; callers take the last entry as
	 * the table that was just created.
	 */
	private static List<String> flights() {
		List<String> names = new ArrayList<>();
		for (DbList row : new DbPlay(RuntimeEnvironment.getApplication()).selectListTab()) {
			names.add(row.tablename);
		}
		return names;
	}

	/** Records a flight as MainActivity does (first SPEED event while connected) with that many rows. */
	private String record(int rows) throws Exception {
		// Only the first call opens the link; later calls in the same test reuse it, and each call
		// still yields a new table, so three calls leave three flights.
		if (vehicle == null) {
			vehicle = TestLink.startVehicle();
			drone = ((KSDroidPlanner) RuntimeEnvironment.getApplication()).getDrone();
			TestLink.connect(drone);
		}
		// Waiting for a SPEED event ensures telemetry is arriving before the store thread starts
		// writing rows.
		TestLink.awaitEvent(drone, DroneEventsType.SPEED, 5000);
		PthreadDbStore store = new PthreadDbStore(RuntimeEnvironment.getApplication());
		// dbInit is called before start so the thread has its table ready when it begins writing.
		store.dbInit();
		store.start();
		DbPlay play = new DbPlay(RuntimeEnvironment.getApplication());
		// Points the reader at the newest table, which is the one this store thread is filling.
		play.DbTableName = flights().get(flights().size() - 1);
		// Polls the row count; at about one row a second, record(3) takes roughly three seconds
		// and times out after five.
		TestLink.awaitTrue(() -> play.select_DbNameId() >= rows, 5000);
		// Both close flags are set and the thread is joined for up to 3 s, so the table is
		// finished before the caller lists it with its duration.
		store.setClose(true);
		store.closeThread();
		store.join(3000);
		return play.DbTableName;
	}

	private HelpActivity help() {
		// setup() takes the activity through create, start and resume, and the controller is
		// stored so tearDown can close it.
		opened.add(Robolectric.buildActivity(HelpActivity.class).setup());
		return opened.get(opened.size() - 1).get();
	}

	private static Fragment page(HelpActivity a) {
		// The current help page is whatever fragment fills detail_help_container.
		return a.getSupportFragmentManager().findFragmentById(R.id.detail_help_container);
	}

	/** Clicks a help row until the list takes it (it ignores clicks within 800 ms). */
	private static <T> T open(HelpActivity a, int row, Class<T> pageClass) {
		// Each attempt clicks, idles and checks the page type, and awaitTrue repeats every 10 ms
		// for up to 3 s, so a click that falls inside the 800 ms window is simply retried.
		TestLink.awaitTrue(() -> {
			a.findViewById(row).performClick();
			idle();
			return pageClass.isInstance(page(a));
		}, 3000);
		// awaitTrue only returns once the page is a pageClass, so this cast matches the page just
		// checked.
		return pageClass.cast(page(a));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	@Test
	public void helpOpensOnCompanyAndRowsSwitchPagesAndHighlight() {
		HelpActivity a = help();
		idle();
		// The activity opens on FragmentCompany, and the row of the shown page is disabled so it
		// cannot be picked again.
		assertTrue(page(a) instanceof FragmentCompany);
		assertFalse(a.findViewById(R.id.ll_company).isEnabled());
		open(a, R.id.ll_fly_log, FlyLogFragment.class);
		assertFalse(a.findViewById(R.id.ll_fly_log).isEnabled());
		// The selected row takes the blue-line background while the previously selected row goes
		// back to the selector.
		assertEquals(R.drawable.help_bg_blue_line, shadowOf(a.findViewById(R.id.ll_fly_log).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.help_bg_selector, shadowOf(a.findViewById(R.id.ll_company).getBackground()).getCreatedFromResId());
		open(a, R.id.ll_study, FragmentManul.class);
		// The study row both shows FragmentManul and starts an ACTION_VIEW intent for the PDF
		// file, checked by path and MIME type.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("/sdcard/Glint2/用户手册.pdf", view.getData().getPath());
		assertEquals("application/pdf", view.getType());
		open(a, R.id.ll_company, FragmentCompany.class);
	}

	@Test
	public void storeAndVideoPagesLoadTheirAddresses() {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// The store WebView loads its fixed address as soon as the activity is set up, with no
		// clicks needed.
		assertEquals("http://shop.example/", shadowOf((WebView) store.findViewById(R.id.web_store_ind)).getLastLoadedUrl());
		click(store.getWindow().getDecorView(), R.id.btn_store_back);
		// The back button finishes StoreActivity.
		assertTrue(store.isFinishing());
		WebView video = open(help(), R.id.ll_video, FragmentVideo.class).getView().findViewById(R.id.web_video_ind);
		assertEquals("http://www.vendor.example/views/video/videos.html", shadowOf(video).getLastLoadedUrl());
	}

	/** One telemetry row a second into a new table, listed with its duration once closed. */
	@Test
	public void recordingWritesTelemetryRowsAndListsTheFlight() throws Exception {
		String table = record(2);
		DbPlay play = new DbPlay(RuntimeEnvironment.getApplication());
		DbList row = play.selectListTab().get(0);
		assertEquals(table, row.tablename);
		// The duration text comes from the closed table; two rows a second apart can show as
		// either 1 or 2 seconds depending on timing, which is why both digits are accepted.
		assertTrue(row.info, row.info.matches("0分[12]秒"));
		play.DbTableName = table;
		assertEquals(2, play.select_DbNameId());
		// The first row's GPSx holds the latitude the vehicle reports, compared within 1e-6.
		assertEquals(22.5431, play.select_Dbdata(0).GPSx, 1e-6);
	}

	/** Newest flight shown, replay to its end with readouts and seek bar, delete after confirming. */
	@Test
	public void flightLogShowsNewestReplaysAndDeletes() throws Exception {
		String table = record(3);
		HelpActivity a = help();
		FlyLogFragment log = open(a, R.id.ll_fly_log, FlyLogFragment.class);
		View v = log.getView();
		// The table name holds the date in characters 1 to 10 and the start time in characters 12
		// to 16 with '_' separators; the log shows them with '.' and ':' instead.
		assertEquals(table.substring(1, 11).replace('_', '.'), text(v, R.id.log_data));
		assertEquals(table.substring(12, 17).replace('_', ':'), text(v, R.id.log_begin_time));
		// Replay is pressed only after lastLng has become null.
		TestLink.awaitTrue(() -> log.lastLng == null, 2000);
		click(v, R.id.img_replay_begin);
		SeekBar bar = (SeekBar) v.findViewById(R.id.sb_replay);
		TestLink.awaitTrue(() -> bar.getProgress() > 0, 3000);
		// The seek bar maximum equals the three recorded rows.
		assertEquals(3, bar.getMax());
		// The readouts show the recorded values, with the battery formatted to two decimals (11.8
		// becomes 11.80).
		assertEquals("10", text(v, R.id.log_gps));
		assertEquals("11.80", text(v, R.id.log_battery));
		assertEquals("Loiter", text(v, R.id.log_mode));
		// The replay is over when Playlist empties, and the seek bar then returns to 0.
		TestLink.awaitTrue(() -> log.Playlist.isEmpty(), 3000);
		assertEquals(0, bar.getProgress());
		click(v, R.id.img_log_delete);
		// Deleting needs the confirm row in the dialog; afterwards no flight tables remain.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_sure_delete);
		assertTrue(flights().isEmpty());
		click(v, R.id.img_replay_begin);
		// With nothing left to play, replay only shows the no_date toast.
		assertEquals(a.getString(R.string.no_date), ShadowToast.getTextOfLatestToast());
	}

	/** A replay starts at the first row and ends soon after it is stopped. */
	@Test
	public void replayStartsAtTheFirstRowAndStopsWhenClosed() throws Exception {
		// Ten rows are written straight through DbStore, with no vehicle link, so the replay
		// thread can be tested on its own.
		DbStore store = new DbStore(RuntimeEnvironment.getApplication());
		// create_num makes a new table, which flights() lists last.
		store.create_num();
		for (int i = 0; i < 10; i++) {
			store.insert_num(22.5431, 113.94, 0, 0, 0, 0, "Loiter", 10, 11.8, 3, 0, i);
		}
		PthreadDbPlay play = new PthreadDbPlay(RuntimeEnvironment.getApplication());
		play.initdbplay(flights().get(flights().size() - 1));
		play.start();
		// _id leaves 0 once the player has read a row; the first row read has id 1, so the replay
		// starts at the beginning.
		TestLink.awaitTrue(() -> play.dda._id != 0, 5000);
		assertEquals(1, play.dda._id);
		// After closeThread, the join allows 1 s; isAlive being false shows the thread ended
		// within that time.
		play.closeThread();
		play.join(1000);
		assertFalse(play.isAlive());
	}

	/** The date list, its search, and a pick from the search result replayed and deleted. */
	@Test
	public void dateSearchPicksThatFlightForReplayAndDelete() throws Exception {
		// GMT-12 and GMT+14 are 26 hours apart, so the middle recording gets a later date than the
		// two recorded at GMT-12, and a search for its date matches it alone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
		String first = record(1);
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
		String picked = record(2);
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
		String last = record(1);
		// The zone is reset before building the UI so the list is shown in the normal zone.
		TimeZone.setDefault(ZONE);
		HelpActivity a = help();
		FlyLogFragment log = open(a, R.id.ll_fly_log, FlyLogFragment.class);
		View v = log.getView();
		click(v, R.id.img_select_date);
		View dates = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ListView list = (ListView) dates.findViewById(R.id.list_dates);
		// Before any search, the date list holds all three flights.
		assertEquals(3, list.getAdapter().getCount());
		// Zeroing lastClickTime lets the next click pass the ClickTools debounce even though it
		// follows the previous one quickly.
		ClickTools.lastClickTime = 0;
		click(dates, R.id.img_date_search);
		// Searching with no date chosen shows the search_key toast instead of filtering.
		assertEquals(a.getString(R.string.search_key), ShadowToast.getTextOfLatestToast());
		ClickTools.lastClickTime = 0;
		click(dates, R.id.ed_date);
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The date parts come from characters 1 to 10 of the picked table name; the month is
		// reduced by one because DatePicker months count from 0.
		String[] ymd = picked.substring(1, 11).split("_");
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(
				Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		click(picker, R.id.ll_sure_s_date);
		ClickTools.lastClickTime = 0;
		click(dates, R.id.img_date_search);
		// After the chosen date is confirmed, the search leaves only the picked flight.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Clicking the result loads that flight into the log, so its date shows with '.' between
		// the parts.
		assertEquals(String.join(".", ymd), text(v, R.id.log_data));
		idle();
		click(v, R.id.img_replay_begin);
		// The replay of the picked flight counts its two rows.
		assertEquals(2, log.Playlist.get(0).ProgressCount);
		idle();
		Thread.sleep(400); // a replay tick is posted, and the pause comes before it is handled
		// A second press while the replay is running stops it and empties Playlist.
		click(v, R.id.img_replay_begin);
		assertTrue(log.Playlist.isEmpty());
		idle();
		click(v, R.id.img_log_delete);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_sure_delete);
		// Only the picked flight is deleted; the other two remain in their original order.
		assertEquals(Arrays.asList(first, last), flights());
		idle();
		click(v, R.id.img_replay_begin);
		// Replay then runs on what remains in the log and ends with Playlist empty.
		TestLink.awaitTrue(() -> log.Playlist.isEmpty(), 3000);
	}
}
