/*
 * Supplies a calendar month grid to an Android adapter view: seven weekday-header cells followed
 * by whole weeks of day cells that cover the end of the previous month, the viewed month and the
 * start of the next. The constructor picks a cell height from the screen height and calls
 * gridrefresh. gridrefresh reads MainActivity.viewday and the fact and prob day lists from
 * XWidgetProvider.dbp, and fills three parallel static arrays. getView then reads those arrays to
 * label and colour each cell, so gridrefresh must run again whenever viewday changes. Touches on a
 * cell are stored in static fields for other code to read.
 */
package com.elsanix;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FlowerAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnTouchListener {
	private Context mContext;
	/**
	 * Day of the month shown in each grid cell, indexed by adapter position minus 7; daystype and
	 * daysback are parallel arrays of the same length, and gridrefresh replaces all three
	 * together.
	 */
	public static int[] daysnum;
	/**
	 * 0 for a trailing day of the previous month, 1 for a day of the viewed month, 2 for a leading
	 * day of the next month.
	 */
	public static int[] daystype;
	/**
	 * 1 when the day is in the fact list for its month, 2 when it is only in the prob list,
	 * otherwise 0; fact takes precedence over prob.
	 */
	public static int[] daysback;
	private int daynum;
	private int days;
	/**
	 * Static, so each construction overwrites it for every instance; getView picks the cell layout
	 * from it.
	 */
	public static int cellheight = 40;
	/**
	 * Day numbers returned by getfact for the viewed month; the p and n lists hold the previous
	 * and next month, and the prob lists mirror them from getprob.
	 */
	public static ArrayList<Integer> factlist;
	public static ArrayList<Integer> factlistp;
	public static ArrayList<Integer> factlistn;
	public static ArrayList<Integer> problist;
	public static ArrayList<Integer> problistp;
	public static ArrayList<Integer> problistn;
	/**
	 * Where the last ACTION_DOWN landed and on which cell, written by onTouch.
	 */
	public static float pressx;
	public static float pressy;
	public static View view2update;

	public FlowerAdapter(Context c) {
		// Display height in pixels up to 320 gives 35, up to 700 gives 40, and anything taller
		// gives 50.
		if (c.getResources().getDisplayMetrics().heightPixels <= 320)
			cellheight = 35;
		else {
			if (c.getResources().getDisplayMetrics().heightPixels <= 700) {
				cellheight = 40;
			} else {
				cellheight = 50;
			}
		}
		mContext = c;
		// MainActivity.viewday and XWidgetProvider.dbp must already be set, since the grid is
		// built here.
		gridrefresh();
	}

	/**
	 * Returns the length of month m of year y, or of the month before it when isprev is 1;
	 * stepping back from January wraps to December of the year before. February gets 29 when the
	 * year divides by 4, so 2024 gives 29. A month outside 1-12 leaves 0.
	 */
	public int daycount(String m, String y, int isprev) {
		int ds = 0;
		int intyyyy = Integer.parseInt(y);
		int intm = Integer.parseInt(m);
		if (isprev == 1)
			intm--;
		if (intm == 0) {
			intm = 12;
			intyyyy--;
		}
		int vis = 0;
		if (((intyyyy / 4) * 4) == intyyyy)
			vis = 1;
		if (intm == 1)
			ds = 31;
		if (intm == 2)
			ds = 28 + vis;
		if (intm == 3)
			ds = 31;
		if (intm == 4)
			ds = 30;
		if (intm == 5)
			ds = 31;
		if (intm == 6)
			ds = 30;
		if (intm == 7)
			ds = 31;
		if (intm == 8)
			ds = 31;
		if (intm == 9)
			ds = 30;
		if (intm == 10)
			ds = 31;
		if (intm == 11)
			ds = 30;
		if (intm == 12)
			ds = 31;
		return ds;
	}

	/**
	 * Turns a three-letter English weekday into its grid column 1-7, counted from the week start
	 * in XWidgetProvider.firstday. With firstday 0, Mon gives 1 and Sun gives 7. With firstday 1,
	 * Sat gives 7 and Sun gives 8, which is folded to 1. Any other string is parsed as a number,
	 * which throws NumberFormatException when it is not one.
	 */
	public int getdayofweek(String d) {
		int num = -1;
		if (d.equals("Mon"))
			num = XWidgetProvider.firstday + 1;
		if (d.equals("Tue"))
			num = XWidgetProvider.firstday + 2;
		if (d.equals("Wed"))
			num = XWidgetProvider.firstday + 3;
		if (d.equals("Thu"))
			num = XWidgetProvider.firstday + 4;
		if (d.equals("Fri"))
			num = XWidgetProvider.firstday + 5;
		if (d.equals("Sat"))
			num = XWidgetProvider.firstday + 6;
		if (d.equals("Sun"))
			num = XWidgetProvider.firstday + 7;
		if (num == -1) {
			num = Integer.parseInt(d) - 1 + XWidgetProvider.firstday;
		}
		if (num == 8)
			num = 1;
		return num;

	}

	/**
	 * Column of the 1st (1-7), given the column of day "date". For example, the 10th in column 3
	 * gives (10 - 1) % 7 + 1 = 3 and 3 - 3 + 1 = 1; the 28th in column 7 gives 7 and 1.
	 */
	public int getfirstday(int day, int date) {
		int tdate = date;
		int tday = day;
		tdate = (tdate - 1) % 7 + 1;
		tday = tday - tdate + 1;
		// Wraps back into 1-7: the 5th in column 2 gives (5 - 1) % 7 + 1 = 5, then 2 - 5 + 1 = -2,
		// plus 7 = 5.
		if (tday < 1)
			tday = tday + 7;
		return tday;
	}

	/**
	 * Rebuilds the grid for the month containing MainActivity.viewday. It finds viewday's column
	 * and works back to the 1st. Example: a 31-day month after a 30-day one, with the 1st in
	 * column 3, needs 31 + 3 - 1 = 33 cells, rounded up to 35. Cells 0-1 hold 29 and 30, cells
	 * 2-32 hold 1-31, and cells 33-34 hold 1 and 2.
	 */
	public void gridrefresh() {
		String mm = (String) DateFormat.format("MM",
				MainActivity.viewday);
		String yyyy = (String) DateFormat.format("yyyy",
				MainActivity.viewday);
		SimpleDateFormat sdf = new SimpleDateFormat("E", new Locale("en_US"));
		SimpleDateFormat sdfdate = new SimpleDateFormat("d", new Locale("en_US"));
		daynum = getdayofweek(sdf.format(MainActivity.viewday));
		days = daycount(mm, yyyy, 0);
		int datenum = Integer.parseInt(sdfdate.format(MainActivity.viewday));
		int firstdayofmounth = getfirstday(daynum, datenum);
		// The cells before the 1st plus the month's days are rounded up to a multiple of 7; a
		// 28-day month starting in column 1 fills exactly 4 rows.
		int daysonpage = days + firstdayofmounth - 1;
		int modweek = daysonpage % 7;
		if (modweek == 0)
			daysonpage = daysonpage / 7;
		else
			daysonpage = (daysonpage / 7) + 1;
		daysonpage = daysonpage * 7;
		MainActivity.l1++;
		// Drops the previous grid's arrays and lists before the new ones are allocated, and asks
		// the VM to collect them.
		factlist = null;
		factlistp = null;
		factlistn = null;
		problist = null;
		problistp = null;
		problistn = null;
		daysnum=null;
		daystype=null;
		daysback=null;
		System.gc();
		daysnum = new int[daysonpage];
		daystype = new int[daysonpage];
		daysback = new int[daysonpage];
		// The month index runs 0-11 and moves by relative steps: current, previous and next for
		// the fact lists, then back to current, previous and next for the prob lists. Each step
		// wraps the year, so reordering these calls would query the wrong months.
		int ty = MainActivity.viewday.getYear();
		int tm = MainActivity.viewday.getMonth();
		factlist = XWidgetProvider.dbp.getfact(ty, tm);
		tm--;
		if (tm < 0) {
			tm += 12;
			ty--;
		}
		factlistp = XWidgetProvider.dbp.getfact(ty, tm);
		tm += 2;
		if (tm > 11) {
			tm -= 12;
			ty++;
		}
		factlistn = XWidgetProvider.dbp.getfact(ty, tm);
		tm--;
		if (tm < 0) {
			tm += 12;
			ty--;
		}
		problist = XWidgetProvider.dbp.getprob(ty, tm);
		tm--;
		if (tm < 0) {
			tm += 12;
			ty--;
		}
		problistp = XWidgetProvider.dbp.getprob(ty, tm);
		tm += 2;
		if (tm > 11) {
			tm -= 12;
			ty++;
		}
		problistn = XWidgetProvider.dbp.getprob(ty, tm);
		// Previous month's length, so the leading cells end on its last day.
		int prevmon = daycount(mm, yyyy, 1);
		for (int i = 0; i < firstdayofmounth - 1; i++) {
			daysnum[i] = prevmon - firstdayofmounth + 2 + i;
			daystype[i] = 0;
			// A day found in the fact list is marked 1 even when the prob list also holds it.
			if (factlistp.contains(daysnum[i]))
				daysback[i] = 1;
			else {
				if (problistp.contains(daysnum[i]))
					daysback[i] = 2;
				else
					daysback[i] = 0;

			}
		}
		for (int i = firstdayofmounth - 1; i < days + firstdayofmounth - 1; i++) {
			daysnum[i] = i - firstdayofmounth + 2;
			daystype[i] = 1;
			if (factlist.contains(daysnum[i]))
				daysback[i] = 1;
			else {
				if (problist.contains(daysnum[i]))
					daysback[i] = 2;
				else
					daysback[i] = 0;

			}
		}
		for (int i = days + firstdayofmounth - 1; i < daysnum.length; i++) {
			// The next month restarts at 1 in the cell right after the viewed month's last day.
			daysnum[i] = i - days - firstdayofmounth + 2;
			daystype[i] = 2;
			if (factlistn.contains(daysnum[i]))
				daysback[i] = 1;
			else {
				if (problistn.contains(daysnum[i]))
					daysback[i] = 2;
				else
					daysback[i] = 0;

			}
		}

	}

	/**
	 * Seven weekday-header positions come before the day cells, so position p shows array index p
	 * - 7.
	 */
	public int getCount() {
		return daysnum.length + 7;
	}

	public Object getItem(int position) {
		return null;
	}


	public long getItemId(int position) {
		return 0;
	}

	// create a new day cell for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing view is inflated. Every view is filled in, so a recycled convertView shows
		// this position.
		if (convertView == null) { // if it's not recycled, initialize it
			LayoutInflater vi = LayoutInflater.from(mContext);
			if (cellheight == 35)
				convertView = vi.inflate(R.layout.lcell35, null);
			else {
				if (cellheight == 40)
					convertView = vi.inflate(R.layout.lcell40, null);
				else
					convertView = vi.inflate(R.layout.lcell55, null);
			}
		}
			// Header cells get tags -7 to -1; day cells get their array index.
			convertView.setTag(position - 7);
			TextView t = (TextView) convertView.findViewById(R.id.textview1);
			// A recycled cell may still carry another day's background and today's yellow.
			t.setBackgroundDrawable(null);
			t.setTextColor(Color.parseColor("#FFFFFF"));
			// Header cells get no background except under skin 1, which gives them the green
			// drawable.
			if (position < 7 && XWidgetProvider.calendarskin == 1)
				t.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.green));
			// Cases 0-6 are the weekday headers: firstday 0 starts the week on Monday, and any
			// other value starts it on Sunday.
			switch (position) {
			case 0:
				if (XWidgetProvider.firstday == 0)
					t.setText(XWidgetProvider.mcontext.getString(R.string.Mon));
				else
					t.setText(XWidgetProvider.mcontext.getString(R.string.Sun));
				break;
			case 1:
				if (XWidgetProvider.firstday == 0)
					t.setText(XWidgetProvider.mcontext.getString(R.string.Tue));
				else
					t.setText(XWidgetProvider.mcontext.getString(R.string.Mon));
				break;
			case 2:
				if (XWidgetProvider.firstday == 0)
					t.setText(XWidgetProvider.mcontext.getString(R.string.Wed));
				else
					t.setText(XWidgetProvider.mcontext.getString(R.string.Tue));
				break;
			case 3:
				if (XWidgetProvider.firstday == 0)
					t.setText(XWidgetProvider.mcontext.getString(R.string.Thu));
				else
					t.setText(XWidgetProvider.mcontext.getString(R.string.Wed));
				break;
			case 4:
				if (XWidgetProvider.firstday == 0)
					t.setText(XWidgetProvider.mcontext.getString(R.string.Fri));
				else
					t.setText(XWidgetProvider.mcontext.getString(R.string.Thu));
				break;
			case 5:
				if (XWidgetProvider.firstday == 0)
					t.setText(XWidgetProvider.mcontext.getString(R.string.Sat));
				else
					t.setText(XWidgetProvider.mcontext.getString(R.string.Fri));
				break;
			case 6:
				if (XWidgetProvider.firstday == 0)
					t.setText(XWidgetProvider.mcontext.getString(R.string.Sun));
				else
					t.setText(XWidgetProvider.mcontext.getString(R.string.Sat));
				break;

			default: {
				// Base background, darker for cells outside the viewed month: plain colours under
				// skin 0, drawables under skin 1. A fact or prob mark set further down replaces
				// it.
				if (XWidgetProvider.calendarskin == 0) {
					if (daystype[position - 7] != 1)
						t.setBackgroundColor(Color.parseColor("#000040"));
					if (daystype[position - 7] == 1)
						t.setBackgroundColor(Color.parseColor("#000080"));
				}
				if (XWidgetProvider.calendarskin == 1) {
					if (daystype[position - 7] != 1)
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.cellrel2));
					if (daystype[position - 7] == 1)
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.cellrel));
				}
				t.setText(Integer.toString(daysnum[position - 7]));
				// Today gets yellow text in brackets only in the cell whose daystype matches the
				// month today falls in, so the same day number in a neighbouring month stays
				// plain. The month is checked as current, then minus 1 for previous, then plus 2
				// for next, wrapping the year each time.
				int ty = MainActivity.viewday.getYear();
				int tm = MainActivity.viewday.getMonth();
				if ((MainActivity.today.getMonth() == tm)
						&& (MainActivity.today.getYear() == ty)
						&& (daysnum[position - 7] == MainActivity.today.getDate())
						&& (daystype[position - 7] == 1)) {
					t.setTextColor(Color.parseColor("#FFFF00"));
					t.setText("[" + t.getText() + "]");
				}
				tm--;
				if (tm < 0) {
					tm += 12;
					ty--;
				}
				if ((MainActivity.today.getMonth() == tm)
						&& (MainActivity.today.getYear() == ty)
						&& (daysnum[position - 7] == MainActivity.today
								.getDate()) && (daystype[position - 7] == 0)) {
					t.setTextColor(Color.parseColor("#FFFF00"));
					t.setText("[" + t.getText() + "]");
				}
				tm += 2;
				if (tm > 11) {
					tm -= 12;
					ty++;
				}
				if ((MainActivity.today.getMonth() == tm)
						&& (MainActivity.today.getYear() == ty)
						&& (daysnum[position - 7] == MainActivity.today
								.getDate()) && (daystype[position - 7] == 2)) {
					t.setTextColor(Color.parseColor("#FFFF00"));
					t.setText("[" + t.getText() + "]");
				}
				// A mark replaces the base background. daysmark 0, or any value outside 0-3, uses
				// a plain colour, and 1-3 each pick a drawable set. Cells outside the viewed month
				// get the darker colour and the drawables ending in 2; viewed-month cells get the
				// brighter colour and those ending in 1.
				if ((daysback[position - 7] == 1)
						&& (daystype[position - 7] == 0)) {
					switch (XWidgetProvider.daysmark) {
					case 0:
						t.setBackgroundColor(Color.parseColor("#400000"));
						break;
					case 1:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact12));
						break;
					case 2:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact22));
						break;
					case 3:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact32));
						break;
					default:
						t.setBackgroundColor(Color.parseColor("#400000"));
						break;
					}

				}
				if ((daysback[position - 7] == 1)
						&& (daystype[position - 7] == 1)) {

					switch (XWidgetProvider.daysmark) {
					case 0:
						t.setBackgroundColor(Color.parseColor("#800000"));
						break;
					case 1:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact11));
						break;
					case 2:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact21));
						break;
					case 3:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact31));
						break;
					default:
						t.setBackgroundColor(Color.parseColor("#800000"));
						break;
					}
				}
				if ((daysback[position - 7] == 1)
						&& (daystype[position - 7] == 2)) {
					switch (XWidgetProvider.daysmark) {
					case 0:
						t.setBackgroundColor(Color.parseColor("#400000"));
						break;
					case 1:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact12));
						break;
					case 2:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact22));
						break;
					case 3:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mfact32));
						break;
					default:
						t.setBackgroundColor(Color.parseColor("#400000"));
						break;
					}
				}
				// Prob marks follow the same scheme with their own colours and drawables.
				if ((daysback[position - 7] == 2)
						&& (daystype[position - 7] == 0)) {
					switch (XWidgetProvider.daysmark) {
					case 0:
						t.setBackgroundColor(Color.parseColor("#603050"));
						break;
					case 1:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob12));
						break;
					case 2:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob22));
						break;
					case 3:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob32));
						break;
					default:
						t.setBackgroundColor(Color.parseColor("#603050"));
						break;
					}
				}
				if ((daysback[position - 7] == 2)
						&& (daystype[position - 7] == 1)) {
					switch (XWidgetProvider.daysmark) {
					case 0:
						t.setBackgroundColor(Color.parseColor("#A04080"));
						break;
					case 1:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob11));
						break;
					case 2:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob21));
						break;
					case 3:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob31));
						break;
					default:
						t.setBackgroundColor(Color.parseColor("#A04080"));
						break;
					}
				}
				if ((daysback[position - 7] == 2)
						&& (daystype[position - 7] == 2)) {
					switch (XWidgetProvider.daysmark) {
					case 0:
						t.setBackgroundColor(Color.parseColor("#603050"));
						break;
					case 1:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob12));
						break;
					case 2:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob22));
						break;
					case 3:
						t.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.mprob32));
						break;
					default:
						t.setBackgroundColor(Color.parseColor("#603050"));
						break;
					}
				}

			}

			}
			// Set on every returned view, so each cell reports its presses to onTouch.
			convertView.setOnTouchListener(this);
		return convertView;

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Records where a press starts and on which cell. Returning false leaves the event unconsumed,
	 * so the view's own touch handling still runs.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			pressx = event.getX();
			pressy = event.getY();
			view2update = view;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		case MotionEvent.ACTION_UP: {
			break;
		}
		}
		return false;
	}
}
