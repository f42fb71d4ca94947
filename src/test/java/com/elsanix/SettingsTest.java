/*
 * Opens SettingsActivity from the calendar's b2 button. Checks that its check boxes save settings
 * that the calendar then uses, that the flower picker and the store links start the expected
 * market intents, and that export, import and erase act on the marked dates in external storage.
 * Dialogs are confirmed through the latest AlertDialog's positive button, and outcomes are read
 * from the latest toast, the next started intent, the database and FlowerAdapter's arrays.
 */
package com.elsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SettingsTest extends HostSupport {

	/**
	 * Both controllers are kept so that back() can return from settings to the same calendar;
	 * openSettings starts main only if the test hasn't already done so.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<SettingsActivity> settings;

	private SettingsActivity openSettings() {
		if (main == null) {
			main = startMain();
		}
		settings = open(main, R.id.b2, SettingsActivity.class);
		return settings.get();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private static boolean checked(Activity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String market() {
		// Reads and removes the next started intent, returning its data URI.
		return shadowOf(app()).getNextStartedActivity().getDataString();
	}

	/** The file export wrote, in the folder that dataexport names. */
	private static File datesFile() {
		// Export creates a folder as the only entry under external storage, so the first listed
		// entry is that folder; this only works after an export.
		return new File(Environment.getExternalStorageDirectory().listFiles()[0], "dates.txt");
	}

	@Test
	public void theBoxesShowAndSaveTheSettingsThatTheCalendarThenUses() {
		SettingsActivity s = openSettings();
		assertTrue(checked(s, R.id.CheckBox2) && !checked(s, R.id.CheckBox1));
		assertTrue(checked(s, R.id.CheckBox2101) && checked(s, R.id.CheckBox2102) && checked(s, R.id.disp1) && checked(s, R.id.chkapla));
		assertEquals(View.GONE, s.findViewById(R.id.CheckBoxBoost).getVisibility());
		click(s, R.id.CheckBox1);
		click(s, R.id.CheckBox3102);
		click(s, R.id.disp0);
		click(s, R.id.chkapla3);
		assertTrue(checked(s, R.id.CheckBox1) && !checked(s, R.id.CheckBox2) && !checked(s, R.id.CheckBox2102) && !checked(s, R.id.disp1) && !checked(s, R.id.chkapla));
		// All four statics are set to 9, so the values after getsettall must come from what the
		// clicks saved.
		XWidgetProvider.firstday = XWidgetProvider.daysmark = XWidgetProvider.progressformat = XWidgetProvider.weather = 9;
		XWidgetProvider.dbp.getsettall();
		assertEquals(1, XWidgetProvider.firstday);
		assertEquals(2, XWidgetProvider.daysmark);
		assertEquals(0, XWidgetProvider.progressformat);
		assertEquals(2, XWidgetProvider.weather);

		back(settings, main);
		// With firstday 1, Sunday comes first.
		assertEquals("Sun", ((TextView) shownGrid().getChildAt(0).findViewById(R.id.textview1)).getText());
		tapDay(10);
		// With daysmark 2, a marked day uses mfact21, where the default gave mfact11.
		assertEquals(R.drawable.mfact21, resId(cellText(cell(10, 1)).getBackground()));
	}

	private GridView showFlowers() throws InterruptedException {
		SettingsActivity s = openSettings();
		click(s, R.id.butshow);
		assertEquals(app().getString(R.string.loading), toast());
		assertEquals(View.GONE, s.findViewById(R.id.butshow).getVisibility());
		// The flowers load in the background; this polls for up to five seconds until all 52 cells
		// are laid out.
		for (int i = 0; i < 50 && SettingsActivity.gv.getChildCount() < 52; i++) {
			Thread.sleep(100);
			idle();
		}
		return SettingsActivity.gv;
	}

	private static void assertGreenOnlyAt(GridView gv, int position) {
		for (int i = 0; i < gv.getChildCount(); i++) {
			View c = gv.getChildAt(i);
			assertEquals((Integer) c.getTag() == position ? Color.parseColor("#008000") : Color.parseColor("#202020"), colour(c.findViewById(R.id.brd).getBackground()));
		}
	}

	@Test
	public void theFlowerPickerPicksOpenFlowersAndSendsLockedOnesToTheStore() throws InterruptedException {
		GridView gv = showFlowers();
		assertEquals(52, gv.getChildCount());
		// On a fresh install, position 12 is the last open flower and 13 is the first locked one.
		assertEquals("", ((TextView) gv.getChildAt(12).findViewById(R.id.tcv)).getText().toString());
		assertEquals("locked", ((TextView) gv.getChildAt(13).findViewById(R.id.tcv)).getText().toString());

		gv.getChildAt(12).performClick();
		assertGreenOnlyAt(gv, 12);
		gv.getChildAt(13).performClick();
		assertEquals("market://details?id=com.flowercalendar", market());
		// With checkActivities on, starting an intent that no activity takes throws, and the app
		// shows this as the nomarket toast.
		shadowOf(app()).checkActivities(true);
		gv.getChildAt(51).performClick();
		assertEquals(app().getString(R.string.nomarket), toast());

		XWidgetProvider.flowerimg = 0;
		// flowerimg is reset before the widget is placed, so flower13 can only come from the pick
		// of position 12 above; the trailing space stops a longer name from matching.
		assertTrue(widgetPicture(placeWidget()).contains("drawable/flower13 "));
	}

	@Test
	public void aScrolledPickerShowsAndPicksTheFlowerOfEachCell() throws InterruptedException {
		GridView gv = showFlowers();
		// A 240 px grid scrolled by 200 px shows fewer than 52 cells, some of them recycled.
		scroll(gv, 240, 200);
		assertTrue(gv.getChildCount() < 52 && gv.getFirstVisiblePosition() > 0);
		for (int i = 0; i < gv.getChildCount(); i++) {
			View c = gv.getChildAt(i);
			int position = gv.getFirstVisiblePosition() + i;
			assertEquals(position, c.getTag());
			assertEquals(position < 13 ? "" : "locked", ((TextView) c.findViewById(R.id.tcv)).getText().toString());
			String picture = shadowOf(((BitmapDrawable) ((ImageView) c.findViewById(R.id.icv)).getDrawable()).getBitmap()).getDescription();
			// Each cell's picture is the xflower numbered one above its position.
			assertTrue(picture, picture.endsWith("drawable/xflower" + (position + 1)));
		}
		assertGreenOnlyAt(gv, 0);
		// The child index is the position minus the first visible position, so this clicks
		// position 12.
		gv.getChildAt(12 - gv.getFirstVisiblePosition()).performClick();
		assertEquals(12, XWidgetProvider.flowerimg);
		assertGreenOnlyAt(gv, 12);
	}

	@Test
	public void exportWritesTheMarkedDatesOldestFirst() throws IOException {
		main = startMain();
		tapDay(12);
		tapDay(3);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsActivity s = openSettings();
		click(s, R.id.but1);
		confirm();
		assertEquals(app().getString(R.string.dataexportok), toast());
		String ym = new SimpleDateFormat("yyyy-MM-").format(new Date());
		// Dates are written as yyyy-MM-dd with CRLF line ends, oldest first, even though day 12
		// was marked before day 3.
		assertEquals(ym + "03\r\n" + ym + "12\r\n", new String(Files.readAllBytes(datesFile().toPath())));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(s, R.id.but1);
		confirm();
		assertEquals(app().getString(R.string.dataexporterror), toast());
	}

	@Test
	public void importReplacesTheMarkedDatesOrKeepsThemWhenTheFileIsMissing() throws IOException {
		main = startMain();
		tapDay(3);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsActivity s = openSettings();
		click(s, R.id.but1);
		confirm();
		String ym = new SimpleDateFormat("yyyy-MM-").format(new Date());
		FileWriter w = new FileWriter(datesFile());
		// The line "x" is skipped and the import still succeeds, unlike the date with letters
		// below.
		w.write(ym + "07\r\n" + ym + "08\r\nx\r\n");
		w.close();
		click(s, R.id.but2);
		confirm();
		assertEquals(app().getString(R.string.dataimportok), toast());
		assertEquals(2, storedMarks().size());
		// Days 7 and 8 form one run of 2, so the 12 predicted runs hold 24 entries.
		assertEquals(2, XWidgetProvider.ymdp.size() / 12);

		datesFile().delete();
		click(s, R.id.but2);
		confirm();
		assertEquals(app().getString(R.string.dataimporterror), toast());
		assertEquals(2, XWidgetProvider.ymd.size());
		// a date with letters in it fails the import and keeps the stored dates
		FileWriter bad = new FileWriter(datesFile());
		bad.write(ym + "09\r\n" + ym.substring(0, 5) + "xx-10\r\n");
		bad.close();
		click(s, R.id.but2);
		confirm();
		assertEquals(app().getString(R.string.dataimporterror), toast());
		assertEquals(2, XWidgetProvider.ymd.size());
		// Not even the valid first line, day 9, is kept.
		assertEquals(2, storedMarks().size());

		back(settings, main);
		// The imported marks have replaced day 3 in the grid.
		assertEquals(1, FlowerAdapter.daysback[cell(7, 1)]);
		assertEquals(1, FlowerAdapter.daysback[cell(8, 1)]);
		assertEquals(0, FlowerAdapter.daysback[cell(3, 1)]);
	}

	@Test
	public void eraseDeletesEveryMarkedDate() {
		main = startMain();
		tapDay(3);
		tapDay(4);
		SettingsActivity s = openSettings();
		click(s, R.id.but3);
		confirm();
		assertEquals(app().getString(R.string.dataeraseok), toast());
		assertTrue(storedMarks().isEmpty());
		back(settings, main);
		assertEquals(0, FlowerAdapter.daysback[cell(3, 1)]);
		assertEquals(0, FlowerAdapter.daysback[cell(4, 1)]);
	}

	@Test
	public void theLikeRowAndTheLinkBoxesOpenTheStore() {
		SettingsActivity s = openSettings();
		click(s, R.id.like);
		assertEquals("market://details?id=com.elsanix", market());
		for (int id : new int[] {R.id.chpass, R.id.chovu, R.id.chsex, R.id.chdrugs}) {
			click(s, id);
			assertEquals("market://details?id=com.flowercalendar", market());
			// Each link box opens the flowercalendar store page and is unticked again at once.
			assertFalse(checked(s, id));
		}
		shadowOf(app()).checkActivities(true);
		click(s, R.id.chsex);
		assertEquals(app().getString(R.string.nomarket), toast());
		click(s, R.id.like);
		assertEquals(app().getString(R.string.nomarket), toast());
	}

	@Test
	public void inRussianTheCountdownAndTheBoostBoxShow() {
		Locale before = Locale.getDefault();
		// The default locale is set to Russian and restored in finally, so other tests keep the
		// English strings. Under English the boost box is hidden.
		Locale.setDefault(new Locale("ru"));
		try {
			SettingsActivity s = openSettings();
			assertEquals("До открытия нового цветка осталось 2 перехода по рекламе над календарём",
					((TextView) s.findViewById(R.id.txtcntdown)).getText().toString());
			assertEquals(View.VISIBLE, s.findViewById(R.id.CheckBoxBoost).getVisibility());
			click(s, R.id.CheckBoxBoost);
			XWidgetProvider.adboost = 0;
			XWidgetProvider.dbp.getsettall();
			// adboost is zeroed first, so a 1 shows that the box's tick was saved.
			assertEquals(1, XWidgetProvider.adboost);
		} finally {
			Locale.setDefault(before);
		}
	}

	// ---- the rules the settings rest on ----

	@Test
	public void skinAndDayMarkAreLinked() {
		SettingsActivity s = openSettings();
		click(s, R.id.CheckBox1101);
		// Picking skin 0 through CheckBox1101 also sets daysmark 0, and the boxes are updated to
		// match.
		assertEquals(0, XWidgetProvider.calendarskin);
		assertEquals(0, XWidgetProvider.daysmark);
		assertTrue(checked(s, R.id.CheckBox1102) && !checked(s, R.id.CheckBox2102) && !checked(s, R.id.CheckBox2101));
		click(s, R.id.CheckBox2101);
		assertEquals(1, XWidgetProvider.calendarskin);
		assertEquals(0, XWidgetProvider.daysmark);
		click(s, R.id.CheckBox1101);
		click(s, R.id.CheckBox4102);
		assertEquals(1, XWidgetProvider.calendarskin);
		// Choosing daysmark 3 while on skin 0 switches the skin back to 1 and ticks its box again.
		assertEquals(3, XWidgetProvider.daysmark);
		assertTrue(checked(s, R.id.CheckBox2101) && !checked(s, R.id.CheckBox1101));
	}

	@Test
	public void exportPadsAndOffsetsAndImportReadsItBack() throws IOException {
		SettingsActivity s = openSettings();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ArrayList<Structymd> days = new ArrayList<Structymd>();
		for (int[] d : new int[][] {{126, 9, 10}, {100, 8, 3}, {126, 11, 31}, {99, 0, 1}}) {
			Structymd m = new Structymd();
			m.y = d[0];
			m.m = d[1];
			m.d = d[2];
			days.add(m);
		}
		XWidgetProvider.ymd = days;
		s.dataexport();
		// Export adds 1900 to the year and 1 to the month, pads to two digits and sorts oldest
		// first: {99, 0, 1} becomes 1999-01-01 and {126, 9, 10} becomes 2026-10-10.
		assertEquals("1999-01-01\r\n2000-09-03\r\n2026-10-10\r\n2026-12-31\r\n", new String(Files.readAllBytes(datesFile().toPath())));
		XWidgetProvider.ymd = new ArrayList<Structymd>();
		s.dataimport();
		ArrayList<Structymd> back = storedMarks();
		assertEquals(4, back.size());
		StringBuilder read = new StringBuilder();
		for (Structymd m : back) {
			read.append(m.y).append('/').append(m.m).append('/').append(m.d).append(' ');
		}
		// Read back from the database, the dates come newest first, in the app's own encoding.
		assertEquals("126/11/31 126/9/10 100/8/3 99/0/1 ", read.toString());
	}
}
