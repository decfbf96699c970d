/*
 * Parses a server reply string into a code, a message and a payload. createWith is the only way to
 * build one. A blank or unparseable reply becomes a result with code 404, which isTimeout reports.
 */
package com.wt.here.http;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResult {
	public final static int TimeOutCode = 404;
	
	public String returnMsg = "访问失败,请稍后再试";
	public final int returnCode;
	public final Object payload;
	public Object onlyPayLoad;
	
	
	public boolean isTimeout(){
		return returnCode == TimeOutCode;
	}
	
	
	
	private HttpResult(JSONObject jsonObject){
		if (jsonObject == null){
			returnCode = TimeOutCode;
			payload = null;
			return;
		}
		// optInt gives 0 when RetCode is absent, so a reply without it counts as success.
		returnCode = jsonObject.optInt("RetCode");
		returnMsg = jsonObject.optString("RetMsg");
		if (isSuccess()){
			// A non-blank Data value becomes payload as text; otherwise the whole object does. For
			// example, {"RetCode":0} leaves payload as that object.
			if (StringUtils.isNotBlank(jsonObject.optString("Data"))){
				payload = jsonObject.optString("Data");
			}else {
				payload = jsonObject;
			}
			onlyPayLoad = jsonObject;
		} else {
			if(returnCode == 120){
				payload = jsonObject.optString("Data");
			}else{
				payload = null;
			}
		}
	}
	
	public static HttpResult createWith(String responseStr){
		if (StringUtils.isBlank(responseStr)){
			return new HttpResult(null);
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseStr);
				HttpResult result = new HttpResult(jsonObject);
				return result;
			} catch (JSONException e) {
			}
			return new HttpResult(null);
		}
	}
	
	
	
	public boolean isSuccess(){
		return this.returnCode == 0;
	}
	
}
