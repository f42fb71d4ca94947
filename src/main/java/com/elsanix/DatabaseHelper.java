/*
 * Keeps a small SQLite database named flowerdb with two tables: fact, rows of year, mounth and day
 * integers, and sett, integer values keyed by _id. openDataBase must be called first; it stores
 * the writable database that exec, query and the insert and delete helpers use. The insert and
 * delete helpers do nothing while no database is held, but exec and query use the field directly.
 * insertsett replaces the whole sett table with a snapshot of static fields from XWidgetProvider,
 * under ids 0 to 5 and 1000 to 1003.
 */
package com.elsanix;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static String DATABASE_NAME = "flowerdb";
	private static String DATABASE_CREATE =
	 "create table fact (_id integer primary key autoincrement, "
	 + "year integer, mounth integer, day integer)";
	
	private static String DATABASE_CREATE3 =
			 " create table sett (_id integer primary key, "
			 + "val integer)";

	/**
	 * onUpgrade is empty, so raising this number would not change an existing schema.
	 */
	private static int DATABASE_VERSION = 1;

	
	private SQLiteDatabase myDataBase;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	
	
	/**
	 * Called by SQLiteOpenHelper only when the database file does not exist yet, which happens on
	 * the first openDataBase.
	 */
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE3);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	


	public void openDataBase() throws SQLException {

		myDataBase = getWritableDatabase();

	}
	
	
	@Override
	public void close() {

	    // Closes the handle obtained by openDataBase before the helper's own close.
	    if(myDataBase != null)
		    myDataBase.close();

	    super.close();

	}	

	public void exec(String statement) {
		myDataBase.execSQL(statement);
		
	}
	
	public void insertfact(int ev_year, int ev_month, int ev_day) {
		// Values are quoted as text; the integer column affinity stores them back as integers.
		if (myDataBase != null)
		exec("insert into fact('year','mounth','day') values ('"
		    + String.valueOf(ev_year) + "', '"
		    + String.valueOf(ev_month) + "', '"
			+ String.valueOf(ev_day) + "');");
		
	}
	
	public void insertsett() {
		if (myDataBase != null) {
		  // Clearing first is required because _id is the primary key, so inserting an existing id
		  // would make execSQL throw.
		  exec("delete from sett;");
		  exec("insert into sett('_id','val') values ('"
			    + String.valueOf(0)  + "', '"
			    + String.valueOf(XWidgetProvider.firstday) + "');");
		  
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(1)  + "', '"
				    + String.valueOf(XWidgetProvider.progressformat) + "');");
		
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(2)  + "', '"
				    + String.valueOf(XWidgetProvider.flowerimg) + "');");
		
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(3)  + "', '"
				    + String.valueOf(XWidgetProvider.calendarskin) + "');");
		
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(4)  + "', '"
				    + String.valueOf(XWidgetProvider.daysmark) + "');");
		  
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(5)  + "', '"
				    + String.valueOf(XWidgetProvider.weather) + "');");		  
		  
		  // Ids from 1000 keep these counters apart from the display settings under 0 to 5.
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(1000)  + "', '"
				    + String.valueOf(XWidgetProvider.minflowers) + "');");		  
		  
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(1001)  + "', '"
				    + String.valueOf(XWidgetProvider.flocounter) + "');");		
		  
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(1002)  + "', '"
				    + String.valueOf(XWidgetProvider.adtime) + "');");		
		  
		  
		  exec("insert into sett('_id','val') values ('"
				    + String.valueOf(1003)  + "', '"
				    + String.valueOf(XWidgetProvider.adboost) + "');");			  
		}	
		
	}
	
	public void deletefactall() {
		if (myDataBase != null )
		exec("delete from fact;");
		
	}
	
	
	/**
	 * Straight pass-through to SQLiteDatabase.query; the caller owns and must close the returned
	 * Cursor.
	 */
	public Cursor query(String tables, String[] columns,
            String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
		return myDataBase.query(tables, columns, selection, selectionArgs, groupBy, having, orderBy);
		
	}

}
