/*
 * Static helpers around org.json that read values by key, dotted path or array index, and build
 * lists and maps from them. Each one catches any exception, logs it and returns null, or whatever
 * it had built so far, instead of throwing. getAttrFromJson is the core lookup; getAttrFromJArray,
 * getDataWithJSONarray and getDataWithJSONObject are built on it.
 */
package com.dc.xandroid.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * 格式化获得JSON数据中的字符串数据，如： data = {"test":"测试","obj":{"第一项":1}}
	 * 传入“test”就返回"测试" 传入“obj.第一项”就返回"1"
	 * 
	 * @param data
	 *            JSONObject格式传入的包含结果的JSON数据
	 * @param attr
	 *            带取值方式的数据属性名称
	 * @return 返回获得的数据
	 */
	public static String getAttrFromJson(JSONObject data, String attr) {
		String result = null;
		try {
			// A key without a dot is read directly; a dotted path descends one object per segment.
			if (attr.indexOf(".") == -1) {
				result = data.getString(attr);
			} else {
				// The dot is escaped because split takes a regex. For example, "obj.第一项" gives
				// ["obj", "第一项"]: it descends into obj, then getString returns the number 1 as
				// "1".
				String aryAttr[] = attr.split("\\.");
				JSONObject tmpData;
				tmpData = data;
				for (int i = 0; i < aryAttr.length; i++) {
					if (i == aryAttr.length - 1)
						result = tmpData.getString(aryAttr[i]);
					else
						tmpData = tmpData.getJSONObject(aryAttr[i]);
				}
			}
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());
		}
		return result;
	}

	/**
	 * 设置JSON字段内容值
	 * 
	 * @param data
	 *            JSONObject数据对象
	 * @param key
	 *            被设置的参数字段名
	 * @param value
	 *            设置的值
	 * @return 始终为null
	 */
	public static String setAttrIntoJson(JSONObject data, String key,
			String value) {
		String result = null;
		try {
			// put overwrites an existing key.
			data.put(key, value);
		} catch (Exception e) {
			Log.e("set json string", e.getMessage());
		}
		return result;
	}

	/**
	 * 格式化获得JSON数组中的字符串数据
	 * 
	 * @param ary
	 *            JSONArray格式传入的包含结果的JSON数据
	 * @param index
	 *            JSONArray下标取值
	 * @param attr
	 *            带取值方式的数据属性名称
	 * @return 返回获得的数据
	 */
	public static String getAttrFromJArray(JSONArray ary, int index
			, String attr) {
		String result = null;
		try {
			// An out-of-range index or a non-object element gives null after logging.
			result = getAttrFromJson(ary.getJSONObject(index), attr);
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());
		}
		return result;
	}

	/**
	 * 填充JSONArray类型数据到列表中
	 * 
	 * @param ary
	 *            JSONArray数据数组
	 * @param lst
	 *            列表
	 */
	public static void populateJAry2Lst(JSONArray ary, List<String> lst) {
		try {
			int i = 0;
			// Appends to the caller's list; if an element fails, the loop stops and earlier
			// elements stay in the list.
			while (i < ary.length()) {
				lst.add(ary.getString(i));
				i++;
			}
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());
		}
	}

	/**
	 * 从JSON格式的字符串中获得属性名称attr的值
	 * 
	 * @param jsonStr
	 *            JSON格式的字符串
	 * @param attr
	 *            属性名称
	 * @return 属性名称attr的值
	 */
	public static String getAttrOfJSONStr(String jsonStr, String attr) {
		String result = null;
		try {
			JSONObject jsonObj;
			// The whole string is parsed on every call, and only top-level keys are read.
			jsonObj = new JSONObject(jsonStr);
			result = jsonObj.getString(attr);
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());
		}
		return result;
	}

	/**
	 * 从数组中获得第index个数组
	 * 
	 * @param ary
	 *            JSONArray
	 * @param index
	 *            数组下标
	 * @return 第index个数组
	 */
	public static JSONArray getJAryFrom(JSONArray ary, int index) {
		JSONArray result = null;
		try {
			result = ary.getJSONArray(index);
		} catch (Exception e) {
			Log.e("getJAryFrom", e.getMessage());
		}
		return result;
	}

	public static String getValueFrom(JSONArray ary, int index) {
		String result = null;
		try {
			// Non-string elements are returned in string form.
			result = ary.getString(index);
		} catch (Exception e) {
			Log.e("getValueFrom", e.getMessage());
		}
		return result;
	}

	/**
	 * 获得obj中指定属性名称的List<String>对应的JSONArray
	 * 
	 * @param obj
	 *            JSONObject
	 * @param attrName
	 *            指定属性名称
	 * @return 获得obj中指定属性名称的List<String>对应的JSONArray
	 */
	public static JSONArray getJAryFrom(JSONObject obj, String attrName) {
		JSONArray result = null;
		try {
			result = obj.getJSONArray(attrName);
		} catch (Exception e) {
			Log.e("getJAryFrom(JSONObject obj, String attrName)",
					e.getMessage());
		}
		return result;
	}

	/**
	 * 获得数组中的第index个JSONObject
	 * 
	 * @param ary
	 *            JSONArray
	 * @param index
	 *            数组下标
	 * @return 第index个JSONObject
	 */
	public static JSONObject getJObjFrom(JSONArray ary, int index) {
		JSONObject result = null;
		try {
			result = ary.getJSONObject(index);
		} catch (Exception e) {
			Log.e("getJAryFrom", e.getMessage());
		}
		return result;
	}

	/*
	 * 获得父数组中的子数组
	 */
	public static JSONArray getSubJSONArray(JSONArray ary, int startIndex,
			int endIndex) {
		// Both ends are inclusive, so indexes 1 to 3 give three elements. Failing indexes yield
		// null from getJObjFrom rather than stopping the loop.
		JSONArray result = new JSONArray();
		int i = startIndex;
		try {
			while (i <= endIndex) {
				result.put(getJObjFrom(ary, i));
				i++;
			}
		} catch (Exception e) {
			Log.e("getJAryFrom", e.getMessage());
		}
		return result;
	}

	 /*
     * 对JSONArray数据进行封装
     */
    public static List<Map<String,Object>> getDataWithJSONarray(JSONArray jsonArray,String [] item){
    	// Builds one map per array element, keyed by the item names; missing keys map to null. For
    	// example, [{"a":"1"}] with items {"a", "b"} gives [{a="1", b=null}].
    	List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
    	for(int i=0;i<jsonArray.length();i++){  //循环次数取决于data的长度
    		Map<String, Object> map=new HashMap<String, Object>();
    		for(int j=0;j<item.length;j++){  //item的长度取决于传值时字符串长度
    			String str=JSONUtil.getAttrFromJArray(jsonArray, i, item[j]);
    			map.put(item[j], str);
    		}
    		
        	data.add(map);
        }
    	
    	return data;
    }
    /*
     * 对JSONObject数据进行封装
     */
    public static Map<String,String> getDataWithJSONObject(JSONObject jsonObject,String [] item){
    	// Dotted items work here too, because the lookup goes through getAttrFromJson.
    	Map<String,String> map=new HashMap<String, String>();
	    	for(int j=0;j<item.length;j++){  //item的长度取决于传值时字符串长度
	    		String str=JSONUtil.getAttrFromJson(jsonObject, item[j]);
	    		map.put(item[j], str);
	    	}
    	return map;
    }
}
