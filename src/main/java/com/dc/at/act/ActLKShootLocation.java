/*
 * Lets the user pick a place keyword: each non-empty edit asks the Baidu map SDK's
 * SuggestionSearch for suggestions in antu.currentCity, and the listener replaces keyWords and
 * refreshes the list. Tapping a suggestion hands its text back to the calling activity under "key"
 * with result code 100 and closes; the cancel text closes without a result.
 */
package com.dc.at.act;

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

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 地点关键字 */
public class ActLKShootLocation extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	private ListView map_keyword_lv;
	private EditText keyword_et;
	private KeyWordAdapter adapter;
	private TextView cancel_tv;
	/**
	 * Read from the "hint" intent extra and shown as the edit box hint.
	 */
	private String hint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_act_life_map_keyword);
		doSth();
	}

	/**
	 * Created in doSth; the text watcher sends its requests through it.
	 */
	private SuggestionSearch mSuggestionSearch = null;
	private OnGetSuggestionResultListener getSuggestionResultListener = new OnGetSuggestionResultListener() {
		/***
		 * 更新建议列表
		 */
		public void onGetSuggestionResult(SuggestionResult res) {
			// A null result or missing suggestions leaves the list as it was.
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			// Each result replaces the list rather than adding to it.
			keyWords.clear();
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", info.key);
				keyWords.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			// An empty box sends no request, so the last suggestions stay shown.
			if (cs.length() > 0) {

				// Suggestions are asked for in the current city.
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

	/**
	 * One map per suggestion, with the text under "key".
	 */
	private List<Map<String, String>> keyWords;

	@Override
	public void doSth() {

		// The instance is created and its listener attached before the text watcher is added, so
		// no edit can reach a search that does not exist.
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

		finish();
	}

	private class KeyWordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return keyWords.size();
		}

		@Override
		public Object getItem(int position) {
			// The adapter works by position only; getItem and getItemId carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int location, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View view = getLayoutInflater().inflate(
					R.layout.at_act_life_map_keyword_item, null);
			TextView tv = (TextView) view.findViewById(R.id.keyword_tv_item);
			tv.setText(keyWords.get(location).get("key"));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getAct(), ActRegist.class);
					intent.putExtra("key", keyWords.get(location).get("key"));
					// The intent only carries the result back through setResult; ActRegist is not
					// started here.
					setResult(100, intent);
					finish();
				}
			});
			return view;
		}
	}

}
