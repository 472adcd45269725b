/*
 * Creates and versions the SQLite database pedometer_app.db through SQLiteOpenHelper. onCreate
 * builds six tables for sport records, sleep records, reminders, daily totals, and hourly sport
 * and sleep caches. Any version rise runs onUpgrade, which drops every table, resets the stored
 * sport sync range to -1 in both shared preferences and PublicData, and then rebuilds the schema,
 * so all stored rows are lost.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade on
     * the next open, which wipes and recreates every table.
     */
    private static final int DBVERSION = 4;

    public DBOpenHelper(Context context) {
        super(context, "pedometer_app.db", null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sport_time_stamp is unique, so a second row with the same timestamp is rejected rather
        // than replaced.
        String sql = "create table tb_sports_data ( " +
                "sports_key_pk_id integer primary key autoincrement, " +
                "sport_type int, " +
                "sport_time_stamp long null unique, " +
                "sport_steps int, " +
                "sport_energy int, " +
                "sport_cal int )";
        db.execSQL(sql);

        // Uniqueness covers timestamp and type together with ON CONFLICT REPLACE. Re-inserting the
        // same pair overwrites the old row instead of failing, while one timestamp with different
        // types gives separate rows.
        String sql2 = "create table tb_sleep ( " +
                "sleep_key_pk_id integer primary key autoincrement, " +
                "sleep_type int, " +
                "sleep_time_stamp long null , " +
                "UNIQUE(sleep_time_stamp,sleep_type) on conflict replace  " +
                " )";
        db.execSQL(sql2);

        // SQLite does not enforce varchar lengths, so 20 and 7 are not hard limits on the stored
        // text.
        String sql3 = "create table tb_remind_notes ( " +
                "remind_key_pk_id integer primary key autoincrement, " +
                "remind_type int, " +
                "remind_text varchar(20), " +
                "remind_time_hours int , " +
                "remind_time_minutes int , " +
                "remind_week varchar(7), " +
                "remind_set_ok int )";
        db.execSQL(sql3);

        // date_time_stamp is unique, so each timestamp value can hold only one daily-total row,
        // and a duplicate insert is rejected.
        String sql4 = "create table tb_sports_every_date ( " +
                "date_key_pk_id integer primary key autoincrement, " +
                "date_time_stamp long null unique, " +
                "date_steps int, " +
                "date_energy int, " +
                "date_cal int, " +
                "date_goal_energy int  )";
        db.execSQL(sql4);

        // Date and hour are both required and unique together with REPLACE. Inserting the pair (D,
        // 9) twice leaves one row holding the second insert's values.
        String sql5 = "create table tb_sports_cache_data ( " +
                "cache_data_key_pk_id integer primary key autoincrement, " +
                "cache_date long not null , " +
                "cache_hour int not null , " +
                "cache_steps int, " +
                "cache_dis int, " +
                "cache_cal int, " +
                "UNIQUE(cache_date,cache_hour) on conflict replace  " +
                " )";
        db.execSQL(sql5);

        // Same replace-on-conflict layout as tb_sleep, except that the timestamp here may not be
        // null.
        String sql6 = "create table tb_sleep_cache ( " +
                "sleep_key_pk_id integer primary key autoincrement, " +
                "sleep_type int, " +
                "sleep_time_stamp long not null  , " +
                "UNIQUE(sleep_time_stamp,sleep_type) on conflict replace  " +
                " )";
        db.execSQL(sql6);
    }

    /**
     * Ignores oldVersion and newVersion, so every upgrade, from any earlier version, takes the
     * same drop-and-recreate path and no user rows survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DBOpenHelper", "need upgrade Database.........");
        db.execSQL("DROP TABLE IF EXISTS tb_sports_data ");
        db.execSQL("DROP TABLE IF EXISTS tb_sleep ");
        db.execSQL("DROP TABLE IF EXISTS tb_remind_notes ");
        db.execSQL("DROP TABLE IF EXISTS tb_sports_every_date ");
        db.execSQL("DROP TABLE IF EXISTS tb_sports_cache_data ");
        db.execSQL("DROP TABLE IF EXISTS tb_sleep_cache ");
        // Sets the begin and end sport sync dates to -1 both in the "setting" preferences and in
        // PublicData, so the stored and in-memory copies agree once the tables are emptied.
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "BEGIN_SYNSPORTDATE", -1);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "END_SYNSPORTDATE", -1);
        PublicData.synSport_date_begin = -1L;
        PublicData.synSport_date_end = -1L;
        // Must run after the drops, or the create statements would fail because the tables still
        // exist.
        onCreate(db);

    }
}
