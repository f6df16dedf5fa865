/*
 * Checks for text-to-speech voice data through the host Activity and creates the speech engine
 * only when that check passes. Otherwise it walks the user through dialogs that open the system
 * settings or a download page. The Activity must pass its onActivityResult calls to onActResult
 * and its own destruction to onDestroy, because the class has no other way to learn the check
 * result or release the engine. speakWords is the entry point: the first call starts the check,
 * and later calls speak only once the engine exists.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TTSUtil implements TextToSpeech.OnInitListener{
	private Activity act;
	private TextToSpeech tts;
	/**
	 * Request code for the voice-data check. onActResult ignores results that carry any other
	 * code, so this value must not clash with other requests the Activity makes.
	 */
	private int TTS_DATA_CHECK_CODE=0;
	private boolean tts_data_yes_or_no=false;
	private String[] items={"设置（如果你已经下载有TTS语音引擎）","下载（如果手机上不存在TTS语音引擎）"};
	/**
	 * Choice picked in errorDialog's list: 0 leads to the settings guide, and any other value
	 * leads to the download prompt. It is reset to 0 each time the dialog opens so it matches the
	 * preselected item.
	 */
	private int index=0;

	public TTSUtil(Activity act){
		this.act=act;
	}

	private void ttsIsExist(){
		//检测手机上是否存在TTS 语音引擎的数据
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		act.startActivityForResult(checkTTSIntent, TTS_DATA_CHECK_CODE);
	}

	public void onActResult(int requestCode,int resultCode,Intent data) {
		if (requestCode == TTS_DATA_CHECK_CODE) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
				errorDialog();
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
				tts_data_yes_or_no=true;
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				// This is the only place tts becomes non-null, so speakWords keeps starting the
				// check again until a result lands in this case.
				tts = new TextToSpeech(act, this);
				break;
			}
		}
	}

	private void errorDialog(){
		index=0;
		new AlertDialog.Builder(act).setTitle("TTS初始化失败")
		.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				index=which;
			}})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(index==0){
						ttsSetingeXplain();
					}else{
						ttsErrorHint();
					}
				}
			}).setNegativeButton("取消", null).show();
	}

	//直接跳转页面到设置
	private void skipSetingPage(){
		// Below Honeycomb the voice settings screen is opened directly by its component. Above
		// HONEYCOMB_MR2 the general settings screen opens instead. From HONEYCOMB up to
		// HONEYCOMB_MR2 neither branch runs.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent intent = new Intent("/");
			ComponentName cm = new ComponentName("com.android.settings","com.android.settings.VoiceInputOutputSettings");
			intent.setComponent(cm);
			intent.setAction("android.intent.action.VIEW");
			act.startActivityForResult(intent,1);
		}else{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				act.startActivity(intent);
			}
		}	
	}

	//提示去设置页面
	private void ttsSetingeXplain(){
		String msg="Android2.x:\n"+
				"1、设置->语音输入与输出->文字转语音设置；\n"+
				"2、选择默认语音引擎，如果根据思妙英语提示下载有eSpeak TTS，建议将eSpeak设置为默认语音引擎；\n"+
				"3、选择语言，例：英语（美国）。";
		msg+="\n\nAndroid4.x:\n"+
				"1、设置->语言和键盘->文字转语音(TTS)输出；\n"+
				"2、选择默认语音引擎，如果根据思妙英语提示下载有eSpeak TTS，建议将eSpeak设置为默认语音引擎；\n"+
				"3、选择语言，例：英语（美国）。";
		msg+="\n\n不同的手机厂家会根据不同的情况对手机系统进行一些精简，有可能导致部分手机TTS被精简或不能正常使用，所以强烈建议自行下载第三方语音引擎";
		new AlertDialog.Builder(act).setTitle("tts设置提示")
		.setMessage(msg)
		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				skipSetingPage();
			}
		}).setNegativeButton("取消", null).show();
	}

	//提示不存在tts语音包，需要去下载语音包
	private void ttsErrorHint(){
		new AlertDialog.Builder(act).setTitle("提示")
		.setMessage("下载TTS语音包?")
		.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String ttsDataUrl="http://apkd.mumayi.com/5/56227/eSpeak_TTSzujian_V1.0_mumayi_e9289.apk";
				Uri uri = Uri.parse(ttsDataUrl);
				Intent ttsIntent = new Intent(Intent.ACTION_VIEW, uri);
				act.startActivity(ttsIntent);
			}
		}).setNegativeButton("取消", null).show();
	}

	public void speakWords(String speech) {
		// With no engine yet, this call only starts the data check and the given text is not
		// spoken. The caller must call again after onActResult has created the engine.
		if(tts==null){
			try {
				ttsIsExist();
			} catch (Exception e) {
				errorDialog();
			}
		}else{
			tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// setLanguage is called only when US English rates at least LANG_AVAILABLE; otherwise
			// the engine keeps its default language.
			if (tts.isLanguageAvailable(Locale.US)>=TextToSpeech.LANG_AVAILABLE){
				tts.setLanguage(Locale.US);
			}
		}else if(status == TextToSpeech.ERROR){
			errorDialog();
		}
	}

	public void onDestroy() {
		// shutdown releases the engine, but tts stays non-null afterwards, so a later speakWords
		// would still try to use it.
		if (tts != null) {
			tts.shutdown();
		}
	}
}
