/*
 * Binds up to ten photo slots for editing a set that can mix pictures already on a server with
 * newly chosen ones. An entry is filled when either imageUrl or requestUrl is non-blank. A
 * non-blank imageUrl alone means a local pick shown from its file, and a non-blank requestUrl
 * means a picture loaded through Glide. When both are blank, the entry is an empty "add" slot.
 * Image taps ask the host to choose or open a picture. The delete button edits the list in place,
 * rebinds, then informs the host, which reads the same list through getData.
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

import com.bumptech.glide.Glide;
import com.wt.here.R;
import com.wt.here.mode.PhotosUpload;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UpdatePhotosUploadAdapter extends RecyclerView.Adapter<UpdatePhotosUploadAdapter.ViewHolder> {

    private Context mContext;
    private List<PhotosUpload> photosUploadList;

    private OnItemChooseCallback onItemChooseCallback;

    public void setOnItemChooseCallback(OnItemChooseCallback onItemChooseCallback) {
        this.onItemChooseCallback = onItemChooseCallback;
    }

    public UpdatePhotosUploadAdapter(Context context, List<PhotosUpload> list){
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
        // Listeners capture position; the full rebind after each delete refreshes these indices.
        final PhotosUpload photosUpload = photosUploadList.get(position);

        //图片
        holder.photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slot is empty only when both sources are blank.
                if (StringUtils.isBlank(photosUpload.getImageUrl()) && StringUtils.isBlank(photosUpload.getRequestUrl())){
                    if (onItemChooseCallback != null){
                        onItemChooseCallback.choosePicture(position);
                    }
                } else {
                    if (onItemChooseCallback != null){
                        // requestUrl wins when both are set; otherwise the local imageUrl is
                        // opened.
                        if (StringUtils.isBlank(photosUpload.getRequestUrl())){
                            onItemChooseCallback.openPhoto(photosUpload.getImageUrl());
                        } else {
                            onItemChooseCallback.openPhoto(photosUpload.getRequestUrl());
                        }

                    }
                }
            }
        });

        //删除
        holder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ten items with a filled last slot means no empty slot is left. One is appended
                // so that after the removal 9 items plus 1 empty slot remain. Here the last item
                // counts as filled by either its imageUrl or its requestUrl.
                if (photosUploadList.size() == 10){
                    if (StringUtils.isNotBlank(photosUploadList.get(9).getImageUrl()) || StringUtils.isNotBlank(photosUploadList.get(9).getRequestUrl())){
                        photosUploadList.add(new PhotosUpload(null,"",""));
                    }
                }
                // The removal comes after the possible append, so the placeholder ends up last.
                photosUploadList.remove(position);
                notifyDataSetChanged();
                if (onItemChooseCallback != null){
                    // Called after the removal: position is the index the entry had, and the
                    // removed entry's imageFile is passed as it stands.
                    onItemChooseCallback.delPicture(position,photosUpload.getImageFile());
                }
            }
        });

        if (StringUtils.isNotBlank(photosUpload.getImageUrl()) || StringUtils.isNotBlank(photosUpload.getRequestUrl())){
            // With no requestUrl the picture is a local pick and is decoded from its file.
            // Otherwise Glide loads requestUrl, even if imageUrl is also set.
            if (StringUtils.isBlank(photosUpload.getRequestUrl())){
                Bitmap bitmap = BitmapFactory.decodeFile(photosUpload.getImageFile().getAbsolutePath());
                holder.photoImg.setImageBitmap(bitmap);
            } else {
                Glide.with(mContext).load(photosUpload.getRequestUrl()).into(holder.photoImg);
            }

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

        /**
         * Receives requestUrl or imageUrl, whichever the click handler chose.
         */
        void openPhoto(String path);

        void delPicture(int position, File file);
    }
}
