// Stand-in for SuperKotlin's PictureConfig: what ImagePagerActivity shows (the images, the first
// one, the "n/total" counter, the placeholder) and whether a long press saves the picture, into
// which folder.
package com.SuperKotlin.pictureviewer;

import java.util.ArrayList;

public class PictureConfig {
    final ArrayList<String> listData;
    final int position;
    final String downloadPath;
    final boolean isShowNumber;
    final boolean needDownload;
    final int placeHolder;

    private PictureConfig(Builder builder) {
        listData = builder.listData;
        position = builder.position;
        downloadPath = builder.downloadPath;
        isShowNumber = builder.isShowNumber;
        needDownload = builder.needDownload;
        placeHolder = builder.placeHolder;
    }

    public static class Builder {
        private ArrayList<String> listData = new ArrayList<>();
        private int position;
        private String downloadPath = "pictureviewer";
        private boolean isShowNumber = true;
        private boolean needDownload;
        private int placeHolder;

        /** Image URLs or local file paths. */
        public Builder setListData(ArrayList<String> listData) {
            this.listData = listData;
            return this;
        }

        /** Index of the image shown first. */
        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /** Folder (under the app's pictures folder) that saved images go to. */
        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        public Builder setIsShowNumber(boolean isShowNumber) {
            this.isShowNumber = isShowNumber;
            return this;
        }

        /** Whether a long press on an image saves it. */
        public Builder needDownload(boolean needDownload) {
            this.needDownload = needDownload;
            return this;
        }

        /** Drawable shown while an image loads. */
        public Builder setPlacrHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public PictureConfig build() {
            return new PictureConfig(this);
        }
    }
}
