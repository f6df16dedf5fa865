/*
 * Loads a page-flow description from the PageFlow.xml asset once into a static PageFlow, whose
 * acts are keyed by their cls attribute, and uses it to move between activities. getInstance must
 * run first, since it opens the asset and fills the map; the other methods only read that shared
 * map. goNext starts the child act that matches a command, getPrevAct follows the parent link
 * back, and goFirst starts the act named by the entry attribute.
 */
package com.dc.xandroid.pageflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PageFlowUtil {

	private static final String PAGEFLOW_FILENAME = "PageFlow.xml";
	private static PageFlowUtil pageFlow;
	private static PageFlow pf = new PageFlow();
	private static InputStream is;

	private String[] menuItem = new String[] {"class com.dc.yy.act.ActLogin",
			"class com.dc.yy.act.ActMediaType","class com.dc.yy.act.ActWordMemory",
			"class com.dc.yy.act.ActPractice","class com.dc.yy.act.ActEnglish",
			"class com.dc.yy.act.ActStrangeWord","class com.dc.yy.act.ActSetApp"};
	
	public static PageFlowUtil getInstance(Context ctx) {

		// The instance is stored before the asset is read, so if opening fails the map stays empty
		// and later calls never retry.
		if (pageFlow == null) {
			pageFlow = new PageFlowUtil();
			try {
				is = ctx.getAssets().open(PAGEFLOW_FILENAME);
				parser();
			} catch (IOException e) {
				Log.e("xml error", e.getMessage());
			}
		}

		return pageFlow;
	}

	private static void parser() {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Only pageflow and act start tags matter; attributes are looked up with an
					// empty namespace and come back null when absent.
					if ("pageflow".equalsIgnoreCase(name)) {
						String entry = parser.getAttributeValue("", "entry");
						pf.setEntry(entry);
					} else if ("act".equalsIgnoreCase(name)) {
						String id = parser.getAttributeValue("", "id");
						String cls = parser.getAttributeValue("", "cls");
						String cond = parser.getAttributeValue("", "cond");
						String pid = parser.getAttributeValue("", "parent");
						String template = parser
								.getAttributeValue("", "template");
						String cmd = parser.getAttributeValue("", "cmd");
						String desc = parser.getAttributeValue("", "desc");
						String strSize = parser.getAttributeValue("", "size");
						// A missing or non-numeric size becomes 0.
						int size = 0;
						if (strSize != null) {
							try {
								size = Integer.parseInt(strSize);
							} catch (Exception ex) {
								size = 0;
							}
						}
						Act act = new Act(id, cls, cond, pid, template, cmd,
								desc, size);

						// Keyed by class name, so a later act with the same cls replaces an
						// earlier one.
						pf.getHmActs().put(cls, act);
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}

				eventType = parser.next();
			}
			Log.d("init pageflow size", pf.getHmActs().size() + "");
		} catch (Exception e) {
			Log.e("get Attr by actId", e.getMessage());
		}
	}

	public Act getActByCls(String cls) {

		Act act = null;
		try {
			act = pf.getHmActs().get(cls);
		} catch (Exception ex) {
			Log.e("getActById", ex.getMessage());
		}

		return act;
	}

	/**
	 * Returns the first act whose parent equals cls and whose cmd matches, in the map's iteration
	 * order. A null cmd accepts any child, and no match or a null cls yields null.
	 */
	private static Act getNextAct(String cls, String cmd) {

		Act destAct = null;
		try {
			Map<String, Act> mp = pf.getHmActs();
			Collection<Act> colc = mp.values();
			Iterator<Act> it = colc.iterator();
			while (it.hasNext()) {

				Act temp = it.next();
				if (!cls.equals(temp.getParent())) {
					continue;
				}

				if (cmd == null || cmd.equals(temp.getCmd())) {
					destAct = temp;
					break;
				}
			}
		} catch (Exception ex) {
			Log.e("getNextAct", ex.getMessage());
		}

		return destAct;
	}

	public Act getPrevAct(String cls) {
		Act act = null;
		Act prevAct = null;

		try {
			act = getActByCls(cls);
			// An unknown cls leaves act null; the resulting exception is logged and null is
			// returned.
			String parent = act.getParent();
			prevAct = getActByCls(parent);
		} catch (Exception ex) {
			Log.e("getPrevAct", ex.getMessage());
		}

		return prevAct;
	}

	/**
	 * 跳转到下一个页面，并将参数传递到下一页面，在下一页面中根据Bundle来获取参数。
	 */
	public void goNext(Activity ctx, String cls, String cmd,
			Bundle bd) {

		try {
			Act destAct = getNextAct(cls, cmd);
			if (destAct != null) {
				Log.i("goNext", "find next act\nfrom:" + ctx.getClass().getName()+"\nto:"+destAct.getCls());
				Intent intent = new Intent(ctx, Class.forName(destAct.getCls()));
				if(bd != null){
					intent.putExtras(bd);
				}
				// Class.toString gives "class " plus the name, which is why the menu entries carry
				// that prefix. When the destination is a menu activity other than ActLogin and
				// differs from the current one, the current activity is finished. For example,
				// going from ActPractice to ActEnglish closes ActPractice, while going to ActLogin
				// never closes anything.
				for(int i=0;i<menuItem.length;i++){
					if(!menuItem[i].trim().equals("class com.dc.yy.act.ActLogin")){
						if(menuItem[i].trim().equals((Class.forName(destAct.getCls())+"").trim())){
							if(!menuItem[i].trim().equals((ctx.getClass()+"").trim())){
								ctx.finish();
								break;
							}
						}
					}
				}
				ctx.startActivity(intent);
			} else {
				Log.d("goNext", "destAct is null");
			}
		} catch (Exception ex) {
			Log.e("goNext error", ex.getMessage());
		}
	}

	public void goFirst(Activity ctx, Bundle bd) {
		
		try {
			String entry = pf.getEntry();
			// The entry attribute must equal some act's cls, because acts are looked up by class
			// name.
			Act firstAct = getActByCls(entry);
			if (firstAct != null) {
				Intent intent = new Intent(ctx, Class.forName(firstAct.getCls()));
				if(bd != null){
					intent.putExtras(bd);
				}
				ctx.startActivity(intent);
			}
		} catch (Exception ex) {
			
		}
	}

	public PageFlow getPageFlow() {
		return pf;
	}
}
