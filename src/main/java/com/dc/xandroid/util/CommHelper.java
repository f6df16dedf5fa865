/*
 * Static helpers that share no state apart from the compiled IMG_TAG pattern. The splitter and the
 * rewriter both find image tags with it, so every image piece that decodeHtml yields is exactly
 * one tag, which getSrc can then parse. The date helpers format the current moment.
 */
package com.dc.xandroid.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Date strings and the article HTML helpers of the reading screens: parseImgUrl rewrites every
 * image tag as <img src="..." />, decodeHtml cuts the article into text pieces and image pieces,
 * and transImgfile gives the address of the image a piece holds.
 */
public class CommHelper {

	/**
	 * \b lets "<img>" and "<IMG src=...>" match but not "<imgx". A match ends at the first '>'.
	 */
	private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Splits html into pieces in document order: every image tag is a piece of its own, and the
	 * text between two image tags is one piece. Blank pieces are left out.
	 */
	public static String[] decodeHtml(String html) {
		List<String> pieces = new ArrayList<String>();
		// null gives an empty array, never null.
		if (html == null) {
			return new String[0];
		}
		Matcher m = IMG_TAG.matcher(html);
		int last = 0;
		while (m.find()) {
			// "a<img src=x>b" gives ["a", "<img src=x>", "b"].
			addPiece(pieces, html.substring(last, m.start()));
			addPiece(pieces, m.group());
			last = m.end();
		}
		addPiece(pieces, html.substring(last));
		return pieces.toArray(new String[pieces.size()]);
	}

	private static void addPiece(List<String> pieces, String piece) {
		// Whitespace-only pieces are dropped. Kept pieces keep their surrounding spaces.
		if (piece.trim().length() > 0) {
			pieces.add(piece);
		}
	}

	/**
	 * Rewrites every image tag of html as <img src="..." />, its source moved under basePath (the
	 * file name of a relative source appended to basePath; an http address is kept).
	 */
	public static String parseImgUrl(String html, String basePath) {
		return rewriteImgTags(html, basePath);
	}

	/**
	 * Rewrites every image tag of html as <img src="..." />, keeping its source as it is.
	 */
	public static String parseImgUrl(String html, Context ctx) {
		return rewriteImgTags(html, null);
	}

	private static String rewriteImgTags(String html, String basePath) {
		if (html == null) {
			// null passes through as null, unlike decodeHtml, which returns an empty array.
			return null;
		}
		Matcher m = IMG_TAG.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = getSrc(m.group());
			if (basePath != null) {
				src = toUrl(basePath, src);
			}
			// '&' is escaped before '"' so that the "&quot;" added next is not escaped a second
			// time.
			String tag = "<img src=\"" + src.replace("&", "&amp;").replace("\"", "&quot;") + "\" />";
			// quoteReplacement keeps '$' and '\' in the address literal instead of treating them
			// as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(tag));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The address of the image in imgPiece: its source's file name under basePath, or the source
	 * itself when it is an http address.
	 */
	public static String transImgfile(String basePath, String imgPiece) {
		return toUrl(basePath, getSrc(imgPiece));
	}

	private static String getSrc(String imgTag) {
		Element img = Jsoup.parseBodyFragment(imgTag).select("img").first();
		// A fragment without an img element gives "". Jsoup also returns "" for a missing src.
		return img == null ? "" : img.attr("src").trim();
	}

	private static String toUrl(String basePath, String src) {
		String lower = src.toLowerCase(Locale.ENGLISH);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return src;
		}
		// Only the part after the last '/' is kept, and a source with no '/' is kept whole.
		// "images/a/b.png" with basePath "base/" gives "base/b.png"; basePath must carry its own
		// trailing separator.
		return basePath + src.substring(src.lastIndexOf('/') + 1);
	}

	/**
	 * The colour a span's style gives after "color:": the text up to ';' or '"', spaces trimmed, e.g.
	 * " #ff0000;" gives "#ff0000"; an rgb(r, g, b) value is written as #rrggbb.
	 */
	public static String spanColor(String afterColon) {
		// split always returns at least one element, so [0] is the text before the first ';' or
		// '"'.
		String co = afterColon.split("[;\"]")[0].trim();
		if (co.startsWith("rgb(")) {
			// "rgb(255, 0, 0)" gives the parts 255, 0 and 0, written as "#ff0000".
			String[] cos = co.substring(4, co.indexOf(")")).split(",");
			co = String.format("#%02x%02x%02x", Integer.parseInt(cos[0].trim()), Integer.parseInt(cos[1].trim()),
					Integer.parseInt(cos[2].trim()));
		}
		return co;
	}

	/**
	 * Day, hour, minute and second with no separators, e.g. "05143012".
	 */
	public static String getDHMSNoSplit() {
		return format("ddHHmmss");
	}

	/**
	 * The current time as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getFormedTime() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getFormedCurDate() {
		return format("yyyy-MM-dd");
	}

	/**
	 * Today as yyyyMMdd.
	 */
	public static String getFormedCurDateNoline() {
		return format("yyyyMMdd");
	}

	private static String format(String pattern) {
		// A new formatter is built on every call, so no formatter is ever shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
