/*
 * Shows a two-page swipeable month calendar where tapping a day cell marks or unmarks it, and
 * persists those marks through XWidgetProvider.dbp. The FlowerAdapter static arrays describe each
 * cell, and this activity reads them on release to toggle a mark. onResume rebuilds the database
 * provider, the layout, the flipper pages and the ad view, and starts a background runnable.
 * onPause saves facts and settings and refreshes home-screen widgets unless Help or Settings was
 * opened. When an ad click leaves the app, the code pushes XWidgetProvider.adtime into the future,
 * counts progress toward a higher minflowers value and shows a thank-you dialog.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class MainActivity extends Activity implements View.OnTouchListener,View.OnClickListener {

	private Context mcontext;

	private GregorianCalendar calendar; //current calendar

	private FlowerAdapter flowerAdapter; //adapter for current calendar page
	private FlowerAdapter flowerAdapter2; //adapter for next calendar page
	public float xposition; //x position for window slide

	/**
	 * Cleared after one month switch in ACTION_MOVE and set again on ACTION_DOWN, so each drag
	 * changes the month at most once.
	 */
	private boolean canslide=true; //can slide

	private runnable backgroundUpdater; //runnable started in background thread
	
	private Thread updaterThread;
	private String thanx=""; //thanx message

	public static int d1;
	public static int m1;
	public static int y1;
	public static int d2;
	public static int m2;
	public static int y2;
	
	/**
	 * Number of counted ad clicks needed for the next minflowers step. It is shown as the
	 * denominator in the dialog title.
	 */
	public static int znam;

	public static int l1;
	public static int l2;
	public static int l3;

	public static int temp=0;

	public static GridView gridview; //two calendar pages
	public static GridView gridview2;
	private AdView admobAds;
	public static ViewFlipper flipper; //part of interface for view slides
	public static LinearLayout MainLL;

	public static Date today;
	public static Date viewday;

	public static boolean stop=false; //set when activity is paused

	public static boolean adtextishide=false;//is ad-text visible - to not hide and reappear it
	public static String sb="";
	public static TextView adText;

	private Button settingsButton;
	private Button helpButton;

	//===FOR MAIN _ DRAW DAYS CELLS AND SET EVENTS===

	public void gridinit(){

		// Detaches the old adapter first, then binds a fresh FlowerAdapter that builds its cells
		// from the current calendar state. The header is the month name plus the year, using
		// getYear()+1900 because Date counts years from 1900.
		if (gridview!=null) {
			gridview.setAdapter(null);
		}
		gridview=null;
		flowerAdapter=null;

		gridview=(GridView)flipper.findViewById(R.id.gridView1);

		flowerAdapter=new FlowerAdapter(this);
		gridview.setAdapter(flowerAdapter);
		TextView tvtemp=(TextView) findViewById(R.id.textview11);
		tvtemp.setText(getmm() +" "+String.valueOf(calendar.getTime().getYear()+1900));

		gridview.setOnTouchListener(this);
	};


	//===FOR MAIN _ DRAW DAYS CELLS AND SET EVENTS===

	public void grid2init(){
		// Same as gridinit but for the second flipper page, so the two pages can take turns
		// holding the month about to be shown.
		if (gridview2!=null) {
			gridview2.setAdapter(null);
		}
		gridview2=null;
		flowerAdapter2=null;
		gridview2=(GridView)flipper.findViewById(R.id.gridView2);

		TextView tvtemp=(TextView) findViewById(R.id.textview12);
		tvtemp.setText(getmm() +" "+String.valueOf(calendar.getTime().getYear()+1900));
		gridview2.setOnTouchListener(this);
		flowerAdapter2=new FlowerAdapter(this);

		gridview2.setAdapter(flowerAdapter2);

	};


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}


	/**
	 * onClick sets XWidgetProvider.enter before opening Help or Settings, so in that case the
	 * widget refresh is skipped and only the data is saved.
	 */
	@Override
	protected void onPause() {

		XWidgetProvider.dbp.putfactall();
		XWidgetProvider.dbp.putsett();

		if (!XWidgetProvider.enter) {
		Log.v("MainUPD","NOW");
		AppWidgetManager appWidgetManager =AppWidgetManager.getInstance(XWidgetProvider.mcontext);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(XWidgetProvider.mcontext, WidgetProvider.class));
		if (appWidgetIds.length>0) {
			WidgetProvider myWidget=new WidgetProvider();
			myWidget.onUpdate(XWidgetProvider.mcontext,appWidgetManager, appWidgetIds);
		}
		}
		stop=true;

		super.onPause();
	}

	@Override
	protected void onResume() {

		// Cleared on each return so that a later pause refreshes widgets again.
		XWidgetProvider.enter=false;

		mcontext=getBaseContext();
		XWidgetProvider.mcontext=mcontext;

		// Stops the animation service both through stopService and through the
		// AnimServicePleaseStop flag before the shared data is reloaded.
		Intent animSv=new Intent(XWidgetProvider.mcontext.getApplicationContext(),AnimService.class);
		XWidgetProvider.mcontext.stopService(animSv);
		XWidgetProvider.AnimServicePleaseStop=true;
		XWidgetProvider.ymd=null;
		XWidgetProvider.ymds=null;
		XWidgetProvider.ymdp=null;
		XWidgetProvider.ymdps=null;
		XWidgetProvider.dbp=null;

		// ymd and ymds each get their own getfactall() call, and buildprob runs only after
		// getsettall has loaded settings.
		XWidgetProvider.dbp=new dbprov(XWidgetProvider.mcontext);

		XWidgetProvider.ymd=XWidgetProvider.dbp.getfactall();
		XWidgetProvider.ymds=XWidgetProvider.dbp.getfactall();
		XWidgetProvider.dbp.getsettall();
		XWidgetProvider.dbp.buildprob();

		Log.i("Ad","24? "+XWidgetProvider.adtime);

		setContentView(R.layout.main);

		helpButton=(Button) findViewById(R.id.b1);
		helpButton.setOnClickListener(this);

		settingsButton=(Button) findViewById(R.id.b2);
		settingsButton.setOnClickListener(this);

		calendar=new GregorianCalendar();
		today=calendar.getTime();
		viewday=calendar.getTime();

		// Removes the pages from any earlier flipper before the new layout's flipper gets two
		// fresh pages, gridView1 at child 0 and gridView2 at child 1.
		if (flipper!=null) {
			flipper.removeAllViews();
			flipper=null;
			System.gc();
		}

		flipper=(ViewFlipper) findViewById(R.id.flipper);


		LayoutInflater inflater=LayoutInflater.from(this);
		flipper.addView(inflater.inflate(R.layout.grid, null));
		flipper.addView(inflater.inflate(R.layout.grid2, null));



		gridinit();

		stop=false;

		// Built with the base context after stop has been reset to false.
		backgroundUpdater=new runnable(getBaseContext());
		updaterThread=new Thread(backgroundUpdater);
		updaterThread.start();


		canslide=true;

		MainLL=(LinearLayout)findViewById(R.id.MainLL);

		admobAds = (AdView)findViewById(R.id.adView);
		
		admobAds.setAdListener(new AdListener() {
			
			@Override
			public void onAdLeftApplication() {
				
				
				// Next ad-free deadline in epoch milliseconds. With adboost 1 it is now plus
				// 7,200,000 ms plus a random 0 to 79,199,999 ms, so 2 hours up to just under 24
				// hours. Otherwise it is exactly 24 hours.
				XWidgetProvider.adtime=new Date().getTime();
				
				Log.i("Ad","left "+XWidgetProvider.adtime);
				
				if (XWidgetProvider.adboost==1) {
					thanx=XWidgetProvider.mcontext.getString(R.string.thanxboost);

					Random rnd=new Random();
					XWidgetProvider.adtime=XWidgetProvider.adtime+ 2*60*60*1000+rnd.nextInt(22*60*60*1000);
				}
				else {
					
					thanx=XWidgetProvider.mcontext.getString(R.string.thanx);

					XWidgetProvider.adtime=XWidgetProvider.adtime+ 24*60*60*1000;
				}
				Log.i("Ad","left2 "+XWidgetProvider.adtime);
				
				// Saves settings right away so the new adtime outlives the process.
				XWidgetProvider.dbp.putsett();
			
				XWidgetProvider.flocounter++;
				boolean granted=false;
				
				znam=0;
				// At minflowers 3 two counted clicks grant the next step, otherwise five are
				// needed. After a grant flocounter resets to 0, so the dialog title then reads 0/2
				// or 0/5.
				if (XWidgetProvider.minflowers==3) {
					znam=2;
					if (XWidgetProvider.flocounter>=2) {
						XWidgetProvider.minflowers++;
						granted=true;
						XWidgetProvider.flocounter=0;
					}
				}else {
					znam=5;
					if (XWidgetProvider.flocounter>=5) {
						XWidgetProvider.minflowers++;
						granted=true;
						XWidgetProvider.flocounter=0;
					}
				}
				
				sb="";
				
				if (granted) {
					sb=" "+XWidgetProvider.mcontext.getString(R.string.newflower);
				}
				
				try {
					adText.setVisibility(View.GONE);
					admobAds.setVisibility(View.GONE);
				}catch (Exception e) {
					//nothing
				}
				
				// The dialog is discarded before showing so onCreateDialog runs again and picks up
				// the new thanx and sb text.
				try {
				removeDialog(0);
				}catch (Exception e) {}
				 showDialog(0);
				 
			}
			
			
			@Override
			public void onAdLoaded() {
				
	                // adtextishide is set to true once the text is shown, so later loads do not
	                // show it again. A resource value of a single space turns the text off.
	                if (MainActivity.today.getTime()>XWidgetProvider.adtime && !MainActivity.adtextishide && !XWidgetProvider.mcontext.getString(R.string.adtext24).equals(" ") )  {                	
	                	MainActivity.adText.setVisibility(View.VISIBLE);
	    				MainActivity.adtextishide=true;
	    				asynctask am=new asynctask();
	    				am.execute();	 	
	                }
			}
		
		});

        AdRequest adRequest = new AdRequest.Builder().build();
             
        admobAds.loadAd(adRequest);

		adText=(TextView) findViewById(R.id.adText);
		adtextishide=false;
		adText.setVisibility(View.GONE);

		// Before the deadline stored in adtime the ad view is hidden. After it, the view stays
		// visible.
		if (today.getTime()>XWidgetProvider.adtime  ) {		
				
				Log.i("Ad","24+ "+XWidgetProvider.adtime);				
				
		}else {
			Log.i("Ad","24- "+XWidgetProvider.adtime);	
			
			try {
				admobAds.setVisibility(View.GONE);
			}catch (Exception e) {
				//nothing
			}
		}		
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//on touch for slide and day marking
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the event unconsumed, so the grid keeps its own handling.
		switch (event.getAction()) {	

		case MotionEvent.ACTION_DOWN:{

			xposition=event.getX();
			canslide=true;
			break;
		}

		case MotionEvent.ACTION_UP:{

			//mark day on release, if the touch did not move far from the press point

			boolean markday=false;
			
			// These stay 0 if FlowerAdapter.view2update cannot be read.
			int view2updateLeft=0;
			int view2updateTop=0;

			

			try {
				
				view2updateLeft=FlowerAdapter.view2update.getLeft();
				view2updateTop=FlowerAdapter.view2update.getTop();
				
			}catch (Exception e) {
				//nothing
			}

			// Counts as a tap only if the release is within 30 px on both axes of the press point
			// stored by FlowerAdapter, measured from the cell's left and top. For example, pressx
			// 40 on a cell at left 100 matches a release x between 111 and 169.
			if (Math.abs(event.getX()-view2updateLeft-FlowerAdapter.pressx)<30 &&
					Math.abs(event.getY()-view2updateTop-FlowerAdapter.pressy)<30 &&
					FlowerAdapter.view2update!=null) {
				markday=true;
			}else {
				// Moves the stored press point far off so a later release without a new press
				// cannot match it.
				FlowerAdapter.pressx=-100500;
				FlowerAdapter.pressy=-100500;
			}

			if (markday) {
				
				TextView t=(TextView) FlowerAdapter.view2update.findViewById(R.id.textview1);

				Integer tag=(Integer)FlowerAdapter.view2update.getTag();

				// Only cells with a tag of 0 or more can be marked.
				if (tag>=0) {

					// The year is kept in Date.getYear form, which is years since 1900, and passed
					// to the database that way.
					int ytmp=viewday.getYear();
					int mtmp=viewday.getMonth();

					// daystype 1 gives the viewed month, 0 the month before and 2 the month after.
					// For example, viewing January (0) with daystype 0 gives -1, which wraps to 11
					// with the year reduced by one.
					mtmp=FlowerAdapter.daystype[tag]+mtmp-1;

					if (mtmp>11) {
						mtmp=mtmp-12;
						ytmp=ytmp+1;
					}

					if (mtmp<0) {
						mtmp=mtmp+12;
						ytmp=ytmp-1;
					}



					// A daysback value of 1 means the cell is marked, so this branch unmarks it in
					// the list, the array, the background and the database.
					if (FlowerAdapter.daysback[tag]==1) {



						FlowerAdapter.factlist.remove(Integer.valueOf(FlowerAdapter.daysnum[tag]));
						FlowerAdapter.daysback[tag]=0;


						// Skin 0 restores plain colours and skin 1 restores drawables. The
						// brighter variant goes to cells of the viewed month (daystype 1).
						if (XWidgetProvider.calendarskin==0) {
							if (FlowerAdapter.daystype[tag]==1) {
								t.setBackgroundColor(Color.parseColor("#000080"));
							}else {
								t.setBackgroundColor(Color.parseColor("#000040"));
							}						
						}

						if (XWidgetProvider.calendarskin==1) {
							if (FlowerAdapter.daystype[tag]==1) {
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.cellrel));
							}else {
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.cellrel2));
							}						
						}

						XWidgetProvider.dbp.deletefactsmart(ytmp, mtmp, FlowerAdapter.daysnum[tag]);

					}else {


						FlowerAdapter.factlist.add(Integer.valueOf(FlowerAdapter.daysnum[tag]));
						FlowerAdapter.daysback[tag]=1;

						

						// daysmark picks the mark style, with 0 and any unknown value both giving
						// a solid colour. The month's own cells get the brighter variant.
						if (FlowerAdapter.daystype[tag]==1) {

			

							switch (XWidgetProvider.daysmark) {
							case 0:{

								t.setBackgroundColor(Color.parseColor("#800000"));
								break;
							}
							case 1:{			
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mfact11));
								break;
							}
							case 2:{
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mfact21));
								break;
							}
							case 3:{
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mfact31));
								break;
							}
							default: {

								t.setBackgroundColor(Color.parseColor("#800000"));
								break;
							}
							}
						}else {

					

							switch (XWidgetProvider.daysmark) {
							case 0:{
								t.setBackgroundColor(Color.parseColor("#400000"));
								break;
							}
							case 1:{
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mfact12));
								break;
							}
							case 2:{
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mfact22));
								break;
							}
							case 3:{
								t.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mfact32));
								break;
							}
							default: {
								t.setBackgroundColor(Color.parseColor("#400000"));
								break;
							}
							}
						}			

						XWidgetProvider.dbp.putfactsmart(ytmp, mtmp, FlowerAdapter.daysnum[tag]);
					}	
				}
			}
			break;
		}

		case MotionEvent.ACTION_MOVE:{

			// A drag counts as a swipe once it has moved more than 50 px from xposition.
			float toPosition= event.getX();		

			// swipe left: next month
			if (canslide && xposition-50>toPosition){      		   	

				// The hidden page is filled with the new month before the flip. Showing child 0
				// means gridView2 is loaded, otherwise gridView1.
				if (flipper.getDisplayedChild()==0) {
					// roll on MONTH never changes the year, so the year is rolled by hand when the
					// month wraps. For example, December 2023 rolls to January 2023 and then to
					// January 2024. roll also clamps the day, so 31 January becomes 28 or 29
					// February.
					calendar.roll(GregorianCalendar.MONTH, 1);
					if (calendar.getTime().getMonth()==0) {
						calendar.roll(GregorianCalendar.YEAR, 1);
					}
					viewday=calendar.getTime();
					grid2init();
				}else {
					calendar.roll(GregorianCalendar.MONTH, 1);
					if (calendar.getTime().getMonth()==0) {
						calendar.roll(GregorianCalendar.YEAR, 1);
					}
					viewday=calendar.getTime();
					gridinit();
				}
				// Moves the reference point 30 px toward the finger, and canslide blocks a second
				// switch until the next press.
				xposition=toPosition-30;     

				flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_out));

				flipper.showNext();
				canslide=false;
			}
			// swipe right: previous month
			else if (canslide && xposition+50<toPosition){
				if (flipper.getDisplayedChild()==0) {
					calendar.roll(GregorianCalendar.MONTH, -1);
					// Mirror of the forward case. Rolling back from January gives December of the
					// same year, so the year is rolled back by one.
					if (calendar.getTime().getMonth()==11) {
						calendar.roll(GregorianCalendar.YEAR, -1);
					}
					viewday=calendar.getTime();
					grid2init();
				}else {
					calendar.roll(GregorianCalendar.MONTH, -1);
					if (calendar.getTime().getMonth()==11) {
						calendar.roll(GregorianCalendar.YEAR, -1);
					}
					viewday=calendar.getTime();
					gridinit();
				}      

				xposition=toPosition+30;


				flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_out));

				flipper.showPrevious();
				canslide=false;
			}      
			break;
		}     

		}

		return false;
	}

	@Override
	public void onClick(View v) {

		// Setting enter tells onPause to skip the widget refresh while the other screen is
		// opening.
		if (v==helpButton) {
			XWidgetProvider.enter=true;
			Intent it = new Intent(mcontext, HelpActivity.class);
			startActivity(it);		
		}

		if (v==settingsButton) {
			XWidgetProvider.enter=true;		
			Intent it = new Intent(mcontext, SettingsActivity.class);
			startActivity(it);
		}
	}


	/**
	 * Only id 0 is built. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		super.onCreateDialog(id);
		switch(id) {

		case 0:

			LinearLayout confirmView=new LinearLayout(MainActivity.this);

			// The title shows progress as flocounter/znam, and the message joins the thank-you
			// text with the optional new-flower note.
			AlertDialog dialog1 = new AlertDialog.Builder(MainActivity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(confirmView)
			.setTitle(XWidgetProvider.mcontext.getString(R.string.thanxtitle)+" ("+String.valueOf(XWidgetProvider.flocounter)+"/"+
			String.valueOf(znam)+")")
			.setMessage(thanx+sb)
			.setPositiveButton(XWidgetProvider.mcontext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {							
					// Removing the dialog instead of dismissing it makes the next showDialog(0)
					// build it again with new text.
					removeDialog(0);						
					
				}
			})

			.create();

			dialog=dialog1;
			break;
		default:


		}	


		return dialog;
	}

	/**
	 * Turns the calendar's 0 to 11 month index into a localized name through
	 * XWidgetProvider.mcontext, which onResume sets before any grid is built.
	 */
	public  String getmm(){

		String st=null;
		switch (calendar.getTime().getMonth()) {
		case 0:	st=XWidgetProvider.mcontext.getString(R.string.january);		break;				
		case 1:	st=XWidgetProvider.mcontext.getString(R.string.february);		break;
		case 2:	st=XWidgetProvider.mcontext.getString(R.string.march);		break;
		case 3:	st=XWidgetProvider.mcontext.getString(R.string.april);		break;
		case 4:	st=XWidgetProvider.mcontext.getString(R.string.may);		break;
		case 5:	st=XWidgetProvider.mcontext.getString(R.string.june);		break;
		case 6:	st=XWidgetProvider.mcontext.getString(R.string.july);		break;
		case 7:	st=XWidgetProvider.mcontext.getString(R.string.august);		break;
		case 8:	st=XWidgetProvider.mcontext.getString(R.string.september);		break;
		case 9:	st=XWidgetProvider.mcontext.getString(R.string.october);		break;
		case 10:	st=XWidgetProvider.mcontext.getString(R.string.november);		break;
		case 11:	st=XWidgetProvider.mcontext.getString(R.string.december);		break; 
		
		}
		return st;
	}


}
