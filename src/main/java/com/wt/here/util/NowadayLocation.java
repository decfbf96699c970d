/*
 * Parses a JSON array into AreaTest objects with fastjson, returning null for null or blank input.
 */
package com.wt.here.util;

import com.alibaba.fastjson.JSON;
import com.wt.here.mode.AreaTest;

import java.util.List;

public class NowadayLocation {
	// 解析Json
	public static List<AreaTest> jsonToProvince(String json) {
		List<AreaTest> proList = null;
		if (json != null && json.trim().length() > 0) {
			proList=JSON.parseArray(json, AreaTest.class);
		}
		return proList;
	}

}
