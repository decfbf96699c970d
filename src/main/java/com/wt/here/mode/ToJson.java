/*
 * Converts a bean to a json-lib JSONObject by its properties and wraps it in a one-element
 * JSONArray. For example, an object whose name is "a" becomes [{"name":"a"}].
 */
package com.wt.here.mode;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ToJson {

    @SuppressWarnings("deprecation")
	public static JSONArray toJosn(Object object){
        JSONObject json = new JSONObject();
        json = json.fromObject(object);
        List list = new ArrayList();
        list.add(json);
        JSONArray array = new JSONArray();
        array = array.fromObject(list);
        return array;
    }
}
