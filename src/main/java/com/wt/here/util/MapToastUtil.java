/*
 * Shows long toasts and turns AMap service result codes into readable messages. showerror compares
 * the code against a fixed chain of known values. A match throws an AMapException carrying the
 * matching message, and the catch block toasts that message and logs it. An unknown code instead
 * gets a generic "查询失败" toast showing the number, plus a log entry. logError writes a framed block
 * to logcat under TAG, using LINE, the 80 "=" characters built once in the static block. printLog
 * splits text into bordered rows of that same width.
 */
package com.wt.here.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

/**
 * Toast提示
 *
 */
public class MapToastUtil {
	public static final String TAG = "AMAP_ERROR";
	static final String LINE_CHAR = "=";
	static final String BOARD_CHAR = "|";
	/**
	 * Total width of every framed row: the border characters plus LENGTH - 2 content characters.
	 */
	static final int LENGTH = 80;
	static String LINE;
	static {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(LINE_CHAR);
		}
		LINE = sb.toString();
	}
	public static void show(Context mContext, String Info) {
		// The application context is used, so the toast does not depend on the caller's activity
		// staying alive.
		Toast.makeText(mContext.getApplicationContext(), Info,
				Toast.LENGTH_LONG).show();
	}
	
	public static void show(Context mContext, int resourceId) {

		Toast.makeText(mContext.getApplicationContext(), resourceId,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Every path through this method shows exactly one toast and writes one framed log block.
	 */
	public static void showerror(Context mcontext, int rCode){
			try {
				// The throw only carries the matched message to the catch block below, which shows
				// it and logs it with the code.
				if (rCode == 2100) {
					throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
				} else if (rCode == 2101) {
					throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
				} else if (rCode == 4000) {
					throw new AMapException("短串分享认证失败");
				} else if (rCode == 4001) {
					throw new AMapException("短串请求失败");
				} else if (rCode == 1001) {
					throw new AMapException("用户签名未通过");
				} else if (rCode == 1002) {
					throw new AMapException("用户key不正确或过期");
				} else if (rCode == 1003) {
					throw new AMapException("请求服务不存在");
				} else if (rCode == 1004) {
					throw new AMapException("访问已超出日访问量");
				} else if (rCode == 1005) {
					throw new AMapException("用户访问过于频繁");
				} else if (rCode == 1006) {
					throw new AMapException("用户IP无效");
				} else if (rCode == 1007) {
					throw new AMapException("用户域名无效");
				} else if (rCode == 1008) {
					throw new AMapException("用户MD5安全码未通过");
				} else if (rCode == 1009) {
					throw new AMapException("请求key与绑定平台不符");
				} else if (rCode == 1010) {
					throw new AMapException("IP访问超限");
				} else if (rCode == 1011) {
					throw new AMapException("服务不支持https请求");
				} else if (rCode == 1012) {
					throw new AMapException("权限不足，服务请求被拒绝");
				} else if (rCode == 1013) {
					throw new AMapException("开发者删除了key，key被删除后无法正常使用");
				} else if (rCode == 1806) {
					throw new AMapException("http或socket连接失败 - ConnectionException");
				} else if (rCode == 1100) {
					throw new AMapException("请求服务响应错误");
				} else if (rCode == 1101) {
					throw new AMapException("引擎返回数据异常");
				} else if (rCode == 1102) {
					throw new AMapException("服务端请求链接超时");
				} else if (rCode == 1103) {
					throw new AMapException("读取服务结果超时");
				} else if (rCode == 1200) {
					throw new AMapException("请求参数非法");
				} else if (rCode == 1201) {
					throw new AMapException("缺少必填参数");
				} else if (rCode == 1202) {
					throw new AMapException("请求协议非法");
				} else if (rCode == 1203) {
					throw new AMapException("其他未知错误");
				} else if (rCode == 1800) {
					throw new AMapException("没有对应的错误");
				} else if (rCode == 1801) {
					throw new AMapException("协议解析错误 - ProtocolException");
				} else if (rCode == 1802) {
					throw new AMapException("socket 连接超时 - SocketTimeoutException");
				} else if (rCode == 1803) {
					throw new AMapException("url异常 - MalformedURLException");
				} else if (rCode == 1804) {
					throw new AMapException("未知主机 - UnKnowHostException");
				} else if (rCode == 1900) {
					throw new AMapException("未知错误");
				} else if (rCode == 1901) {
					throw new AMapException("无效的参数 - IllegalArgumentException");
				} else if (rCode == 1902) {
					throw new AMapException("IO 操作异常 - IOException");
				} else if (rCode == 1903) {
					throw new AMapException("空指针异常 - NullPointException");
				} else if (rCode == 2000) {
					throw new AMapException("tableID格式不正确不存在");
				} else if (rCode == 2001) {
					throw new AMapException("ID不存在");
				} else if (rCode == 2002) {
					throw new AMapException("服务器维护中");
				} else if (rCode == 2003) {
					throw new AMapException("key对应的tableID不存在");
				} else if (rCode == 2200) {
					throw new AMapException("已开启自动上传");
				} else if (rCode == 2201) {
					throw new AMapException("USERID非法");
				} else if (rCode == 2202) {
					throw new AMapException("NearbyInfo对象为空");
				} else if (rCode == 2203) {
					throw new AMapException("两次单次上传的间隔低于7秒");
				} else if (rCode == 2204) {
					throw new AMapException("Point为空，或与前次上传的相同");
				} else if (rCode == 3000) {
					throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
				} else if (rCode == 3001) {
					throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
				} else if (rCode == 3002) {
					throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
				} else if (rCode == 3003) {
					throw new AMapException("起点终点距离过长");
				} else {
					// Unlisted codes skip the exception path; this toast uses the caller's context
					// directly, unlike the catch block.
					Toast.makeText(mcontext, "查询失败：" + rCode, Toast.LENGTH_LONG)
							.show();
					logError("查询失败", rCode);
				}
			} catch (Exception e) {
				// Shows the message of the thrown exception, which for the known codes is the text
				// set in the chain above.
				Toast.makeText(mcontext.getApplicationContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
				logError(e.getMessage(), rCode);
			}		
	}

	/**
	 * Prints a framed block of separator, title, message, code and help text; the rows are printed
	 * as they are, without printLog's padding.
	 */
	private static void logError(String info, int errorCode) {
		print(LINE);
		print("                                   错误信息                                     ");
		print(LINE);
		print(info);
		print("错误码: " + errorCode);
		print("                                                                               ");
		print("如果需要更多信息，请根据错误码到以下地址进行查询");
		print("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
		print("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");
		print(LINE);
	}

	/**
	 * Text shorter than 78 characters is padded with spaces and framed by "|" into one
	 * 80-character row. Longer text prints its first 78 characters framed, then recurses on the
	 * rest: 100 characters become a full row plus a row of 22 characters and 56 spaces. Exactly 78
	 * characters take the else branch and end with a framed row of spaces.
	 */
	private static void printLog(String info) {

		if (info.length() < LENGTH - 2) {
			StringBuilder sb = new StringBuilder();
			sb.append(BOARD_CHAR).append(info);
			for (int i = 0; i < LENGTH - 2 - info.length(); i++) {
				sb.append(" ");
			}
			sb.append(BOARD_CHAR);
			print(sb.toString());
		} else {
			String headString = info.substring(0, LENGTH - 2);
			print(BOARD_CHAR + headString + BOARD_CHAR);
			printLog(info.substring(LENGTH - 2));
		}
	}

	/**
	 * Every row goes to logcat at info level under the AMAP_ERROR tag.
	 */
	private static void print(String line) {
		Log.i(TAG, line);
	}
}
