package com.branoren.k1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import java.util.List;
import java.util.TimeZone;

import DataBase.DbList;
import DataBase.DbPlay;
import DataBase.PthreadDbStore;
import standin.VehicleStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
	private static final TimeZone ZONE = TimeZone.getDefault();
	private final List<ActivityController<HelpActivity>> opened = new ArrayList<>();
	private VehicleStandIn vehicle;
	private Drone drone;

	@After
	public void tearDown() {
		TimeZone.setDefault(ZONE);
		for (ActivityController<HelpActivity> c : opened) {
			c.pause().stop().destroy();
		}
		if (vehicle != null) {
			TestLink.close(drone, vehicle);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<DbList> flights() {
		return new ArrayList<>(new DbPlay(RuntimeEnvironment.getApplication()).selectListTab());
	}

	/** Records a flight as MainActivity does (first SPEED event while connected) until it has rows rows. */
	private String record(int rows) throws Exception {
		if (vehicle == null) {
			vehicle = TestLink.startVehicle();
			drone = ((KSDroidPlanner) RuntimeEnvironment.getApplication()).getDrone();
			TestLink.connect(drone);
		}
		TestLink.awaitEvent(drone, DroneEventsType.SPEED, 5000);
		PthreadDbStore store = new PthreadDbStore(RuntimeEnvironment.getApplication());
		store.dbInit();
		store.start();
		DbPlay play = new DbPlay(RuntimeEnvironment.getApplication());
		play.DbTableName = flights().get(flights().size() - 1).tablename;
		TestLink.awaitTrue(() -> play.select_DbNameId() >= rows, 5000);
		store.setClose(true);
		store.closeThread();
		store.join(3000);
		return play.DbTableName;
	}

	private HelpActivity help() {
		opened.add(Robolectric.buildActivity(HelpActivity.class).setup());
		return opened.get(opened.size() - 1).get();
	}

	private static Fragment page(HelpActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.detail_help_container);
	}

	/** Clicks a help row until the list takes it (it ignores clicks within 800 ms of the last). */
	private static <T> T open(HelpActivity a, int row, Class<T> pageClass) {
		TestLink.awaitTrue(() -> {
			a.findViewById(row).performClick();
			idle();
			return pageClass.isInstance(page(a));
		}, 3000);
		return pageClass.cast(page(a));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** J31 */
	@Test
	public void helpOpensOnCompanyAndRowsSwitchPagesAndHighlight() {
		HelpActivity a = help();
		idle();
		assertTrue(page(a) instanceof FragmentCompany);
		assertFalse(a.findViewById(R.id.ll_company).isEnabled());
		open(a, R.id.ll_fly_log, FlyLogFragment.class);
		assertFalse(a.findViewById(R.id.ll_fly_log).isEnabled());
		assertEquals(R.drawable.help_bg_blue_line, shadowOf(a.findViewById(R.id.ll_fly_log).getBackground()).getCreatedFromResId());
		assertTrue(a.findViewById(R.id.ll_company).isEnabled());
		open(a, R.id.ll_study, FragmentManul.class);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("/sdcard/Glint2/用户手册.pdf", view.getData().getPath());
		assertEquals("application/pdf", view.getType());
		open(a, R.id.ll_company, FragmentCompany.class);
		assertFalse(a.findViewById(R.id.ll_company).isEnabled());
		assertTrue(a.findViewById(R.id.ll_study).isEnabled());
	}

	/** J33 */
	@Test
	public void storeAndVideoPagesLoadTheirAddresses() {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		assertEquals("http://shop.example/", shadowOf((WebView) store.findViewById(R.id.web_store_ind)).getLastLoadedUrl());
		store.findViewById(R.id.btn_store_back).performClick();
		assertTrue(store.isFinishing());
		HelpActivity help = help();
		open(help, R.id.ll_video, FragmentVideo.class);
		assertEquals("http://www.vendor.example/views/video/videos.html",
				shadowOf((WebView) help.findViewById(R.id.web_video_ind)).getLastLoadedUrl());
	}

	/** J15: one telemetry row a second into a new table, listed with its duration once closed. */
	@Test
	public void recordingWritesTelemetryRowsAndListsTheFlight() throws Exception {
		String table = record(2);
		List<DbList> list = flights();
		assertEquals(1, list.size());
		assertEquals(table, list.get(0).tablename);
		assertTrue(list.get(0).info, list.get(0).info.matches("0分[12]秒"));
		DbPlay play = new DbPlay(RuntimeEnvironment.getApplication());
		play.DbTableName = table;
		assertEquals(2, play.select_DbNameId());
		assertEquals(22.5431, play.select_Dbdata(0).GPSx, 1e-6);
		assertEquals(113.945, play.dda.GPSy, 1e-6);
	}

	/** J32: newest flight shown, replay to its end with readouts and seek bar, delete after confirming. */
	@Test
	public void flightLogShowsNewestReplaysAndDeletes() throws Exception {
		String table = record(3);
		HelpActivity a = help();
		FlyLogFragment log = open(a, R.id.ll_fly_log, FlyLogFragment.class);
		View v = log.getView();
		assertEquals(table.substring(1, 11).replace('_', '.'), text(v, R.id.log_data));
		assertEquals(table.substring(12, 17).replace('_', ':'), text(v, R.id.log_begin_time));

		TestLink.awaitTrue(() -> log.lastLng == null, 2000);
		v.findViewById(R.id.img_replay_begin).performClick();
		SeekBar bar = (SeekBar) v.findViewById(R.id.sb_replay);
		TestLink.awaitTrue(() -> bar.getProgress() > 0, 3000);
		assertEquals(3, bar.getMax());
		assertEquals("10", text(v, R.id.log_gps));
		assertEquals("11.80", text(v, R.id.log_battery));
		assertEquals("Loiter", text(v, R.id.log_mode));
		assertEquals("0.00", text(v, R.id.log_height));
		TestLink.awaitTrue(() -> log.Playlist.isEmpty(), 3000);
		assertEquals(0, bar.getProgress());

		v.findViewById(R.id.img_log_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_delete).performClick();
		assertTrue(flights().isEmpty());
		v.findViewById(R.id.img_replay_begin).performClick();
		assertEquals(a.getString(R.string.no_date), ShadowToast.getTextOfLatestToast());
	}

	/** J32: the date list, its search, and a pick from the search result replayed and deleted. */
	@Test
	public void dateSearchPicksThatFlightForReplayAndDelete() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
		String first = record(1);
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
		String picked = record(2);
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
		String last = record(1);
		TimeZone.setDefault(ZONE);
		HelpActivity a = help();
		FlyLogFragment log = open(a, R.id.ll_fly_log, FlyLogFragment.class);
		View v = log.getView();

		v.findViewById(R.id.img_select_date).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dates.findViewById(R.id.list_dates);
		assertEquals(3, list.getAdapter().getCount());
		ClickTools.lastClickTime = 0;
		dates.findViewById(R.id.img_date_search).performClick();
		assertEquals(a.getString(R.string.search_key), ShadowToast.getTextOfLatestToast());

		ClickTools.lastClickTime = 0;
		dates.findViewById(R.id.ed_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		String[] ymd = picked.substring(1, 11).split("_");
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(
				Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		picker.findViewById(R.id.ll_sure_s_date).performClick();
		ClickTools.lastClickTime = 0;
		dates.findViewById(R.id.img_date_search).performClick();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(String.join(".", ymd), text(v, R.id.log_data));

		idle();
		v.findViewById(R.id.img_replay_begin).performClick();
		assertEquals(2, log.Playlist.get(0).ProgressCount);
		idle();
		v.findViewById(R.id.img_replay_begin).performClick();
		assertTrue(log.Playlist.isEmpty());
		v.findViewById(R.id.img_log_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_delete).performClick();
		List<DbList> left = flights();
		assertEquals(2, left.size());
		assertEquals(first, left.get(0).tablename);
		assertEquals(last, left.get(1).tablename);
		v.findViewById(R.id.img_replay_begin).performClick();
		TestLink.awaitTrue(() -> log.Playlist.isEmpty(), 3000);
	}
}
