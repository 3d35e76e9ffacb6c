/*
 * Creates and upgrades the app's SQLite database, which holds access points, cells, stats, timers,
 * triggers and altitude samples. onCreate runs only on a fresh install and builds the full current
 * schema. onUpgrade runs instead on an existing install and walks forward from oldVersion. Each
 * statement sits in its own try block, so an error such as an already existing column or table is
 * swallowed and the later steps still run.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	public DatabaseHelper(Context context){
		// Raising this version only helps existing installs if a matching oldVersion block is
		// added. onCreate must gain the same change, because fresh installs never run onUpgrade.
		super(context, "database", null, 9);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// unique(ssid, mac) makes inserting a second row with the same name and MAC fail.
		db.execSQL("create table access_point (id integer primary key autoincrement, ssid text not null, mac text not null, auto int not null, disable_keyguard int default 0, conn_time int default 0, avg_failed_att float default 0, avg_failed_mult int default 0, tot_failed_att int default 0, auto_locks int default 0, unique(ssid, mac))");
		db.execSQL("create table node_b (operator_id text, lac int, cid int, access_point int, min_sig int default -1, max_sig int default -1)");
		db.execSQL("create table stat(wifi_state char, time int, trigger char)");
		db.execSQL("create table timer (id integer primary key autoincrement, from_d text not null, to_d text not null, interval int, active int, m int, t int, w int, th int, f int, s int, su int)");
		db.execSQL("create table trigger (id integer primary key autoincrement, action integer not null, time_at integer, active int, m int, t int, w int, th int, f int, s int, su int)");
		db.execSQL("create table altitude (ap_id integer, altitude float, time int)");
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are cumulative. An install at version 5 runs the <6, <7, <8 and <9 blocks in
		// that order, and one at version 8 runs only <9.
		if (oldVersion<3){
			try{
				db.execSQL("alter table node_b add column min_sig int default -1");
			} catch (Exception e){}
			try{
				db.execSQL("alter table node_b add column max_sig int default -1");
			} catch (Exception e){}
			try{
				db.execSQL("alter table setting add column consider_strength int default 2");
			} catch (Exception e){}
			try{
				db.execSQL("alter table setting add column wifi_lock int default 1");
			} catch (Exception e){}
			try{
				db.execSQL("create table timer (id integer primary key autoincrement, from_d text not null, to_d text not null, interval int, active int, m int, t int, w int, th int, f int, s int, su int)");
			} catch (Exception e){}
			try{
				db.execSQL("create table trigger (id integer primary key autoincrement, action integer not null, time_at integer, active int, m int, t int, w int, th int, f int, s int, su int)");
			} catch (Exception e){}
		}
		if (oldVersion<6){
			// The trigger table is created in both the <3 block and this one. When upgrading from
			// version 1 or 2 this second create fails and the error is swallowed.
			try{
				db.execSQL("create table trigger (id integer primary key autoincrement, action integer not null, time_at integer, active int, m int, t int, w int, th int, f int, s int, su int)");
			} catch (Exception e){}
			try{
				db.execSQL("alter table timer add column active int default 1");
			} catch (Exception e){}
		}
		if (oldVersion<7){
			try{//strip double quotes from stored SSIDs
				// If removing quotes would make two rows share the same ssid and mac, the unique
				// constraint aborts the whole update. The error is then swallowed and no names
				// change.
				db.execSQL("update access_point set ssid = replace(ssid, '\"', '')");
			} catch (Exception e){}
		}
		if (oldVersion<8){
			try{
				db.execSQL("alter table access_point add column conn_time int default 0");
			} catch (Exception e){}
			try{
				db.execSQL("alter table access_point add column avg_failed_att float default 0");
			} catch (Exception e){}
			try{
				db.execSQL("alter table access_point add column tot_failed_att int default 0");
			} catch (Exception e){}
			try{
				db.execSQL("alter table access_point add column auto_locks int default 0");
			} catch (Exception e){}
			try{
				db.execSQL("alter table access_point add column avg_failed_mult int default 0");
			} catch (Exception e){}
			try{
				db.execSQL("create table altitude (ap_id integer, altitude float, time int)");
			} catch (Exception e){}
		}
		if (oldVersion<9){
			try{
				db.execSQL("alter table access_point add column disable_keyguard int default 0");
			} catch (Exception e){}
		}
	}
	

}
