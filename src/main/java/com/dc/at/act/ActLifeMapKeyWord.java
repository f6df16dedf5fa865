/*
 * Lets the user pick a place by typing. Each text change sends a Baidu suggestion request for the
 * current city, and the answers fill keyWords, which the list shows through KeyWordAdapter.
 * Tapping a row geocodes that keyword. On success the activity returns the address, the current
 * city, the latitude and the longitude as its result and finishes. The result code is 1 when the
 * "hint" extra equals "起点" and 2 otherwise. The cancel text closes the activity without setting a
 * result. Both search objects are released in onDestroy.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActLifeMapKeyWord extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	private SuggestionSearch mSuggestionSearch = null;
	private GeoCoder mGeoCoder;
	/**
	 * Each entry is a map with the keys "key" and "city". The list is emptied and refilled on each
	 * suggestion result, and the adapter reads it by position.
	 */
	private List<Map<String, String>> keyWords;
	private KeyWordAdapter adapter;
	private EditText keyword_et;
	/**
	 * Comes from the intent. It is shown as the hint in the text box and also selects the result
	 * code in the geocode callback.
	 */
	private String hint;
	private ListView map_keyword_lv;
	private Dialog d;
	private TextView cancel_tv;

	private String city = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_act_life_map_keyword);
		doSth();
	}

	@Override
	public void doSth() {
		d = Util.createLoadingDialog(this);
		mGeoCoder = GeoCoder.newInstance();
		// Both result listeners are set here, before the text watcher is added, so that no request
		// goes out without a listener to receive its answer.
		mGeoCoder.setOnGetGeoCodeResultListener(getGeoCoderResultListener);

		mSuggestionSearch = SuggestionSearch.newInstance();

		hint = getIntent().getStringExtra("hint");
		keyword_et = aq.id(R.id.map_keyword).getEditText();
		keyword_et.setHint(hint);
		cancel_tv = aq.id(R.id.cancel_tv).getTextView();
		map_keyword_lv = aq.id(R.id.map_keyword_lv).getListView();

		keyWords = new ArrayList<Map<String, String>>();
		adapter = new KeyWordAdapter();
		map_keyword_lv.setAdapter(adapter);

		mSuggestionSearch
				.setOnGetSuggestionResultListener(getSuggestionResultListener);

		keyword_et.addTextChangedListener(textWatcher);

		cancel_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only cancel_tv is registered with this listener, so any click here closes the activity
		// with no result set.
		finish();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {

			// One suggestion request, in the current city, is sent per text change. When the box is
			// emptied, nothing is sent and the last list stays on screen.
			if (cs.length() > 0) {
				mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
				.keyword(cs.toString()).city(antu.currentCity));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private OnGetSuggestionResultListener getSuggestionResultListener = new OnGetSuggestionResultListener() {

		@Override
		public void onGetSuggestionResult(SuggestionResult result) {
			// A null result or a null suggestion list leaves the list as it was.
			if (result == null || result.getAllSuggestions() == null) {
				return;
			}
			// Clearing before refilling makes the list show only the latest response. The "city"
			// of each suggestion is stored but never shown.
			keyWords.clear();
			for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", info.key);
				map.put("city", info.city);
				keyWords.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	};

	private OnGetGeoCoderResultListener getGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// The dialog is hidden on both success and failure. After a failure the activity stays
			// open so the user can pick again.
			if (d.isShowing())
				d.dismiss();

			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 详情见地址编码类ERRORNO
				showToast("解析经纬度失败");

			} else {
				Intent intent = new Intent();
				// The city returned is always antu.currentCity, not the city stored with the
				// tapped suggestion.
				intent.putExtra("key", result.getAddress());
				intent.putExtra("city", antu.currentCity);
				intent.putExtra("lat", result.getLocation().latitude);
				intent.putExtra("lng", result.getLocation().longitude);

				// If hint is "起点", the result code is 1. Any other hint, including a null one,
				// gives 2, because "起点".equals(null) is false.
				if ("起点".equals(hint)) {
					setResult(1, intent);
				} else {
					setResult(2, intent);
				}
				finish();
			}

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		}
	};

	/**
	 * getCount follows the size of keyWords. Rows are looked up by position only, so getItem and
	 * getItemId are not used by this code.
	 */
	private class KeyWordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return keyWords.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int location, View convertView,
				ViewGroup parent) {

			// A fresh row is inflated on every call and bound to its position.
			convertView = getLayoutInflater().inflate(
					R.layout.at_act_life_map_keyword_item, null);
			TextView tv = (TextView) convertView
					.findViewById(R.id.keyword_tv_item);
			tv.setText(keyWords.get(location).get("key"));

			// The keyword is read from keyWords when the row is tapped, not when it was drawn. If
			// a newer suggestion result has replaced the list in between, the tapped position
			// geocodes whatever entry is there now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is shown only if it is hidden, but each tap still sends its own
					// geocode request.
					if (!d.isShowing())
						d.show();
					mGeoCoder.geocode(new GeoCodeOption().city(
							antu.currentCity).address(
							keyWords.get(location).get("key")));
				}
			});

			return convertView;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// 释放检索实例
		mSuggestionSearch.destroy();
		// Both search instances are released after the activity's own onDestroy has run.
		mGeoCoder.destroy();
	}
}
