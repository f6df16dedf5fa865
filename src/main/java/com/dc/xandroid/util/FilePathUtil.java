/*
 * Builds file paths under a dcyy folder at the root of external storage, creates folders on
 * demand, and lists or removes files there.
 */
package com.dc.xandroid.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathUtil {
	/**
	 * 判断SDCard是否存在
	 * @return
	 */
	public static boolean sdIsExisit(){
		boolean flag = true;  
		  
        // Only the MEDIA_MOUNTED state counts as present; a read-only mount gives false.
        if (!Environment.getExternalStorageState().equals(  
    Environment.MEDIA_MOUNTED)) {  
  
            flag = false;  
  
        } 
		return flag;
	}
	/**
	 * 获取 指定SD卡路径fileNmae
	 * @param fileNmae	文件的名称(包含后缀)
	 * @return 文件的绝对路径
	 */
	public static String wantPath(Context act,String folder,String fileNmae){
		String path="";
		// Without storage, the method shows a toast and returns an empty string, so callers get ""
		// rather than null.
		if(sdIsExisit()){
			String str = Environment.getExternalStorageDirectory().getAbsolutePath() //文件根目录
					+ File.separator + "dcyy" + File.separator + folder.trim();
			File dir = new File(str);
			if(!dir.exists()){
				dir.mkdirs();	
			}
            path = dir.getAbsolutePath() + File.separator + fileNmae.trim();  
			
		}else {
            Toast.makeText(act, "SD卡不存在", Toast.LENGTH_SHORT).show();  
        } 
		return path;
	}
	
	/**
	 * 删除文件夹下的文件
	 * @param folder	文件夹
	 */
	public static void delOldFile(String folder){
		 if(sdIsExisit()){
			 String path = Environment.getExternalStorageDirectory().getAbsolutePath()
					 + File.separator + "dcyy" + File.separator + folder;
			 File file = new File(path);
			 if(file.exists()){
				 String [] f = file.list();
				 // Removes only direct entries. File.delete fails on a subfolder that still holds
				 // files, and those results are ignored.
				 for(int i=0;i<f.length;i++){
					 File df = new File(path+File.separator+f[i]);
					 if(df.exists()){
						 df.delete();
					 }
				 }
			 }
		 }
	}
	public static boolean delete(String path){
		File file = new File(path);
		if(file.exists()){
			// Returns true whenever the file existed, whatever delete itself reports.
			file.delete();
			return true;
		}
		return false;
	}
	public static List<String> findMediaFile(String folder){
		List<String> pathData = null;
		String path = getPath(folder);
		File file = new File(path);
		String [] f = file.list();
		// getPath creates the folder, so an empty folder lists zero names and the method returns
		// null. Otherwise the list can still be empty when no name ends in .mp4, .3gp or .mp3,
		// checked without regard to case.
		if(f != null && f.length>0){
			pathData = new ArrayList<String>();
			for(int i=0;i<f.length;i++){
				if(f[i].toLowerCase().endsWith(".mp4")||f[i].toLowerCase().endsWith(".3gp")
						||f[i].toLowerCase().endsWith(".mp3")){
					pathData.add(path+File.separator+f[i]);
				}
			}
			return pathData;
		}
		return pathData;
			
	}
	/**
	 * 获取文件的存放路径
	 * @param folder	文件夹
	 * @return
	 */
	public static String getPath(String folder){
		String path="";
		if(sdIsExisit()){
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "dcyy" + File.separator + folder ;
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return path;
	}
}
