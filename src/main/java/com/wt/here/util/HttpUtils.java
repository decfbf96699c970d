/*
 * Provides two static helpers that read an InputStream fully into a String, each returning null if
 * reading fails. getResponseString reads line by line with the default charset and joins the lines
 * with nothing between them. readStreamToString copies the raw bytes in 1024-byte chunks, then
 * decodes them all at once, so line breaks survive. Both close the stream in a finally block,
 * whether or not reading succeeded.
 */
package com.wt.here.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * http请求封装
 */
public class HttpUtils {



	/**
	 * 将响应的结果转化为字符串
	 */
	public static String getResponseString(InputStream in) {
		// readLine drops line terminators, so lines are joined with no separator. On an
		// IOException, null is returned.
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		String line = null;
		try {
			// Closing this reader in the finally block also closes the wrapped stream.
			br = new BufferedReader(new InputStreamReader(in));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	/**
	 * 读取流
	 */
	public static String readStreamToString(InputStream inputStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		try {
			// read returns -1 only at end of stream; each pass copies just the len bytes actually
			// read, so a short final chunk adds no stale bytes.
			while ((len = inputStream.read(b)) != -1) {
				byteArrayOutputStream.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inputStream.close();
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Decodes with the platform default charset, after all bytes are collected, so a
		// multi-byte character split across two 1024-byte chunks still decodes whole.
		String result = byteArrayOutputStream.toString();
		return result;
	}

}
