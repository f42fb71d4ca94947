/*
 * Process-wide static state shared by the widget provider, its services, the settings adapter and
 * activities. It holds cached widget handles, the database provider, date lists, unlock counts and
 * settings. Values live only as long as the process and carry no synchronization.
 * WidgetProvider.onUpdate refills the widget handles and reloads data on each update.
 */
package com.elsanix;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Date;

public class XWidgetProvider
{
	public static final String ACTION_UPDATE = "com.flowercalendar.UPDATE_MY_WIDGET";
	
	/**
	 * Extra key and values that WidgetProvider sends and AnimService reads.
	 */
	public static final String SERVICE_PARAM = "parameters";
	/**
	 * SERVICE_ADD is sent by WidgetProvider.onUpdate and SERVICE_DEL by onDeleted, together with
	 * the widget ids.
	 */
	public static final String SERVICE_ADD = "add";
	public static final String SERVICE_DEL = "del";
	
	public static int before;
	public static Date df;    
	public static int today;
	public static int abstoday;
	public static Date dp;
	public static Date dn;
	public static int flocounter;
	
	/**
	 * The next four fields are assigned in WidgetProvider.onUpdate from its arguments and the
	 * views it builds.
	 */
	public static AppWidgetManager awm;
	public static int[] awi;
	public static Context mcontext;
	public static RemoteViews rv;
	public static String wtext = "";
	public static dbprov dbp;
	public static ArrayList<Structymd> ymd = null;  // fact
	public static ArrayList<Structymd> ymds = null; 
	public static ArrayList<Structymd> ymdp = null;  
	public static ArrayList<Structymd> ymdps = null;
	public static double per = 1;
	public static int adboost;
	/**
	 * minflowers + boostflowers is the number of unlocked flower positions in SettingsAdapter;
	 * positions from that sum upward are locked.
	 */
	public static int minflowers;
	public static int boostflowers;
	// settings
	public static int weather = 0;
	public static int daysmark = 1;
	public static int calendarskin = 1;
	/**
	 * Index of the chosen flower image, 0 to 51, which SettingsAdapter sets and outlines in green.
	 */
	public static int flowerimg = 0;
	public static int firstday = 0;
	public static int progressformat = 1;
	public static long adtime = 0L;
	public static boolean verytmpbl = false;
	/**
	 * Set to false by WidgetProvider.onUpdate just before starting AnimService when weather is 3,
	 * and to true otherwise.
	 */
	public static boolean AnimServicePleaseStop = false;
	public static boolean todaymarked;
	public static boolean enter = false;
}
