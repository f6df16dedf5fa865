package com.dc.at.act.application;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;

/**
 * Application-wide holder for the signed-in user's profile and the last known location. Every
 * field starts as an empty string or 0, and any screen can read or overwrite it directly.
 */
public class AntuApplication extends FrontiaApplication {
	
	public String id="";//用户id
	public String account="";//用户账号
	public String nick="";//昵称
	public String psw = "";//密码
	public String name="";//姓名
	public String sex="";//性别
	public String birthdate="";//出生日期
	public String phone="";//手机号
	public String idcard="";///身份证号
	public String carnum="";//车牌号
	public String runnum = "";//辆车号
	public String email="";//电子邮箱
	public String addr="";//地址
	public String types="";//用户类型
	public String img="";//头像
	public String idcardimg = "";//身份证照片
	public String carimg = "";//车牌照片
	public String runimg = "";//辆车照片
	
	public String currentCity = "";//当前所在城市
	
	public double currentLontitude = 0;//当前经度
	public double currentLatitude = 0;//当前纬度
	public double currentAltitude = 0;//当前海拔
	public double currentRadius = 0;//当前半径
	public String currentAddres = "";//当前地址
	public String currentPoi = "";//当前坐标
	/**
	 * Both calls run here so they happen once per process, before any screen uses the map or the
	 * analytics settings.
	 */
	@Override
	public void onCreate() {	
		super.onCreate();
		
		SDKInitializer.initialize(this);	
        MobclickAgent.updateOnlineConfig(this);
	}
	
	/**
	 * 清除用户数据
	 */
	public void logout(){
		// Only these profile fields are reset. The vehicle numbers, the photo paths other than
		// img, and all current* location fields keep their values.
		id="";
		account="";
		nick="";
		psw="";
		name="";
		sex="";
		birthdate="";
		phone="";
		idcard="";
		email="";
		addr="";
		types="";
		img="";
	}
}
