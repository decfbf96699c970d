/*
 * Shows a read-only grid of pictures whose locations arrive as strings in a JSONArray, loading
 * each into its cell with Glide. Tapping a cell opens the ImagePagerActivity viewer on that one
 * picture, with numbering and long-press saving switched off. The row count follows the array
 * length, and getData returns the same array the constructor received.
 */
package com.wt.here.t.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bumptech.glide.Glide;
import com.wt.here.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class PickUpPictureAdapter extends RecyclerView.Adapter<PickUpPictureAdapter.ViewHolder> {

    private Context mContext;
    private JSONArray photosUploadList;

    private PickUpPictureAdapter.OnItemChooseCallback onItemChooseCallback;

    public void setOnItemChooseCallback(PickUpPictureAdapter.OnItemChooseCallback onItemChooseCallback) {
        this.onItemChooseCallback = onItemChooseCallback;
    }

    public PickUpPictureAdapter(Context context, JSONArray list){
        this.mContext = context;
        this.photosUploadList = list;
    }

    @NonNull
    @Override
    public PickUpPictureAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pick_up_picture_item,null);
        return new PickUpPictureAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PickUpPictureAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // optString gives an empty string instead of throwing when the index holds no value.
        final String pic = photosUploadList.optString(position);

        //图片
        holder.photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-element list, so position 0 is always the tapped picture.
                ArrayList<String> list1 = new ArrayList<>();
                list1.add(pic);
                PictureConfig config = new PictureConfig.Builder()
                        .setListData(list1)                         // 图片数据
                        .setDownloadPath(pic)      // 图片下载地址
                        .setPosition(0)                          // 图片下标
                        .setDownloadPath("pictureviewer")         // 图片下载文件夹
                        .setIsShowNumber(false)                   // 是否显示数字下标
                        .needDownload(false)                       // 长按是否保存图片
                        .setPlacrHolder(R.drawable.ap_loading)    // 占位图
                        .build();
                ImagePagerActivity.startActivity(PickUpPictureAdapter.this.mContext, config);
            }
        });

        // Glide loads the string directly into the cell; there is no local bitmap decoding here.
        Glide.with(mContext).load(pic).into(holder.photoImg);
    }

    @Override
    public int getItemCount() {
        // One cell per array element.
        return this.photosUploadList.length();
    }

    /**
     * Returns the same JSONArray object passed to the constructor.
     */
    public JSONArray getData(){
        return photosUploadList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * The only view in a cell; this grid has no add or delete controls.
         */
        ImageView photoImg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImg = (ImageView) itemView.findViewById(R.id.upload_photo_img);
        }
    }

    /**
     * 当添加图片点击时的回调监听事件
     */
    public interface OnItemChooseCallback{
        void openPhoto(String path);
    }
}
