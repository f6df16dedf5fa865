/*
 * Static UI, file and parsing helpers that keep no shared state. The three network list loaders
 * send an AQuery ajax request, and their callbacks turn the JSON into rows through the
 * keys-and-JSONArray overload of genLvData. They then append those rows to the caller's list and
 * refresh the caller's adapter and pull widgets. Callers own every list, adapter and view they
 * pass in.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.custom.GaoDeGPSLocation;
import com.dc.xandroid.comp.XListView;
import com.miloisbadboy.view.PullToRefreshView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Util
 * 设备通用（如以文件格式保存到sd卡）&业务通用功能
 */
public class Util {
	
	/**
	 * Builds a cancellable dialog in the loading_dialog style, with the ivLoading image already
	 * running anim_loading. It is returned unshown, so the caller decides when to show and dismiss
	 * it.
	 */
	public static Dialog createLoadingDialog(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dlg_loading, null);
		// This inner layout, not the inflated root, becomes the dialog content and is stretched to
		// fill the parent.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.lldlg);
	 
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.ivLoading);
		
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
		 
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

	 
		Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
	LinearLayout.LayoutParams.FILL_PARENT,
	LinearLayout.LayoutParams.FILL_PARENT));
	 
		return loadingDialog;
	}
	
	/**
	 * Loads a JSONArray and appends one row per element to toReturn, then notifies the adapter and
	 * ends the XListView's refresh and load-more states. A dataIndex of -1 uses the response array
	 * itself; any other value uses the array that JSONUtil.getJAryFrom gives for that index.
	 * toReturn is only appended to here, so a caller that reloads must clear it first or rows
	 * repeat; isRefresh also reattaches the adapter.
	 */
	public static void genLvData(AQuery aq, String url, Map<String, String> params, int dataIndex, final String[] keys, 
			final List<Map<String, Object>> toReturn, final ListView lv, final BaseAdapter adapter, final boolean isRefresh){
		aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray data, AjaxStatus status) {
				JSONArray array = (dataIndex == -1) ? data : JSONUtil.getJAryFrom(data, dataIndex);
				List<Map<String, Object>> tmpResult = genLvData(keys, array);
				toReturn.addAll(tmpResult);
				adapter.notifyDataSetChanged();
				
				// lv must really be an XListView; a plain ListView throws ClassCastException here,
				// after the rows were already added and notified.
				XListView xlv = (XListView)lv;
				xlv.stopRefresh();
				xlv.stopLoadMore();
				xlv.setRefreshTime(CommHelper.getFormedTime());
				
				if(isRefresh){
					lv.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * Row i maps keys[j] to values[i][j], so each inner array needs at least keys.length entries.
	 * For example, keys {"name","age"} with values {{"a",1}} give one map {name=a, age=1}.
	 */
	public static List<Map<String, Object>> genLvData(String[] keys, Object[][] values){
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		for(int i=0; i<values.length; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			for(int j=0; j<keys.length; j++){
					map.put(keys[j], values[i][j]);
			}
			result.add(map);
		}
		
		return result;
	}
	
	/**
	 * Builds one map per array element, reading each key through JSONUtil.getAttrFromJArray at
	 * index i. A key containing | lists fallbacks: the first part whose value is not null, empty
	 * or the text "null" is stored under the whole composite key, and an empty string is stored if
	 * none qualifies. For example, with "title|name", an empty title and a name of "Foo" store
	 * title|name=Foo.
	 */
	public static List<Map<String, Object>> genLvData(String[] keys, JSONArray values){
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		// A null array (the request failed) gives no rows, so the callers still end their refresh.
		for(int i=0; values != null && i<values.length(); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			
			for(int j=0; j<keys.length; j++){
				Log.i("util genlvdata keys", keys[j]);
				if(keys[j].indexOf("|") != -1){//大键名（多个键的子集）
					// The bar is escaped because split takes a regex, where a bare | matches the
					// empty string and would split between every character.
					String[] aryKeys = keys[j].split("\\|");
					String resultValue = "";
					for(String k : aryKeys){
						String tmpResult = JSONUtil.getAttrFromJArray(values, i, k);
						Log.i("util genlvdata tmpResult", "\t" + tmpResult);
						
						if(!(tmpResult == null || "".equals(tmpResult) || "null".equals(tmpResult))){
							resultValue = tmpResult;
							break;
						}
					}
					
					map.put(keys[j], resultValue);
				}else{//最普通的键名
					map.put(keys[j], JSONUtil.getAttrFromJArray(values, i, keys[j]));
				}
				
				Log.i("util genlvdata", map.get(keys[j]) + "");
			}
			
			result.add(map);
		}
		
		return result;
	}
	
	/**
	 * Same flow as the array loader, but the response is a JSONObject and the rows come from its
	 * attr array. It only appends rows and, when isRefresh is set, reattaches the adapter; it
	 * neither notifies the adapter nor stops any refresh indicator.
	 */
	public static void genLvData(AQuery aq, String url, Map<String, String> params, String attr, final String[] keys, 
			final List<Map<String, Object>> toReturn, final ListView lv, final BaseAdapter adapter, final boolean isRefresh){
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject data, AjaxStatus status) {
				JSONArray aryResult = JSONUtil.getJAryFrom(data, attr);
				List<Map<String, Object>> tmpResult = genLvData(keys, aryResult);
				toReturn.addAll(tmpResult);
				
				if(isRefresh){
					lv.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * Grid version for a PullToRefreshView; dataIndex and isRefresh work as in the ListView
	 * loader. cb runs after the rows are in place but before the pull view is reset. A
	 * headerOrFooter of 0 completes the header refresh, and any other value completes the footer.
	 */
	public static void genLvData(AQuery aq, String url, Map<String, String> params, int dataIndex, final String[] keys, 
			final List<Map<String, Object>> toReturn, final PullToRefreshView ptrv, final GridView gv, final BaseAdapter adapter, final boolean isRefresh, final int headerOrFooter, final OperationCallback cb){
		aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			
			@Override
			public void callback(String url, JSONArray data, AjaxStatus status) {
				JSONArray aryResult;
				if(dataIndex == -1){
					aryResult = data;	
				}else{
					aryResult = JSONUtil.getJAryFrom(data, dataIndex);
				}
				List<Map<String, Object>> tmpResult = genLvData(keys, aryResult);
				toReturn.addAll(tmpResult);
				adapter.notifyDataSetChanged();
				
				if(isRefresh){
					gv.setAdapter(adapter);
				}
				
				if (cb != null){
					cb.doSth();
				}
				
				if(headerOrFooter == 0){
					ptrv.onHeaderRefreshComplete();
				}else{
					ptrv.onFooterRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * On confirm, this destroys the GaoDeGPSLocation instance obtained for ctx and calls
	 * ActivityApplication's exit. ctx must be an Activity because it is cast for that call. Cancel
	 * only closes the dialog.
	 */
	public static void showQuitDlg(final Context ctx, final boolean isDirQuit){
		AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				GaoDeGPSLocation.getInstance((Activity) ctx).destroy();
				ActivityApplication.getInstance().exit();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();	
	}
	
	/**
	 * The picker opens on the date already in et, or on CommHelper.getFormedCurDate() when et is
	 * empty. The text must be three int parts separated by '-', in year, month, day order, or
	 * parsing throws before any dialog appears. TYPE_NULL stops keyboard text entry, so the field
	 * is filled only through the picker.
	 */
	public static void showDatePicker4ET(final Context ctx, final EditText et){
		et.setInputType(InputType.TYPE_NULL);
		
		String[] aryBirth = (("".equals(et.getText().toString())) ? CommHelper.getFormedCurDate(): et.getText().toString()).split("-");
		
		int year = Integer.parseInt(aryBirth[0]);
		// DatePickerDialog counts months from zero, so a stored month of 3 opens month index 2.
		int month = Integer.parseInt(aryBirth[1]) - 1;
		int day= Integer.parseInt(aryBirth[2]);
		
		DatePickerDialog.OnDateSetListener dateListener =new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// This turns the month back to one-based, and both parts get zero-padded: month
				// index 2 and day 7 are written as "-03-07".
				monthOfYear += 1;
				
				String strMonth = (monthOfYear < 10) ? ("0" + monthOfYear) : monthOfYear + "";
				String strDay = (dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth + "";
				
				et.setText(year + "-" + strMonth + "-" + strDay);
			}
		};
		
		DatePickerDialog dialog = new DatePickerDialog(ctx, dateListener, year, month, day);
		dialog.show();
	}
	
	/**
	 * Plays the pool id stored in spm under sound, at a fixed 0.4 volume on both channels,
	 * priority 1 and normal rate. loop goes straight to SoundPool, where 0 plays once and -1
	 * repeats. If sound is not a key, spm.get returns null and unboxing it throws.
	 */
	public static void playSound(Context ctx, SoundPool sp, HashMap<Integer, Integer> spm, int sound, int loop) {  
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);  
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);  
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		float volumnRatio = volumnCurrent / audioMaxVolumn;  
		sp.play(spm.get(sound), 0.4f, 0.4f, 1, loop, 1f);  
	}

	/**
	 * Writes only when external storage is mounted; otherwise it silently does nothing. The folder
	 * is created if missing, and data replaces the file's whole content. Errors are only logged,
	 * so the caller cannot tell whether the write happened.
	 */
	public static void saveToSDCard(String fileFolder, String fname, String data){
		FileWriter fw = null;
		try{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File parentFile = new File(fileFolder);
				if(!parentFile.exists()){
					parentFile.mkdirs();
				}
				
				
				File f = new File(fileFolder + "/" + fname);
				f.exists();
				
				f.createNewFile();
				fw = new FileWriter(f);
				fw.write(data);
				fw.flush();
			}
		}catch(Exception ex){
			Log.e("SDCard error", ex.getMessage());
		}finally{
			if(fw != null){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads at most lines lines and joins them without line breaks; for example, a file a/b/c on
	 * three lines read with lines=2 returns "ab". It returns null if storage is unmounted, the
	 * file is missing or reading fails, and an empty string for an empty file or lines=0.
	 */
	public static String readFromSDCard(String fileFolder, String fname, int lines){
		FileReader fr = null;
		BufferedReader br = null;
		String result = null;
		try{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File f = new File(fileFolder + "/" + fname);
				if(f.exists()){
					fr = new FileReader(f);
					br = new BufferedReader(fr);
					
					StringBuffer sb = new StringBuffer("");
					for(int i=0; i<lines; i++){
						String tmp = br.readLine();
						if(tmp == null){
							break;
						}else{
							sb.append(tmp);							
						}
					}
					
					result = sb.toString();
				}
			}
		}catch(Exception ex){
			Log.e("SDCard error", ex.getMessage());
		}finally{
			// Closing the BufferedReader also closes the FileReader it wraps.
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns path plus the file name from the first <img> tag's src attribute, taken as the text
	 * after the last slash. For example, <img src="img/a.png"> with path "local/" gives
	 * "local/a.png". With no tag, or on any exception such as a null htmlCont or a tag without src
	 * (start2 of -1 makes substring fail), it returns path plus dftImgName.
	 */
	public static String get1stImgTag(String htmlCont, String path, String dftImgName){
		String result = null;
		
		try {
			int start = htmlCont.indexOf("<img");
			if(start != -1){
				int start2 = htmlCont.indexOf("src=\"", start);
				int end2 = htmlCont.indexOf("\"", start2 + 5);
				// substring(5) drops the five characters of src=" so that only the quoted value is
				// left.
				String imgTmp = htmlCont.substring(start2, end2).substring(5);
				int start3 = imgTmp.lastIndexOf("/");
				result = path + imgTmp.substring(start3 + 1, imgTmp.length());
			}else{
				result = path + dftImgName;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = path + dftImgName;
		}

		return result;
	}
	
	/**
	 * Splitting on "<img" gives one piece before the first tag and one for each tag, so size
	 * equals the tag count. Each piece gets its prefix back so that get1stImgTag finds the tag,
	 * and the piece ends at the next tag, which keeps each src lookup inside its own tag. No tags
	 * give an empty array, and any exception gives null; returning from finally means the method
	 * never throws.
	 */
	public static String[] getImgsFromHtml(String htmlCont, String path, String dftImgName){
		String[] result = null;
		
		try {
			String[] aryTmp = htmlCont.split("<img");
			int size = aryTmp.length - 1;
			result = new String[size];
			
			if(size > 0){
				for(int i=1; i<aryTmp.length; i++){
					aryTmp[i] = "<img" + aryTmp[i];
					result[i-1] = get1stImgTag(aryTmp[i], path, dftImgName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}finally{
			return result;			
		}
	}
	
	//比如垂直90°的，如果水平的，rotatecount=0,反方向的就是3
	public static String rotateNSaveImgFile(File img, int rotateCount, boolean isSave,ImageView imageView){
		// Rotates img's bitmap by rotateCount × 90 degrees and shows it in imageView. With isSave,
		// it first overwrites img as a JPEG at quality 100. It returns "true" on success, null on
		// a NullPointerException (for example, when decodeFile cannot decode the file and returns
		// null), and "error" on any other exception.
		FileOutputStream fos = null;
		Log.i("rotateCount in util", "" + rotateCount);
		try {
			Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			Matrix mtx = new Matrix();

			mtx.postRotate(rotateCount * 90);
			Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, false);
			
			if(isSave){
				fos = new FileOutputStream(img);
				rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			
			imageView.setImageBitmap(rotatedBMP);
		} catch (NullPointerException e) {
			return null;
		} catch (Exception ex) {
			return "error";
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		
		return "true";
	}
	
	
	
}
