/*
 * Shows the signed-in user's profile and acts as the hub for editing it. The views are refilled
 * from the shared antu fields on every resume, and the screen closes itself once antu.id is empty.
 * Gender changes through the SelectWindow callback, and the avatar through an ActChoiceImage crop
 * round trip whose saved file is uploaded. Both uploads send the whole profile from antu with one
 * value replaced to the same endpoint, then overwrite antu from the JSON reply. The other rows
 * open separate edit, password, feedback and verification screens or start an update check.
 */
package com.dc.at.act;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.CirCuImage;
import com.dc.xandroid.comp.SelectWindow;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 个人信息
 * 
 */
public class ActUserInfo extends TemplateModuleHeaderMainFooter implements
        View.OnClickListener {
    /**
     * Avatar view and click target for cropping; it is replaced with the cropped bitmap after a
     * successful upload.
     */
    private CirCuImage header;
    private SelectWindow select;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_userinfo);
        title("个人信息");
        doSth();
    }
    @Override 
    public void doSth() {  
        select = new SelectWindow(this);
        header = (CirCuImage) aq.id(R.id.header).getView();
        header.setOnClickListener(this);
        // A bundled default is set first so something shows while antu.img loads, and the same
        // drawable is the fallback.
        header.setImageBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.mrbean));
        aq.id(header).image(antu.img, true, true, 0, R.drawable.mrbean); // 加载头像, 没有头像时仍显示默认头像
        // btn1 to btn10 are looked up by name at runtime. An id missing from the package resolves
        // to 0.
        for (int i = 1; i <=10; i++) {
			int btnId=getResources().getIdentifier("btn" + i,
					"id", getPackageName());
			aq.id(btnId).clicked(this);
		}
       try {
    	   // If the lookup fails, tv7 keeps its layout text and only a stack trace is printed.
    	   PackageInfo info= getPackageManager().getPackageInfo(getPackageName(), 0);
    	   String strLocalVersion=info.versionName;
    	   aq.id(R.id.tv7).text(strLocalVersion);
    	   
           
		       } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		     }
       // Picking a value uploads at once. antu.sex changes only after the server's JSON reply
       // parses.
       select.setOnWinSelectedListener(new SelectWindow.OnWinSelectedListener() {
		
		@Override
		public void callback(String sex) {
			
			modifySex(sex);
		}
	});
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header:
            try {
                choiceImage();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            break;
        case R.id.btn1:
            // Here the row and the target are both tv1. The width is the screen width divided by
            // 2.1 and truncated, for example 1080 gives 514.
            select.showSelect(new String[] { "男", "女" }, aq
                    .id(R.id.tv1).getText().toString(),
                    R.id.tv1, R.id.tv1, 
                    (int) (getScreenWidth() / 2.1)); 
            break;
        case R.id.btn7://版本
          // Allows the update check over any network, not just Wi-Fi.
          UmengUpdateAgent.setUpdateOnlyWifi(false);//非WiFi下也检查更新
          UmengUpdateAgent.update(this);
            break;
        case R.id.btn9://修改密码
        	 skipPage(ActUpdatePsw.class);
        	break;
        case R.id.btn8://意见反馈
        	 skipPage(ActFeedback.class);
        	break;
        case R.id.btn3://绑定手机
       	 // The same ActUserInfoEdit screen serves three rows; only the "name" extra differs
       	 // between them.
       	 skipPage(ActUserInfoEdit.class, "name", "绑定手机");
        	break;
        case R.id.btn4://邮寄地址
        	 skipPage(ActUserInfoEdit.class, "name", "邮寄地址");
        	break;
        case R.id.btn10://认证
        	 skipPage(ActWoYaoRenZheng.class);
        	break;
        case R.id.btn5://电子邮箱
        	 skipPage(ActUserInfoEdit.class, "name", "电子邮箱");
        	break;
        default:
            break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when returning from ActUpdatePsw, which empties antu.id after a password
        // change, so the screen closes. antu.id must be non-null here.
        if("".equals(antu.id)){
         finish();
        }else{
         initData();	
        }
        
    }
    public void initData(){
      aq.id(R.id.nicname).text(antu.nick);
      aq.id(R.id.login_number).text(antu.account);
      aq.id(R.id.name).text(antu.name);
      aq.id(R.id.tv1).text(antu.sex); 
      aq.id(R.id.tv3).text(antu.phone); 
      aq.id(R.id.tv4).text(antu.addr); 
      aq.id(R.id.tv5).text(antu.email);  
      aq.id(R.id.tv6).text(antu.idcard);  
    }
    /**
     * 更改性别，可更改其他资料
     */
    private void modifySex(String sex){
    	// Sends every field from antu with only sex replaced. Unlike modifyHeader, the reply does
    	// not refresh carnum or runnum.
    	String url="http://203.0.113.10:1122/antu/p_users/p_users_phoneUpdateBasicInfo";
    	Map<String, Object> params=new HashMap<String, Object>();
    	params.put("users.id",antu.id);
    	params.put("users.sex", sex);
    	params.put("users.birthdate",antu.birthdate); 
    	params.put("users.account", antu.account);
    	params.put("users.nick",antu.nick);
    	params.put("users.name", antu.name);
    	params.put("users.idcard", antu.idcard);
    	params.put("users.types", antu.types);
		params.put("users.phone", antu.phone);
		params.put("users.email", antu.email);
		params.put("users.addr", antu.addr);
		params.put("users.carnum", antu.carnum);
		params.put("users.runnum", antu.runnum);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, 
    			String.class,new AjaxCallback<String>(){
    		@Override
    		public void callback(String url,String result,AjaxStatus status){
    			// A null result shows nothing. A result starting with "-" is shown as an error
    			// message, and anything else is parsed as the user JSON.
    			if(result!=null){
					if ("NOTOK".equals(result)) {// 失败
						showToast("修改性别失败",Toast.LENGTH_SHORT);
					} else {
						if (!result.startsWith("-")) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								antu.id=JSONUtil.getAttrFromJson(json, "id");
								antu.account=JSONUtil.getAttrFromJson(json, "account");
								antu.nick=JSONUtil.getAttrFromJson(json, "nick");
								antu.name=JSONUtil.getAttrFromJson(json, "name");
								antu.sex=JSONUtil.getAttrFromJson(json, "sex");
								antu.birthdate=JSONUtil.getAttrFromJson(json, "birthdate");
								antu.phone=JSONUtil.getAttrFromJson(json, "phone");
								antu.idcard=JSONUtil.getAttrFromJson(json, "idcard");
								antu.email=JSONUtil.getAttrFromJson(json, "email");
								antu.addr=JSONUtil.getAttrFromJson(json, "addr");
								antu.types=JSONUtil.getAttrFromJson(json, "types");
								// imgs holds HTML. The first img whose src has at least 2
								// characters has those 2 stripped and the server base prefixed, so
								// "../u/a.jpg" becomes base plus "u/a.jpg". With no such tag,
								// antu.img receives the raw imgs value.
								String img=JSONUtil.getAttrFromJson(json, "imgs");
								if(img!=null && !"".equals(img)){
									Document doc=Jsoup.parse(img);
									Elements e=doc.getElementsByTag("img");
									for(Element a:e){
										String tag=a.attr("src");
										if (tag.length() < 2) continue;
										tag=tag.substring(2, tag.length());
										img="http://203.0.113.10:1122/antu/"+tag;
										break;
									}
								}
								antu.img=img;
								showToast("修改性别成功",Toast.LENGTH_SHORT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							showToast(result,Toast.LENGTH_SHORT);
						}
					}
				}
    		}
    	});
    }
    /**
     * 修改头像
     */
    private void modifyHeader(File file,final Bitmap b){
    	String url="http://203.0.113.10:1122/antu/p_users/p_users_phoneUpdateBasicInfo";
    	// Same body as modifySex, plus the cropped file under files[0], which makes the request a
    	// file upload. b is final so the callback can display it.
    	Map<String, Object> params=new HashMap<String, Object>();
    	params.put("users.id",antu.id);
    	params.put("users.sex", antu.sex);
    	params.put("users.birthdate",antu.birthdate); 
    	params.put("users.account", antu.account);
    	params.put("users.nick",antu.nick);
    	params.put("users.name", antu.name);
    	params.put("users.idcard", antu.idcard);
    	params.put("users.types", antu.types);
		params.put("users.phone", antu.phone);
		params.put("users.email", antu.email);
		params.put("users.addr", antu.addr);
		params.put("users.carnum", antu.carnum);
		params.put("users.runnum", antu.runnum);
		params.put("files[0]", file);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, 
    			String.class,new AjaxCallback<String>(){
    		@Override
    		public void callback(String url,String result,AjaxStatus status){
    			if(result!=null){
					if ("NOTOK".equals(result)) {// 失败
						showToast("修改头像失败",Toast.LENGTH_SHORT);
					} else {
						if (!result.startsWith("-")) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								antu.id=JSONUtil.getAttrFromJson(json, "id");
								antu.account=JSONUtil.getAttrFromJson(json, "account");
								antu.nick=JSONUtil.getAttrFromJson(json, "nick");
								antu.name=JSONUtil.getAttrFromJson(json, "name");
								antu.sex=JSONUtil.getAttrFromJson(json, "sex");
								antu.birthdate=JSONUtil.getAttrFromJson(json, "birthdate");
								antu.phone=JSONUtil.getAttrFromJson(json, "phone");
								antu.idcard=JSONUtil.getAttrFromJson(json, "idcard");
								antu.email=JSONUtil.getAttrFromJson(json, "email");
								antu.addr=JSONUtil.getAttrFromJson(json, "addr");
								antu.types=JSONUtil.getAttrFromJson(json, "types");
								antu.carnum=JSONUtil.getAttrFromJson(json, "carnum");
								antu.runnum=JSONUtil.getAttrFromJson(json, "runnum");
								String img=JSONUtil.getAttrFromJson(json, "imgs");
								if(img!=null && !"".equals(img)){
									Document doc=Jsoup.parse(img);
									Elements e=doc.getElementsByTag("img");
									for(Element a:e){
										String tag=a.attr("src");
										if (tag.length() < 2) continue;
										tag=tag.substring(2, tag.length());
										img="http://203.0.113.10:1122/antu/"+tag;
										break;
									}
								}
								antu.img=img;
								showToast("修改头像成功",Toast.LENGTH_SHORT);
								// Shows the local cropped bitmap rather than reloading the avatar
								// from antu.img.
								header.setImageBitmap(b);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							showToast(result,Toast.LENGTH_SHORT);
						}
					}
				}
    		}
    	});
    	
    }
    /**
     * 选择头像裁剪
     */
    private void choiceImage() throws FileNotFoundException {
        // Tells ActChoiceImage, through static fields, where to return and which bitmap to start
        // from. Any previous default is recycled first.
        ActChoiceImage.shouldResultActivity = ActUserInfo.class;
        ActChoiceImage.recycleDefaultBitmap();
        Bitmap bitmap = aq.getCachedImage(antu.img);
        // ActChoiceImage recycles its defaultBitmap: it gets a copy, AQuery's cached avatar stays drawable here
        if(bitmap != null) ActChoiceImage.defaultBitmap = bitmap.copy(bitmap.getConfig(), true);
        Intent it = new Intent(this, ActChoiceImage.class);
        Bundle b = new Bundle();
        // Requests a square crop saved under antu/crop_header. The result comes back to
        // onActivityResult with request code 10.
        b.putInt("shape", ActChoiceImage.SHAPE_SQUARE);
        b.putString("shouldSaveImagePath",
                "antu" + File.separator + "crop_header");
        it.putExtras(b);
        startActivityForResult(it, 10);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap copy handed to ActChoiceImage so it is not kept after this screen.
        ActChoiceImage.recycleDefaultBitmap();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, and data must carry crop_path. The upload runs only when the
        // file exists and decodes to a bitmap.
        if (resultCode == ActChoiceImage.OK) {
            String path = data.getStringExtra("crop_path");
            File f = new File(path);
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b != null && f.exists()) {
               modifyHeader(f,b);
            } else {
                showToast("修改头像失败", Toast.LENGTH_SHORT);
            }
        }
    } 
}
