/*
 * Parses JSON text whose "p" array holds objects with "dis" and "name", turning each object into a
 * POIEntity appended to the public list.
 */
package com.jm.jy.utils;

import com.jm.jy.bean.POIEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIJson {
	/**
	 *  地图下的聊天好友列表解析
	 */

	public List<POIEntity> list = new ArrayList<POIEntity>();
	/**
	 * The list is never cleared, so repeated calls accumulate entries. A missing key or malformed
	 * text stops parsing at that element, and earlier entries remain.
	 */
	public void getData(String str){
		
		try {
			
			JSONObject json = new JSONObject(str);
			
			JSONArray arr = json.getJSONArray("p");
			
			for (int i = 0; i < arr.length(); i++) {

					POIEntity en = new POIEntity();					
					JSONObject jb = arr.getJSONObject(i);

					en.setDistance(jb.getDouble("dis"));
					en.setName(jb.getString("name"));
					list.add(en);

				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
	}
}
