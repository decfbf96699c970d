/*
 * Paging state for one list: page number, haveMore and loadMore flags, a firstFetch flag that
 * starts true, and the fetched rows.
 */
package com.wt.here.mode;

import org.json.JSONArray;

public class TabMode {

	public boolean haveMore;
	public boolean loadMore;
	public int page;
	public boolean firstFetch = true;
	public JSONArray datas;
	
	public String toString(){
		return "page:"+page+",haveMore:"+haveMore+",loadMore:"+loadMore;
	}
}
