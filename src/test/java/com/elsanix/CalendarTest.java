/*
 * Drives MainActivity's month grid, its swipes, the help and settings buttons and the ad banner
 * through Robolectric, checking the views against FlowerAdapter's static arrays daysnum, daystype
 * and daysback. The first seven children of each grid are weekday names, so the day at array index
 * i is child i + 7. The later tests call dbprov directly: buildprob on a list of marks fills
 * XWidgetProvider.ymdp and df, upd gives the day-of-cycle text, and getsettall reads an empty
 * table. Every test starts from HostSupport's reset of the shared static state.
 */
package com.elsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarTest extends HostSupport {

	/**
	 * Expected header text: the full English month and a four-digit year, such as "March 2026".
	 */
	private static String header(Calendar c) {
		return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(c.getTime());
	}

	private static String shownHeader() {
		View page = MainActivity.flipper.getCurrentView();
		// Each flipper page has its own header, textview11 on page 0 and textview12 on page 1, so
		// the id follows the displayed child.
		return ((TextView) page.findViewById(MainActivity.flipper.getDisplayedChild() == 0 ? R.id.textview11 : R.id.textview12)).getText().toString();
	}

	@Test
	public void opensOnTheCurrentMonthWithTodayInBrackets() {
		startMain();
		assertEquals(header(Calendar.getInstance()), shownHeader());
		String[] week = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
		for (int i = 0; i < 7; i++) {
			// A fresh install has firstday 0, so the weekday row runs Monday to Sunday.
			assertEquals(week[i], ((TextView) shownGrid().getChildAt(i).findViewById(R.id.textview1)).getText());
		}
		assertEquals(FlowerAdapter.daysnum.length + 7, shownGrid().getChildCount());
		int today = Calendar.getInstance().get(Calendar.DATE);
		// Type 1 limits the search to the viewed month, so a day with the same number in a
		// neighbouring month isn't matched.
		TextView t = cellText(cell(today, 1));
		assertEquals("[" + today + "]", t.getText());
		assertEquals(Color.YELLOW, t.getCurrentTextColor());
		// the days before the 1st end the previous month, the days after the last start the next
		int first = cell(1, 1);
		// Index of the month's last day; in a 31-day month whose 1st is at index 3, this is 33.
		int last = first + Calendar.getInstance().getActualMaximum(Calendar.DATE) - 1;
		Calendar prev = Calendar.getInstance();
		prev.set(Calendar.DATE, 1);
		prev.add(Calendar.DATE, -1);
		for (int i = 0; i < FlowerAdapter.daystype.length; i++) {
			assertEquals(i < first ? 0 : i <= last ? 1 : 2, FlowerAdapter.daystype[i]);
			// Lead-in days count up to the previous month's last day, and trailing days restart at
			// 1. With first = 3 and a 31-day previous month, indexes 0 to 2 hold 29, 30 and 31,
			// and index last + 1 holds 1.
			assertEquals(i < first ? prev.get(Calendar.DATE) - first + 1 + i : i <= last ? i - first + 1 : i - last, FlowerAdapter.daysnum[i]);
		}
	}

	@Test
	public void aScrolledGridShowsEachDayInItsOwnCell() {
		startMain();
		GridView grid = shownGrid();
		// A 100 px grid scrolled by 120 px moves the weekday row out of view, so the cells still
		// shown are recycled views; a first visible position above 7 proves this.
		scroll(grid, 100, 120);
		assertTrue(grid.getFirstVisiblePosition() > 7);
		int today = Calendar.getInstance().get(Calendar.DATE);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Adapter positions include the seven weekday cells, so 7 is subtracted to get the
			// array index.
			int index = grid.getFirstVisiblePosition() + i - 7;
			TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.textview1);
			boolean isToday = FlowerAdapter.daysnum[index] == today && FlowerAdapter.daystype[index] == 1;
			// The tag must match the new position, which shows the recycled view was bound again
			// and didn't keep its old day.
			assertEquals(index, grid.getChildAt(i).getTag());
			assertEquals(isToday ? "[" + today + "]" : String.valueOf(FlowerAdapter.daysnum[index]), t.getText().toString());
			assertEquals(isToday ? Color.YELLOW : Color.WHITE, t.getCurrentTextColor());
			assertEquals(FlowerAdapter.daystype[index] == 1 ? R.drawable.cellrel : R.drawable.cellrel2, resId(t.getBackground()));
		}
	}

	@Test
	public void tappingADayMarksItKeepsItAndTappingAgainClearsIt() {
		ActivityController<MainActivity> main = startMain();
		tapDay(10);
		assertEquals(1, FlowerAdapter.daysback[cell(10, 1)]);
		assertEquals(R.drawable.mfact11, resId(cellText(cell(10, 1)).getBackground()));
		// After the activity is destroyed, exactly one row, day 10, must be in the database.
		main.pause().stop().destroy();
		assertEquals(1, storedMarks().size());
		assertEquals(10, storedMarks().get(0).d);

		main = startMain();
		assertEquals(1, FlowerAdapter.daysback[cell(10, 1)]);
		tapDay(10);
		assertEquals(0, FlowerAdapter.daysback[cell(10, 1)]);
		assertEquals(R.drawable.cellrel, resId(cellText(cell(10, 1)).getBackground()));
		// A pause alone is enough to write the cleared list.
		main.pause();
		assertTrue(storedMarks().isEmpty());
	}

	@Test
	public void markingTheFirstFiveDaysPredictsFiveDaysFourWeeksOnAlsoAfterASwipe() {
		startMain();
		for (int d = 1; d <= 5; d++) {
			tapDay(d);
		}
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DATE, 1);
		// The predicted run starts 28 days after the 1st. In a 31-day month that is the 29th, so
		// days 29, 30 and 31 fall in this month and days 1 and 2 in the next.
		start.add(Calendar.DATE, 28);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		boolean[] seen = new boolean[5];
		for (int page = 0; page < 2; page++) {
			Calendar c = (Calendar) start.clone();
			for (int k = 0; k < 5; k++, c.add(Calendar.DATE, 1)) {
				int type = c.get(Calendar.MONTH) == month ? 1 : 2;
				// On page 0 the current month is type 1 and the next month is type 2. After one
				// swipe both move down by one, so a date in the current month becomes type 0
				// (lead-in) and a date in the next month becomes type 1. cell returns -1 for a
				// date the page doesn't show.
				int i = cell(c.get(Calendar.DATE), type - page);
				if (i >= 0) {
					assertEquals(2, FlowerAdapter.daysback[i]);
					assertEquals(type - page == 1 ? R.drawable.mprob11 : R.drawable.mprob12, resId(cellText(i).getBackground()));
					// Each of the five predicted days must be seen at least once as a day of the
					// viewed month, on one page or the other.
					seen[k] |= type - page == 1;
				}
			}
			swipe(-100);
		}
		for (boolean s : seen) {
			assertTrue(s);
		}
	}

	@Test
	public void swipesTurnTheMonthAndWrapTheYearAndKeepTheMarks() {
		startMain();
		tapDay(10);
		Calendar c = Calendar.getInstance();
		boolean wrapped = false;
		// Twelve forward swipes always pass a January, so the change of year in the header is
		// checked in whatever month the test runs.
		for (int i = 0; i < 12; i++) {
			swipe(-100);
			c.add(Calendar.MONTH, 1);
			assertEquals(header(c), shownHeader());
			wrapped |= c.get(Calendar.MONTH) == Calendar.JANUARY;
		}
		assertTrue(wrapped);
		for (int i = 0; i < 13; i++) {
			swipe(100);
			c.add(Calendar.MONTH, -1);
			assertEquals(header(c), shownHeader());
			// After twelve swipes back (i == 11) the grid is on the starting month again, the only
			// page where day 10 shows as marked; the thirteenth swipe goes one month earlier.
			assertEquals(i == 11, FlowerAdapter.daysback[cell(10, 1)] == 1);
		}
		// a short move turns nothing
		swipe(-40);
		assertEquals(header(c), shownHeader());
	}

	@Test
	public void helpTurnsItsSevenPagesAndSettingsOpens() {
		ActivityController<MainActivity> main = startMain();
		HelpActivity help = open(main, R.id.b1, HelpActivity.class).get();
		ViewFlipper pages = (ViewFlipper) help.findViewById(R.id.hflipper);
		assertEquals(7, pages.getChildCount());
		for (int i = 1; i <= 7; i++) {
			help.findViewById(R.id.hrl).performClick();
			// Each click on hrl moves one page on, and the seventh click wraps back to page 0.
			assertEquals(i % 7, pages.getDisplayedChild());
		}
		main = startMain();
		assertNotNull(open(main, R.id.b2, SettingsActivity.class).get());
	}

	@Test
	public void theAdHintShowsAndHidesAndAdClicksOpenFlowers() throws InterruptedException {
		ActivityController<MainActivity> main = startMain();
		View hint = main.get().findViewById(R.id.adText);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Polls for up to five seconds, idling the main looper each time, until asynctask's
		// onPostExecute hides the hint.
		for (int i = 0; i < 50 && hint.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.GONE, hint.getVisibility());

		View ad = main.get().findViewById(R.id.adView);
		long before = new Date().getTime();
		ad.performClick();
		// A fresh install needs two ad clicks for a new flower; the title counts down the clicks
		// still needed.
		assertEquals("Thank you (1/2)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.GONE, ad.getVisibility());
		long next = XWidgetProvider.adtime - before;
		// Without boost, the next ad is due 24 hours after the click; the extra minute allows for
		// time passing during the test.
		assertTrue(next >= 24 * 3600000L && next < 24 * 3600000L + 60000);
		ad.performClick();
		assertEquals("Thank you (0/2)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(app().getString(R.string.newflower)));
		// The second click unlocks a flower, which raises minflowers from the default 3 to 4.
		assertEquals(4, XWidgetProvider.minflowers);
		// from 4 flowers on, a flower takes 5 clicks; with boost the next ad comes 2 to 24 hours on
		XWidgetProvider.adboost = 1;
		before = new Date().getTime();
		ad.performClick();
		assertEquals("Thank you (1/5)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		next = XWidgetProvider.adtime - before;
		assertTrue(next >= 2 * 3600000L && next < 24 * 3600000L + 60000);
		main.pause().stop().destroy();

		// The statics are zeroed before the restart, which proves the values that follow are read
		// back from storage and not left over in memory.
		XWidgetProvider.minflowers = 0;
		XWidgetProvider.flocounter = 0;
		XWidgetProvider.adtime = 0;
		main = startMain();
		assertEquals(4, XWidgetProvider.minflowers);
		assertEquals(1, XWidgetProvider.flocounter);
		assertTrue(XWidgetProvider.adtime > before);
		// adtime is still in the future, so neither the banner nor its hint is shown.
		assertEquals(View.GONE, main.get().findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.adText).getVisibility());
	}

	// ---- the rules the calendar rests on ----

	private static ArrayList<Structymd> marks(int[][] days) {
		ArrayList<Structymd> list = new ArrayList<Structymd>();
		for (int[] ymd : days) {
			Structymd s = new Structymd();
			// Structymd keeps years since 1900 and 0-based months, so {2026, 2, 1} is 1 March
			// 2026.
			s.y = ymd[0] - 1900;
			s.m = ymd[1];
			s.d = ymd[2];
			list.add(s);
		}
		return list;
	}

	/**
	 * Compares the dates as text so that a failure shows the whole date; months stay 0-based, so
	 * 2026-2-29 means 29 March.
	 */
	private static void assertPredicted(int index, int y, int m, int d) {
		Structymd p = XWidgetProvider.ymdp.get(index);
		assertEquals(y + "-" + m + "-" + d, (p.y + 1900) + "-" + p.m + "-" + p.d);
	}

	private static void build(int[][] days) {
		XWidgetProvider.dbp = new dbprov(app());
		XWidgetProvider.ymd = marks(days);
		XWidgetProvider.dbp.buildprob();
	}

	@Test
	public void predictionsFollowTheNewestRuns() {
		// one run of 5 days from 1 Mar: 5 days each 28 days on, 12 times
		build(new int[][] {{2026, 2, 1}, {2026, 2, 2}, {2026, 2, 3}, {2026, 2, 4}, {2026, 2, 5}});
		// 12 predicted runs of 5 days give 60 entries.
		assertEquals(60, XWidgetProvider.ymdp.size());
		// 1 March plus 28 days is 29 March. Entry 4 is 2 April, and entry 5, the start of the
		// second run, is 26 April, 28 days after the first.
		assertPredicted(0, 2026, 2, 29);
		assertPredicted(4, 2026, 3, 2);
		assertPredicted(5, 2026, 3, 26);
		// df holds the first day of the newest run.
		assertEquals(new Date(126, 2, 1), XWidgetProvider.df);

		// two runs (4 and 6 days, 30 days apart): length 5, spacing 30
		build(new int[][] {{2026, 0, 1}, {2026, 0, 2}, {2026, 0, 3}, {2026, 0, 4},
				{2026, 0, 31}, {2026, 1, 1}, {2026, 1, 2}, {2026, 1, 3}, {2026, 1, 4}, {2026, 1, 5}});
		assertEquals(60, XWidgetProvider.ymdp.size());
		// 31 January plus 30 days, across a 28-day February, is 2 March; the next run starts 30
		// days later, on 1 April.
		assertPredicted(0, 2026, 2, 2);
		assertPredicted(4, 2026, 2, 6);
		assertPredicted(5, 2026, 3, 1);

		// three runs of 5, 3 and 6 days, 27 and 28 days apart: the median length 5, spacing 27
		build(new int[][] {{2026, 0, 5}, {2026, 0, 6}, {2026, 0, 7}, {2026, 0, 8}, {2026, 0, 9}, {2026, 0, 10},
				{2026, 1, 2}, {2026, 1, 3}, {2026, 1, 4},
				{2026, 2, 1}, {2026, 2, 2}, {2026, 2, 3}, {2026, 2, 4}, {2026, 2, 5}});
		assertEquals(60, XWidgetProvider.ymdp.size());
		// 2 February to 1 March is 27 days, so the first predicted run starts on 28 March and the
		// second on 24 April.
		assertPredicted(0, 2026, 2, 28);
		assertPredicted(5, 2026, 3, 24);

		// runs across a month end (3 days) and a year end (4 days): length 3, spacing 31
		build(new int[][] {{2025, 10, 29}, {2025, 10, 30}, {2025, 11, 1}, {2025, 11, 30}, {2025, 11, 31}, {2026, 0, 1}, {2026, 0, 2}});
		// 3 days times 12 runs gives 36 entries; 30 December plus 31 days is 30 January.
		assertEquals(36, XWidgetProvider.ymdp.size());
		assertPredicted(0, 2026, 0, 30);
		assertEquals(new Date(125, 11, 30), XWidgetProvider.df);
		// isonedaydiff takes the later date first. It accepts a step across a year end and from a
		// leap-year 29 February, and rejects both a two-day gap and the same day.
		assertTrue(XWidgetProvider.dbp.isonedaydiff(126, 0, 1, 125, 11, 31));
		assertTrue(XWidgetProvider.dbp.isonedaydiff(124, 2, 1, 124, 1, 29));
		assertFalse(XWidgetProvider.dbp.isonedaydiff(125, 2, 1, 125, 1, 27));
		assertFalse(XWidgetProvider.dbp.isonedaydiff(125, 2, 1, 125, 2, 1));

		// no marks, nothing predicted
		build(new int[][] {});
		assertTrue(XWidgetProvider.ymdp.isEmpty());
	}

	@Test
	public void theDayOfTheCycleCountsFromTheFirstMarkedDay() {
		XWidgetProvider.dp = daysFromNow(20).getTime();
		XWidgetProvider.df = daysFromNow(2).getTime();
		// upd works out today and wtext from df against the current date; a first day two days
		// ahead gives -3, with its ordinal suffix.
		dbprov.upd();
		assertEquals(-3, XWidgetProvider.today);
		assertEquals("-3rd", XWidgetProvider.wtext);
		XWidgetProvider.df = daysFromNow(0).getTime();
		dbprov.upd();
		assertEquals("1st", XWidgetProvider.wtext);
		XWidgetProvider.df = daysFromNow(-49).getTime();
		dbprov.upd();
		// 49 days back is day 50, which gets " (7)" added; one day later, day 49 has no suffix.
		assertEquals("50th (7)", XWidgetProvider.wtext);
		XWidgetProvider.df = daysFromNow(-48).getTime();
		dbprov.upd();
		assertEquals("49th", XWidgetProvider.wtext);
	}

	@Test
	public void anEmptySettingsTableGivesTheDefaults() {
		// The statics are first set to 9, so the values 3, 0 and 0 can only come from getsettall's
		// defaults.
		XWidgetProvider.minflowers = 9;
		XWidgetProvider.flocounter = 9;
		XWidgetProvider.adtime = 9;
		new dbprov(app()).getsettall();
		assertEquals(3, XWidgetProvider.minflowers);
		assertEquals(0, XWidgetProvider.flocounter);
		assertEquals(0, XWidgetProvider.adtime);
	}

	@Test
	public void theGridPlacesTheFirstByTheFirstDaySetting() {
		XWidgetProvider.dbp = new dbprov(app());
		XWidgetProvider.ymdp = new ArrayList<Structymd>();
		// 1 March 2026 is a Sunday, after a 28-day February
		MainActivity.viewday = new Date(126, 2, 1);
		// Each FlowerAdapter constructor rebuilds the static arrays from MainActivity.viewday and
		// firstday, so they are read right after construction.
		new FlowerAdapter(app());
		// With Monday first, Sunday 1 March is in column 6. The six lead-in cells run from 23 to
		// 28 February, and 6 + 31 = 37 cells round up to 6 rows (42 cells), ending on 5 April.
		assertEquals(6, cell(1, 1));
		assertEquals(23, FlowerAdapter.daysnum[0]);
		assertEquals(42, FlowerAdapter.daysnum.length);
		assertEquals(5, FlowerAdapter.daysnum[41]);
		XWidgetProvider.firstday = 1;
		new FlowerAdapter(app());
		// With Sunday first, the 1st is at index 0; 31 days fill 35 cells, ending on 4 April.
		assertEquals(0, cell(1, 1));
		assertEquals(35, FlowerAdapter.daysnum.length);
		assertEquals(4, FlowerAdapter.daysnum[34]);
		// June 2026 starts on a Monday
		MainActivity.viewday = new Date(126, 5, 20);
		new FlowerAdapter(app());
		assertEquals(1, cell(1, 1));
		XWidgetProvider.firstday = 0;
		new FlowerAdapter(app());
		assertEquals(0, cell(1, 1));
		// 30 days starting at index 0 round up to 5 rows, which is 35 cells.
		assertEquals(35, FlowerAdapter.daysnum.length);
		// A 28th in the last column: Sunday 28 June, then Saturday 28 February with Sunday first
		MainActivity.viewday = new Date(126, 5, 28);
		new FlowerAdapter(app());
		assertEquals(0, cell(1, 1));
		assertEquals(35, FlowerAdapter.daysnum.length);
		XWidgetProvider.firstday = 1;
		MainActivity.viewday = new Date(126, 1, 28);
		new FlowerAdapter(app());
		assertEquals(0, cell(1, 1));
		// February 2026 starts on a Sunday and has 28 days, so with Sunday first it fills exactly
		// 4 rows, with no lead-in or trailing days.
		assertEquals(28, FlowerAdapter.daysnum.length);
	}
}
