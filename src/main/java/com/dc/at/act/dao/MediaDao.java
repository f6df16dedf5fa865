/*
 * Stores and fetches rows of the smenmedia table as Media objects, opening the database through a
 * DBOpenHelper built from the context passed to the constructor. Each write method runs one
 * statement inside its own transaction and reports success as a boolean; any exception is caught,
 * printed and turned into false, and the statement is rolled back. The read methods filter by
 * type, and read also filters by name, then copy each cursor row into a new Media by looking its
 * columns up by name.
 */
package com.dc.at.act.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.at.act.db.DBOpenHelper;
import com.dc.at.act.entity.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件资源表数据库处理
 * 
 */
public class MediaDao {

	/**
	 * Created once per MediaDao; every method asks it for the database on each call rather than
	 * keeping an open handle in a field.
	 */
	private DBOpenHelper DBph=null;
	private Context context=null;
	
	public MediaDao(Context context) {
		this.DBph = new DBOpenHelper(context);
		this.context=context;
	}
	
	/*
	 * 插入数据
	 */
	 public boolean insert(Media media) {
		 SQLiteDatabase db = DBph.getWritableDatabase();
		  boolean flag=false;
		 try {
			 db.beginTransaction(); //手动设置开始事务
			 // The id column is not in the insert list, so the table fills it; readAll and read
			 // later read it back into the Media.
			 String sql = "INSERT INTO smenmedia(name,ver,renew,type,lrcUrl,mediaUrl,playerPath) values(?,?,?,?,?,?,?)";
			//使用占位符有效区分了参数和SQL，防止SQL注入式攻击
			 db.execSQL(sql, new Object[] { media.getName(),media.getVer(),media.getRenew(),media.getType(),media.getLrcUrl(),
					 media.getMediaUrl(),media.getPlayerPath()});
			 db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
			 flag=true;
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;
		}finally{
			// Runs on both paths: it commits when setTransactionSuccessful was reached and
			// otherwise rolls back, so a failed insert leaves the table unchanged.
			db.endTransaction(); //处理完成
		}
		 return flag;
	}

	/*
	 * 读取表全部信息
	 */
	 public List<Media> readAll(String type) {
		 List<Media> data=new ArrayList<Media>();
		 SQLiteDatabase db = DBph.getWritableDatabase();
		 String sql = "SELECT * FROM smenmedia WHERE type=?";
		//进行查询
		 Cursor cursor=db.rawQuery(sql, new String[]{type});
		 // Each matching row yields one Media, added in cursor order; when no row has this type
		 // the list comes back empty, never null.
		 while (cursor.moveToNext()) {
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			String name=cursor.getString(cursor.getColumnIndex("name"));
			String ver=cursor.getString(cursor.getColumnIndex("ver"));
			String renew=cursor.getString(cursor.getColumnIndex("renew"));
			String types=cursor.getString(cursor.getColumnIndex("type"));
			String lrcUrl=cursor.getString(cursor.getColumnIndex("lrcUrl"));
			String mediaUrl=cursor.getString(cursor.getColumnIndex("mediaUrl"));
			String playerPath=cursor.getString(cursor.getColumnIndex("playerPath"));
			
			Media media=new Media();
			media.setId(id);
			media.setName(name);
			media.setVer(ver);
			media.setRenew(renew);
			media.setType(types);
			media.setLrcUrl(lrcUrl);
			media.setMediaUrl(mediaUrl);
			media.setPlayerPath(playerPath);
			data.add(media);
		 }
		 cursor.close();
		 return data;
	 }
	 
	/*
	 * 读取表一条信息
	 */
	 public Media read(String type,String name) {
		 Media media=null;
		 SQLiteDatabase db = DBph.getWritableDatabase();
		 String sql = "SELECT * FROM smenmedia WHERE type=? and name=?";
		//进行查询
		 Cursor cursor=db.rawQuery(sql, new String[]{type,name});
		 // Each pass replaces media, so if several rows share this type and name the last one read
		 // is returned; with no match media stays null.
		 while (cursor.moveToNext()) {
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			String names=cursor.getString(cursor.getColumnIndex("name"));
			String ver=cursor.getString(cursor.getColumnIndex("ver"));
			String renew=cursor.getString(cursor.getColumnIndex("renew"));
			String types=cursor.getString(cursor.getColumnIndex("type"));
			String lrcUrl=cursor.getString(cursor.getColumnIndex("lrcUrl"));
			String mediaUrl=cursor.getString(cursor.getColumnIndex("mediaUrl"));
			String playerPath=cursor.getString(cursor.getColumnIndex("playerPath"));
						
			media=new Media();
			media.setId(id);
			media.setName(names);
			media.setVer(ver);
			media.setRenew(renew);
			media.setType(types);
			media.setLrcUrl(lrcUrl);
			media.setMediaUrl(mediaUrl);
			media.setPlayerPath(playerPath);
		 }
		 cursor.close();
		 return media;
	 }
	 
	/*
	 * 删除数据
	 */
		 public  boolean delete(String name,String type) {
			 SQLiteDatabase db = DBph.getWritableDatabase();
			 boolean flag=false;
			 try {
		    db.beginTransaction();
		    // Removes every row with this name and type; zero matches still counts as success and
		    // returns true.
		    String sql = "DELETE FROM smenmedia WHERE name=? and type=?";
		    db.execSQL(sql, new Object[]{name,type});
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
	 * 删除所有课件数据
	 */
		 public  boolean delAllData() {
			 SQLiteDatabase db = DBph.getWritableDatabase();
			 boolean flag=false;
			 try {
		    db.beginTransaction();
		    // No WHERE clause, so rows of every type are cleared, not just one kind.
		    String sql = "DELETE FROM smenmedia";
		    db.execSQL(sql);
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
		 * 更新数据
		 */
			 public  boolean updateVer(String ver,String name) {
				 SQLiteDatabase db = DBph.getWritableDatabase();
				 boolean flag=false;
				 try {
					 db.beginTransaction(); //手动设置开始事务
					 // Matches on name alone, so rows of every type with this name receive the new
					 // ver, whereas updateRenew also matches on type.
					 String sql ="UPDATE smenmedia SET ver=? WHERE name=?";
					 db.execSQL(sql, new String[] {ver,name});
					 db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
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
	      * 更新数据
		 */
		 public  boolean updateRenew(String renew,String type,String name) {
			 SQLiteDatabase db = DBph.getWritableDatabase();
			 boolean flag=false;
			 try {
				 db.beginTransaction(); //手动设置开始事务
				 // Returns true even when no row matched, since execSQL reports no count of
				 // changed rows.
				 String sql ="UPDATE smenmedia SET renew=? WHERE type=? and name=?";
				 db.execSQL(sql, new String[] {renew,type,name});
				 db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
				 flag= true;
			   } catch (Exception e) {
				 e.printStackTrace();
				 flag=false;
			    }finally{
			        db.endTransaction();
			   }
				 return flag;
			}
		
}
