/*
 * Wraps a Properties object loaded once from a caller's stream and answers key lookups.
 * getInstance returns null when loading fails, so callers must check for it. The stream is not
 * closed here and stays the caller's to close.
 */
package com.dc.xandroid.util;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class PropUtil {
	private Properties prop;
	private FileReader fr;

	private PropUtil(InputStream is) throws FileNotFoundException,IOException {
		prop = new Properties();
		prop.load(is);
	}

	public static PropUtil getInstance(InputStream is) {
		PropUtil instance = null;
		try {
			instance = new PropUtil(is);
			return instance;
		}catch(Exception e){
			instance = null;
			e.printStackTrace();
		}
		return instance;
	}

	public Set<Object> getKeySet() {
		return prop.keySet();
	}

	/**
	 * 获取key对应的value
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		String value = null;
		try {
			// A key that is absent gives null.
			value = prop.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * 关闭资源
	 * 
	 * @throws IOException
	 */
	public void closeProp() throws IOException {
		if (fr != null) {
			fr.close();
		}
	}
}
