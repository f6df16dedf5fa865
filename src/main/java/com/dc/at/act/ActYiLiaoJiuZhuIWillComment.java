/*
 * Collects a comment with three five-step ratings and posts it to the server. Each rating row is a
 * set of views whose ids are built from a prefix and a step number, looked up by name at startup
 * and wired to a listener that remembers its step. A tap repaints that row, updates the row's
 * score field and label, and recomputes the integer average shown in the rating bar. The send
 * button checks that the text box is not empty, then submits the text with the environment and
 * service scores, and closes the screen once the server accepts it.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要评论
 */
public class ActYiLiaoJiuZhuIWillComment extends TemplateModuleHeaderMainFooter
		implements View.OnClickListener {

	/**
	 * Scores stay in 1..5, so score - 1 is always a valid index into args. All three start at the
	 * top step.
	 */
	private int flavorScore = 5;
	private int serScore = 5;
	private int envScore = 5;
	private int avgScore;

	/**
	 * Label for each score, indexed by score - 1, from lowest to highest.
	 */
	private String[] args = { "很差", "差", "一般", "好", "很好" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_tuochefuwu_iwill_comment);
		aq.id(R.id.title_center).text("我要点评");
		doSth();
	}

	@Override
	public void doSth() {

		// Runs before any tap so the rating bar shows the starting average of 5.
		changeAvgScore();

		// Row views are found by name, such as flavor_3, for steps 1 to 5 of the flavor, env and
		// ser rows. Each listener keeps its own step i.
		for (int i = 1; i <= 5; i++) {
			int flavor_id = getResources().getIdentifier("flavor_" + i, "id",
					getPackageName());
			aq.id(flavor_id).clicked(new FlavorClickListener(i));

			int env_id = getResources().getIdentifier("env_" + i, "id",
					getPackageName());
			aq.id(env_id).clicked(new EnvClickListener(i));

			int ser_id = getResources().getIdentifier("ser_" + i, "id",
					getPackageName());
			aq.id(ser_id).clicked(new SerClickListener(i));
		}

		// Only the send view is routed to this activity's own onClick.
		aq.id(R.id.go).clicked(this);
		aq.id(R.id.scorell1).gone();
	}

	private void changeAvgScore() {
		// Integer division truncates. For example, scores 1, 5 and 5 give 11 / 3 = 3.
		avgScore = (flavorScore + serScore + envScore) / 3;
		aq.id(R.id.rating).getRatingBar().setRating(avgScore);
	}

	@Override
	public void onClick(View v) {
		String text = aq.id(R.id.et).getText().toString();
		// Only an exactly empty string is rejected. Text made only of spaces passes and is sent.
		if ("".equals(text)) {
			showToast("请输入您的评价", Toast.LENGTH_SHORT);
			return;
		}
		submit();
	}

	private void submit() {
		String url = "http://203.0.113.10:1122/antu/p_hospitalcomment/p_hospitalcomment_createAntuhospitalcomment";
		Map<String, String> params = new HashMap<String, String>();
		params.put("hospitalcomment.uid", antu.id); // 评论者id
		// The commented item's id comes from the launching intent's extra "id".
		params.put("hospitalcomment.ownto", getIntent().getStringExtra("id"));
		params.put("hospitalcomment.uname", antu.nick); // 评论者昵称
		params.put("hospitalcomment.notes", aq.id(R.id.et).getText().toString());// 评论内容
		// Only the environment and service scores go into the request. The flavor score feeds only
		// the displayed average.
		params.put("hospitalcomment.scoreenv", envScore + "");
		params.put("hospitalcomment.scoreserv", serScore + "");
		// A loading dialog shows while the request runs. The callback treats a null body as no
		// connection, the exact reply NOTOK as a rejected comment, and anything else as success.
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else if ("NOTOK".equals(object)) {
							showToast("评论失败", Toast.LENGTH_SHORT);
						} else {
							showToast("评论成功", Toast.LENGTH_SHORT);
							// Raises the static refresh flag on ActYiLiaoJiuZhuDetials, then
							// closes this screen.
							ActYiLiaoJiuZhuDetials.refresh = true;
							finish();
						}
					}
				});
	}

	/**
	 * Handles a tap on step index of the flavor row. The env and ser listeners repeat the same
	 * rules for their own rows.
	 */
	private class FlavorClickListener implements View.OnClickListener {

		private int index;

		public FlavorClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			// Paints steps 2 to index with the selected drawable and clears the rest. Step 1 is
			// never repainted here, and step 5 is two views, the second of which gets its own
			// drawable.
			for (int i = 2; i <= 5; i++) {
				int resId = getResources().getIdentifier("flavor_" + i, "id",
						getPackageName());
				if (i <= index) {
					if (i == 5) {
						aq.id(R.id.flavor_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.flavor_5_2).background(R.drawable.at_btn_bg2);
					} else {
						aq.id(resId).background(R.drawable.at_btn_bg3);
					}
				} else {
					if (i == 5) {
						aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
					} else {
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
					}
				}
			}

			if (index == 1) {
				flavorScore = 1;
			} else {
				// Tapping the step that already equals the score lowers the score by one and
				// clears that step. For example, score 3 and a tap on step 3 give score 2 and
				// label args[1]. A tap on step 1 always sets 1, so a score never drops to 0.
				if (flavorScore == index) {
					int resId = getResources().getIdentifier(
							"flavor_" + index, "id", getPackageName());
					if (index == 5) {
						aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
					} else {
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
					}
					flavorScore = index - 1;
				} else {
					flavorScore = index;
				}
			}
			// Label and average are refreshed after every tap, including the step-down case.
			aq.id(R.id.flavor_tv).text(args[flavorScore - 1]);
			changeAvgScore();
		}
	}

	/**
	 * Same rules as FlavorClickListener, for the env_ views, writing envScore.
	 */
	private class EnvClickListener implements View.OnClickListener {

		private int index;

		public EnvClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			for (int i = 2; i <= 5; i++) {
				int resId = getResources().getIdentifier("env_" + i, "id",
						getPackageName());
				if (i <= index) {
					if (i == 5) {
						aq.id(R.id.env_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.env_5_2).background(R.drawable.at_btn_bg2);
					} else {
						aq.id(resId).background(R.drawable.at_btn_bg3);
					}
				} else {
					if (i == 5) {
						aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
					} else {
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
					}
				}
			}

			if (index == 1) {
				envScore = 1;
			} else {
				if (envScore == index) {
					int resId = getResources().getIdentifier("env_" + index,
							"id", getPackageName());
					if (index == 5) {
						aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
					} else {
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
					}
					envScore = index - 1;
				} else {
					envScore = index;
				}
			}
			aq.id(R.id.env_tv).text(args[envScore - 1]);
			changeAvgScore();
		}
	}

	/**
	 * Same rules again, for the ser_ views, writing serScore.
	 */
	private class SerClickListener implements View.OnClickListener {

		private int index;

		public SerClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			for (int i = 2; i <= 5; i++) {
				int resId = getResources().getIdentifier("ser_" + i, "id",
						getPackageName());
				if (i <= index) {
					if (i == 5) {
						aq.id(R.id.ser_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.ser_5_2).background(R.drawable.at_btn_bg2);
					} else {
						aq.id(resId).background(R.drawable.at_btn_bg3);
					}
				} else {
					if (i == 5) {
						aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
					} else {
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
					}
				}
			}

			if (index == 1) {
				serScore = 1;
			} else {
				if (serScore == index) {
					int resId = getResources().getIdentifier("ser_" + index,
							"id", getPackageName());

					if (index == 5) {
						aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
					} else {
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
					}
					serScore = index - 1;
				} else {
					serScore = index;
				}
			}
			aq.id(R.id.ser_tv).text(args[serScore - 1]);
			changeAvgScore();
		}
	}
}
