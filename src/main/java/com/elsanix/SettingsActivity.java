/*
 * Presents the calendar widget's settings screen, where each checkbox group acts like a radio
 * group. The checkboxes both mirror and write the static settings held on XWidgetProvider. Every
 * click handled by onClick ends with dbp.putsett(), so a change is written out as soon as it is
 * made. Export sorts the shared ymd date list and writes it as text lines to a folder on external
 * storage. Import reads that file back into ymd, and if import fails it reloads ymd from a fresh
 * dbprov. When the screen pauses without finishing, the home-screen widgets are redrawn so they
 * reflect the new settings.
 */
package com.elsanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as the click listener for every button, checkbox and the "like" row, and as the touch
 * listener for the scroll view.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, View.OnTouchListener
{
	private Button butshow;
	private Button adButton;
	private ScrollView scroller;
	/**
	 * Static and public, and replaced by a fresh lookup each time Asyncgv finishes, so it always
	 * points at the grid in the most recently inflated layout.
	 */
	public static GridView gv;
	public int wanna = 0;
	public String message = "";
	private LinearLayout likeit;

	private Button exportButton;
	private Button importButton;
	private Button eraseButton;

	private CheckBox firstDaySundayBox; 
	private CheckBox skinOneBox;
	private CheckBox markOneBox;
	private CheckBox firstDayMondayBox;  
	private CheckBox skinTwoBox;
	private CheckBox markTwoBox;
	private CheckBox markThreeBox;
	private CheckBox markFourBox;

	private CheckBox progressZeroBox;
	private CheckBox progressOneBox;
	private CheckBox progressTwoBox;

	private CheckBox chkapla;
	private CheckBox chkapla2;
	private CheckBox chkapla3;
	private CheckBox chkapla4;

	private CheckBox chboost;
	private CheckBox chpass;
	private CheckBox chovu;
	private CheckBox chsex;
	private CheckBox chdrugs;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each id builds one
	 * confirmation dialog.
	 */
	private static final int CONFIRMEXPORT = 0;
	private static final int CONFIRMIMPORT = 1;
	private static final int CONFIRMERASE = 2;
	private static final int CONFIRMAD = 3;
	private static final int NEWFLOWERS = 4;

	private TextView countdownText;
	
	/**
	 * Builds the dialog for an id requested through showDialog, and the Activity caches it for
	 * later calls with the same id. All text comes from XWidgetProvider.mcontext rather than this
	 * activity. An id not listed in the switch returns null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		super.onCreateDialog(id);
		switch (id) 
		{
		case CONFIRMEXPORT: 
			{
				// An empty layout is passed to setView, so only the title, message and buttons are
				// visible.
				LinearLayout confirmView = new LinearLayout(this);

				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(confirmView)
				.setTitle(XWidgetProvider.mcontext.getString(R.string.dialogtitle))
				.setMessage(XWidgetProvider.mcontext.getString(R.string.dialogmessage0))
				.setPositiveButton(
						XWidgetProvider.mcontext.getString(R.string.dialogpositive), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								// Export runs only after the user confirms; Cancel has a null
								// listener and simply closes the dialog.
								dataexport();
							}
						}
				)
				.setNegativeButton(XWidgetProvider.mcontext.getString(R.string.dialognegative), null)
				.create();
				break;
			}       
		case CONFIRMIMPORT: 
			{
				LinearLayout confirmView = new LinearLayout(this);

				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(confirmView)
				.setTitle(XWidgetProvider.mcontext.getString(R.string.dialogtitle))
				.setMessage(XWidgetProvider.mcontext.getString(R.string.dialogmessage1))
				.setPositiveButton(
						XWidgetProvider.mcontext.getString(R.string.dialogpositive), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								dataimport();
							}
						}
				)
				.setNegativeButton(XWidgetProvider.mcontext.getString(R.string.dialognegative), null)
				.create();
				break;
			}       
		case CONFIRMERASE: 
			{
				LinearLayout confirmView = new LinearLayout(this);

				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(confirmView)
				.setTitle(XWidgetProvider.mcontext.getString(R.string.dialogtitle))
				.setMessage(XWidgetProvider.mcontext.getString(R.string.dialogmessage2))
				.setPositiveButton(
						XWidgetProvider.mcontext.getString(R.string.dialogpositive), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								// Erasing calls the shared dbp directly and does not clear the
								// in-memory ymd list.
								XWidgetProvider.dbp.deletefactall();
							}
						}
				)
				.setNegativeButton(XWidgetProvider.mcontext.getString(R.string.dialognegative), null)
				.create();
				break;
			}   
		case CONFIRMAD: 
			{
				LinearLayout confirmView = new LinearLayout(this);

				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(confirmView)
				.setTitle(XWidgetProvider.mcontext.getString(R.string.new5flowers))
				.setMessage(XWidgetProvider.mcontext.getString(R.string.dialogmessage3))
				.setPositiveButton(
						XWidgetProvider.mcontext.getString(R.string.dialogpositive), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								scroller.post(new Runnable() 
								{
									public void run() 
									{
									}
								});
							}
						}
				)
				.setNegativeButton(XWidgetProvider.mcontext.getString(R.string.dialognegative), null)
				.create();
				break;
			}   
		case NEWFLOWERS: 
			{
				LinearLayout confirmView = new LinearLayout(this);

				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(confirmView)
				.setTitle(XWidgetProvider.mcontext.getString(R.string.dialogtitle))
				.setMessage(XWidgetProvider.mcontext.getString(R.string.dialogmessage4))
				.setPositiveButton(XWidgetProvider.mcontext.getString(R.string.ok), null)
				.create();
				break;
			}   
		}
		return dialog;
	}

	private boolean touched = false;

	@Override
	protected void onPause()
	{
		// Widgets are refreshed only when the user leaves for another screen, not when the
		// activity is finishing.
		if(!isFinishing())
		{
			final AppWidgetManager mgr = AppWidgetManager.getInstance(XWidgetProvider.mcontext);
			final ComponentName cn = new ComponentName(XWidgetProvider.mcontext, WidgetProvider.class);    
			// Widget ids are looked up for WidgetProvider, so a user with no widgets placed skips
			// the update entirely.
			final int[] widgets = mgr.getAppWidgetIds(cn);
			if(widgets.length>0)
			{
				// A throwaway provider instance is enough here because onUpdate receives the
				// context, manager and ids as arguments.
				WidgetProvider obs = new WidgetProvider();
				obs.onUpdate(XWidgetProvider.mcontext, mgr, widgets);
			}
		}
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		// Clears the shared enter flag on XWidgetProvider every time this screen comes to the
		// front.
		XWidgetProvider.enter = false;
		super.onResume();
	}

	/**
	 * Inflates the layout and attaches this activity as the listener for each control. It then
	 * copies the current XWidgetProvider settings into the checkbox groups. A setting outside its
	 * known range matches no branch, so its boxes keep whatever state the layout gives them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		scroller = (ScrollView) findViewById(R.id.scroller);
		scroller.setOnTouchListener(this);

		adButton = (Button) findViewById(R.id.butlb);
		adButton.setVisibility(View.GONE);
		adButton.setOnClickListener(this);	
		
		// Must be set before any click handler or export/import toast runs, because all of them
		// use this field.
		mcontext = this;
		findViewById(R.id.settings).setPadding(5, 5, 5, 5);

		chboost = (CheckBox) findViewById(R.id.CheckBoxBoost);
		chboost.setOnClickListener(this);
		
		countdownText  = (TextView) findViewById(R.id.txtcntdown);
		// Works out how many more transitions remain, based on minflowers. For example, with
		// minflowers 5 and flocounter 1 this gives 4 and picks the fourth phrase; with minflowers
		// 3 and flocounter 1 it gives 1.
		int tmpflow = 0;
		if (XWidgetProvider.minflowers == 3)
			tmpflow = 2-XWidgetProvider.flocounter;
		else
			tmpflow = 5-XWidgetProvider.flocounter;
		String tstr = "";
		// Selects the Russian wording with the right plural form; 0, negatives and anything above
		// 5 fall to the default, which matches case 1.
		switch(tmpflow)
		{
		case 1: tstr = "остался 1 переход"; break;
		case 2: tstr = "осталось 2 перехода"; break;
		case 3: tstr = "осталось 3 перехода"; break;
		case 4: tstr = "осталось 4 перехода"; break;
		case 5: tstr = "осталось 5 переходов"; break;
		default: tstr = "остался 1 переход"; break;
		}
		String lang = Locale.getDefault().getLanguage();
		// Only a Russian locale shows the countdown; every other language collapses the countdown
		// text and the boost checkbox.
		if (lang.equals("ru"))
		countdownText.setText("До открытия нового цветка "+tstr+" по рекламе над календарём");
		else
		{
			try 
			{
				countdownText.setHeight(0);
				chboost.setHeight(0);
				chboost.setVisibility(View.GONE);
			} catch (Exception e) {};
		}
	
		likeit= (LinearLayout) findViewById(R.id.like);
		likeit.setOnClickListener(this);

		exportButton = (Button) findViewById(R.id.but1);
		exportButton.setOnClickListener(this);

		importButton = (Button) findViewById(R.id.but2);
		importButton.setOnClickListener(this);

		eraseButton = (Button) findViewById(R.id.but3);
		eraseButton.setOnClickListener(this);

		butshow = (Button) findViewById(R.id.butshow);
		butshow.setOnClickListener(this);
		// The grid stays hidden and unfilled until butshow is pressed; see the butshow case in
		// onClick and Asyncgv.
		butshow.setVisibility(View.VISIBLE);

		gv = (GridView) findViewById(R.id.gridcv);
		gv.setVisibility(View.GONE);

		firstDaySundayBox = (CheckBox) findViewById(R.id.CheckBox1);
		firstDaySundayBox.setOnClickListener(this);

		firstDayMondayBox = (CheckBox) findViewById(R.id.CheckBox2);
		firstDayMondayBox.setOnClickListener(this);

		skinOneBox = (CheckBox) findViewById(R.id.CheckBox1101);
		skinOneBox.setOnClickListener(this);

		skinTwoBox = (CheckBox) findViewById(R.id.CheckBox2101);
		skinTwoBox.setOnClickListener(this);

		markOneBox = (CheckBox) findViewById(R.id.CheckBox1102);
		markOneBox.setOnClickListener(this);

		markTwoBox = (CheckBox) findViewById(R.id.CheckBox2102);
		markTwoBox.setOnClickListener(this);
		
		markThreeBox = (CheckBox) findViewById(R.id.CheckBox3102);
		markThreeBox.setOnClickListener(this);

		markFourBox = (CheckBox) findViewById(R.id.CheckBox4102);
		markFourBox.setOnClickListener(this);

		progressZeroBox = (CheckBox) findViewById(R.id.disp0);
		progressZeroBox.setOnClickListener(this);

		progressOneBox = (CheckBox) findViewById(R.id.disp1);
		progressOneBox.setOnClickListener(this);

		progressTwoBox = (CheckBox) findViewById(R.id.disp2);
		progressTwoBox.setOnClickListener(this);

		chkapla = (CheckBox) findViewById(R.id.chkapla);
		chkapla.setOnClickListener(this);

		chkapla2 = (CheckBox) findViewById(R.id.chkapla2);
		chkapla2.setOnClickListener(this);

		chkapla3 = (CheckBox) findViewById(R.id.chkapla3);
		chkapla3.setOnClickListener(this);

		chkapla4 = (CheckBox) findViewById(R.id.chkapla4);
		chkapla4.setOnClickListener(this);

		chpass = (CheckBox) findViewById(R.id.chpass);
		chpass.setOnClickListener(this);

		chovu = (CheckBox) findViewById(R.id.chovu);
		chovu.setOnClickListener(this);

		chsex = (CheckBox) findViewById(R.id.chsex);
		chsex.setOnClickListener(this);

		chdrugs = (CheckBox) findViewById(R.id.chdrugs);
		chdrugs.setOnClickListener(this);

		// These four boxes act only as links and never keep a checked state; onClick unchecks them
		// again after each tap.
		chpass.setChecked(false);
		chovu.setChecked(false);
		chsex.setChecked(false);
		chdrugs.setChecked(false);

		if(XWidgetProvider.adboost == 1)
			chboost.setChecked(true);
		else
			chboost.setChecked(false);
		
		// firstday 1 maps to the CheckBox1 box and 0 to the CheckBox2 box, the same mapping
		// onClick writes back.
		if(XWidgetProvider.firstday == 1)
		{
			firstDayMondayBox.setChecked(false);
			firstDaySundayBox.setChecked(true); 
		}
		if(XWidgetProvider.firstday == 0)
		{
			firstDaySundayBox.setChecked(false);
			firstDayMondayBox.setChecked(true); 
		}
		if(XWidgetProvider.calendarskin == 0)
		{
			skinTwoBox.setChecked(false);
			skinOneBox.setChecked(true); 
		}
		if(XWidgetProvider.calendarskin == 1)
		{
			skinOneBox.setChecked(false);
			skinTwoBox.setChecked(true); 
		}
		if(XWidgetProvider.daysmark == 0)
		{
			markOneBox.setChecked(true); 
			markTwoBox.setChecked(false);
			markThreeBox.setChecked(false);
			markFourBox.setChecked(false);
		}
		if(XWidgetProvider.daysmark == 1)
		{
			markOneBox.setChecked(false); 
			markTwoBox.setChecked(true);
			markThreeBox.setChecked(false);
			markFourBox.setChecked(false);
		}
		if(XWidgetProvider.daysmark == 2)
		{
			markOneBox.setChecked(false); 
			markTwoBox.setChecked(false);
			markThreeBox.setChecked(true);
			markFourBox.setChecked(false);
		}
		if(XWidgetProvider.daysmark == 3)
		{
			markOneBox.setChecked(false); 
			markTwoBox.setChecked(false);
			markThreeBox.setChecked(false);
			markFourBox.setChecked(true);
		}

		if(XWidgetProvider.progressformat == 0)
		{
			progressZeroBox.setChecked(true);
			progressOneBox.setChecked(false);
			progressTwoBox.setChecked(false);
		}
		if(XWidgetProvider.progressformat == 1)
		{
			progressZeroBox.setChecked(false);
			progressOneBox.setChecked(true);
			progressTwoBox.setChecked(false);
		}
		if(XWidgetProvider.progressformat == 2)
		{
			progressZeroBox.setChecked(false);
			progressOneBox.setChecked(false);
			progressTwoBox.setChecked(true);
		}

		if(XWidgetProvider.weather == 0)
		{
			chkapla.setChecked(true);
			chkapla2.setChecked(false);
			chkapla3.setChecked(false);
			chkapla4.setChecked(false);
		}
		if(XWidgetProvider.weather == 1)
		{
			chkapla.setChecked(false);
			chkapla2.setChecked(true);
			chkapla3.setChecked(false);
			chkapla4.setChecked(false);
		}
		if(XWidgetProvider.weather == 2)
		{
			chkapla.setChecked(false);
			chkapla2.setChecked(false);
			chkapla3.setChecked(true);
			chkapla4.setChecked(false);
		}
		if(XWidgetProvider.weather == 3)
		{
			chkapla.setChecked(false);
			chkapla2.setChecked(false);
			chkapla3.setChecked(false);
			chkapla4.setChecked(true);
		}
	}

	/**
	 * Sorts ymd in place by year, then month, then day, then writes one yyyy-MM-dd line per entry
	 * to dates.txt, replacing the file. ok turns true only after the writer closes, so any
	 * exception skips the success toast and shows the error toast instead. The sort reorders the
	 * shared list itself, so other users of ymd also see it sorted afterward.
	 */
	public void dataexport()
	{
		boolean ok = false;

		// bubble sort the dates in ascending order before writing them out
		for (int i = 0; i < XWidgetProvider.ymd.size(); i++)
			for (int j = 0; j < XWidgetProvider.ymd.size()-1; j++)		
			{	
				// btmp marks a swap when entry j sorts after entry j+1. For example, same year and
				// month with days 12 and 4 swaps the pair, while days 4 and 12 keep their order.
				boolean btmp = false;
				if (XWidgetProvider.ymd.get(j).y > XWidgetProvider.ymd.get(j+1).y)
					btmp = true;
				else
					if (XWidgetProvider.ymd.get(j).y == XWidgetProvider.ymd.get(j+1).y)
						if (XWidgetProvider.ymd.get(j).m > XWidgetProvider.ymd.get(j+1).m)
							btmp = true;
						else
							if (XWidgetProvider.ymd.get(j).y == XWidgetProvider.ymd.get(j+1).y)
								if (XWidgetProvider.ymd.get(j).m == XWidgetProvider.ymd.get(j+1).m)
									if (XWidgetProvider.ymd.get(j).d > XWidgetProvider.ymd.get(j+1).d)
										btmp = true;

				if (btmp)
				{	
					// Field values are copied between the two existing objects rather than
					// swapping list slots, so object identities stay at the same positions.
					Structymd buf = new Structymd();

					buf.y = XWidgetProvider.ymd.get(j).y;
					buf.m = XWidgetProvider.ymd.get(j).m; 
					buf.d = XWidgetProvider.ymd.get(j).d;

					XWidgetProvider.ymd.get(j).y = XWidgetProvider.ymd.get(j+1).y;
					XWidgetProvider.ymd.get(j).m = XWidgetProvider.ymd.get(j+1).m; 
					XWidgetProvider.ymd.get(j).d = XWidgetProvider.ymd.get(j+1).d;

					XWidgetProvider.ymd.get(j+1).y = buf.y;
					XWidgetProvider.ymd.get(j+1).m = buf.m; 
					XWidgetProvider.ymd.get(j+1).d = buf.d;
				}
			}

		File sdDir = null;
		File fileName = null;
		String sdState = android.os.Environment.getExternalStorageState();

		// If external storage is not mounted, sdDir and fileName stay null, the folder-creation
		// block is skipped, and the writer below still runs with a null parent directory.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) 
		{
			sdDir = android.os.Environment.getExternalStorageDirectory();
			fileName = new File(sdDir,"/Flower calendar/"); 
		}

		// Runs only the first time, when the folder does not exist yet: it creates the folder and
		// an empty dates.txt inside it.
		if (fileName!=null)
		if (!fileName.exists())
		{
			try
			{
				fileName.mkdirs();
				fileName = new File(sdDir,"/Flower calendar/dates.txt");
				fileName.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} 
		}

		FileWriter f = null;
		try 
		{
			fileName = new File(sdDir, "/Flower calendar/dates.txt");
			// FileWriter truncates any existing dates.txt, so the exported file reflects only the
			// current list.
			f = new FileWriter(fileName); 
			for (int i = 0; i < XWidgetProvider.ymd.size(); i++)
			{
				// y is stored as years since 1900 and m as zero-based, the reverse of the parsing
				// in dataimport.
				String s = String.valueOf(XWidgetProvider.ymd.get(i).y+1900);
				s = s + "-";
				// m is zero-based, so m<9 means the printed month m+1 has a single digit. A stored
				// 8 becomes "09", while a stored 9 becomes "10" with no padding.
				if (XWidgetProvider.ymd.get(i).m<9) s = s + "0";
				s = s + String.valueOf(XWidgetProvider.ymd.get(i).m+1);
				s = s + "-";
				if (XWidgetProvider.ymd.get(i).d<10) s = s + "0";
				s = s + String.valueOf(XWidgetProvider.ymd.get(i).d);
				// Lines end with CRLF, and dataimport's readLine strips that ending before the
				// length check.
				s = s + "\r\n";
				f.write(s);
			}
			f.flush();
			f.close();
			ok = true;

			Toast.makeText(mcontext, XWidgetProvider.mcontext.getString(R.string.dataexportok), Toast.LENGTH_LONG).show();
		} 
		catch (Exception e) 
		{

		}	
		finally
		{
			try { if (f != null) f.close(); } catch (IOException e) {}
		}
		if(!ok)
			Toast.makeText(mcontext, XWidgetProvider.mcontext.getString(R.string.dataexporterror), Toast.LENGTH_LONG).show();
	}	


	/**
	 * Replaces ymd with the contents of dates.txt, passes the data through dbp (buildprob then
	 * putfactall), and shows a toast for the outcome. If the file is missing, unreadable or
	 * contains a line that cannot be parsed, or if storage is not mounted, ok stays false. In that
	 * case ymd and dbp are rebuilt from the database, discarding whatever was partly read.
	 */
	public void dataimport()
	{
		boolean ok = false;
		String sdState = android.os.Environment.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File sdDir = android.os.Environment.getExternalStorageDirectory();
			File fileName = new File(sdDir, "/Flower calendar/dates.txt");

			// ymd is replaced before reading starts, so a failure partway through leaves a partial
			// list until the fallback below replaces it.
			XWidgetProvider.ymd = new ArrayList<Structymd>();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileName));
				String line;
				while ((line = br.readLine()) != null)
				{
					// lines are expected as yyyy-MM-dd
					if (line.length() ==10)
					{
						Structymd temp = new Structymd();

						String sy = (line.substring(0,4));
						String sm = (line.substring(5,7));
						String sd = (line.substring(8,10));

						// Undoes the export offsets: a year part of 2001 gives y=101, and a month
						// part of 03 gives m=2. A non-numeric part throws NumberFormatException
						// and sends control to the failure path.
						temp.y = Integer.parseInt(sy) -1900;
						temp.m = Integer.parseInt(sm) -1;
						temp.d = Integer.parseInt(sd);

						XWidgetProvider.ymd.add(temp); 
					}
				}
				// buildprob runs before putfactall and after the whole file has been read, so both
				// see the complete imported list.
				XWidgetProvider.dbp.buildprob();
				XWidgetProvider.dbp.putfactall();
				Toast.makeText(mcontext, XWidgetProvider.mcontext.getString(R.string.dataimportok), Toast.LENGTH_LONG).show();
				ok = true;
			}  
			catch (IOException | NumberFormatException e) 
			{

			} 
			finally
			{
				try { if (br != null) br.close(); } catch (IOException e) {}
			}
		}
		if(!ok)		
		{
			Toast.makeText(mcontext, XWidgetProvider.mcontext.getString(R.string.dataimporterror), Toast.LENGTH_LONG).show();
			// A new dbprov replaces the shared instance before ymd is reloaded from it with
			// getfactall.
			XWidgetProvider.dbp = new dbprov(XWidgetProvider.mcontext);
			XWidgetProvider.ymd = XWidgetProvider.dbp.getfactall();
		}
	}

	private Context mcontext;
	private SettingsAdapter adapter;
	/**
	 * Handles every click on this screen. Within each group, the handler checks one box and
	 * unchecks the others, then writes the matching value to XWidgetProvider. Because putsett is
	 * called after the switch, it runs for every click, including those that only open a dialog or
	 * a store page.
	 */
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.like:
			try
			{
				// Opens the app's store page through a market: URI; if no activity can handle it,
				// startActivity throws and the nomarket toast is shown.
				Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
				dialogIntent.setData(Uri.parse("market://details?id=com.elsanix"));
				mcontext.startActivity(dialogIntent);
			} catch (Exception e)
			{
				Toast.makeText(mcontext, R.string.nomarket,
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.but1:
		{
			showDialog(CONFIRMEXPORT); 
			break;
		}
		case R.id.but2:
			showDialog(CONFIRMIMPORT); 
			break;
		case R.id.but3:
			showDialog(CONFIRMERASE); 
			break;
		case R.id.butlb:
			showDialog(CONFIRMAD);
			break;
		case R.id.butshow:
		{
			Toast.makeText(mcontext, XWidgetProvider.mcontext.getString(R.string.loading), Toast.LENGTH_LONG).show();
			gv.setVisibility(View.VISIBLE);

			butshow.setVisibility(View.GONE);           
			// This activity is passed as the Context for Asyncgv, which later builds the
			// SettingsAdapter with it.
			new Asyncgv().execute(this);
		
			break;
		}    
		case R.id.CheckBox1:
			firstDayMondayBox.setChecked(false);
			firstDaySundayBox.setChecked(true); 

			XWidgetProvider.firstday = 1;
			break;
		case R.id.CheckBox2:
			firstDaySundayBox.setChecked(false);
			firstDayMondayBox.setChecked(true); 

			XWidgetProvider.firstday = 0;
			break;
		// Choosing skin one also forces mark one (daysmark 0), so skin 0 is only ever stored
		// together with daysmark 0.
		case R.id.CheckBox1101:
			skinTwoBox.setChecked(false);
			skinOneBox.setChecked(true); 
			markOneBox.setChecked(true); 
			markTwoBox.setChecked(false);
			markThreeBox.setChecked(false);
			markFourBox.setChecked(false);

			XWidgetProvider.daysmark = 0;
			XWidgetProvider.calendarskin = 0;
			break;
		// Choosing skin two leaves the current mark unchanged.
		case R.id.CheckBox2101:
			skinOneBox.setChecked(false);
			skinTwoBox.setChecked(true);

			XWidgetProvider.calendarskin = 1;
			break;
		case R.id.CheckBox1102:
			markOneBox.setChecked(true); 
			markTwoBox.setChecked(false);
			markThreeBox.setChecked(false);
			markFourBox.setChecked(false);

			XWidgetProvider.daysmark = 0;
			break;
		// Marks two through four each switch the skin to two as well, which keeps the rule that a
		// non-zero daysmark always comes with calendarskin 1.
		case R.id.CheckBox2102:
			markOneBox.setChecked(false); 
			markTwoBox.setChecked(true);
			markThreeBox.setChecked(false);
			markFourBox.setChecked(false);

			skinOneBox.setChecked(false);
			skinTwoBox.setChecked(true);

			XWidgetProvider.calendarskin = 1;
			XWidgetProvider.daysmark = 1;
			break;
		case R.id.CheckBox3102:
			markOneBox.setChecked(false); 
			markTwoBox.setChecked(false);
			markThreeBox.setChecked(true);
			markFourBox.setChecked(false);

			skinOneBox.setChecked(false);
			skinTwoBox.setChecked(true);

			XWidgetProvider.calendarskin = 1;
			XWidgetProvider.daysmark = 2;
			break;
		case R.id.CheckBox4102:
			markOneBox.setChecked(false); 
			markTwoBox.setChecked(false);
			markThreeBox.setChecked(false);
			markFourBox.setChecked(true);

			skinOneBox.setChecked(false);
			skinTwoBox.setChecked(true);

			XWidgetProvider.calendarskin = 1;
			XWidgetProvider.daysmark = 3;
			break;
		case R.id.disp1:
			progressZeroBox.setChecked(false);
			progressOneBox.setChecked(true); 
			progressTwoBox.setChecked(false); 

			XWidgetProvider.progressformat = 1;
			break;
		case R.id.disp2:
			progressZeroBox.setChecked(false);
			progressOneBox.setChecked(false); 
			progressTwoBox.setChecked(true);  

			XWidgetProvider.progressformat = 2;
			break;
		case R.id.disp0:
			progressZeroBox.setChecked(true);
			progressOneBox.setChecked(false); 
			progressTwoBox.setChecked(false); 

			XWidgetProvider.progressformat = 0;
			break;
		case R.id.chkapla:
			chkapla.setChecked(true);
			chkapla2.setChecked(false);
			chkapla3.setChecked(false);
			chkapla4.setChecked(false);

			XWidgetProvider.weather = 0;
			break;
		case R.id.chkapla2:
			chkapla.setChecked(false);
			chkapla2.setChecked(true);
			chkapla3.setChecked(false);
			chkapla4.setChecked(false);

			XWidgetProvider.weather = 1;
			break;
		case R.id.chkapla3:
			chkapla.setChecked(false);
			chkapla2.setChecked(false);
			chkapla3.setChecked(true);
			chkapla4.setChecked(false);

			XWidgetProvider.weather = 2;
			break;
		case R.id.chkapla4:
			chkapla.setChecked(false);
			chkapla2.setChecked(false);
			chkapla3.setChecked(false);
			chkapla4.setChecked(true);

			XWidgetProvider.weather = 3;
			break;
		case R.id.chpass:
		{

			try
			{
				Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
				dialogIntent.setData(Uri.parse("market://details?id=com.flowercalendar"));
				mcontext.startActivity(dialogIntent);
			} catch (Exception e)
			{
				Toast.makeText(mcontext, R.string.nomarket,
						Toast.LENGTH_SHORT).show();
			}
			// Each of these four boxes opens the same store page and then clears all four, so none
			// of them stays checked.
			chpass.setChecked(false);
			chovu.setChecked(false);
			chsex.setChecked(false);
			chdrugs.setChecked(false);
			break; 
		}
		case R.id.chovu:
		{

			try
			{
				Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
				dialogIntent.setData(Uri.parse("market://details?id=com.flowercalendar"));
				mcontext.startActivity(dialogIntent);
			} catch (Exception e)
			{
				Toast.makeText(mcontext, R.string.nomarket,
						Toast.LENGTH_SHORT).show();
			}
			chpass.setChecked(false);
			chovu.setChecked(false);
			chsex.setChecked(false);
			chdrugs.setChecked(false);
			break; 
		}
		case R.id.chsex:
		{

			try
			{
				Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
				dialogIntent.setData(Uri.parse("market://details?id=com.flowercalendar"));
				mcontext.startActivity(dialogIntent);
			} catch (Exception e)
			{
				Toast.makeText(mcontext, R.string.nomarket,
						Toast.LENGTH_SHORT).show();
			}
			chpass.setChecked(false);
			chovu.setChecked(false);
			chsex.setChecked(false);
			chdrugs.setChecked(false);
			break; 
		}
		case R.id.chdrugs:
		{

			try
			{
				Intent dialogIntent = new Intent(Intent.ACTION_VIEW);
				dialogIntent.setData(Uri.parse("market://details?id=com.flowercalendar"));
				mcontext.startActivity(dialogIntent);
			} catch (Exception e)
			{
				Toast.makeText(mcontext, R.string.nomarket,
						Toast.LENGTH_SHORT).show();
			}
			chpass.setChecked(false);
			chovu.setChecked(false);
			chsex.setChecked(false);
			chdrugs.setChecked(false);
			break; 
		}
		case R.id.CheckBoxBoost: 
		{
			// A click has already toggled the box, so isChecked gives the new state and it is
			// stored as 1 or 0.
			if(chboost.isChecked())
				XWidgetProvider.adboost = 1;
			else
				XWidgetProvider.adboost = 0;
			break;
		} 
		}
		XWidgetProvider.dbp.putsett();
	}

	/**
	 * Waits briefly on a background thread, then fills the grid on the UI thread, so the loading
	 * toast and grid visibility change show before the adapter is built.
	 */
	public class Asyncgv extends AsyncTask<Context, Void, Void>
	{
		private Context mContext;
		@Override
		protected Void doInBackground(Context... arg0)
		{
			// The context is stored here because onPostExecute receives only the result and needs
			// the context to build the adapter.
			mContext = arg0[0];
			try
			{
				Thread.sleep(300);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the UI thread. It detaches any old adapter, looks the grid up again in the
		 * current layout, and attaches a new SettingsAdapter only if the grid has none. Any
		 * exception is swallowed, which leaves the grid empty but keeps the screen running.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				if (gv!=null)
					gv.setAdapter(null);
				gv = null;
				adapter = null;
				gv = (GridView) findViewById(R.id.gridcv);
				adapter = new SettingsAdapter(mContext);
				if (gv!=null)
					if (gv.getAdapter() == null)
					{
						gv.setAdapter(adapter);
					}
			}
			catch (Exception e)
			{

			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Records that the scroll view was touched and returns false, so the touch still reaches the
	 * ScrollView and scrolling works normally.
	 */
	public boolean onTouch(View v, MotionEvent me)
	{
		touched = true;
		return false;
	}

}
