/*
 * Parses an XML file from the app's assets into a DOM Document when an instance is built. Any
 * parser or asset failure is only logged, which leaves doc null. getInstance returns the static
 * reader when it is set and otherwise builds a new reader from ctx and fileName.
 */
package com.dc.xandroid.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ViewpathReader {
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private InputStream inputStream;
	private Document doc;
	
	private static ViewpathReader reader = null;
	
	private ViewpathReader(Context ctx, String fileName){
		try{
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			inputStream = ctx.getResources().getAssets().open(fileName);
		    doc = builder.parse(inputStream);
			
		}catch (Exception e) {
			Log.e("xml error", e.getMessage());
		}
	}
	
	public static ViewpathReader getInstance(Context ctx, String fileName){
		if(reader == null){
			return new ViewpathReader(ctx, fileName);
		}
		
		return reader;
	}
}
