package com.dc.xandroid.util;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads image sources out of the HTML fragments the backend stores for images
 * (<img src="./up/a.jpg"/>). A source comes back relative to the site root ("up/a.jpg"), so the
 * caller prefixes it with the server address.
 */
public class ImageSrcUtil {

	/**
	 * The source of the index-th image of html (0 is the first), or "" when there is none.
	 */
	public static String getImgSrc(String html, int index) {
		Elements imgs = getImgs(html);
		if (index < 0 || index >= imgs.size()) {
			return "";
		}
		return relative(imgs.get(index).attr("src"));
	}

	/**
	 * The sources of the images of html from the start-th one on, in order; empty when there is
	 * none.
	 */
	public static List<String> getArrayImg(String html, int start) {
		List<String> list = new ArrayList<String>();
		Elements imgs = getImgs(html);
		for (int i = Math.max(start, 0); i < imgs.size(); i++) {
			list.add(relative(imgs.get(i).attr("src")));
		}
		return list;
	}

	private static Elements getImgs(String html) {
		if (html == null) {
			return new Elements();
		}
		return Jsoup.parseBodyFragment(html).select("img");
	}

	/**
	 * Drops a leading "./", "../" or "/", so "./up/a.jpg" gives "up/a.jpg".
	 */
	private static String relative(String src) {
		src = src.trim();
		if (src.startsWith("./")) {
			return src.substring(2);
		}
		if (src.startsWith("../")) {
			return src.substring(3);
		}
		if (src.startsWith("/")) {
			return src.substring(1);
		}
		return src;
	}
}
