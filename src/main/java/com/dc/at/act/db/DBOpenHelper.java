/*
 * Opens the app database yydata.db at schema version 2 and defines the four tables it holds. On
 * first open SQLiteOpenHelper calls onCreate. When the stored version is older, it calls onUpgrade
 * instead, which empties the four tables and then runs the same exec used by onCreate. Every
 * CREATE uses IF NOT EXISTS, so exec can run on a database that already has the tables.
 */
package com.dc.at.act.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    public Context context;
    private static final String DB_NAME = "yydata.db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes every row in all four
     * tables.
     */
    private static final int VERSION = 2;
    // 词汇表
    public static final String TABLE_NAME_1 = "smenvocabulary";
    // 陌生词汇表
    public static final String TABLE_NAME_2 = "strangewordbook";
    //习题表
    public static final String TABLE_NAME_4 = "smensubject";
    //媒体表
    public static final String TABLE_NAME_5 = "smenmedia";

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        exec(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //升级时清空所有表数据，再确保表存在
        String sql_drop_TABLE_NAME_1 = "DELETE FROM " + TABLE_NAME_1;
        String sql_drop_TABLE_NAME_2 = "DELETE FROM " + TABLE_NAME_2;
        String sql_drop_TABLE_NAME_4 = "DELETE FROM " + TABLE_NAME_4;
        String sql_drop_TABLE_NAME_5 = "DELETE FROM " + TABLE_NAME_5;
        // DELETE keeps each table and its columns, so the later CREATE IF NOT EXISTS leaves an
        // existing table unchanged. A column added in exec reaches only databases created from
        // scratch.
        db.execSQL(sql_drop_TABLE_NAME_1);
        db.execSQL(sql_drop_TABLE_NAME_2);
        db.execSQL(sql_drop_TABLE_NAME_4);
        db.execSQL(sql_drop_TABLE_NAME_5);
        exec(db);

    }

    /**
     * The column names here must match those StrangeWordDao reads and writes. strangewordbook has
     * the vocabulary columns except ver.
     */
    public void exec(SQLiteDatabase db) {
        //词汇表
        String sql_create_TABLE_NAME_1 = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_1
                + " (id INTEGER PRIMARY KEY, vocid TEXT, volid TEXT, name TEXT, soundmark TEXT,"
                + "cont TEXT, ver TEXT, types TEXT, seq INTEGER, skill1 TEXT, skill2 TEXT,samples TEXT)";

        //陌生词表
        String sql_create_TABLE_NAME_2 = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_2
                + " (id INTEGER PRIMARY KEY, vocid TEXT, volid TEXT, name TEXT, soundmark TEXT,"
                + "cont TEXT, types TEXT, seq INTEGER, skill1 TEXT, skill2 TEXT,samples TEXT)";

        //习题表
        String sql_create_TABLE_NAME_4 = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_4
                + " (id INTEGER PRIMARY KEY, paperid TEXT, types TEXT, name TEXT, article TEXT,"
                + "stem TEXT, ownto TEXT,owntoid TEXT,score TEXT, answers TEXT, comment TEXT,"
                + "a TEXT,b TEXT,c TEXT,d TEXT,e TEXT,f TEXT,ver TEXT)";

        //媒体表
        String sql_create_TABLE_NAME_5 = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_5
                + " (id INTEGER PRIMARY KEY, name TEXT, ver TEXT, renew TEXT, type TEXT, lrcUrl TEXT,"
                + "mediaUrl TEXT,playerPath TEXT)";


        //词汇表
        db.execSQL(sql_create_TABLE_NAME_1);

        //陌生词表
        db.execSQL(sql_create_TABLE_NAME_2);

        //习题表
        db.execSQL(sql_create_TABLE_NAME_4);

        //媒体表
        db.execSQL(sql_create_TABLE_NAME_5);

    }
}
