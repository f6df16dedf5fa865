/*
 * Verification hub. doSth wires btn1 to btn4, each opening its own verification screen. onResume
 * marks an item as verified, with new text and icon, whenever the matching antu field is
 * non-empty. Because this runs on every resume, returning from a verification screen refreshes the
 * display.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 我要认证
 */
public class ActWoYaoRenZheng extends TemplateModuleHeaderMainFooter implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI( R.layout.at_act_woyaorenzheng );
		
		title("我要认证");
		
		doSth();	
	}

	@Override
	public void doSth(){
		
		 for(int i=1 ; i<=4 ; i++){
		 	// The ids are looked up by the names "btn1" to "btn4" at runtime. getIdentifier
		 	// returns 0 if a name is missing from the layout resources.
		 	int id = getResources().getIdentifier( "btn" + i , "id" , getPackageName() );
		 	aq.id(id).clicked(this);
		 }
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// An item is verified only when its field is neither null nor empty. Items are only
		// switched to verified here and never reset back.
		if(!("".equals(antu.phone) || antu.phone ==null)){
			aq.id(R.id.tv1).text("已认证");
			aq.id(R.id.img1).image(R.drawable.at_renzheng_icon1_1);
			
		}
		if(!("".equals(antu.idcard) || antu.idcard ==null)){
			aq.id(R.id.tv2).text("已认证");
			aq.id(R.id.img2).image(R.drawable.at_renzheng_icon4_1);
		}
		if(!("".equals(antu.carnum) || antu.carnum ==null)){
			aq.id(R.id.tv3).text("已认证");
			aq.id(R.id.img3).image(R.drawable.at_renzheng_icon3_1);
		}
		if(!("".equals(antu.runnum) || antu.runnum ==null)){
			aq.id(R.id.tv4).text("已认证");
			aq.id(R.id.img4).image(R.drawable.at_renzheng_icon5_1);
		}
		
		
	}

	@Override
	public void onClick(View v) {

			switch(v.getId()){
			case R.id.btn1: // 手机认证
				
				skipPage(ActShouJiRenZheng.class);
				break;
			case R.id.btn2: // 身份认证
	
				skipPage(ActShenFenZhengYanZheng.class);
				break;
			case R.id.btn3: // 驾驶证认证
	
				skipPage(ActJiaShiZhengYanZheng.class);
				break;
			case R.id.btn4: // 行驶证认证
	
				skipPage(ActXingShiZhengYanZheng.class);
				break;
			
			}
		
	}

	
	
	
}
