/*
 * Application object holding session-wide state shared across screens. This covers the login
 * result, HxImInFo lookup maps keyed by phone and by hx id, the contact list, one shared
 * WindowManager.LayoutParams and an image visibility flag. onCreate initializes the Baidu map SDK,
 * publishes the static instance, creates the shared preferences tool and installs the crash
 * handler.
 */
package com.jm.jy.application;

import android.view.WindowManager;

import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chatuidemo.DemoApplication;
import com.jm.jy.bean.Contact;
import com.jm.jy.bean.HxImInFo;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.utils.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NtsApplication extends DemoApplication {
	/**
	 * Set only in onCreate, so getInstance returns null until the application has been created.
	 */
	public static NtsApplication instance = null;
	private SharePreferceTool shareP = null;
	private LoginStep1Code0 loginStep1Code0;
	private HashMap<String, HxImInFo> phone_hximinfo = new HashMap<String, HxImInFo>();
	private HashMap<String, HxImInFo> hxid_hximinfo = new HashMap<String, HxImInFo>();
	private List<Contact> contacts=new ArrayList<>();
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	public boolean isVisableImage = false; 

	public boolean getisVisableImage(){
		return isVisableImage;
	}
	
	public void setIsVisableImage(boolean IsVisableImage){
		this.isVisableImage = IsVisableImage;
	}
	
	/**
	 * Returns the same LayoutParams object to every caller, so a change made by one caller is seen
	 * by all.
	 */
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public LoginStep1Code0 getLoginStep1Code0() {
		return loginStep1Code0;
	}

	public HashMap<String, HxImInFo> getHxid_hximinfo() {
		return hxid_hximinfo;
	}

	/**
	 * Setters replace the map reference, so a caller still holding the old map keeps seeing the
	 * old contents.
	 */
	public void setHxid_hximinfo(HashMap<String, HxImInFo> hxid_hximinfo) {
		this.hxid_hximinfo = hxid_hximinfo;
	}

	public HashMap<String, HxImInFo> getPhone_hximinfo() {
		return phone_hximinfo;
	}

	public void setPhone_hximinfo(HashMap<String, HxImInFo> phone_hximinfo) {
		this.phone_hximinfo = phone_hximinfo;
	}

	public void setLoginStep1Code0(LoginStep1Code0 loginStep1Code0) {
		this.loginStep1Code0 = loginStep1Code0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		// The instance must be assigned before the preferences tool is created, because that call
		// is passed the instance.
		instance = this;
		shareP = SharePreferceTool.getInstance(instance);
		CrashHandlerInit();
	}
	
	

	private void CrashHandlerInit() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	public static NtsApplication getInstance() {
		return instance;
	}

	@Override
	public synchronized SharePreferceTool getSpUtil() {
		if (shareP == null) {
			shareP = SharePreferceTool.getInstance(instance);
		}
		return shareP;
	}
}
