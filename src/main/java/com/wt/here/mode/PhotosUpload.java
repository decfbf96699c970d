/*
 * Holds a local file, an image address and an optional request address. All fields are set only in
 * the constructors, and the two-argument constructor leaves the request address null.
 */
package com.wt.here.mode;

import java.io.File;

/**
 * 上传照片列表的一项：本地文件、上传后的地址；已在服务器上的照片另有请求地址
 * 文件为null且地址为空的一项是“添加”按钮
 */
public class PhotosUpload {

	private File imageFile;
	private String imageUrl;
	private String requestUrl;

	public PhotosUpload(File imageFile, String imageUrl) {
		super();
		this.imageFile = imageFile;
		this.imageUrl = imageUrl;
	}

	public PhotosUpload(File imageFile, String imageUrl, String requestUrl) {
		super();
		this.imageFile = imageFile;
		this.imageUrl = imageUrl;
		this.requestUrl = requestUrl;
	}

	public File getImageFile() {
		return imageFile;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRequestUrl() {
		return requestUrl;
	}
}
