/*
 * Drives the palm police screens under Robolectric. Each test seeds records through the base
 * class's create helpers, opens a screen, and follows every click with next to the activity it
 * must start. It then waits with waitUntil for rows that load asynchronously before reading view
 * text. The first test walks from ActHome through business topics, violation guides and the
 * service-point map. The others cover menu routing, HTML bodies rendered into views, paging after
 * failed pulls, and map route and location errors. AntuApplication's current latitude and
 * longitude are shared state: the map places its first marker there.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.act.application.AntuApplication;
import com.dc.xandroid.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Palm police: business topics, violation guides, exam study and the service-point map. */
public class PalmTest extends AppTestBase {

	@Test
	public void topicGuideAndServicePointFromHome() throws Exception {
		// Seeds a type "0" topic together with a file named plate.png built from the PNG bytes.
		// Its prefiles HTML is a paragraph, an img pointing at ../up/plate.png, and a paragraph,
		// which is why the reader later shows three children with the image in the middle.
		createWithFiles("bizflow", new String[] {"plate.png"}, PNG, "types", "0", "title", "机动车转移登记", "bizflows", "<p>受理</p>",
				"prefiles", "<p>需要身份证</p><img src=\"../up/plate.png\" /><p>原行驶证</p>");
		// A violation guide whose cont is a single paragraph, so the guide body's first child
		// holds its whole text.
		create("laws", "title", "酒后驾驶处理", "cont", "<p>暂扣驾驶证六个月</p>");
		// The location is stored as "longitude,latitude" text, so the map later places this point
		// at latitude 30.3 and longitude 120.2.
		create("servpot", "types", "车管所", "name", "市车管所", "addr", "人民路1号", "phone", "0571-1234",
				"location", "120.2,30.3", "cityid", Const.cityid);
		// The current position must be set before the map opens: the map's first marker is
		// expected at exactly latitude 30.25.
		AntuApplication antu = (AntuApplication) RuntimeEnvironment.getApplication();
		antu.currentLatitude = 30.25;
		antu.currentLontitude = 120.15;

		// home_btn_2 leads to ActJJPalm, and the test keeps clicking palm's buttons to start each
		// later section from the same menu.
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_2).performClick();
		ActJJPalm palm = next(home, ActJJPalm.class);

		palm.findViewById(R.id.palm_btn_3).performClick();
		ActJDCBusiness topics = next(palm, ActJDCBusiness.class);
		ViewGroup rows = topics.findViewById(R.id.contLl);
		// The list fills asynchronously, so the test waits for exactly the one seeded topic before
		// reading row 0.
		waitUntil(() -> rows.getChildCount() == 1);
		assertEquals("机动车转移登记", ((TextView) rows.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.go).performClick();
		ActJDCBusinessRead read = next(topics, ActJDCBusinessRead.class);
		ViewGroup body = read.findViewById(R.id.contLayout);
		// Three children in HTML order: the text paragraph, a wrapper holding the image, and the
		// closing paragraph.
		assertEquals(3, body.getChildCount());
		assertEquals("需要身份证", ((TextView) body.getChildAt(0)).getText().toString().trim());
		// The image sits inside a ViewGroup wrapper, and its drawable is set only once loading
		// finishes, so the test waits rather than asserts.
		ImageView img = (ImageView) ((ViewGroup) body.getChildAt(1)).getChildAt(0);
		waitUntil(() -> img.getDrawable() != null);

		palm.findViewById(R.id.palm_btn_5).performClick();
		ActJJGuide guides = next(palm, ActJJGuide.class);
		ViewGroup guideRows = guides.findViewById(R.id.guideCont);
		// One seeded law gives one guide row, and that row's go button opens the reader.
		waitUntil(() -> guideRows.getChildCount() == 1);
		guideRows.getChildAt(0).findViewById(R.id.go).performClick();
		ActJJGuideRead guide = next(guides, ActJJGuideRead.class);
		assertEquals("酒后驾驶处理", ((TextView) guide.findViewById(R.id.title)).getText().toString());
		ViewGroup guideBody = guide.findViewById(R.id.contLayout);
		assertEquals("暂扣驾驶证六个月", ((TextView) guideBody.getChildAt(0)).getText().toString().trim());

		palm.findViewById(R.id.palm_btn_7).performClick();
		ActJKNetSer kinds = next(palm, ActJKNetSer.class);
		// btn1 opens ActJkBus, the list of service points shown by address.
		kinds.findViewById(R.id.btn1).performClick();
		ActJkBus points = next(kinds, ActJkBus.class);
		ViewGroup pointRows = points.findViewById(R.id.contLl);
		waitUntil(() -> pointRows.getChildCount() == 1);
		assertEquals("人民路1号", ((TextView) pointRows.getChildAt(0).findViewById(R.id.adress)).getText().toString());
		pointRows.getChildAt(0).findViewById(R.id.item).performClick();
		// Tapping the row's item opens the map with the chosen point.
		ActJkBusMap map = next(points, ActJkBusMap.class);
		List<Marker> markers = markers(map);
		// Two markers in overlay order: the user's current position (30.25) first, then the
		// service point parsed from "120.2,30.3".
		assertEquals(2, markers.size());
		assertEquals(30.25, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(30.3, markers.get(1).getPosition().latitude, 1e-9);
		assertEquals(120.2, markers.get(1).getPosition().longitude, 1e-9);
	}

	/** The menu buttons that did nothing open the screens their texts name. */
	@Test
	public void queryAndExamButtonsOpenTheirScreens() {
		// Each next call checks which activity the click started, so the test passes only if every
		// button launches the screen its text names.
		ActJJPalm palm = open(ActJJPalm.class, new Intent());
		palm.findViewById(R.id.palm_btn_1).performClick();
		next(palm, ActWFQuery.class);
		palm.findViewById(R.id.palm_btn_2).performClick();
		next(palm, ActJTQuery.class);
		palm.findViewById(R.id.palm_btn_6).performClick();
		ActJKAbout about = next(palm, ActJKAbout.class);
		about.findViewById(R.id.btn1).performClick();
		ActJKExam exam = next(about, ActJKExam.class);
		exam.findViewById(R.id.go1).performClick();
		next(exam, ActJKExamGo.class);
	}

	/** Coloured spans keep their colour, images become image views, and a paragraph with a plain span still shows. */
	@Test
	public void htmlBodyWithImagesAndColouredSpans() {
		// The extras are the title and prefiles a list row would pass, so the reader is opened
		// directly without a list.
		Bundle b = new Bundle();
		b.putString("title", "补领号牌");
		b.putString("prefiles", "<p>携带<span style=\"color:#ff0000\">身份证原件</span></p><img src=\"a.png\"/>"
				+ "<p><span style=\"font-size:14px\">填写申请表</span></p>");
		ActJDCBusinessRead read = open(ActJDCBusinessRead.class, new Intent().putExtras(b));
		ViewGroup body = read.findViewById(R.id.contLayout);
		// One child each for the coloured paragraph, the image wrapper and the font-size
		// paragraph.
		assertEquals(3, body.getChildCount());
		Spanned first = (Spanned) ((TextView) body.getChildAt(0)).getText();
		ForegroundColorSpan[] colours = first.getSpans(0, first.length(), ForegroundColorSpan.class);
		assertEquals(1, colours.length);
		// 0xFFFF0000 is the span's #ff0000 with full alpha added.
		assertEquals(0xFFFF0000, colours[0].getForegroundColor());
		// The colour covers only the span's own characters, not the whole paragraph's text.
		assertEquals("身份证原件", first.subSequence(first.getSpanStart(colours[0]), first.getSpanEnd(colours[0])).toString());
		assertTrue(((ViewGroup) body.getChildAt(1)).getChildAt(0) instanceof ImageView);
		// The size-only span has no colour to keep, but its text must still appear.
		assertEquals("填写申请表", ((TextView) body.getChildAt(2)).getText().toString().trim());
	}

	/** Each list ends a failed pull, then loads the page it missed; rows left by a failed refresh are not tappable. */
	@Test
	public void listsRecoverFromAFailedPull() throws Exception {
		// Sixteen of each kind: a first page shows 15 rows, and the 16th comes only with the next
		// page, matching the 15 and 16 passed below. Type "1" topics feed ActJSZBusiness, type "0"
		// ones feed ActJDCBusiness.
		for (int i = 1; i <= 16; i++) {
			create("bizflow", "types", "0", "title", "机动车" + i, "bizflows", "", "prefiles", "");
			create("bizflow", "types", "1", "title", "驾驶证" + i, "bizflows", "", "prefiles", "");
			create("laws", "title", "违法" + i, "cont", "");
			create("servpot", "types", "车管所", "name", "网点" + i, "addr", "", "phone", "", "location", "120.2,30.3",
					"cityid", Const.cityid);
		}
		pagesOnAfterFailedPulls(open(ActJDCBusiness.class, new Intent()), R.id.contLl, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActJSZBusiness.class, new Intent()), R.id.contLl, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActJJGuide.class, new Intent()), R.id.guideCont, 15, 16, true);
		// Opened directly, so the types extra a menu button would supply is given by hand.
		pagesOnAfterFailedPulls(open(ActJkBus.class, new Intent().putExtra("types", "车管所")), R.id.contLl, 15, 16, true);
	}

	/** A transit route needs the current city; a point stored without coordinates is reported. */
	@Test
	public void routeSearchWithNoResult() {
		// A name and a numeric location, as a service-point row would pass them.
		Intent it = new Intent().putExtra("name", "检测站").putExtra("location", "120.2,30.3");
		ActJkBusMap map = open(ActJkBusMap.class, it);
		// The wait covers both the user marker and the point marker.
		waitUntil(() -> markers(map).size() == 2);
		// btn2 searches a transit route. With no result it shows the toast and leaves the map with
		// no markers.
		map.findViewById(R.id.btn2).performClick();
		waitUntil(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(markers(map).isEmpty());

		// A location that is not a coordinate pair cannot be placed, so opening the map reports it
		// at once.
		open(ActJkBusMap.class, new Intent().putExtra("name", "考场").putExtra("location", "人民路"));
		assertEquals("后台未上传有经纬度,无法正确显示位置", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Passes an always-true condition to waitUntil only for the processing waitUntil does on each
	 * call. It then keeps the Marker overlays in overlay order and skips every other overlay kind.
	 */
	private static List<Marker> markers(ActJkBusMap act) {
		waitUntil(() -> true);
		List<Marker> found = new ArrayList<>();
		for (Overlay o : ((MapView) act.findViewById(R.id.map)).getMap().getOverlays()) {
			if (o instanceof Marker) found.add((Marker) o);
		}
		return found;
	}
}
