/*
 * Reads and writes the smenvocabulary table as Smenvocabulary objects, grouped by volid. The write
 * methods insert, delVol and update each run in their own transaction and return false after
 * catching any exception, which rolls the change back. Every read filters by volid and copies each
 * column into a new object by column name. readAll returns all matches, read maps only the first,
 * existData only tests for one, and count asks SQLite for the total. getPageData and getPageOne
 * use LIMIT offset,size to fetch one page, and the total from count gives how many pages there
 * are.
 */
package com.dc.at.act.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.at.act.db.DBOpenHelper;
import com.dc.at.act.entity.Smenvocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词资源表数据库处理
 * 
 */
public class SmenvocabularyDao {

	/**
	 * Built in the constructor; each method fetches the database from it on every call.
	 */
	private DBOpenHelper DBph=null;
	
	public SmenvocabularyDao(Context context) {
		this.DBph = new DBOpenHelper(context);
	}
	
	/*
	 * 插入数据
	 */
	 public boolean insert(Smenvocabulary smenvocabulary) {
		 SQLiteDatabase db = DBph.getWritableDatabase();
		 // flag only becomes true after execSQL completes, so any thrown exception leaves the
		 // result false.
		 boolean  flag=false;
		 try {
			 db.beginTransaction(); //手动设置开始事务
			 // vocid is stored as given and is the key that update later matches on, while the id
			 // column is left for the table to fill.
			 String sql = "INSERT INTO smenvocabulary(vocid,volid,name,soundmark,cont, ver,types,seq,skill1,skill2,samples) values(?,?,?,?,?,?,?,?,?,?,?)";
			//使用占位符有效区分了参数和SQL，防止SQL注入式攻击
			 db.execSQL(sql, new Object[] { smenvocabulary.getVocid(),smenvocabulary.getVolid(),smenvocabulary.getName(),smenvocabulary.getSoundmark(),smenvocabulary.getCont(),
					                        smenvocabulary.getVer(),smenvocabulary.getTypes(),smenvocabulary.getSeq(),smenvocabulary.getSkill1(),smenvocabulary.getSkill2(),
					                        smenvocabulary.getSamples()});
			 db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
			 flag=true;
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;
		}finally{
			// Commits when setTransactionSuccessful was reached and rolls back otherwise.
			db.endTransaction(); //处理完成
		}
		return flag;
	}

	/*
	 * 读取表全部信息
	 */
	 public List<Smenvocabulary> readAll(String volid) {
		 // Starts empty, so a volid with no words yields an empty list rather than null.
		 List<Smenvocabulary> data=new ArrayList<Smenvocabulary>();
		 SQLiteDatabase db = DBph.getWritableDatabase();
		 String sql = "SELECT * FROM smenvocabulary WHERE volid=?";
		//进行查询
		 Cursor cursor=db.rawQuery(sql, new String[]{volid});
		 // One object per row; the query has no ORDER BY, so list order is whatever order SQLite
		 // returns the rows in.
		 while (cursor.moveToNext()) {
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			String vocid=cursor.getString(cursor.getColumnIndex("vocid"));
			String volids=cursor.getString(cursor.getColumnIndex("volid"));
			String name=cursor.getString(cursor.getColumnIndex("name"));
			String soundmark=cursor.getString(cursor.getColumnIndex("soundmark"));
			String cont=cursor.getString(cursor.getColumnIndex("cont"));
			String ver=cursor.getString(cursor.getColumnIndex("ver"));
			String types=cursor.getString(cursor.getColumnIndex("types"));
			int seq=cursor.getInt(cursor.getColumnIndex("seq"));
			String skill1=cursor.getString(cursor.getColumnIndex("skill1"));
			String skill2=cursor.getString(cursor.getColumnIndex("skill2"));
			String samples=cursor.getString(cursor.getColumnIndex("samples"));
			
			Smenvocabulary smenvocabulary=new Smenvocabulary();
			smenvocabulary.setId(id);
			smenvocabulary.setVocid(vocid);
			smenvocabulary.setVolid(volids);
			smenvocabulary.setName(name);
			smenvocabulary.setSoundmark(soundmark);
			smenvocabulary.setCont(cont);
			smenvocabulary.setVer(ver);
			smenvocabulary.setTypes(types);
			smenvocabulary.setSeq(seq);
			smenvocabulary.setSkill1(skill1);
			smenvocabulary.setSkill2(skill2);
			smenvocabulary.setSamples(samples);
			data.add(smenvocabulary);
		 }
		 cursor.close();
		 return data;
	 }
	 
	/*
	 * 读取表一条信息
	 */
	 public Smenvocabulary read(String volid) {
		 SQLiteDatabase db = DBph.getWritableDatabase();
		 String sql = "SELECT * FROM smenvocabulary WHERE volid=?";
		//进行查询
		 Cursor cursor=db.rawQuery(sql, new String[]{volid});
		 Smenvocabulary smenvocabulary=null;
		 // Uses if, not while, so only the first matching row is mapped and any others are
		 // ignored; null is returned when the volid has no rows.
		 if (cursor.moveToNext()) {
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			String vocid=cursor.getString(cursor.getColumnIndex("vocid"));
			String volids=cursor.getString(cursor.getColumnIndex("volid"));
			String name=cursor.getString(cursor.getColumnIndex("name"));
			String soundmark=cursor.getString(cursor.getColumnIndex("soundmark"));
			String cont=cursor.getString(cursor.getColumnIndex("cont"));
			String ver=cursor.getString(cursor.getColumnIndex("ver"));
			String types=cursor.getString(cursor.getColumnIndex("types"));
			int seq=cursor.getInt(cursor.getColumnIndex("seq"));
			String skill1=cursor.getString(cursor.getColumnIndex("skill1"));
			String skill2=cursor.getString(cursor.getColumnIndex("skill2"));
			String samples=cursor.getString(cursor.getColumnIndex("samples"));
						
			smenvocabulary=new Smenvocabulary();
			smenvocabulary.setId(id);
			smenvocabulary.setVocid(vocid);
			smenvocabulary.setVolid(volids);
			smenvocabulary.setName(name);
			smenvocabulary.setSoundmark(soundmark);
			smenvocabulary.setCont(cont);
			smenvocabulary.setVer(ver);
			smenvocabulary.setTypes(types);
			smenvocabulary.setSeq(seq);
			smenvocabulary.setSkill1(skill1);
			smenvocabulary.setSkill2(skill2);
			smenvocabulary.setSamples(samples);
		 }
		 cursor.close();
		 return smenvocabulary;
	 }
	
	/*
	 * 判断该 volid 包含单词
	 */
	 public boolean existData(String volid) {
		 SQLiteDatabase db = DBph.getWritableDatabase();
		 boolean  flag=false;
		 String sql = "SELECT * FROM smenvocabulary WHERE volid=?";
		//进行查询
		 Cursor cursor=db.rawQuery(sql, new String[]{volid});
		 // True as soon as one row exists; none of that row's columns are read.
		 if (cursor.moveToNext()) {
			 flag=true;
		 }
		 cursor.close();
		 return flag;
	 }
	 
	 /*
	  * 统计某段课文单词数
	  */
	  public int count(String volid) {
		  int i=0;
		  SQLiteDatabase db = DBph.getWritableDatabase();
	      String sql = "SELECT COUNT(*) FROM smenvocabulary WHERE volid=?";
	      Cursor cursor = db.rawQuery(sql, new String[] {volid});
	      // COUNT(*) with no GROUP BY yields exactly one row, so this check only guards the read;
	      // i stays 0 if no row comes back.
	      if (cursor.moveToNext()) {
	        i = cursor.getInt(0); // 获得总记录数
	      }
	      cursor.close();
	      return i;
	    }
	  
	  /*
	   * 分页读取某段课文单词数
	   */
	   public List<Smenvocabulary> getPageData(String volid,int pageNum,int pageSize) {
		    List<Smenvocabulary> data=new ArrayList<Smenvocabulary>();
		 	SQLiteDatabase db = DBph.getWritableDatabase();
		 	// Pages are 1-based, and the offset is (pageNum - 1) * pageSize: pageNum 3 with
		 	// pageSize 10 skips 20 rows and asks for rows 21 to 30. A last page may return fewer
		 	// rows, and a page past the end returns an empty list.
		 	String sql = "SELECT * FROM smenvocabulary WHERE volid=? LIMIT ?,?";
		 //进行查询
		 	Cursor cursor=db.rawQuery(sql, new String[] {volid,String.valueOf((pageNum - 1) * pageSize),String.valueOf(pageSize)});
			 while (cursor.moveToNext()) {
				int id=cursor.getInt(cursor.getColumnIndex("id"));
				String vocid=cursor.getString(cursor.getColumnIndex("vocid"));
				String volids=cursor.getString(cursor.getColumnIndex("volid"));
				String name=cursor.getString(cursor.getColumnIndex("name"));
				String soundmark=cursor.getString(cursor.getColumnIndex("soundmark"));
				String cont=cursor.getString(cursor.getColumnIndex("cont"));
				String ver=cursor.getString(cursor.getColumnIndex("ver"));
				String types=cursor.getString(cursor.getColumnIndex("types"));
				int seq=cursor.getInt(cursor.getColumnIndex("seq"));
				String skill1=cursor.getString(cursor.getColumnIndex("skill1"));
				String skill2=cursor.getString(cursor.getColumnIndex("skill2"));
				String samples=cursor.getString(cursor.getColumnIndex("samples"));
								
				Smenvocabulary smenvocabulary=new Smenvocabulary();
				smenvocabulary.setId(id);
				smenvocabulary.setVocid(vocid);
				smenvocabulary.setVolid(volids);
				smenvocabulary.setName(name);
				smenvocabulary.setSoundmark(soundmark);
				smenvocabulary.setCont(cont);
				smenvocabulary.setVer(ver);
				smenvocabulary.setTypes(types);
				smenvocabulary.setSeq(seq);
				smenvocabulary.setSkill1(skill1);
				smenvocabulary.setSkill2(skill2);
				smenvocabulary.setSamples(samples);
				data.add(smenvocabulary);
			 }
		 	cursor.close();
			return data;
		}
	
	   /*
	    * 分页读取某段课文单词单个数据
	    */
	    public Smenvocabulary getPageOne(String volid,int pageNum,int pageSize) {
			 	SQLiteDatabase db = DBph.getWritableDatabase();
			 	// Same paging as getPageData, with the offset (pageNum - 1) * pageSize passed as a
			 	// string along with the page size.
			 	String sql = "SELECT * FROM smenvocabulary WHERE volid=? LIMIT ?,?";
			 //进行查询
			 	Cursor cursor=db.rawQuery(sql, new String[] {volid,String.valueOf((pageNum - 1) * pageSize),String.valueOf(pageSize)});
			 	Smenvocabulary smenvocabulary=null;
				 // Each pass overwrites the result, so the last row of the page is returned. With
				 // pageSize 1 that is the single row at offset pageNum - 1; for example, pageNum 4
				 // gives the fourth word of the volid. A page past the end returns null.
				 while (cursor.moveToNext()) {
					int id=cursor.getInt(cursor.getColumnIndex("id"));
					String vocid=cursor.getString(cursor.getColumnIndex("vocid"));
					String volids=cursor.getString(cursor.getColumnIndex("volid"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					String soundmark=cursor.getString(cursor.getColumnIndex("soundmark"));
					String cont=cursor.getString(cursor.getColumnIndex("cont"));
					String ver=cursor.getString(cursor.getColumnIndex("ver"));
					String types=cursor.getString(cursor.getColumnIndex("types"));
					int seq=cursor.getInt(cursor.getColumnIndex("seq"));
					String skill1=cursor.getString(cursor.getColumnIndex("skill1"));
					String skill2=cursor.getString(cursor.getColumnIndex("skill2"));
					String samples=cursor.getString(cursor.getColumnIndex("samples"));
					
					smenvocabulary=new Smenvocabulary();
					smenvocabulary.setId(id);
					smenvocabulary.setVocid(vocid);
					smenvocabulary.setVolid(volids);
					smenvocabulary.setName(name);
					smenvocabulary.setSoundmark(soundmark);
					smenvocabulary.setCont(cont);
					smenvocabulary.setVer(ver);
					smenvocabulary.setTypes(types);
					smenvocabulary.setSeq(seq);
					smenvocabulary.setSkill1(skill1);
					smenvocabulary.setSkill2(skill2);
					smenvocabulary.setSamples(samples);
				 }
			 	cursor.close();
				return smenvocabulary;
	     }
	  
	   /*
	 	* 删除数据
	 	*/
		 public  boolean delVol(String volid) {
			 SQLiteDatabase db = DBph.getWritableDatabase();
			 boolean flag=false;
			 try {
		    db.beginTransaction();
		    // Deletes every word of this volid; it still returns true when there were none.
		    String sql = "DELETE FROM smenvocabulary WHERE volid=?";
		    db.execSQL(sql, new String[]{volid});
		    db.setTransactionSuccessful();
		    flag= true;
		   } catch (Exception e) {
			 e.printStackTrace();
			 flag=false;
		    }finally{
		        db.endTransaction();
		   }
			 return flag;
		}
	 
	 /*
	  * 更新单词数据
	  */
	 public  boolean update(Smenvocabulary smenvocabulary,String vocid) {
			 SQLiteDatabase db = DBph.getWritableDatabase();
			 boolean flag=false;
			 try {
				 db.beginTransaction(); //手动设置开始事务
				 // Rows are matched by vocid, and volid, types and seq are not in the SET list, so
				 // they keep their stored values. Every row sharing this vocid gets the same new
				 // values.
				 String sql ="UPDATE smenvocabulary SET name=?, soundmark=?, cont=?, ver=?, " +
				 		     "skill1=?, skill2=?, samples=? WHERE vocid=?";
				 db.execSQL(sql, new Object[] { smenvocabulary.getName(),smenvocabulary.getSoundmark(),smenvocabulary.getCont(),
						 smenvocabulary.getVer(),smenvocabulary.getSkill1(),smenvocabulary.getSkill2(),smenvocabulary.getSamples(),vocid});
				 db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
				 flag= true;
				   } catch (Exception e) {
					 e.printStackTrace();
					 flag=false;
				    }finally{
				        db.endTransaction();
				   }
					 // False only when an exception was caught; a vocid that matches no row still
					 // returns true.
					 return flag;
				}
	 
}
