/*
 * Binds a list of up to ten photo slots. An entry with a blank imageUrl is an empty "add" slot,
 * and any other entry is a chosen picture shown from its local file. Tapping an empty slot asks
 * the host to pick a picture for that index, and tapping a filled one asks it to open the picture.
 * The delete button edits the list in place and rebinds before telling the host. The host reads
 * that same list through getData, so it sees every removal and appended placeholder made here.
 */
package com.wt.here.t.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wt.here.R;
import com.wt.here.mode.PhotosUpload;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PhotosUploadAdapter extends RecyclerView.Adapter<PhotosUploadAdapter.ViewHolder> {

    private Context mContext;
    private List<PhotosUpload> photosUploadList;

    private OnItemChooseCallback onItemChooseCallback;

    public void setOnItemChooseCallback(OnItemChooseCallback onItemChooseCallback) {
        this.onItemChooseCallback = onItemChooseCallback;
    }

    public PhotosUploadAdapter(Context context, List<PhotosUpload> list){
        this.mContext = context;
        this.photosUploadList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photos_upload_item,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The listeners below capture position; notifyDataSetChanged after each delete rebinds
        // every row, so the captured indices are refreshed.
        final PhotosUpload photosUpload = photosUploadList.get(position);

        //图片
        holder.photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank imageUrl marks the slot as empty.
                if (StringUtils.isBlank(photosUpload.getImageUrl())){
                    if (onItemChooseCallback != null){
                        onItemChooseCallback.choosePicture(position);
                    }
                } else {
                    if (onItemChooseCallback != null){
                        onItemChooseCallback.openPhoto(photosUpload.getImageUrl());
                    }
                }
            }
        });

        //删除
        holder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ten entries with a filled last one leave no empty slot, so one is appended
                // first. After the removal, nine pictures plus one empty slot remain. If the tenth
                // entry is already empty, nothing is added and the list drops to nine.
                if (photosUploadList.size() == 10){
                    if (StringUtils.isNotBlank(photosUploadList.get(9).getImageUrl())){
                        photosUploadList.add(new PhotosUpload(null,""));
                    }
                }
                photosUploadList.remove(position);
                notifyDataSetChanged();
                if (onItemChooseCallback != null){
                    // Runs after the removal, so position is the index the picture had and getData
                    // no longer holds that entry.
                    onItemChooseCallback.delPicture(position,photosUpload.getImageFile());
                }
            }
        });

        if (StringUtils.isNotBlank(photosUpload.getImageUrl())){
            // imageUrl serves only as the filled flag; the bitmap is decoded from getImageFile, so
            // a filled entry needs a file.
            Bitmap bitmap = BitmapFactory.decodeFile(photosUpload.getImageFile().getAbsolutePath());
            holder.photoImg.setImageBitmap(bitmap);
            holder.plusImg.setVisibility(View.GONE);
            holder.delImg.setVisibility(View.VISIBLE);
        } else {
            // Empty slot: placeholder image, plus icon shown, delete button hidden.
            holder.photoImg.setImageResource(R.drawable.ico_waybill_ti);
            holder.plusImg.setVisibility(View.VISIBLE);
            holder.plusImg.setImageResource(R.drawable.ico_waybill_plus);
            holder.delImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.photosUploadList.size();
    }

    /**
     * Returns the adapter's own list, the one it edits on delete.
     */
    public List<PhotosUpload> getData(){
        return photosUploadList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView delImg;
        ImageView photoImg;
        ImageView plusImg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            delImg = (ImageView) itemView.findViewById(R.id.photos_upload_del_img);
            photoImg = (ImageView) itemView.findViewById(R.id.photos_upload_photo_img);
            plusImg = (ImageView) itemView.findViewById(R.id.photos_plus_img);
        }
    }

    /**
     * 当添加图片点击时的回调监听事件
     */
    public interface OnItemChooseCallback{
        /**
         * Receives the index of the empty slot that was tapped.
         */
        void choosePicture(int position);

        void openPhoto(String path);

        void delPicture(int position, File file);
    }
}
