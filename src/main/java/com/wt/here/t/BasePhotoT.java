/*
 * Gives activities one shared flow for getting a photo from the camera or gallery, shrinking it
 * and uploading it. pickPhoto records the target view and an upload flag, checks camera and
 * storage permissions on API 23 and up, then shows a PhotoPicker popup whose choice starts a
 * camera or gallery activity. onActivityResult decodes a downscaled, upright bitmap, compresses
 * the file through ImageCompression (with a manual JPEG fallback on error), and passes both to the
 * setBitmap and setImageFile hooks. For some flags it then runs doTask with FLAG_UPLOAD_IMG, and
 * taskDone hands the trimmed server payload to setImageResponse. The fields rootViewId,
 * uploadImgFlag, avatorFile and cameraImageSavdFile carry state between these steps.
 */
package com.wt.here.t;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.CS;
import com.android.util.ALog;
import com.android.util.ImageUtil;
import com.android.widgets.PhotoPicker;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.face.BitmapUtil;
import com.wt.here.t.siji.SiJiAuthNewT;
import com.wt.here.t.siji.SiJiCarAddT;
import com.wt.here.t.siji.SiJiCarEdit;
import com.wt.here.t.siji.TaskQianShouT;
import com.wt.here.util.ImageCompression;
import com.wt.here.util.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BasePhotoT extends BaseT {
    /**
     * Every permission the picker needs; judgePermission requests only those not yet granted.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Reused scratch list that judgePermission clears and refills on each call.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * 检测是否说有的权限都已经授权
     */
    private void judgePermission() {
        // Cleared first so that permissions granted since an earlier call are not requested again.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // When all three permissions are already granted the picker shows at once; otherwise
        // request code 6 brings control back through onRequestPermissionsResult.
        if (mPermissionList.isEmpty()) {
            photoPicker(rootViewId, uploadImgFlag);
        } else {
            //请求权限方法
            String[] premissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(this, premissions, 6);
        }
    }

    //Android 6.0版本及以上，开启动态权限
    protected void pickPhoto(int rootView, int uploadImgFlag) {
        // Both values are stored in fields because the picker, the activity results and doTask
        // read them later, long after this call returns; a second pickPhoto overwrites them.
        this.uploadImgFlag = uploadImgFlag;
        this.rootViewId = rootView;
        imagePermissions();
    }

    /**
     * Id of the view the picker popup is anchored to.
     */
    private int rootViewId;
    /**
     * Chosen by the caller to select the upload category in doTask and whether an upload starts at
     * all after compression.
     */
    private int uploadImgFlag;
    /**
     * Task flag for an upload. Being negative, it cannot collide with the small positive upload
     * flags, which are also passed to doTask (13 for example).
     */
    private static final int FLAG_UPLOAD_IMG = -99;

    private PhotoPicker.CallBackListener editPhotoCallBackListener = new PhotoPicker.CallBackListener() {

        @Override
        public void callBack(PhotoPicker.TypeEnum type) {
            // Any choice other than CAMERA opens the gallery.
            if (type == PhotoPicker.TypeEnum.CAMERA) {
                File ccFolder = ImageUtil.getDir("cameracache");
                // mkdirs is needed because the camera app writes into this folder and fails if it
                // is missing.
                if (!ccFolder.exists()) {
                    ccFolder.mkdirs();
                }
                // A timestamp in the name gives each capture its own file, so an earlier capture
                // is not overwritten.
                File saveFile = new File(ccFolder, "temp_" + System.currentTimeMillis() + ".jpg");

                Uri fileUri = Uri.fromFile(saveFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(BasePhotoT.this, BasePhotoT.this.getApplicationContext()
                            .getPackageName() + ".provider", saveFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Kept in a field because, with EXTRA_OUTPUT set, the camera result carries no
                // image, so onActivityResult reads the picture from this file.
                cameraImageSavdFile = saveFile;
                // The request codes are matched in onActivityResult.
                startActivityForResult(intent, CS.CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);

                intent.setType("image/*");
                startActivityForResult(intent, CS.GALLERY);
            }
        }

    };

    /**
     * File to upload. The gallery path sets it to the picked file and the success callbacks
     * replace it with the compressed file before an upload.
     */
    protected File avatorFile;

    private void photoPicker(int rootView, int uploadImgFlag) {
        // uploadImgFlag is passed to the popup too, so the picker can vary by flag.
        PhotoPicker takePhoto = new PhotoPicker(this, editPhotoCallBackListener, uploadImgFlag);
        View rootview = findViewById(rootView);
        takePhoto.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    private void imagePermissions() {
        // Below API 23 permissions are granted at install time, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            judgePermission();
        } else {
            photoPicker(rootViewId, uploadImgFlag);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 6 is the request code used in judgePermission.
            case 6:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // true means the user denied before but can still be asked, so the dialog
                        // asks again; false means the request is blocked, so the dialog points to
                        // the app's permission settings.
                        boolean b = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        //用户拒绝过但仍可再次请求时提示允许，否则引导前往权限设置
                        if (b) {
                            PermissionsDialog("为保证您正常使用上传图片功能，远航速运需要获取您的相机与存储空间权限，请允许。", "确定", 0);
                        } else {
                            PermissionsDialog("未取得您的相机与存储空间权限，远航速运在使用上传图片功能时将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
                        }
                        // One denied permission is enough to stop here; the picker is not shown.
                        return;
                    }
                }
                //所有权限全部同意，完成下一步操作
                photoPicker(rootViewId, uploadImgFlag);
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing here; a subclass that overrides it receives the decoded photo, or null after a
     * failed upload.
     */
    public void setBitmap(Bitmap photo) {

    }

    /**
     * Does nothing here; receives the server payload without its first 28 characters after a
     * successful upload.
     */
    public void setImageResponse(String response) {

    }

    /**
     * Does nothing here; receives the compressed file that will be uploaded.
     */
    public void setImageFile(File File) {

    }


    public Bitmap getFileBitMap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into options.outWidth and outHeight; decodeFile
        // returns null, so bitmap stays null and the catch blocks return null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        ExifInterface exif = null;
        Matrix matrix = new Matrix();
        try {
            exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Turns the EXIF orientation tag into degrees, so a photo stored sideways is drawn
            // upright by the matrix below.
            float rotation = com.baidu.ocr.ui.util.ImageUtil.exifToDegrees(orientation);
            if (rotation != 0f) {
                matrix.preRotate(rotation);
            }

            // The target side is the smallest of the image's shorter side, 2560 and two thirds of
            // the screen width. For a 4000x3000 photo on a 1080-pixel-wide screen: min(3000, 4000)
            // = 3000, then min(3000, 2560) = 2560, then min(2560, 720) = 720.
            int targetWidth = 2560;
            int targetMinWidth = Math.min(options.outWidth, options.outHeight);
            targetMinWidth = Math.min(targetMinWidth, targetWidth);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            targetMinWidth = Math.min(targetMinWidth, point.x * 2 / 3);
            options.inSampleSize = com.baidu.ocr.ui.util.ImageUtil.calculateInSampleSize(options, targetMinWidth, targetMinWidth);
            options.inScaled = true;
            // With inScaled set, the sampled bitmap is scaled again by inTargetDensity /
            // inDensity. The width 4000 / s times s * 720 / 4000 gives a width near 720, whatever
            // sample size s the helper picks.
            options.inDensity = options.outWidth;
            options.inTargetDensity = options.inSampleSize * targetMinWidth;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha, which is enough
            // for photos.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Must be reset, or the second decodeFile would again return only the size.
            options.inJustDecodeBounds = false;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return bitmap;
        }
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        // Rotation makes a new bitmap; with an identity matrix the decoded bitmap is returned as
        // it is.
        if (decoded != null && !matrix.isIdentity()) {
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
        return decoded;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedImage;
        String imagePath;
        // A cancelled or failed result does nothing.
        if (resultCode == RESULT_OK) {
            try {
                // Both branches compress off the main flow and act only in the listener; the
                // bitmap for display comes from getFileBitMap and the file to upload from the
                // compressor.
                if (requestCode == CS.CAMERA) {
                    final File imageFile = new File(cameraImageSavdFile.getPath());
                    final Bitmap bitmapFile = getFileBitMap(imageFile.getPath());
                    // 200 is the size setting for camera shots; gallery images use 150.
                    ImageCompression.LubanImage(BasePhotoT.this, imageFile, 200, BitmapUtil.getImagePath("images", BasePhotoT.this), new ImageCompression.OnImageCompressionListener() {
                        @Override
                        public void onSuccess(File file) {
                            if (bitmapFile != null) {
                                setBitmap(bitmapFile);
                                setImageFile(file);
                                // Flag 13 calls doTask(13), which is not FLAG_UPLOAD_IMG, so it
                                // goes to super.doTask. Only flags 2, 3, 7 and 14 start the upload
                                // here; any other flag only reaches the setBitmap and setImageFile
                                // hooks.
                                if (uploadImgFlag == 13) {
                                    doTask(13);
                                } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                    avatorFile = file;
                                    doTask(FLAG_UPLOAD_IMG);
                                }
                            } else {
                                toast("图片不存在,请重新选择！");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Fallback when compression fails: decode the original capture and
                            // re-encode it as JPEG at quality 90 under a timestamped name in the
                            // images folder.
                            Bitmap compressImage = ImageUtil.getMaxSizeBitmap(cameraImageSavdFile, 0);
                            File file = null;
                            if (compressImage != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                compressImage.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                try {
                                    baos.close();
                                    file = ImageUtil.getFileInDir("images", System.currentTimeMillis() + ".png");
                                    FileUtils.writeByteArrayToFile(file, baos.toByteArray());
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    // A failed write clears the bitmap, so the code below shows
                                    // the "image missing" toast and does not upload a file that
                                    // was never written.
                                    compressImage = null;
                                }
                            }
                            if (compressImage != null) {
                                setImageFile(file);
                                setBitmap(compressImage);
                                if (uploadImgFlag == 13) {
                                    doTask(13);
                                } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                    avatorFile = file;
                                    doTask(FLAG_UPLOAD_IMG);
                                }
                            } else {
                                toast("图片不存在,请重新选择！");
                            }
                        }
                    });
                } else if (requestCode == CS.GALLERY) {
                    // data can be null here; the resulting exception is caught and logged by the
                    // outer catch.
                    selectedImage = data.getData();
                    // From KitKat on, a picked Uri may be a document Uri, so PhotoUtils resolves
                    // the path; older versions query the _data column.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imagePath = PhotoUtils.getPath_above19(BasePhotoT.this, selectedImage);
                        Log.d("path_above19:", imagePath);
                    } else {
                        imagePath = this.getFilePath_below19(selectedImage);
                    }

                    // Set before compressing so that LubanImage reads the original picked file.
                    avatorFile = new File(imagePath);
                    final Bitmap bitmapFile = getFileBitMap(imagePath);
                    ImageCompression.LubanImage(BasePhotoT.this, avatorFile, 150, BitmapUtil.getImagePath("images", BasePhotoT.this), new ImageCompression.OnImageCompressionListener() {
                        @Override
                        public void onSuccess(File file) {
                            if (bitmapFile != null) {
                                setBitmap(bitmapFile);
                                setImageFile(file);
                                if (uploadImgFlag == 13) {
                                    doTask(13);
                                } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                    avatorFile = file;
                                    doTask(FLAG_UPLOAD_IMG);
                                }
                            } else {
                                toast("图片不存在,请重新选择！");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Fallback: copy the picked content into a new file through the
                            // content resolver, because the resolved path may not be readable
                            // directly.
                            InputStream imageStream = null;
                            try {
                                imageStream = getContentResolver().openInputStream(selectedImage);
                            } catch (Exception e1) {
                                toast("图片不存在,请重新选择！");
                                return;
                            }
                            avatorFile = ImageUtil.createImgByInputStream(System.currentTimeMillis() + ".png", imageStream);
                            Bitmap compressImage = ImageUtil.getMaxSizeBitmap(avatorFile, 0);
                            if (compressImage != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                compressImage.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                try {
                                    baos.close();
                                    // Overwrites the copy with the JPEG bytes. If this write
                                    // fails, the unrecompressed copy is still used, because
                                    // compressImage stays non-null.
                                    FileUtils.writeByteArrayToFile(avatorFile, baos.toByteArray());
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (compressImage != null) {
                                setBitmap(compressImage);
                                setImageFile(avatorFile);
                                if (uploadImgFlag == 13) {
                                    doTask(13);
                                } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                    // avatorFile already points to the copied file, so it is not
                                    // reassigned before the upload.
                                    doTask(FLAG_UPLOAD_IMG);
                                }
                            } else {
                                toast("图片不存在,请重新选择！");
                            }

                        }
                    });
                }
            } catch (Exception exception) {
                // Any exception in the result handling is logged and nothing else happens, so the
                // hooks are not called.
                ALog.e(exception);
            }

        }
    }

    private String getFilePath_below19(Uri uri) {
        // Older providers expose the file path in the _data column.
        String[] proj = new String[]{"_data"};
        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path;
        try {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            // With an empty cursor moveToFirst fails and getString throws; the finally block still
            // closes the cursor, and the caller's catch logs the exception.
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return path;
    }

    //照相的图片的存放地址
    private File cameraImageSavdFile;


    @Override
    public HttpResult doTask(int taskFlag, Object... params) throws Exception {
        // Chooses the upload category from the concrete activity type first and then from
        // uploadImgFlag. A pair with no match, or any other task flag, falls through to
        // super.doTask.
        if (taskFlag == FLAG_UPLOAD_IMG) {
            if (this instanceof SiJiAuthNewT) {
                if (uploadImgFlag == 0) {
                    return HttpService.uploadImg("idcard", avatorFile);
                } else if (1 == uploadImgFlag) {
                    return HttpService.uploadImg("drivecard", avatorFile);
                } else if (6 == uploadImgFlag) {
                    return HttpService.uploadImg("yycard", avatorFile);
                } else if (5 == uploadImgFlag) {
                    return HttpService.uploadImg("avatar", avatorFile);
                } else if (8 == uploadImgFlag) {
                    return HttpService.uploadImg("cycard", avatorFile);
                } else if (11 == uploadImgFlag) {
                    return HttpService.uploadImg("sfzfmcard", avatorFile);
                } else if (13 == uploadImgFlag) {
                    return HttpService.uploadImg("dlyscard", avatorFile);
                }
            } else if (this instanceof SiJiCarAddT || this instanceof SiJiCarEdit) {
                if (2 == uploadImgFlag) {
                    return HttpService.uploadImg("carcard", avatorFile);
                } else if (3 == uploadImgFlag) {
                    return HttpService.uploadImg("carpic", avatorFile);
                } else if (7 == uploadImgFlag) {
                    return HttpService.uploadImg("yscard", avatorFile);
                } else if (14 == uploadImgFlag) {
                    return HttpService.uploadImg("xszfmcard", avatorFile);
                }
            } else if (this instanceof TaskQianShouT) {
                if (4 == uploadImgFlag) {
                    return HttpService.uploadImg("signpic", avatorFile);
                }
            } else {
                if (9 == uploadImgFlag) {
                    return HttpService.uploadImg("shippic", avatorFile);
                } else if (10 == uploadImgFlag) {
                    return HttpService.uploadImg("shippic", avatorFile);
                }
            }
        }
        return super.doTask(taskFlag, params);
    }

    @Override
    public void taskDone(int taskFlag, HttpResult rlt) {
        if (taskFlag == FLAG_UPLOAD_IMG) {
            // A null result counts as a network failure: the default error toast shows, the bitmap
            // is cleared, and return skips super.taskDone.
            if (rlt == null) {
                toast(DEFAULT_HTTP_ERROR);
                setBitmap(null);
                return;
            }
            if (rlt.isSuccess()) {
                //上传头像成功
                if (5 == uploadImgFlag) {
                    String pl = (String) rlt.payload;
                    // The first 28 characters are dropped before the payload reaches the subclass;
                    // a 40-character payload leaves its last 12. A payload shorter than 28
                    // characters throws.
                    pl = pl.substring(28);
                    setImageResponse(pl);
                } else {
                    String pl = (String) rlt.payload;
                    pl = pl.substring(28);
                    setImageResponse(pl);
                    toast("上传图片成功");
                }
            } else {
                // A rejected upload clears the bitmap through the hook so the picked image is not
                // kept.
                setBitmap(null);
                toast("上传图片失败");
            }
        }
        // Called for every task flag, so the base class still handles non-upload tasks and upload
        // results.
        super.taskDone(taskFlag, rlt);
    }

}
