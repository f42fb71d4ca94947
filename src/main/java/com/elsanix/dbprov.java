/*
 * Keeps a set of recorded calendar days in memory and in a database, projects future days from
 * them, and turns the result into widget text and a widget picture. State lives in static fields
 * of XWidgetProvider, FlowerAdapter and MainActivity, which other code shares: ymd holds recorded
 * days and ymdp projected ones, with years counted from 1900 and months from 0. Settings come from
 * getsettall and recorded days from getfactall. buildprob then sorts ymd, measures the recent runs
 * of consecutive days, fills ymdp, repaints the visible calendar cells and calls upd. upd2 draws
 * from per, dn and wtext, which upd sets, so upd has to run first; putfactsmart and
 * deletefactsmart change memory only, while putfact and putfactall write to the database.
 */
package com.elsanix;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Instance methods go through mcontext and databaseHelper; upd and upd2 are static and work only
 * on XWidgetProvider state and resources.
 */
public class dbprov{

/**
 * Context given to the constructor; used to build databaseHelper, load cell drawables and show
 * toasts.
 */
private Context mcontext;
/**
 * Every database method brackets its work between openDataBase and close.
 */
private DatabaseHelper databaseHelper;

/**
 * Recomputes today, before, per and wtext from dn (now), df and dp. A missing df or dp is taken as
 * today. Hours, minutes, seconds and milliseconds are zeroed so differences count whole days.
 */
public static void upd()
{
// dn is reset to the current moment on every call, while df and dp are truncated in place.
XWidgetProvider.dn = new Date();

if (XWidgetProvider.df == null) XWidgetProvider.df = new Date();
if (XWidgetProvider.dp == null) XWidgetProvider.dp = new Date();
XWidgetProvider.dn.setHours(0);
XWidgetProvider.dn.setMinutes(0);
XWidgetProvider.dn.setSeconds(0);
XWidgetProvider.df.setHours(0);
XWidgetProvider.df.setMinutes(0);
XWidgetProvider.df.setSeconds(0);
XWidgetProvider.dp.setHours(0);
XWidgetProvider.dp.setMinutes(0);
XWidgetProvider.dp.setSeconds(0);
// setSeconds(0) leaves the milliseconds, so dividing and multiplying by 1000 drops them; with the
// lines above, each date lands exactly on local midnight, e.g. 14:37:05.812 becomes 00:00:00.000.
XWidgetProvider.dn.setTime(XWidgetProvider.dn.getTime()/1000*1000);
XWidgetProvider.df.setTime(XWidgetProvider.df.getTime()/1000*1000);
XWidgetProvider.dp.setTime(XWidgetProvider.dp.getTime()/1000*1000);

// Days are rounded, so a span across a daylight-saving change still counts whole days.
if (XWidgetProvider.dn.getTime()>=XWidgetProvider.df.getTime())
	{XWidgetProvider.today=(int)Math.round((XWidgetProvider.dn.getTime()-XWidgetProvider.df.getTime())/86400000.0);
	// Counting is inclusive, so df itself is day 1: dn equal to df gives 0 days after rounding,
	// then 1.
	XWidgetProvider.today++;}
else
	{XWidgetProvider.today=(int)Math.round((XWidgetProvider.df.getTime()-XWidgetProvider.dn.getTime())/86400000.0);
	// For a df in the future the magnitude is counted the same way and then negated, e.g. df three
	// days ahead gives 3, then 4, then -4.
	XWidgetProvider.today++;
	XWidgetProvider.today*=-1;}

// before is the signed number of whole days from dn to dp: 0 when dp is today, 5 when dp is five
// days ahead, -2 when it was two days ago.
if (XWidgetProvider.dp.getTime()>=XWidgetProvider.dn.getTime())
	XWidgetProvider.before=(int)Math.round((XWidgetProvider.dp.getTime()+1000-XWidgetProvider.dn.getTime())/86400000.0);
else
	{XWidgetProvider.before=(int)Math.round((XWidgetProvider.dn.getTime()-XWidgetProvider.dp.getTime())/86400000.0);
	XWidgetProvider.before*=-1;}

// abstoday only picks the ordinal suffix below; the displayed number keeps the sign of today.
if (XWidgetProvider.today<0) XWidgetProvider.abstoday=XWidgetProvider.today*-1;
else XWidgetProvider.abstoday=XWidgetProvider.today;
String ending;
// Suffix by magnitude: 1, 21 and 31 take st; 2 and 22 take nd; 3 and 23 take rd; 12, 13 and every
// other value, including 0 and 11, take th.
switch(XWidgetProvider.abstoday)
	{
	case 1: ending=XWidgetProvider.mcontext.getString(R.string.st);break;
	case 2: ending=XWidgetProvider.mcontext.getString(R.string.nd);break;
	case 3: ending=XWidgetProvider.mcontext.getString(R.string.rd);break;
	case 12: ending=XWidgetProvider.mcontext.getString(R.string.th);break;
	case 13: ending=XWidgetProvider.mcontext.getString(R.string.th);break;
	case 21: ending=XWidgetProvider.mcontext.getString(R.string.st);break;
	case 22: ending=XWidgetProvider.mcontext.getString(R.string.nd);break;
	case 23: ending=XWidgetProvider.mcontext.getString(R.string.rd);break;
	case 31: ending=XWidgetProvider.mcontext.getString(R.string.st);break;
	default: ending=XWidgetProvider.mcontext.getString(R.string.th);
	}
int absbefore=XWidgetProvider.before;
if (XWidgetProvider.before<0) absbefore=XWidgetProvider.before*-1;
String beforing;
// Word after the before count: 1 takes days1, 2 to 4 take days234, and 0 or 5 and above take
// days5; the sign is ignored, so -3 also takes days234.
switch(absbefore)
	{
	case 1: beforing=XWidgetProvider.mcontext.getString(R.string.days1); break;
	case 2: beforing=XWidgetProvider.mcontext.getString(R.string.days234); break;
	case 3: beforing=XWidgetProvider.mcontext.getString(R.string.days234); break;
	case 4: beforing=XWidgetProvider.mcontext.getString(R.string.days234); break;
	default: beforing=XWidgetProvider.mcontext.getString(R.string.days5);
	}
	// ------- Форматируем текст для вывода в виджет
long q1=XWidgetProvider.dn.getTime()-XWidgetProvider.df.getTime();
long q2=XWidgetProvider.dp.getTime()-XWidgetProvider.df.getTime();
// A span under half a second means df and dp fall on the same day, so per is fixed at 1 instead of
// dividing by zero.
if (q2<500 && q2>-500) XWidgetProvider.per=1;
else XWidgetProvider.per=(double)q1/q2;

// Format 0 shows per as a truncated whole percent, so 0.5 gives 50% and 1.27 gives 127%. Format 1
// shows the signed day count with its suffix, and any other format shows before with its word.
if (XWidgetProvider.progressformat==0) XWidgetProvider.wtext=String.valueOf((int)(XWidgetProvider.per*100))+"%";
else if (XWidgetProvider.progressformat==1) 
	{XWidgetProvider.wtext=String.valueOf(XWidgetProvider.today)+ending;
	 // Once today passes 49 the count of completed weeks is added, so day 57 shows 57, the th
	 // suffix and (8).
	 if (XWidgetProvider.today>49) XWidgetProvider.wtext=XWidgetProvider.wtext+" ("+String.valueOf((XWidgetProvider.today-1)/7)+")";
	}
else XWidgetProvider.wtext=String.valueOf(XWidgetProvider.before)+" "+beforing;


}

/**
 * Paints the widget picture on a fresh 205 by 410 bitmap and hands it, together with wtext when
 * set, to rv. The layers are drawn in order: the pot, then the flower scaled by per, then drops
 * when per reaches 0.999 or today is a recorded day, then clouds once progress passes 0.75.
 */
public static void upd2()
{
	Matrix mtx1 = new Matrix();
	float dens=XWidgetProvider.mcontext.getResources().getDisplayMetrics().density;
	// decodeResource scales bitmaps to the screen density, so drawing them through 1/density keeps
	// them at the pixel size that the fixed 205 by 410 canvas expects.
	float scale1 = 1/dens;
	Bitmap eb1 = Bitmap.createBitmap(205, 410, Bitmap.Config.ARGB_8888);
	BitmapFactory.Options optionsWidget = new BitmapFactory.Options();
	// One options object serves every decode in this method, so its 32 KB temporary buffer is
	// reused.
	optionsWidget.inDither = false;
  	optionsWidget.inPurgeable = true;
  	optionsWidget.inInputShareable=true;
  	optionsWidget.inTempStorage = new byte[32768];
	Canvas canvasWidget = new Canvas(eb1);

	mtx1.preScale(scale1, scale1);
	// The pot goes down first so that the flower and the weather layers are painted over it.
	Bitmap eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.gorshok,optionsWidget);
	canvasWidget.drawBitmap(eb2, mtx1, null);

	// Прорезываем цветок в зависимости от присланного параметра
	switch(XWidgetProvider.flowerimg)
		{
		// flowerimg n from 1 to 51 selects drawable flower(n+1); 0 and any value outside 0 to 51
		// select flower.
		case 0: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower, optionsWidget);break;
		case 1: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower2, optionsWidget);break;
		case 2: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower3, optionsWidget);break;
		case 3: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower4, optionsWidget);break;
		case 4: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower5, optionsWidget);break;
		case 5: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower6, optionsWidget);break;
		case 6: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower7, optionsWidget);break;
		case 7: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower8, optionsWidget);break;
		case 8: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower9, optionsWidget);break;
		case 9: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower10, optionsWidget);break;
		case 10: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower11, optionsWidget);break;
		case 11: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower12, optionsWidget);break;
		case 12: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower13, optionsWidget);break;
		case 13: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower14, optionsWidget);break;
		case 14: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower15, optionsWidget);break;
		case 15: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower16, optionsWidget);break;
		case 16: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower17, optionsWidget);break;
		case 17: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower18, optionsWidget);break;
		case 18: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower19, optionsWidget);break;
		case 19: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower20, optionsWidget);break;
		case 20: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower21, optionsWidget);break;
		case 21: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower22, optionsWidget);break;
		case 22: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower23, optionsWidget);break;
		case 23: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower24, optionsWidget);break;
		case 24: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower25, optionsWidget);break;
		case 25: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower26, optionsWidget);break;
		case 26: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower27, optionsWidget);break;
		case 27: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower28, optionsWidget);break;
		case 28: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower29, optionsWidget);break;
		case 29: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower30, optionsWidget);break;
		case 30: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower31, optionsWidget);break;
		case 31: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower32, optionsWidget);break;
		case 32: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower33, optionsWidget);break;
		case 33: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower34, optionsWidget);break;
		case 34: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower35, optionsWidget);break;
		case 35: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower36, optionsWidget);break;
		case 36: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower37, optionsWidget);break;
		case 37: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower38, optionsWidget);break;
		case 38: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower39, optionsWidget);break;
		case 39: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower40, optionsWidget);break;
		case 40: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower41, optionsWidget);break;
		case 41: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower42, optionsWidget);break;
		case 42: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower43, optionsWidget);break;
		case 43: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower44, optionsWidget);break;
		case 44: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower45, optionsWidget);break;
		case 45: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower46, optionsWidget);break;
		case 46: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower47, optionsWidget);break;
		case 47: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower48, optionsWidget);break;
		case 48: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower49, optionsWidget);break;
		case 49: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower50, optionsWidget);break;
		case 50: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower51, optionsWidget);break;
		case 51: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower52, optionsWidget);break;
		
		default: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.flower, optionsWidget);break;
		}
	// perlim clamps per to 0..1, so the flower never grows beyond full size and is never mirrored
	// by a negative scale.
	float perlim=(float)XWidgetProvider.per;
	if (XWidgetProvider.per>1) perlim=1;
	if (XWidgetProvider.per<0) perlim=0;
	
	mtx1 = new Matrix();
	mtx1.preScale(scale1*perlim, scale1*perlim);
	// preTranslate works in the already scaled space, so dividing by perlim*scale1 gives a canvas
	// offset of 102.5*(1-perlim) by 381*(1-perlim). The point (102.5, 381), at mid-width near the
	// bottom, stays fixed while the flower grows out of it: perlim 0.5 gives half size at offset
	// (51.25, 190.5).
	mtx1.preTranslate((float)(102.5*(1-perlim)/(perlim*scale1)), (float)(381*(1-perlim)/(perlim*scale1)));
	canvasWidget.drawBitmap(eb2, mtx1, null);
	// Рисуем в зависимости от погоды (закулисной переменной)
	boolean tmpFlag=false;
	// Checks whether dn's date, in ymd's form of years since 1900 and 0-based months, is a
	// recorded day; the answer is also kept in todaymarked.
	for (int k=0;k<XWidgetProvider.ymd.size();k++) if (XWidgetProvider.ymd.get(k).y==XWidgetProvider.dn.getYear() && XWidgetProvider.ymd.get(k).m==XWidgetProvider.dn.getMonth() && XWidgetProvider.ymd.get(k).d==XWidgetProvider.dn.getDate()) tmpFlag=true;
	XWidgetProvider.todaymarked=tmpFlag;
	// Drops cover the picture once progress is essentially complete or on a recorded day.
	if (XWidgetProvider.per>=0.999 || tmpFlag)
		{
		// weather 0 and 1 each use one drop image for the whole grid, 2 picks one of five images
		// per drop, and 3 draws no drops; any other value leaves eb2 holding the flower bitmap.
		if (XWidgetProvider.weather==0) eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.kapla, optionsWidget);
		if (XWidgetProvider.weather==1) eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.kapla2,optionsWidget);
		Random rnd = new Random();
		if (XWidgetProvider.weather!=3) for (int k1=0;k1<=8;k1++)
			for (int k2=0;k2<=10;k2++)
			{
			mtx1 = new Matrix();
			// Each drop gets a random size between half of scale1 and all of it; a new Random on
			// each call makes the pattern differ on every redraw.
			float scale2=(float)(scale1*(0.5*rnd.nextFloat()+0.5));
			mtx1.preScale(scale2, scale2);
			// Dividing by scale2 cancels the scale on the offset, so drop (k1, k2) starts at
			// canvas (k1*205/8, k2*410/8); for example, (4, 2) lands at (102.5, 102.5).
			mtx1.preTranslate(k1*205/(8.0f*scale2), k2*410/(8.0f*scale2));
			
			if (XWidgetProvider.weather==2)
				switch(rnd.nextInt(5))
					{
					case 0: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.kapla31,optionsWidget);break;
					case 1: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.kapla32,optionsWidget);break;
					case 2: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.kapla33,optionsWidget);break;
					case 3: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.kapla34,optionsWidget);break;
					case 4: eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.kapla35,optionsWidget);break;
					}
			canvasWidget.drawBitmap(eb2,mtx1, null);
			}	
		}
		
		double tmpd = perlim;
  		// A recorded day forces the clouds fully in, whatever the progress.
  		if (tmpFlag) tmpd=1;
  		if (tmpd>0.75f)
  		{
		eb2 = BitmapFactory.decodeResource(XWidgetProvider.mcontext.getResources(), R.drawable.oblaka, optionsWidget);
		mtx1 = new Matrix();
		mtx1.preScale(scale1, scale1);
		// The offset carries scale1 and the matrix scales it again, so the clouds sit
		// 40*scale1*scale1*(1-4*(tmpd-0.75)) pixels above the top: at density 2 that is 10 just
		// past 0.75, 5 at 0.875 and 0 at 1.
		mtx1.preTranslate(0, (float)(-40*scale1*(1-4*(tmpd-0.75f))));
		
		canvasWidget.drawBitmap(eb2, mtx1, null);
		
		}
	XWidgetProvider.rv.setImageViewBitmap(R.id.ImageView01, eb1);

	if (XWidgetProvider.wtext!="") XWidgetProvider.rv.setTextViewText(R.id.TextView01, XWidgetProvider.wtext);
	System.gc();
}

/**
 * Creating an instance replaces the shared ymd and ymds lists with empty ones, discarding whatever
 * had been loaded into them; ymdp is left as it was.
 */
public dbprov(Context context) {
XWidgetProvider.ymd = new ArrayList<Structymd>();
XWidgetProvider.ymds = new ArrayList<Structymd>();
mcontext=context;
databaseHelper = new DatabaseHelper(mcontext);
}

/**
 * Reads every row of the fact table, newest date first, into new Structymd objects; an empty table
 * gives an empty list.
 */
public ArrayList<Structymd> getfactall()
{
ArrayList<Structymd> list = new ArrayList<Structymd>();
 
databaseHelper.openDataBase();
Cursor cursor = databaseHelper.query("fact",
        	new String[] { "year","mounth","day" }, null,
            null, null, null, "year desc, mounth desc, day desc"); 
  
// The count check is needed because the do-while reads a row before it tests moveToNext, and an
// empty cursor has no row to read.
if (cursor.getCount() != 0) {
    cursor.moveToFirst(); 
    do {	
            Structymd temp = new Structymd();
            temp.y = cursor.getInt(cursor.getColumnIndexOrThrow("year")); 
            temp.m = cursor.getInt(cursor.getColumnIndexOrThrow("mounth"));
            temp.d = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
            list.add(temp);
                      
        } while (cursor.moveToNext());
	}
cursor.close();
databaseHelper.close();
return list;

}

/**
 * Same read as getfactall, from the prob table.
 */
public ArrayList<Structymd> getproball()
{
ArrayList<Structymd> list = new ArrayList<Structymd>();
 
databaseHelper.openDataBase();
Cursor cursor = databaseHelper.query("prob",
         new String[] { "year","mounth","day" }, null,
            null, null, null, "year desc, mounth desc, day desc"); 
  
if (cursor.getCount() != 0) {
    cursor.moveToFirst(); 
    do {	
            Structymd temp = new Structymd();
            temp.y = cursor.getInt(cursor.getColumnIndexOrThrow("year")); 
            temp.m = cursor.getInt(cursor.getColumnIndexOrThrow("mounth"));
            temp.d = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
            list.add(temp);
                      
        } while (cursor.moveToNext());
	}
cursor.close();
databaseHelper.close();
return list;

}

/**
 * Loads settings rows keyed by _id: ids 0 to 5 go to the display settings and 1000 to 1003 to
 * counters. Rows with other ids are ignored, and a setting without a row keeps its current value.
 */
public void getsettall()
{
databaseHelper.openDataBase(); 
// -100500 marks these three counters as not found, so any that still hold it after the read get a
// default; a stored value of exactly -100500 is replaced too.
XWidgetProvider.minflowers=-100500;
XWidgetProvider.flocounter=-100500;
XWidgetProvider.adtime=-100500;
Cursor cursor = databaseHelper.query("sett",
         new String[] { "_id","val" }, null,
            null, null, null,"_id");   
if (cursor.getCount() != 0) {
    cursor.moveToFirst();
    do {	
        int tempid = cursor.getInt(cursor.getColumnIndexOrThrow("_id")); 
        if (tempid==0) XWidgetProvider.firstday = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        if (tempid==1) XWidgetProvider.progressformat = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        if (tempid==2) XWidgetProvider.flowerimg = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        if (tempid==3) XWidgetProvider.calendarskin = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        if (tempid==4) XWidgetProvider.daysmark = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        if (tempid==5) XWidgetProvider.weather = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        if (tempid==1000) XWidgetProvider.minflowers = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        if (tempid==1001) XWidgetProvider.flocounter = cursor.getInt(cursor.getColumnIndexOrThrow("val"));
        // Only adtime is read as a long.
        if (tempid==1002) XWidgetProvider.adtime = cursor.getLong(cursor.getColumnIndexOrThrow("val"));
        if (tempid==1003) XWidgetProvider.adboost = cursor.getInt(cursor.getColumnIndexOrThrow("val"));

            }
        while (cursor.moveToNext());
	}
cursor.close();
databaseHelper.close(); 
// Defaults when absent: minflowers 3, flocounter 0, adtime 0.
if (XWidgetProvider.minflowers==-100500) XWidgetProvider.minflowers=3;	
if (XWidgetProvider.flocounter==-100500) XWidgetProvider.flocounter=0;
if (XWidgetProvider.adtime==-100500) XWidgetProvider.adtime=0;

}

/**
 * y is years since 1900 and m a 0-based month; days come back in ymd order and duplicates are
 * kept.
 */
public ArrayList<Integer> getfact(int y,int m)
{
//Function returns arraylist of facts concrete month
ArrayList<Integer> list = new ArrayList<Integer>();
for(int i=0;i<XWidgetProvider.ymd.size();i++)
	if (XWidgetProvider.ymd.get(i).y==y && XWidgetProvider.ymd.get(i).m==m) list.add(XWidgetProvider.ymd.get(i).d);
return list;
}

/**
 * Same filter over the projected list ymdp.
 */
public ArrayList<Integer> getprob(int y,int m)
{
ArrayList<Integer> list = new ArrayList<Integer>();
for(int i=0;i<XWidgetProvider.ymdp.size();i++)
	if (XWidgetProvider.ymdp.get(i).y==y && XWidgetProvider.ymdp.get(i).m==m) list.add(XWidgetProvider.ymdp.get(i).d);
return list;
}

/**
 * Takes a 0-based month and years since 1900, e.g. m 1 and y 124 give February 2024 and 29 days. A
 * year counts as leap exactly when it divides by 4, and a month outside 0 to 11 gives 0.
 */
public int daycount(int m, int y)
{
int intyyyy=y+1900;
int intm=m+1;
int vis=0;
if (intyyyy/4*4==intyyyy) vis=1; 
int ds=0;
if (intm==1) ds=31;
if (intm==2) ds=28+vis;
if (intm==3) ds=31;
if (intm==4) ds=30;
if (intm==5) ds=31;
if (intm==6) ds=30;
if (intm==7) ds=31;
if (intm==8) ds=31;
if (intm==9) ds=30;
if (intm==10) ds=31;
if (intm==11) ds=30;
if (intm==12) ds=31;
return ds;
}

/**
 * True when (y, m, d) is the day right after (yp, mp, dp): the next day in the same month, the 1st
 * after the last day of the month before, or 1 January after 31 December. Example: (124, 2, 1)
 * after (124, 1, 29) is true, since daycount(1, 124) is 29.
 */
public boolean isonedaydiff(int y,int m,int d, int yp, int mp,int dp)
{
boolean tempbool=false;
if ((y==yp) && (m==mp) && (d==dp+1)) tempbool=true;
if ((y==yp) && (m==mp+1) && (d==1) && (dp==daycount(mp,yp))) tempbool=true;
if ((y==yp+1) && (m==0) && (mp==11) && (d==1) && (dp==daycount(mp,yp))) tempbool=true;
return tempbool;
}

/**
 * Rebuilds the projection. It sorts ymd newest first and measures up to three of the newest runs
 * of consecutive recorded days. From them it derives a typical run length lm and a spacing dcm
 * between run starts, projects twelve runs into ymdp and marks the visible ones in the grid.
 * Finally it sets df and dp and calls upd.
 */
public void buildprob()
{
int l1=0,l2=0,l3=0;
int d1=0,d2=0,d3=0;
int y1=0,y2=0,y3=0;
int m1=0,m2=0,m3=0;
int curs=0;
boolean btmp, flag;
boolean tflag = false;
//Сортируем дни по дате, max в начале
if (XWidgetProvider.ymd.size()==0) XWidgetProvider.df = new Date();
// Bubble sort that swaps field values, so the Structymd objects stay in place while their dates
// move; with no days, df has just fallen back to now.
for(int i=0;i<XWidgetProvider.ymd.size();i++)
	for (int j=0;j<XWidgetProvider.ymd.size()-1;j++)
		{
		btmp=false;
		if (XWidgetProvider.ymd.get(j).y<XWidgetProvider.ymd.get(j+1).y) btmp=true;
		else if (XWidgetProvider.ymd.get(j).y==XWidgetProvider.ymd.get(j+1).y && XWidgetProvider.ymd.get(j).m<XWidgetProvider.ymd.get(j+1).m) btmp=true;
		else if (XWidgetProvider.ymd.get(j).y==XWidgetProvider.ymd.get(j+1).y && XWidgetProvider.ymd.get(j).m==XWidgetProvider.ymd.get(j+1).m && XWidgetProvider.ymd.get(j).d<XWidgetProvider.ymd.get(j+1).d) btmp=true;
		if (btmp)
			{
			Structymd buf = new Structymd();
			buf.y=XWidgetProvider.ymd.get(j).y;
			buf.m=XWidgetProvider.ymd.get(j).m;
			buf.d=XWidgetProvider.ymd.get(j).d;
			XWidgetProvider.ymd.get(j).y=XWidgetProvider.ymd.get(j+1).y;
			XWidgetProvider.ymd.get(j).m=XWidgetProvider.ymd.get(j+1).m;
			XWidgetProvider.ymd.get(j).d=XWidgetProvider.ymd.get(j+1).d;
			XWidgetProvider.ymd.get(j+1).y=buf.y;
			XWidgetProvider.ymd.get(j+1).m=buf.m;
			XWidgetProvider.ymd.get(j+1).d=buf.d;
			}		
		}
		// Пошли считать диапазоны непрерывных дней
if (XWidgetProvider.ymd.size()!=0)
	{
	// Each loop below starts at the newest day of a run and steps back while the next entry is
	// exactly one day earlier. At a gap it records the run's earliest day, and its counter then
	// holds the run length. Example: 5, 4 and 3 Mar followed by 1 Feb give l1 3 and start 3 Mar,
	// with the cursor left on 1 Feb.
	flag=true;
	int y,m,d;
	y=XWidgetProvider.ymd.get(curs).y;
	m=XWidgetProvider.ymd.get(curs).m;
	d=XWidgetProvider.ymd.get(curs).d;
	int yn,mn,dn;
	while (flag && curs<XWidgetProvider.ymd.size()-1)
		{
		curs++;
		l1++;
		yn=XWidgetProvider.ymd.get(curs).y;
		mn=XWidgetProvider.ymd.get(curs).m;
		dn=XWidgetProvider.ymd.get(curs).d;
		flag=isonedaydiff(y,m,d,yn,mn,dn);
		if (flag==false) {
					y1=y;
					m1=m;
					d1=d;
					}
		y=yn;
		m=mn;
		d=dn;
		}
	// If the list ran out inside the first run, the last day was never counted, so it is added
	// here and tflag notes that the list is used up; a single recorded day gives l1 1.
	if (flag) {
		tflag=true;
		l1++;
		y1=y;
		m1=m;
		d1=d;
		}
	// df becomes the start of the newest run, which upd counts as day 1.
	XWidgetProvider.df = new Date(y1,m1,d1);
		// Находим второй диапазон
	flag=true;
	while (flag && curs<XWidgetProvider.ymd.size()-1)
		{
		curs++;
		l2++;
		yn=XWidgetProvider.ymd.get(curs).y;
		mn=XWidgetProvider.ymd.get(curs).m;
		dn=XWidgetProvider.ymd.get(curs).d;
		flag=isonedaydiff(y,m,d,yn,mn,dn);
		if (flag==false) {
			y2=y;
			m2=m;
			d2=d;
			}
		y=yn;
		m=mn;
		d=dn;
		}
	if (flag) {
			// When the first run already used up the list, l2 stays 0, which later means there is
			// no second run.
			if (tflag==false) {
			l2++;
			tflag=true;}
			y2=y;
			m2=m;
			d2=d;
			}
		// Находим третий диапазон
	flag=true;
	while (flag && curs<XWidgetProvider.ymd.size()-1)
		{
		curs++;
		l3++;
		yn=XWidgetProvider.ymd.get(curs).y;
		mn=XWidgetProvider.ymd.get(curs).m;
		dn=XWidgetProvider.ymd.get(curs).d;
		flag=isonedaydiff(y,m,d,yn,mn,dn);
		if (flag==false) {
					y3=y;
					m3=m;
					d3=d;
						}
		y=yn;
		m=mn;
		d=dn;
		}
	if (flag) {
		// In the same way, l3 stays 0 when an earlier run reached the end of the list.
		if (tflag==false) l3++;
		y3=y;
		m3=m;
		d3=d;
		}		
	}

int lm,dcm;
// With three runs, lm is the median length and dcm the truncated mean of the two gaps between run
// starts: runs of 5, 4 and 6 days starting 1 Mar, 2 Feb and 5 Jan 2023 give lm 5 and dcm (27+28)/2
// = 27.
if (l3>0)
	{
	int[] lmas= new int[3];
	lmas[0]=l1;
	lmas[1]=l2;
	lmas[2]=l3;
	int lbuf;
	for (int i=0;i<lmas.length;i++)
		for (int j=1;j<lmas.length;j++)
		if (lmas[j-1]>lmas[j])
			{
			lbuf=lmas[j];
			lmas[j]=lmas[j-1];
			lmas[j-1]=lbuf;
			}
	lm=lmas[1];
	Date date1 = new Date(y1,m1,d1);
	Date date2 = new Date(y2,m2,d2);
	Date date3 = new Date(y3,m3,d3);
	int dc1=(int)Math.round((date1.getTime()-date2.getTime())/86400000.0);
	int dc2=(int)Math.round((date2.getTime()-date3.getTime())/86400000.0);
	dcm=(dc1+dc2)/2;
	}
else
	{
	// Two runs give their average length and their one gap. With one run dcm defaults to 28 and lm
	// is its length; with none lm is 0, so nothing is projected.
	if (l2>0)
		{
		lm=(l1+l2)/2;
		Date date1 = new Date(y1,m1,d1);
		Date date2 = new Date(y2,m2,d2);
		dcm=(int)Math.round((date1.getTime()-date2.getTime())/86400000.0);
		}
	else
		{
		lm=l1;
		dcm=28;
		}
	}
// Old projected marks are cleared from the grid before new ones are painted.
cleanprob();

XWidgetProvider.ymdp= new ArrayList<Structymd>();
// The projection starts from the newest run's start; y1+1900 turns it back into a full year for
// the calendar.
Calendar cstart = new GregorianCalendar(y1+1900,m1,d1);
int stepped;
boolean bl;
int cycle=0;
stepped=0;
while (cycle<12)
	{
	// stepped is how many days the previous pass moved forward, so subtracting it puts each cycle
	// start dcm days after the previous one. Example: start 1 Mar, dcm 28, lm 5 gives 29 Mar to 2
	// Apr; the next pass adds 23 and lands on 26 Apr. Twelve cycles are projected.
	cstart.add(Calendar.DATE,dcm-stepped);
	stepped=0;
	for (int day=0;day<lm;day++)
		{
		// Projected days that are already recorded are skipped but still counted in stepped, so
		// the spacing between cycles stays the same.
		bl=false;
		for (int i=0;i<XWidgetProvider.ymd.size();i++)
				if (XWidgetProvider.ymd.get(i).y==cstart.get(Calendar.YEAR)-1900 && XWidgetProvider.ymd.get(i).m==cstart.get(Calendar.MONTH) && XWidgetProvider.ymd.get(i).d==cstart.get(Calendar.DATE)) bl=true;
		if (bl==false)
			{
			Structymd temp = new Structymd();
			temp.y=cstart.get(Calendar.YEAR)-1900;
			temp.m=cstart.get(Calendar.MONTH);
			temp.d=cstart.get(Calendar.DATE);
			XWidgetProvider.ymdp.add(temp);
			// Grid marking only runs while a month is being shown; ymdp is filled either way.
			if (MainActivity.viewday!=null)
				{
				int ytmp=MainActivity.viewday.getYear();
				int mtmp=MainActivity.viewday.getMonth();
				// mytype places the day relative to the viewed month: 1 same month, 2 next, 0
				// previous, with the year wrap handled; -1 matches no cell.
				int mytype=-1;
				// ind starts past the end of daysback, so if no cell matches, the check below
				// skips the marking.
				int ind=FlowerAdapter.daysback.length+100500;
				if (temp.y==ytmp)
					{
					if (temp.m==mtmp) mytype=1;
					else if (temp.m==mtmp+1) mytype=2;
					else if (temp.m==mtmp-1) mytype=0;
						}
				else if (temp.y==ytmp+1)
					{
					if (temp.m==0 && mtmp==11) mytype=2;
					}
				else if (temp.y==ytmp-1)
					{
					if (temp.m==11 && mtmp==0) mytype=0;
					}
					// Найдем такой день
				for (int ii=0;ii<FlowerAdapter.daysnum.length;ii++)
					if ((FlowerAdapter.daysnum[ii]==temp.d) && (FlowerAdapter.daystype[ii]==mytype))
						ind=ii+7;
				if (ind-7<FlowerAdapter.daysback.length)
					{
					// daysback 2 marks a projected cell for cleanprob to reset later; it is set
					// before the view lookup, so it holds even when drawing fails.
					FlowerAdapter.daysback[ind-7]=2;
					TextView b;
					try
					{
					// The flipper's shown child decides which of the two grids holds the visible
					// cells.
					if (MainActivity.flipper.getDisplayedChild()==0) b = (TextView)MainActivity.gridview.getChildAt(ind).findViewById(R.id.textview1);
					else b = (TextView)MainActivity.gridview2.getChildAt(ind).findViewById(R.id.textview1);
					// Cells of the viewed month get the first colour or the drawable ending in 1
					// for the chosen daysmark style, and cells of adjacent months get the other.
					if (mytype==1) switch(XWidgetProvider.daysmark)
						{
						case 0: b.setBackgroundColor(Color.parseColor("#A04080")); break;
						case 1: b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mprob11)); break;
						case 2: b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mprob21)); break;
						case 3: b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mprob31)); break;
						
						default: b.setBackgroundColor(Color.parseColor("#A04080"));
						}
					else
						{
						switch(XWidgetProvider.daysmark)
							{
							case 0: b.setBackgroundColor(Color.parseColor("#603050")); break;
							case 1: b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mprob12)); break;
							case 2: b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mprob22)); break;
							case 3: b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.mprob32)); break;
							
							default: b.setBackgroundColor(Color.parseColor("#603050"));
							}
						}
					}
					catch (Exception ex)
					{
					// Если попал сюда, значит не для всех дней рисование включено
					}
					}
				}
			}
			stepped++;
			cstart.add(Calendar.DATE,1);
		}
	cycle++;
	}
// dp becomes the first projected day added, which upd counts towards; with nothing projected, dp
// keeps its old value.
if (XWidgetProvider.ymdp.size()>0) XWidgetProvider.dp = new Date(XWidgetProvider.ymdp.get(0).y,XWidgetProvider.ymdp.get(0).m,XWidgetProvider.ymdp.get(0).d);
upd();
}




/**
 * Adds a day to ymd only, without writing the database. It mirrors the day into whichever of
 * FlowerAdapter's current, previous and next month lists covers it, then rebuilds the projection.
 * MainActivity.viewday must be set, and a day already present is added again.
 */
public void putfactsmart(int y, int m, int d)
{
Structymd temp = new Structymd();
temp.y=y;
temp.m=m;
temp.d=d;
XWidgetProvider.ymd.add(temp);
int ty=MainActivity.viewday.getYear();
int tm=MainActivity.viewday.getMonth();
if (y==ty && m==tm) FlowerAdapter.factlist.add(d);
// A viewed month of January 124 gives month 11 of 123 as the previous month here, and month 1 of
// 124 as the next month below.
tm--;
if (tm<0)
	{
	tm+=12;
	ty--;
	}
if (y==ty && m==tm) FlowerAdapter.factlistp.add(d);	
tm+=2;
if (tm>11)
	{
	tm-=12;
	ty++;
	}
if (y==ty && m==tm) FlowerAdapter.factlistn.add(d);	
buildprob();
}

/**
 * Writes one day to the fact table without touching ymd.
 */
public void putfact(int y, int m, int d)
{
	databaseHelper.openDataBase();
	databaseHelper.insertfact(y , m , d);
	databaseHelper.close();
}

/**
 * Empties ymdp and returns every grid cell marked 2 to plain. Each cell is repainted by whether it
 * belongs to the viewed month, with a colour for skin 0 or a drawable for skin 1; other skins keep
 * their background, and failed view lookups are ignored.
 */
public void cleanprob()
{
XWidgetProvider.ymdp= new ArrayList<Structymd>();
TextView b;
if (FlowerAdapter.daysnum!=null)
for (int scn=0;scn<FlowerAdapter.daysnum.length;scn++)
	if (FlowerAdapter.daysback[scn]==2)
			{
			FlowerAdapter.daysback[scn]=0;
			try{
			if (MainActivity.flipper.getDisplayedChild()==0) b = (TextView)MainActivity.gridview.getChildAt(scn+7).findViewById(R.id.textview1);
			else b = (TextView)MainActivity.gridview2.getChildAt(scn+7).findViewById(R.id.textview1);
			if (XWidgetProvider.calendarskin==0)
				{
				if (FlowerAdapter.daystype[scn]==1)
					b.setBackgroundColor(Color.parseColor("#000080"));
				else
					b.setBackgroundColor(Color.parseColor("#000040"));
				}
			if (XWidgetProvider.calendarskin==1)
				{
				if (FlowerAdapter.daystype[scn]==1)
					b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.cellrel));
				else
					b.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.cellrel2));
				}
			}
			catch (Exception ex)
			{
			// Если попал сюда, значит не для всех дней рисование включено
			}
			}
}

/**
 * Delegates the settings write to the helper between open and close.
 */
public void putsett()
{
	databaseHelper.openDataBase();
	databaseHelper.insertsett();
	databaseHelper.close();
}

/**
 * Removes every matching entry from ymd; ii-- stops the loop from skipping the element that slides
 * into the removed slot. Each month list loses one occurrence and the projection is rebuilt. The
 * database is not touched, and viewday must be set.
 */
public void deletefactsmart(int y, int m, int d)
{	
for (int ii=0;ii<XWidgetProvider.ymd.size();ii++) if (XWidgetProvider.ymd.get(ii).y==y && XWidgetProvider.ymd.get(ii).m==m && XWidgetProvider.ymd.get(ii).d==d)	
		{
		XWidgetProvider.ymd.remove(ii);
		ii--;
		}
int ty=MainActivity.viewday.getYear();
int tm=MainActivity.viewday.getMonth();
// Integer.valueOf makes remove drop the day by value; an int argument would remove by position
// instead.
if (y==ty && m==tm) FlowerAdapter.factlist.remove(Integer.valueOf(d));
tm--;
if (tm<0)
	{
	tm+=12;
	ty--;
	}
if (y==ty && m==tm) FlowerAdapter.factlistp.remove(Integer.valueOf(d));	
tm+=2;
if (tm>11)
	{
	tm-=12;
	ty++;
	}
if (y==ty && m==tm) FlowerAdapter.factlistn.remove(Integer.valueOf(d));	
buildprob();//Rebuild event table and draw visible elements
}



/**
 * Rewrites the fact table so that it mirrors ymd exactly: all rows go, then each entry is
 * inserted.
 */
public void putfactall(){
//Function put all elements from ymd into database (earlier were removed elements)
	databaseHelper.openDataBase();
	databaseHelper.deletefactall();
	for(int i=0;i<XWidgetProvider.ymd.size();i++){
    	databaseHelper.insertfact(XWidgetProvider.ymd.get(i).y , XWidgetProvider.ymd.get(i).m , XWidgetProvider.ymd.get(i).d);}
	databaseHelper.close();
}

/**
 * Clears the fact table and reloads ymd and ymds from it as two separate lists, both empty after
 * the delete. Any exception along the way is caught and shows the error toast instead of the
 * success one.
 */
public void deletefactall()
{
boolean ok=false;
try{
	databaseHelper.openDataBase();
	databaseHelper.deletefactall();
	databaseHelper.close();
	XWidgetProvider.ymd=XWidgetProvider.dbp.getfactall();
	XWidgetProvider.ymds=XWidgetProvider.dbp.getfactall();
	ok=true;
	Toast.makeText(mcontext,XWidgetProvider.mcontext.getString(R.string.dataeraseok), Toast.LENGTH_LONG).show();
	} catch (Exception e) { 
				}
if (!ok) Toast.makeText(mcontext,XWidgetProvider.mcontext.getString(R.string.dataeraseerror), Toast.LENGTH_LONG).show();
}

}
