/*
 * Stores and reads rows of the strangewordbook table through a DBOpenHelper that each instance
 * builds from the given Context. insert and delete each run one statement inside a transaction and
 * report the outcome as a boolean. getPageData and fuzzyQuery turn every result row into a HashMap
 * keyed by column name, with id and seq as Integer and the other columns as String. existData only
 * tests whether a vocid is present. Every method gets its handle from getWritableDatabase.
 */
package com.dc.at.act.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.at.act.db.DBOpenHelper;
import com.dc.at.act.entity.Smenvocabulary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 陌生词汇表
 *
 */
public class StrangeWordDao {

    /**
     * One helper per DAO instance; the first getWritableDatabase call on it opens or creates
     * yydata.db and runs onCreate or onUpgrade as needed.
     */
    private DBOpenHelper DBph = null;

    public StrangeWordDao(Context context) {
        DBph = new DBOpenHelper(context);
    }

    /**
     * Returns true only if the INSERT ran without throwing. Any exception is printed and
     * swallowed, so a failure shows up only as false. The table puts no UNIQUE constraint
     * on vocid, so inserting the same word twice stores two rows; call existData first to avoid
     * that.
     */
    public boolean insert(Smenvocabulary voc) {
        boolean btag = false;
        SQLiteDatabase db = DBph.getWritableDatabase();
        try {
            // 启动事物
            db.beginTransaction();
            // 插入
            String sql = "INSERT INTO "
                    + DBOpenHelper.TABLE_NAME_2
                    + "(vocid,volid,name,soundmark,cont,types,seq,skill1,skill2,samples) "
                    + "values(?,?,?,?,?,?,?,?,?,?)";
            // Values bind in the same order as the column list. The entity's ver and numTimes are
            // not written because strangewordbook has no such columns.
            db.execSQL(sql, new Object[]{voc.getVocid(), voc.getVolid(),
                    voc.getName(), voc.getSoundmark(), voc.getCont(),
                    voc.getTypes(), voc.getSeq(), voc.getSkill1(),
                    voc.getSkill2(), voc.getSamples()});
            // 提交事务
            db.setTransactionSuccessful();
            // Set only after setTransactionSuccessful, so an exception from execSQL leaves it
            // false and endTransaction rolls the insert back.
            btag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths: it commits when the transaction was marked successful and rolls
            // back otherwise.
            db.endTransaction();
        }
        return btag;
    }

    // 获取分页数据，pageNum 从 1 开始
    public List<Map<String, Object>> getPageData(int pageNum, int pageSize) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = DBph.getWritableDatabase();
        // 拿游标
        String sql = "SELECT * FROM " + DBOpenHelper.TABLE_NAME_2
                + " LIMIT ?,?";
        // Worked example: pageNum 3 with pageSize 10 gives offset 20, so rows 21 to 30 come back.
        // A short last page returns fewer maps, and a page past the end returns an empty list.
        int offset = (pageNum - 1) * pageSize;
        // SQLite reads LIMIT a,b as offset a and count b. With no ORDER BY, which rows land on a
        // page follows SQLite's scan order.
        Cursor c = db.rawQuery(sql,
                new String[]{String.valueOf(offset), String.valueOf(pageSize)});
        // Declared once outside the loop and overwritten for each row.
        int id_;
        String vocid_;
        String volid_;
        String name_;
        String soundmark_;
        String cont_;
        String types_;
        int seq_;
        String skill1_;
        String skill2_;
        String samples_;

        // 判断游标中是否有数据
        while (c.moveToNext()) {
            // Column indexes are looked up by name on every row, so these names must match the
            // CREATE statement for strangewordbook in DBOpenHelper.
            id_ = c.getInt(c.getColumnIndex("id"));
            vocid_ = c.getString(c.getColumnIndex("vocid"));
            volid_ = c.getString(c.getColumnIndex("volid"));
            name_ = c.getString(c.getColumnIndex("name"));
            soundmark_ = c.getString(c.getColumnIndex("soundmark"));
            cont_ = c.getString(c.getColumnIndex("cont"));
            types_ = c.getString(c.getColumnIndex("types"));
            seq_ = c.getInt(c.getColumnIndex("seq"));
            skill1_ = c.getString(c.getColumnIndex("skill1"));
            skill2_ = c.getString(c.getColumnIndex("skill2"));
            samples_ = c.getString(c.getColumnIndex("samples"));

            // 存到 list 集合中
            Map<String, Object> map = new HashMap<String, Object>();

            // A new map is made per row, so list entries share no state. Keys are exactly the
            // column names, which callers use to read values back.
            map.put("id", id_);
            map.put("vocid", vocid_);
            map.put("volid", volid_);
            map.put("name", name_);
            map.put("soundmark", soundmark_);
            map.put("cont", cont_);
            map.put("types", types_);
            map.put("seq", seq_);
            map.put("skill1", skill1_);
            map.put("skill2", skill2_);
            map.put("samples", samples_);

            // 把 map 添加到集合里
            list.add(map);
        }
        // 关闭光标

        c.close();
        // An empty table or a page past the end yields an empty list, never null.
        return list;
    }

    /**
     * Returns every row whose name contains keyword anywhere, each row mapped the same way as in
     * getPageData.
     */
    public List<Map<String, Object>> fuzzyQuery(String keyword) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = DBph.getWritableDatabase();
        String sql = "SELECT * FROM " + DBOpenHelper.TABLE_NAME_2
                + " WHERE name like ?";
        // Example: keyword "ab" binds "%ab%", which matches "cab" and "about". SQLite LIKE ignores
        // ASCII case by default, and a % or _ inside keyword acts as a wildcard. A null keyword
        // becomes the literal text "%null%".
        Cursor c = db.rawQuery(sql, new String[]{"%" + keyword + "%"});

        int id_;
        String vocid_;
        String volid_;
        String name_;
        String soundmark_;
        String cont_;
        String types_;
        int seq_;
        String skill1_;
        String skill2_;
        String samples_;

        // 判断游标中是否有数据
        while (c.moveToNext()) {
            id_ = c.getInt(c.getColumnIndex("id"));
            vocid_ = c.getString(c.getColumnIndex("vocid"));
            volid_ = c.getString(c.getColumnIndex("volid"));
            name_ = c.getString(c.getColumnIndex("name"));
            soundmark_ = c.getString(c.getColumnIndex("soundmark"));
            cont_ = c.getString(c.getColumnIndex("cont"));
            types_ = c.getString(c.getColumnIndex("types"));
            seq_ = c.getInt(c.getColumnIndex("seq"));
            skill1_ = c.getString(c.getColumnIndex("skill1"));
            skill2_ = c.getString(c.getColumnIndex("skill2"));
            samples_ = c.getString(c.getColumnIndex("samples"));

            // 存到 list 集合中
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("id", id_);
            map.put("vocid", vocid_);
            map.put("volid", volid_);
            map.put("name", name_);
            map.put("soundmark", soundmark_);
            map.put("cont", cont_);
            map.put("types", types_);
            map.put("seq", seq_);
            map.put("skill1", skill1_);
            map.put("skill2", skill2_);
            map.put("samples", samples_);

            // 把 map 添加到集合里
            list.add(map);
        }

        c.close();
        // An empty list, not null, when no name matches.
        return list;
    }

    /**
     * 根据 vocid 判断数据是否存在
     */
    public boolean existData(String vocid) {
        boolean bl = false;
        SQLiteDatabase db = DBph.getWritableDatabase();
        String sql = "SELECT * FROM " + DBOpenHelper.TABLE_NAME_2
                + " WHERE vocid=?";
        Cursor c = db.rawQuery(sql, new String[]{vocid});
        // Only the presence of a first row matters, so duplicate rows for the vocid still give
        // true.
        if (c.moveToNext()) {
            bl = true;
        }
        c.close();
        return bl;
    }

    /**
     * 根据 vocid 删除陌生词汇表数据
     */
    public boolean delete(String vocid) {
        boolean bl = false;
        SQLiteDatabase db = DBph.getWritableDatabase();
        try {
            // 启动事物
            db.beginTransaction();
            // 删除
            String sql = "DELETE FROM " + DBOpenHelper.TABLE_NAME_2
                    + " WHERE vocid=?";
            // Removes every row with this vocid, duplicates included. execSQL reports no row
            // count, so the method returns true even when nothing matched.
            db.execSQL(sql, new String[]{vocid});
            // 提交事务
            db.setTransactionSuccessful();
            bl = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return bl;
    }
}
