/*
 * Runs the real-name verification screen. It collects a name, both sides of an identity card and
 * an avatar, plus the qualification, driving-licence or company and permit documents that
 * App.getUserType() calls for, then uploads each picture and sends everything in one
 * updateAuditInfo call. The intent's "tag" JSON chooses between a first submission and an edit of
 * a rejected record; in the edit case editShow prefills the form, and a set of per-picture flags
 * records which pictures were replaced. Picked photos are routed by uploadImgFlag into setBitmap
 * and setImageFile, while the card front goes through the OCR camera and task 10, which reads the
 * card number. Submitting is a chain of numbered tasks: doTask performs one request, and taskDone
 * stores the returned path and starts the next task until task 0 or 1 sends the form and task 2
 * refreshes the stored user info.
 */
package com.wt.here.t.siji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.android.widgets.MyButton;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BasePhotoT;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.face.BitmapUtil;
import com.wt.here.t.face.FaceLivenessExpActivity;
import com.wt.here.t.user.AddShip;
import com.wt.here.util.ImageCompression;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 实名认证页面
 *
 */
public class SiJiAuthNewT extends BasePhotoT {

    /**
     * Views injected by ViewInject from siji_auth_new. For the image views the tag is the shared
     * record of each picture: editShow stores the server URL there, and a new pick or an accepted
     * OCR capture stores a local file path. The submit checks test the tag for blank, and task 1
     * resends it for pictures that were not replaced.
     */
    @ViewInject(R.id.siji_tou_xiang_img)
    private ImageView touXiangImg;
    @ViewInject(R.id.siji_username_et)
    private ClearEditText userNameEt;
    @ViewInject(R.id.siji_card_img)
    private ImageView userIdCardImg;
    @ViewInject(R.id.siji_reverse_side_card_img)
    private ImageView reverseSideUserIdCardImg;
    /**
     * Qualification number field; its text goes into tasks 0 and 1 for types 0 and 1, while type 4
     * sends an empty string in that position.
     */
    @ViewInject(R.id.siji_qualificationcode_et)
    private ClearEditText qualificationCodeEt;
    @ViewInject(R.id.siji_qualification_certificate_img)
    private ImageView qualificationCertificateImg;
    @ViewInject(R.id.siji_driver_card_img)
    private ImageView driverCardImg;
    @ViewInject(R.id.auth_status_txt)
    private TextView authStatusTxt;
    /**
     * Made visible only for a rejected record, where authStatusTxt shows the rejection reason
     * taken from the intent JSON.
     */
    @ViewInject(R.id.auth_status_layout)
    private RelativeLayout authStatusLayout;
    @ViewInject(R.id.siji_auth_update_btn)
    private MyButton updateBtn;
    @ViewInject(R.id.siji_business_license_img)
    private ImageView licenseImg;
    @ViewInject(R.id.siji_company_name_et)
    private ClearEditText companyNameEt;
    @ViewInject(R.id.siji_company_egal_person_et)
    private ClearEditText companyEgalPersonEt;
    @ViewInject(R.id.siji_company_address_et)
    private ClearEditText companyAddressEt;
    /**
     * Permit picture view; the permit checks and both submission tasks read permitNumberUrl rather
     * than this view's tag.
     */
    @ViewInject(R.id.siji_permit_number_img)
    private ImageView permitNumberImg;

    /**
     * Slot code of the picture being picked. uploadImg sets it, and setBitmap, setImageFile and
     * setImageResponse read it to route the result: 1 driving licence, 5 avatar, 6 business
     * licence, 8 qualification certificate, 11 card back, 13 permit. These are not task numbers;
     * slot 1 is uploaded by task 5, slot 8 by task 11 and slot 11 by task 12.
     */
    private int uploadImgFlag;
    /**
     * Local files from the picker, waiting for upload: the driving licence by task 5, business
     * licence by task 6, avatar by task 8, qualification certificate by task 11, card back by task
     * 12 and permit by task 13. avatarFile can also come from the face capture result in
     * onActivityResult.
     */
    private File driverImageFile;
    private File licenseImageFile;
    private File avatarFile;
    /**
     * Set by openCamera before the camera starts. Both OCR rejection branches in taskDone delete
     * this file, and a successful read copies its path into the card-front tag.
     */
    private File idImageFile;
    private File qualificationCertificateFile;
    private File reverseSideIdImageFile;
    private File permitNumberFile;
    /**
     * Server paths returned by finished uploads. Each is the upload payload string with its first
     * 28 characters dropped. Task 0 sends these fields directly; task 1 uses one only when the
     * matching replacement flag is set and otherwise takes the view tag.
     */
    private String driverImageUrl;
    private String licenseImageUrl;
    /**
     * Full-size decode of the face capture; it is what touXiangImg shows once compression reports,
     * whether compression succeeded or not.
     */
    private Bitmap avatarBitmap;
    /**
     * Card number sent with every submission. editShow fills it from the record, and a successful
     * task 10 replaces it with the number read from the new capture, so an edit without a new
     * front photo resends the old number.
     */
    private String idCard;
    /**
     * User type read once in onCreate. Values 0, 1 and 4 each select their own sections, checks
     * and upload chain; for any other value neither submit button starts a task.
     */
    private int identity;
    private String avatarUrl;
    private String idImageUrl;
    private String reverseSideIdImageUrl;
    private String qualificationCertificateUrl;
    /**
     * Server path of the road transport permit. It is set by editShow, by setImageResponse when
     * slot 13 was being picked, or by task 13, and both submit buttons check it directly for type
     * 1.
     */
    private String permitNumberUrl;
    /**
     * OCR token from the AK/SK init. While it is blank, a tap on the card front fetches it first.
     * Task 10 passes it to ocrIdcard.
     */
    private String accessToken;
    /**
     * AuditStatus from the intent JSON. "0" and "2" change the header and the screen opened after
     * success, and only "2" lets the replacement flags below turn true. It stays null when no JSON
     * arrived.
     */
    private String tag;
    /**
     * Parsed "tag" extra. It may be null, in which case onCreate stops before reading the audit
     * status or requesting the OCR token.
     */
    private JSONObject data;
    /**
     * Replacement flags. Each one turns true only while tag is "2" and the matching picture is
     * replaced, and nothing here sets it back to false. The update button and taskDone read them
     * together to upload just the changed pictures, in the order qualification, avatar, card
     * front, card back, then driving or business licence, before task 1 submits.
     */
    private boolean avatarFlag = false;
    private boolean idFlag = false;
    private boolean reverseSideIdCardFlag = false;
    private boolean driverFlag = false;
    private boolean licenseFlag = false;
    private boolean qualificationCertificateFlag = false;
    /**
     * Preview lists for the image viewer, one per picture. A pick overwrites slot 0 when the list
     * is not empty and adds it otherwise, and editShow adds at most one URL, so each list holds at
     * most one entry.
     */
    private ArrayList<String> avatarList;
    private ArrayList<String> idCardList;
    private ArrayList<String> reverseSideIdCardList;
    private ArrayList<String> driverLicenceList;
    private ArrayList<String> bizLicneseList;
    private ArrayList<String> qualificationCertificateList;
    private ArrayList<String> permitNumberList;
    /**
     * Starts true. The native camera init sets it false for error codes 10, 11 and 12 and back to
     * true for any other code. When a token is present, a tap on the card front opens the camera
     * whatever its value.
     */
    private boolean ocrFlag = true;
    /**
     * Request codes matched in onActivityResult. openCamera chooses between the two camera codes
     * by the content type it is given.
     */
    private static final int REQUEST_TRACK_FACE = 10;
    private static final int REQUEST_CODE_CAMERA_ID_CARD_FRONT = 102;
    private static final int REQUEST_CODE_CAMERA_ID_CARD_BACK = 103;


    private final String TAG = "实名认证页面";

    /**
     * Builds the screen in a fixed order: the layout, then the user-type sections, then the
     * preview lists, then, when JSON is present, the audit-status mode and finally the OCR token
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siji_auth_new);
        // data may be null; the check further down handles that case.
        data = AppUtil.toJsonObject(getIntentString("tag"));
        identity = App.getUserType();
        // Each user type adjusts its sections: 0 hides the company block; 1 shows the company and
        // permit fields and hides the driving licence; 4 hides the qualification fields and the
        // driving licence. The checks in onClick follow the same split.
        if (identity == 0) {
            hideViewId(R.id.company_layout, true);
        } else if (1 == identity) {
            //物流
            showViewById(R.id.company_layout);
            showViewById(R.id.siji_permit_number_layout);
            showViewById(R.id.siji_permit_number_bottom_view);
            hideViewId(R.id.siji_driver_card_layout, true);
            hideViewId(R.id.siji_driver_card_bottom_view, true);
        } else if (4 == identity) {
            hideViewId(R.id.siji_qualificationcode_layout, true);
            hideViewId(R.id.siji_qualificationcode_view, true);
            hideViewId(R.id.siji_qualification_certificate_layout, true);
            hideViewId(R.id.siji_qualification_certificate_view, true);
            hideViewId(R.id.siji_driver_card_layout, true);
            hideViewId(R.id.siji_driver_card_bottom_view, true);
        }

        // The preview lists must exist before editShow adds server URLs to them and before any
        // pick writes slot 0.
        initPhotoList();

        // Without JSON, tag stays null, so neither status branch runs and no OCR token is
        // requested here. A later tap on the card front then fetches the token on demand.
        if (data == null) {
            return;
        }
        // AuditStatus selects the mode. "0" hides skip and shows back. "2" shows the rejection
        // reason, swaps the save button for update and prefills every field through editShow. Any
        // other value keeps the layout as inflated.
        tag = data.optString("AuditStatus");
        if ("0".equals(tag)) {
            hideViewId(R.id.siji_auth_skip_txt, true);
            showViewById(R.id.back_img);
        } else if ("2".equals(tag)) {
            // 审核不通过
            showViewById(R.id.auth_fail_view);
            hideViewId(R.id.auth_success_view, true);
            showViewById(R.id.back_img);
            hideViewId(R.id.siji_auth_skip_txt, true);
            authStatusLayout.setVisibility(View.VISIBLE);
            authStatusTxt.setText(String.format("您的基本信息被拒绝了,拒绝原因为:%s", data.optString("RejcetReson")));
            showViewById(R.id.siji_auth_update_btn);
            hideViewId(R.id.siji_auth_save_btn, true);
            // editShow reads data without a null check; the return above guarantees data is set.
            // editShow also fills the image tags that the update checks read.
            editShow();
        }
        // The token is requested with flag false, so a successful init only prepares the native
        // camera and does not open it.
        initAccessTokenWithAkSk(false, "IDCardFront");
    }

    private void initPhotoList() {
        avatarList = new ArrayList<>();
        idCardList = new ArrayList<>();
        reverseSideIdCardList = new ArrayList<>();
        driverLicenceList = new ArrayList<>();
        bizLicneseList = new ArrayList<>();
        qualificationCertificateList = new ArrayList<>();
        permitNumberList = new ArrayList<>();
    }

    /**
     * 以AK，SK方式初始化
     */
    private void initAccessTokenWithAkSk(final boolean flag, final String contentType) {
        // On success the token is stored before idCardInit runs, so a later tap sees it as
        // present. flag and contentType pass through unchanged and decide whether the camera opens
        // afterwards.
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                accessToken = result.getAccessToken();
                idCardInit(flag, contentType);
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                // On failure only a toast appears and accessToken stays blank, so the next tap on
                // the card front tries again with flag true.
                toast("AK，SK方式获取token失败");
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");

    }

    /**
     * 以license文件方式初始化
     */
    private void initAccessToken(final boolean flag, final String contentType) {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                accessToken = result.getAccessToken();
                idCardInit(flag, contentType);
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                toast("AK，SK方式获取token失败");
            }
        }, getApplicationContext());
    }

    private void idCardInit(final boolean flag, final String contentType) {
        // Loads the native quality-check model with the OCR license. The callback reports only
        // through onError: codes 10, 11 and 12 show their message and leave ocrFlag false, while
        // any other code sets ocrFlag true and, when flag is true, opens the camera for
        // contentType. With flag false, as from onCreate, no camera opens.
        CameraNativeHelper.init(this, OCR.getInstance(this).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        // ocrFlag is cleared first so the three listed codes leave it false; the
                        // default branch sets it back.
                        ocrFlag = false;
                        String msg;
                        switch (errorCode) {
                            case 10:
                                msg = "加载so失败，请确保apk中存在ui部分的so";
                                toast(msg);
                                break;
                            case 11:
                                msg = "权本地质量控制token获取失败";
                                toast(msg);
                                break;
                            case 12:
                                msg = "本地模型授权，模型加载失败";
                                toast(msg);
                                break;
                            default:
                                // Any code outside 10 to 12 counts as a usable init. This is also
                                // the only place where a token fetch triggered by a tap goes on to
                                // open the camera.
                                ocrFlag = true;
                                if (flag) {
                                    openCamera(contentType);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Every call creates a new timestamped file under the "idcard" image path, so each capture
     * gets its own file. idImageFile always points at the latest one, and that file is what task
     * 10 recognises. Task 4 uploads the capture last accepted into the view tag.
     */
    private void openCamera(String contentType) {
        idImageFile = new File(BitmapUtil.getImagePath("idcard", this),
                System.currentTimeMillis() + ".png");
        Intent intent = new Intent(this, CameraActivity.class);
        // CameraActivity writes the photo to this path. onActivityResult later reads it through
        // idImageFile, not from the returned intent.
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                idImageFile.getAbsolutePath());
        // Turns on the native quality check that idCardInit prepared with the OCR license.
        intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                true);
        // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
        // 请手动使用CameraNativeHelper初始化和释放模型
        intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                true);
        // The content type tells CameraActivity which card side to frame.
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, contentType);
        if (contentType == CameraActivity.CONTENT_TYPE_ID_CARD_FRONT) {
            startActivityForResult(intent, REQUEST_CODE_CAMERA_ID_CARD_FRONT);
        } else {
            startActivityForResult(intent, REQUEST_CODE_CAMERA_ID_CARD_BACK);
        }

    }

    /**
     * Prefills the form from the rejected record. Every image view gets the server value as its
     * tag, even an empty one; an empty tag fails the update checks until a new picture is picked.
     * An untouched picture keeps its server URL as tag, so task 1 resends it unchanged.
     */
    private void editShow() {
        if (StringUtils.isNotBlank(data.optString("Name"))) {
            userNameEt.setText(data.optString("Name"));
            // Places the cursor after the prefilled name.
            userNameEt.setSelection(userNameEt.length());
        }
        // setText runs even when the key is missing; optString then gives an empty string, which
        // the update check for type 0 rejects.
        String qualificationCode = data.optString("QualificationsNum");
        qualificationCodeEt.setText(qualificationCode);
        String avatarUrl = data.optString("Avatar");
        hideViewId(R.id.siji_tou_xiang_txt, true);
        showViewById(R.id.siji_tou_xiang_img);
        Glide.with(this).load(avatarUrl).into(touXiangImg);
        touXiangImg.setTag(avatarUrl);
        // The fixed none.png path is still loaded and kept as the tag, so the tag check passes,
        // but it is not added to the preview list.
        if (StringUtils.isNotBlank(avatarUrl) && !avatarUrl.equals("/Contents/Images/none.png")) {
            avatarList.add(avatarUrl);
        }

        // The number from the record is kept so an edit without a new front photo resends it as
        // is.
        idCard = data.optString("IdCard");
        String idCardUrl = data.optString("IdCardUrl");
        hideViewId(R.id.siji_card_txt, true);
        showViewById(R.id.siji_card_img);
        Glide.with(this).load(idCardUrl).into(userIdCardImg);
        userIdCardImg.setTag(idCardUrl);
        // Blank URLs stay out of the preview list; the tag is set in either case.
        if (StringUtils.isNotBlank(idCardUrl)) {
            idCardList.add(idCardUrl);
        }

        // The card back follows the same pattern as the front, but it has no OCR step and no card
        // number attached.
        String idCardreverse = data.optString("IdCardreverseUrl");
        hideViewId(R.id.siji_reverse_side_card_txt, true);
        showViewById(R.id.siji_reverse_side_card_img);
        Glide.with(this).load(idCardreverse).into(reverseSideUserIdCardImg);
        reverseSideUserIdCardImg.setTag(idCardreverse);
        if (StringUtils.isNotBlank(idCardreverse)) {
            reverseSideIdCardList.add(idCardreverse);
        }

        // The qualification certificate is loaded for every type, including type 4, whose section
        // onCreate hid.
        String qualificationUrl = data.optString("QualificationsUrl");
        hideViewId(R.id.siji_qualification_certificate_txt, true);
        showViewById(R.id.siji_qualification_certificate_img);
        Glide.with(this).load(qualificationUrl).into(qualificationCertificateImg);
        qualificationCertificateImg.setTag(qualificationUrl);
        if (StringUtils.isNotBlank(qualificationUrl) && !qualificationUrl.equals("/Contents/Images/none.png")) {
            qualificationCertificateList.add(qualificationUrl);
        }

        // Type 1 fills the permit and company fields. Every other type, 0 and 4 alike, fills the
        // driving licence view, which onCreate hid for type 4.
        if (App.getUserType() == 1) {
            String permitNumberUrl = data.optString("PermitNumberUrl");
            hideViewId(R.id.siji_permit_number_txt, true);
            showViewById(R.id.siji_permit_number_img);
            // permitNumberUrl is copied to the field here because the permit checks read that
            // field, not a view tag.
            if (permitNumberImg != null) {
                this.permitNumberUrl = permitNumberUrl;
                Glide.with(this).load(permitNumberUrl).into(permitNumberImg);
                if (StringUtils.isNotBlank(permitNumberUrl) && !permitNumberUrl.equals("/Contents/Images/none.png")) {
                    permitNumberList.add(permitNumberUrl);
                }
            }
            // The company text fields are filled from the record so the type 1 update checks can
            // pass without retyping.
            companyNameEt.setText(data.optString("Company"));
            companyEgalPersonEt.setText(data.optString("LegalPerson"));
            String business = data.optString("BizLicneseUrl");
            hideViewId(R.id.siji_business_license_txt, true);
            showViewById(R.id.siji_business_license_img);
            Glide.with(this).load(business).into(licenseImg);
            licenseImg.setTag(business);
            // The business licence keeps its server URL as tag, so task 1 resends it unless
            // licenseFlag is set.
            if (StringUtils.isNotBlank(business)) {
                bizLicneseList.add(business);
            }
            companyAddressEt.setText(data.optString("CompanyAddress"));
        } else {
            // For types 0 and 4 the driving licence follows the usual pattern: load the image, set
            // the tag, and add a non-blank URL to the preview list.
            String driverLicenceUrl = data.optString("DriverLicenceUrl");
            hideViewId(R.id.siji_driver_card_txt, true);
            showViewById(R.id.siji_driver_card_img);
            Glide.with(this).load(driverLicenceUrl).into(driverCardImg);
            driverCardImg.setTag(driverLicenceUrl);
            if (StringUtils.isNotBlank(driverLicenceUrl)) {
                driverLicenceList.add(driverLicenceUrl);
            }
        }
    }

    /**
     * Click handler bound by the OnClick annotation to the listed ids. Layout taps pick or capture
     * a picture, image taps open the viewer on that picture's list, and the two buttons validate
     * the form and then start an upload chain.
     */
    @Override
    @OnClick({R.id.back_img, R.id.siji_auth_skip_txt, R.id.siji_card_layout, R.id.siji_card_img,
            R.id.siji_driver_card_layout, R.id.siji_driver_card_img, R.id.siji_auth_save_btn, R.id.siji_auth_update_btn,
            R.id.siji_business_license_layout, R.id.siji_business_license_img, R.id.siji_tou_xiang_layout, R.id.siji_tou_xiang_img,
            R.id.siji_qualification_certificate_layout, R.id.siji_qualification_certificate_img, R.id.siji_reverse_side_card_img,
            R.id.siji_reverse_side_card_layout, R.id.siji_permit_number_layout, R.id.siji_permit_number_img})
    public void onClick(View view) {
        // super.onClick runs for every id first. peekDecorView can return null when no decor view
        // exists yet, hence the null checks before each keyboard hide.
        super.onClick(view);
        View v = getWindow().peekDecorView();

        switch (view.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.siji_tou_xiang_layout:// 上传头像
                if (v != null) {
                    // Hides the soft keyboard before the picker opens; the same step comes before
                    // every pick below.
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Slot 5 marks the avatar for the pick callbacks. The face capture route in
                // onActivityResult fills the same avatar fields.
                uploadImg(5);
                break;
            case R.id.siji_business_license_layout:
                // 营业执照上传
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Slot 6 is the business licence, visible for type 1; its upload is task 6.
                uploadImg(6);
                break;
            case R.id.siji_tou_xiang_img://预览头像
                // Opens the viewer at index 0 of avatarList, which holds the server URL from
                // editShow or the path of the latest pick.
                openPhoto(avatarList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_card_layout:// 添加照片
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Three cases. With a token and a working native init, the camera opens at once.
                // With no token, one is fetched with flag true, so the camera opens from
                // idCardInit once init reports. With a token but a failed native init, the camera
                // still opens.
                if (StringUtils.isNotBlank(accessToken) && ocrFlag) {//拿到授权，打开照相识别
                    openCamera(CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                } else if (StringUtils.isBlank(accessToken)) {
                    initAccessTokenWithAkSk(true, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                } else if (!ocrFlag) {
                    openCamera(CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                }
                break;
            case R.id.siji_card_img:// 预览正面身份证
                // The preview path is written in onActivityResult before OCR runs, so this can
                // show a capture that task 10 later rejects.
                openPhoto(idCardList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_reverse_side_card_layout://添加反面照
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The card back has no OCR step and goes through the normal picker as slot 11; its
                // upload is task 12.
                uploadImg(11);
                break;
            case R.id.siji_qualification_certificate_layout://添加从业资格证
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Slot 8 is the qualification certificate; its upload is task 11, the first step
                // of every chain that includes it.
                uploadImg(8);
                break;
            case R.id.siji_driver_card_layout:// 上传驾驶证
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Slot 1 is the driving licence, used by type 0; its upload is task 5.
                uploadImg(1);
                break;
            case R.id.siji_qualification_certificate_img:// 从业资格证
                openPhoto(qualificationCertificateList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_reverse_side_card_img:// 反面身份证
                openPhoto(reverseSideIdCardList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_permit_number_layout://运营证人口
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Slot 13 is the permit. Its URL arrives through setImageResponse, which is why
                // the submit checks test permitNumberUrl rather than a file or tag.
                uploadImg(13);
                break;
            case R.id.siji_business_license_img:
                openPhoto(bizLicneseList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_permit_number_img:
                openPhoto(permitNumberList,0,"",true,false,R.drawable.img2,this);
                break;

            case R.id.siji_driver_card_img:// 驾驶证
                openPhoto(driverLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_auth_update_btn:// 提交基本资料
                // 基本信息
                if (etIsNull(userNameEt)) {
                    toast("请输入姓名");
                    return;
                } else if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                    toast("请上传头像");
                    return;
                } else if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                    toast("请上传身份证正面");
                    return;
                } else if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                    toast("请上传身份证反面");
                    return;
                }
                //物流公司
                if (identity == 1) {
                    // Type 1 also needs the permit, company name, legal person, business licence
                    // and address; unlike the save button, this path does not require the
                    // qualification fields.
                    if (StringUtils.isBlank(permitNumberUrl)) {
                        toast("请上传道路运输经营许可证");
                        return;
                    } else if (etIsNull(companyNameEt)) {
                        toast("请输入所属公司名称");
                        return;
                    } else if (etIsNull(companyEgalPersonEt)) {
                        toast("请输入企业法人");
                        return;
                    } else if (StringUtils.isBlank((String) licenseImg.getTag())) {
                        toast("请上传营业执照");
                        return;
                    } else if (etIsNull(companyAddressEt)) {
                        toast("请输入公司完整的地址");
                        return;
                    }
                    // Starts type 1's chain with the first changed picture, in the order
                    // qualification, avatar, card front, card back, business licence, or goes
                    // straight to task 1 when nothing changed. Example: with only avatarFlag and
                    // licenseFlag set, this picks task 8; taskDone then picks task 6, and task 6
                    // picks task 1.
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    }
                } else if (identity == 0) {
                    //从业者
                    if (etIsNull(qualificationCodeEt)) {
                        toast("请输入从业资格证号");
                        return;
                    } else if (StringUtils.isBlank((String) qualificationCertificateImg.getTag())) {
                        toast("请上传从业资格证");
                        return;
                    } else if (StringUtils.isBlank((String) driverCardImg.getTag())) {
                        toast("请上传驾驶证");
                        return;
                    }
                    // Type 0 also requires the qualification number, the certificate and the
                    // driving licence. Its chain has the same order as type 1 but ends with the
                    // driving licence (task 5). Example: with only reverseSideIdCardFlag and
                    // driverFlag set, the run is task 12, then 5, then 1.
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    }
                } else if (identity == 4) {//船老大
                    // Type 4 tracks three pictures: the avatar and both card sides. With no change
                    // it goes straight to task 1, which resends the three tags.
                    if (avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (!avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        doTask(4);
                    } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(4);
                    } else if (!avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        doTask(12);
                    } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(1);
                    }
                }
                break;
            case R.id.siji_auth_skip_txt:
                // Leaves for the main tabs without submitting; onCreate hides this link when tag
                // is "0" or "2".
                open(TabMainActivity.class);
                break;
            // First-submission path. The flags stay false unless tag is "2", so the chain started
            // here reaches the all-false branches and uploads every picture. Type 0 runs 11, 8, 4,
            // 12, 5 and then task 0; type 1 runs 11, 8, 4, 12, 6 and then 0; type 4 runs 8, 4, 12
            // and then 0.
            case R.id.siji_auth_save_btn:// 提交基本资料
                // 基本信息
                if (etIsNull(userNameEt)) {
                    toast("请输入姓名");
                    return;
                }
                // Outside edit mode the card-front tag is set only by a successful task 10, so the
                // check on it also confirms that OCR accepted a capture.
                if (identity == 0) {
                    if (etIsNull(qualificationCodeEt)) {
                        toast("请输入从业资格证号");
                        return;
                    } else if (StringUtils.isBlank((String) qualificationCertificateImg.getTag())) {
                        toast("请上传从业资格证");
                        return;
                    } else if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                        toast("请上传头像");
                        return;
                    } else if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                        toast("请上传身份证正面");
                        return;
                    } else if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                        toast("请上传身份证反面");
                        return;
                    } else if (StringUtils.isBlank((String) driverCardImg.getTag())) {
                        toast("请上传驾驶证");
                        return;
                    }
                    // Task 11 uploads the certificate picked as slot 8, and taskDone carries the
                    // chain on from there.
                    doTask(11);
                } else if (identity == 1) {
                    //物流公司
                    if (etIsNull(qualificationCodeEt)) {
                        toast("请输入从业资格证号");
                        return;
                    } else if (StringUtils.isBlank((String) qualificationCertificateImg.getTag())) {
                        toast("请上传从业资格证");
                        return;
                    } else if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                        toast("请上传头像");
                        return;
                    } else if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                        toast("请上传身份证正面");
                        return;
                    } else if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                        toast("请上传身份证反面");
                        return;
                    } else if (StringUtils.isBlank(permitNumberUrl)) {
                        toast("请上传道路运输经营许可证");
                        return;
                    } else if (etIsNull(companyNameEt)) {
                        toast("请输入所属公司名称");
                        return;
                    } else if (etIsNull(companyEgalPersonEt)) {
                        toast("请输入企业法人");
                        return;
                    } else if (StringUtils.isBlank((String) licenseImg.getTag())) {
                        toast("请上传营业执照");
                        return;
                    } else if (etIsNull(companyAddressEt)) {
                        toast("请输入公司完整的地址");
                        return;
                    }
                    doTask(11);
                } else if (identity == 4) {
                    // Type 4 needs only the name, the avatar and both card sides before its chain
                    // starts with the avatar upload.
                    if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                        toast("请上传头像");
                        return;
                    } else if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                        toast("请上传身份证正面");
                        return;
                    } else if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                        toast("请上传身份证反面");
                        return;
                    }
                    doTask(8);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the swipeable viewer over userList, starting at tPosition, with the position counter
     * shown and downloading turned off.
     */
    private void openPhoto(ArrayList<String> userList, int tPosition, String projectFileName, boolean bIsDelete, boolean autoDownload, int placrHolder, Context context) {

        PictureConfig mPictureConfig = new PictureConfig.Builder()
                .setListData(userList)
                .setPosition(tPosition)
                .setDownloadPath("pictureviewer")//自定义下载图片的路径
                .setIsShowNumber(true)
                .needDownload(false)
                .setPlacrHolder(R.drawable.img2)
                .build();
        ImagePagerActivity.startActivity(context, mPictureConfig);
    }

    /**
     * uploadImgFlag must be set before pickPhoto, because setBitmap, setImageFile and
     * setImageResponse read it when the pick returns. If another slot is tapped first, the
     * callbacks follow the newer slot.
     */
    private void uploadImg(int flag) {
        uploadImgFlag = flag;
        pickPhoto(R.id.root_view, flag);
    }

    /**
     * Shows the picked picture in the view for the current slot and replaces the placeholder text.
     * Storing the file, the tag and the flag happens separately in setImageFile.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        switch (uploadImgFlag) {
            case 1:// 驾驶证
                hideViewId(R.id.siji_driver_card_txt, true);
                showViewById(R.id.siji_driver_card_img);
                driverCardImg.setImageBitmap(bitmap);
                break;
            case 6:// 营业执照
                hideViewId(R.id.siji_business_license_txt, true);
                showViewById(R.id.siji_business_license_img);
                licenseImg.setImageBitmap(bitmap);
                break;
            case 5:// 头像
                hideViewId(R.id.siji_tou_xiang_txt, true);
                showViewById(R.id.siji_tou_xiang_img);
                touXiangImg.setImageBitmap(bitmap);
                break;
            case 8://从业资格证
                hideViewId(R.id.siji_qualification_certificate_txt, true);
                showViewById(R.id.siji_qualification_certificate_img);
                qualificationCertificateImg.setImageBitmap(bitmap);
                break;
            case 11:// 反面
                hideViewId(R.id.siji_reverse_side_card_txt, true);
                showViewById(R.id.siji_reverse_side_card_img);
                reverseSideUserIdCardImg.setImageBitmap(bitmap);
                break;
            case 13://运营证
                hideViewId(R.id.siji_permit_number_txt, true);
                showViewById(R.id.siji_permit_number_img);
                // Slot 13 shows the permit picture; a failed task 13 in taskDone switches back to
                // the placeholder text.
                permitNumberImg.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Records the picked file for the current slot. It keeps the File for the upload task, writes
     * its path into the view tag that the submit checks read, marks the picture as replaced when
     * editing a rejected record, and puts the path into slot 0 of the preview list. Slot 13 keeps
     * only the file and the preview entry.
     */
    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        switch (uploadImgFlag) {
            case 1:// 驾驶证
                driverImageFile = file;
                driverCardImg.setTag(file.getAbsolutePath());
                // The flag matters only in edit mode; a first submission uploads every picture
                // anyway.
                if ("2".equals(tag)) {// 修改并且是第一次添加驾驶证图片
                    if (!driverFlag) {
                        driverFlag = true;
                    }
                }
                // Overwrites the server URL from editShow, or an earlier pick, so the viewer shows
                // the newest picture.
                if (driverLicenceList != null) {
                    if (driverLicenceList.size() > 0) {
                        driverLicenceList.set(0, file.getAbsolutePath());
                    } else {
                        driverLicenceList.add(file.getAbsolutePath());
                    }

                }
                break;
            case 6:// 营业执照
                licenseImageFile = file;
                licenseImg.setTag(file.getAbsolutePath());
                if ("2".equals(tag)) {// 修改并且是第一次添加营业执照图片
                    if (!licenseFlag) {
                        licenseFlag = true;
                    }
                }
                if (bizLicneseList != null) {
                    if (bizLicneseList.size() > 0) {
                        bizLicneseList.set(0, file.getAbsolutePath());
                    } else {
                        bizLicneseList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 5:// 头像
                avatarFile = file;
                // The avatar tag now holds a local path, so task 1 must use avatarUrl for it;
                // avatarFlag set below is what makes task 1 do so.
                touXiangImg.setTag(file.getAbsolutePath());
                if ("2".equals(tag)) {// 修改并且是第一次添加头像图片
                    if (!avatarFlag) {
                        avatarFlag = true;
                    }
                }
                if (avatarList != null) {
                    if (avatarList.size() > 0) {
                        avatarList.set(0, file.getAbsolutePath());
                    } else {
                        avatarList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 8://从业资格证
                qualificationCertificateFile = file;
                // The certificate's path replaces the server URL in the tag;
                // qualificationCertificateFlag below moves task 11 to the front of the edit chain.
                qualificationCertificateImg.setTag(file.getAbsolutePath());
                if ("2".equals(tag)) {// 修改并且是第一次添加从业资格证
                    if (!qualificationCertificateFlag) {
                        qualificationCertificateFlag = true;
                    }
                }
                if (qualificationCertificateList != null) {
                    if (qualificationCertificateList.size() > 0) {
                        qualificationCertificateList.set(0, file.getAbsolutePath());
                    } else {
                        qualificationCertificateList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 11:// 反面
                reverseSideIdImageFile = file;
                // The card back's tag becomes a local path; in edit mode reverseSideIdCardFlag
                // makes the chain upload it as task 12 before task 1 reads reverseSideIdImageUrl.
                reverseSideUserIdCardImg.setTag(file.getAbsolutePath());
                if ("2".equals(tag)) {// 修改并且是第一次添加身份证反面图片
                    if (!reverseSideIdCardFlag) {
                        reverseSideIdCardFlag = true;
                    }
                }
                if (reverseSideIdCardList != null) {
                    if (reverseSideIdCardList.size() > 0) {
                        reverseSideIdCardList.set(0, file.getAbsolutePath());
                    } else {
                        reverseSideIdCardList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 13://运营证
                // The permit keeps its File and preview entry only; its server path is handled
                // through permitNumberUrl.
                permitNumberFile = file;
                if (permitNumberList != null) {
                    if (permitNumberList.size() > 0) {
                        permitNumberList.set(0, file.getAbsolutePath());
                    } else {
                        permitNumberList.add(file.getAbsolutePath());
                    }
                }
                break;
        }
    }

    /**
     * For slot 13 the download URL is saved in permitNumberUrl before the base handling runs; the
     * type 1 checks and tasks 0 and 1 read that field.
     */
    @Override
    public void setImageResponse(String downloadUrl) {
        if (uploadImgFlag == 13) {
            permitNumberUrl = downloadUrl;
        }
        super.setImageResponse(downloadUrl);
    }

    /**
     * Runs one request per task number and returns its result for taskDone. Task 0 submits the URL
     * fields from a first-submission chain, 1 submits a mix of new URLs and unchanged tags, 2
     * fetches the full profile, 10 runs OCR, and the rest each upload one picture under a fixed
     * category name.
     */
    @Override
    public HttpResult doTask(int task, Object... data) throws Exception {
        if (task == 0) {
            // Task 0 ends the first-submission chain, so every URL field it reads was set by an
            // upload in the same chain. Type 0 sends the driving licence and qualification fields.
            if (identity == 0) {
                return HttpService.updateAuditInfo(avatarUrl, etTxt(userNameEt), idCard, idImageUrl, reverseSideIdImageUrl, driverImageUrl
                        , identity,
                        "", "", "", "", etTxt(qualificationCodeEt), qualificationCertificateUrl, "");
            } else if (identity == 1) {
                // Type 1 sends an empty driving licence and fills the company name, legal person,
                // business licence, address, qualification and permit arguments.
                return HttpService.updateAuditInfo(avatarUrl, etTxt(userNameEt), idCard, idImageUrl, reverseSideIdImageUrl, ""
                        , identity,
                        etTxt(companyNameEt), etTxt(companyEgalPersonEt), licenseImageUrl, etTxt(companyAddressEt), etTxt(qualificationCodeEt), qualificationCertificateUrl, permitNumberUrl);
            } else if (identity == 4) {//船老大
                // Type 4 sends only the personal fields; every document and company argument is
                // empty.
                return HttpService.updateAuditInfo(avatarUrl, etTxt(userNameEt), idCard, idImageUrl, reverseSideIdImageUrl, ""
                        , identity,
                        "", "", "", "", "", "", "");
            }
        } else if (1 == task) {
            // Task 1 takes each picture's value from one of two sources: the URL field of a fresh
            // upload when its flag is set, otherwise the view tag, which for an untouched picture
            // still holds the server URL from editShow.
            String avatarUrls = "";
            String idImageUrls = "";
            String reverseSideIdImageUrlss = "";
            String licenseImageUrls = "";
            String qualificationCertificateUrls = "";
            // For type 0, licenseImageUrls carries the driving licence, from driverImageUrl or
            // driverCardImg's tag. Example: with only qualificationCertificateFlag and idFlag set,
            // it sends the new qualificationCertificateUrl and idImageUrl with the tags of the
            // avatar, card back and driving licence.
            if (identity == 0) {
                if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = driverImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = driverImageUrl;
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = driverImageUrl;
                } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = driverImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls =  driverImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) driverCardImg.getTag();
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = driverImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) driverCardImg.getTag();
                }
                // The sixth argument carries the driving licence for type 0; for type 1 the
                // business licence goes into the company block instead.
                return HttpService.updateAuditInfo(avatarUrls, etTxt(userNameEt), idCard, idImageUrls, reverseSideIdImageUrlss, licenseImageUrls
                        , identity,
                        "", "", "", "", etTxt(qualificationCodeEt), qualificationCertificateUrls, "");
            } else if (identity == 1) {//物流公司
                // Type 1 follows the same pattern, with licenseFlag choosing between
                // licenseImageUrl and licenseImg's tag. permitNumberUrl is sent as it stands,
                // because the permit is uploaded when picked.
                if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = qualificationCertificateUrl;
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = (String) licenseImg.getTag();
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = licenseImageUrl;
                } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    qualificationCertificateUrls = (String) qualificationCertificateImg.getTag();
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                    licenseImageUrls = (String) licenseImg.getTag();
                }
                // The driving licence argument is empty for type 1; the chosen business licence
                // value goes into the company block next to the name, legal person and address.
                return HttpService.updateAuditInfo(avatarUrls, etTxt(userNameEt), idCard, idImageUrls, reverseSideIdImageUrlss, ""
                        , identity,
                        etTxt(companyNameEt), etTxt(companyEgalPersonEt), licenseImageUrls, etTxt(companyAddressEt), etTxt(qualificationCodeEt), qualificationCertificateUrls, permitNumberUrl);
            } else if (4 == identity) {//船老大
                // Type 4 chooses values only for the avatar and both card sides; the
                // qualification, licence and company arguments are sent empty.
                if (avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                    avatarUrls = avatarUrl;
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                    avatarUrls = avatarUrl;
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                } else if (!avatarFlag && idFlag && !reverseSideIdCardFlag) {
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = idImageUrl;
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                } else if (!avatarFlag && !idFlag && reverseSideIdCardFlag) {
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = reverseSideIdImageUrl;
                } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                    avatarUrls = (String) touXiangImg.getTag();
                    idImageUrls = (String) userIdCardImg.getTag();
                    reverseSideIdImageUrlss = (String) reverseSideUserIdCardImg.getTag();
                }
                return HttpService.updateAuditInfo(avatarUrls, etTxt(userNameEt), idCard, idImageUrls, reverseSideIdImageUrlss, ""
                        , identity, "", "", "", "", "", "", "");
            }
        } else if (2 == task) {// 查询用户信息
            // Fetches the full profile, which taskDone stores with App.setUserInfo before leaving
            // the screen.
            return HttpService.getFullInfo();
        } else if (4 == task) {//上传正面身份证
            // A File is built from the tag string, so the tag must hold a local path here. Edit
            // chains reach task 4 only with idFlag set, and idFlag and the path are both set by
            // the same successful task 10.
            return HttpService.uploadImg("idcard", new File((String) userIdCardImg.getTag()));
        } else if (5 == task) {//上传驾驶证
            // Each upload sends one local file under a fixed category name; taskDone turns the
            // returned payload into the matching URL field.
            return HttpService.uploadImg("drivecard", driverImageFile);
        } else if (6 == task) {//上传营业执照
            return HttpService.uploadImg("yycard", licenseImageFile);
        } else if (8 == task) {// 上传头像
            return HttpService.uploadImg("avatar", avatarFile);
        } else if (10 == task) {
            // Front-side OCR of the latest capture using the token from the AK/SK init; taskDone
            // reads the card number from the reply.
            return HttpService.ocrIdcard(idImageFile, accessToken, "front");
        } else if (11 == task) {//上传从业资格证
            return HttpService.uploadImg("cycard", qualificationCertificateFile);
        } else if (12 == task) {//上传身份证反面
            return HttpService.uploadImg("sfzfmcard", reverseSideIdImageFile);
        } else if (13 == task) {//运营证人口
            return HttpService.uploadImg("dlyscard", permitNumberFile);
        }
        // Reached for numbers not handled above, and for tasks 0 and 1 when identity is not 0, 1
        // or 4.
        return super.doTask(task, data);
    }

    /**
     * 删除文件
     *
     */
    private void deleteFile() {
        if (idImageFile != null && idImageFile.exists()) {
            idImageFile.delete();
        }
        if (driverImageFile != null && driverImageFile.exists()) {
            driverImageFile.delete();
        }
        if (licenseImageFile != null && licenseImageFile.exists()) {
            licenseImageFile.delete();
        }
        if (avatarFile != null && avatarFile.exists()) {
            avatarFile.delete();
        }
        if (qualificationCertificateFile != null && qualificationCertificateFile.exists()) {
            qualificationCertificateFile.delete();
        }

    }

    /**
     * Carries the chain forward after each request. A null result only shows the default error. On
     * success each upload stores its path and picks the next task from identity and the flags. On
     * failure each upload shows its own message and no further task starts, so the user has to
     * submit again.
     */
    @Override
    public void taskDone(int task, HttpResult result) {
        super.taskDone(task, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else {
            if (result.isSuccess()) {
                // Task 0 hands the profile fetch to executeWeb, while task 1 calls doTask(2); both
                // request task 2, the last step before leaving.
                if (task == 0) {
                    executeWeb(2, null);
                } else if (1 == task) {
                    doTask(2);
                } else if (2 == task) {// 获取资料成功
                    // The refreshed profile is stored before navigating. Tag "0" and "2" return to
                    // the previous screen with different keys; any other tag, including a missing
                    // one, opens AddShip for type 4 and SiJiCarAddT otherwise.
                    App.setUserInfo(result.payload.toString());
                    if ("0".equals(tag)) {
                        toast("个人信息添加成功");
                        back("back", "SijiAuthT");
                    } else if ("2".equals(tag)) {
                        toast("个人信息修改成功");
                        back("main", "SijiAuthT");
                    } else {
                        toast("个人信息添加成功");
                        if (App.getUserType() == 4) {
                            open(AddShip.class,true);
                        } else {
                            open(SiJiCarAddT.class,true);
                        }
                    }
                } else if (4 == task) {// 上传身份证图片
                    // Drops the first 28 characters of the payload and keeps the rest as the path
                    // to submit; a 40-character payload leaves 12.
                    idImageUrl = ((String) result.payload).substring(28);
                    // After the card front, the next step is the card back if it changed, then the
                    // driving licence, otherwise task 1. With all flags false, this is a first
                    // submission and it continues with task 12.
                    if (identity == 0) {
                        if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        }
                    } else if (1 == identity) {//物流公司
                        // Type 1 uses the same order with the business licence (task 6) in place
                        // of the driving licence. Example: card front and business licence changed
                        // gives task 6, whose result then starts task 1.
                        if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        }
                    } else if (4 == identity) {//船老大
                        // Type 4 goes on to the card back when it changed or on a first
                        // submission, and straight to task 1 otherwise.
                        if (!avatarFlag && idFlag && !reverseSideIdCardFlag) {
                            doTask(1);
                        } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                            doTask(1);
                        } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                            doTask(12);
                        } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                            doTask(12);
                        } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                            doTask(12);
                        }
                    }
                } else if (5 == task) {// 驾驶证
                    // The driving licence is last in both chains. With all flags false this is the
                    // first-submission route and task 0 sends everything; otherwise task 1 merges
                    // new and unchanged pictures.
                    driverImageUrl = ((String) result.payload).substring(28);
                    if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(0);
                    } else {
                        doTask(1);
                    }
                } else if (6 == task) {// 营业执照
                    // The business licence is last for type 1, so the same all-false test chooses
                    // between task 0 and task 1.
                    licenseImageUrl = ((String) result.payload).substring(28);
                    if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(0);
                    } else {
                        doTask(1);
                    }
                } else if (8 == task) {// 上传头像
                    // Stores the uploaded avatar path for tasks 0 and 1.
                    avatarUrl = ((String) result.payload).substring(28);
                    // After the avatar come the card front, card back and licence, whichever is
                    // first with its flag set, otherwise task 1. A first submission goes on with
                    // task 4. Example: avatar and card back changed gives task 12 next.
                    if (identity == 0) {
                        if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(4);
                        }
                    } else if (1 == identity) {//物流公司
                        // Type 1 mirrors type 0, except that a changed business licence leads to
                        // task 6.
                        if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(12);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(4);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(4);
                        }
                    } else if (4 == identity) {//船老大
                        // Type 4 goes to the card front, then the card back, then task 1; a first
                        // submission continues with task 4.
                        if (avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                            doTask(1);
                        } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                            doTask(4);
                        } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                            doTask(12);
                        } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                            doTask(4);
                        } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                            doTask(4);
                        }
                    }
                } else if (10 == task) {// 身份证正面识别
                    JSONObject jsonObject;
                    // The payload may arrive already parsed or as text; both forms end up as one
                    // JSONObject.
                    if (result.payload != null && result.payload instanceof JSONObject) {
                        jsonObject = (JSONObject) result.payload;
                    } else {
                        jsonObject = AppUtil.toJsonObject(result.payload.toString());
                    }
                    // Any error_code in the reply rejects the capture: the user is asked to retake
                    // it and the file is deleted, while idCard, idFlag and the card-front tag keep
                    // their earlier values.
                    if (StringUtils.isNotBlank(jsonObject.optString("error_code"))){
                        toast("请重新上传正确的身份证");
                        if (idImageFile != null && idImageFile.exists()){
                            idImageFile.delete();
                        }
                        return;
                    }
                    // The number is read from words_result, under the key 公民身份号码, from its words
                    // field. A missing level or blank words counts as a failed read and gets the
                    // same handling as an error code.
                    JSONObject idcard = AppUtil.toJsonObject(jsonObject.optString("words_result"));
                    JSONObject job = idcard == null ? null : AppUtil.toJsonObject(idcard.optString("公民身份号码"));
                    if (job == null || StringUtils.isBlank(job.optString("words"))) {
                        toast("请重新上传正确的身份证");
                        if (idImageFile != null && idImageFile.exists()){
                            idImageFile.delete();
                        }
                        return;
                    }
                    // idCard, idFlag, the shown picture and the tag change only after a successful
                    // read, so a failed read leaves none of them changed.
                    idCard = job.optString("words");
                    if ("2".equals(tag)) {// 修改并且是第一次添加身份证正面图片
                        if (!idFlag) {
                            idFlag = true;
                        }
                    }
                    hideViewId(R.id.siji_card_txt, true);
                    showViewById(R.id.siji_card_img);

                    // Decodes the capture with inSampleSize 2, so a 4000 by 3000 photo is shown at
                    // 2000 by 1500; the tag below keeps the full file path for task 4.
                    Bitmap bitmap = BitmapFactory.decodeFile(this.idImageFile.getAbsolutePath(), getBitmapOption(2));
                    userIdCardImg.setImageBitmap(bitmap);

                    userIdCardImg.setTag(this.idImageFile.getAbsolutePath());
                } else if (11 == task) {// 上传从业资格证图片
                    // Stores the certificate path, then moves to the next changed picture.
                    qualificationCertificateUrl = ((String) result.payload).substring(28);
                    // Qualification leads every chain, so the next step is the first of avatar,
                    // card front, card back and driving licence whose flag is set, or task 1.
                    // Example: with only qualification and card back flagged, task 12 is next. A
                    // first submission continues with the avatar upload (task 8).
                    if (identity == 0) {
                        if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(8);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(8);
                        }
                    } else if (1 == identity) {//物流公司
                        // Type 1 has the same order, with a changed business licence leading to
                        // task 6; a first submission goes on to task 8.
                        if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(12);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(8);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(4);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(8);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(8);
                        }
                    }
                } else if (12 == task) {// 上传反面身份证图片
                    // Stores the card back path; after it only a licence can remain in the chain.
                    reverseSideIdImageUrl = ((String) result.payload).substring(28);
                    // For type 0 the next step is task 5 when the driving licence changed or on a
                    // first submission, else task 1.
                    if (identity == 0) {
                        if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                            doTask(5);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                            doTask(5);
                        }
                    } else if (1 == identity) {//物流公司
                        // For type 1 the next step is task 6 when the business licence changed or
                        // on a first submission, else task 1.
                        if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                            doTask(1);
                        } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                            doTask(6);
                        } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                            doTask(6);
                        }
                    } else if (4 == identity) {//船老大
                        // Type 4 has no licence, so a first submission ends with task 0 and an
                        // edit with task 1.
                        if (!avatarFlag && !idFlag && reverseSideIdCardFlag) {
                            doTask(1);
                        } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                            doTask(1);
                        } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                            doTask(1);
                        } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                            doTask(1);
                        } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                            doTask(0);
                        }
                    }
                } else if (13 == task) {//运营证人口
                    // Stores the permit path like the other uploads; unlike them it starts no
                    // further task.
                    permitNumberUrl = ((String) result.payload).substring(28);
                }
            } else if (4 == task) {
                // Failure messages per task; the chain stops at the failed step and nothing
                // further is started.
                toast("身份证正面上传失败,请重新牌照或者重新提交");
            } else if (5 == task) {
                toast("驾驶证上传失败,请重新提交");
            } else if (6 == task) {
                toast("营业执照上传失败,请重新提交");
            } else if (8 == task) {
                toast("头像上传失败,请重新提交");
            } else if (10 == task) {
                toast("身份证正面检测失败");
            } else if (11 == task) {
                toast("从业资格证上传失败,请重新提交");
            } else if (12 == task) {
                toast("身份证反面上传失败,请重新提交");
            } else if (13 == task){
                // A failed permit upload also clears the shown picture and restores the
                // placeholder text.
                hideViewId(R.id.siji_permit_number_img,true);
                showViewById(R.id.siji_permit_number_txt);
                permitNumberImg.setImageBitmap(null);
                toast("道路运输经营许可证上传失败,请重新提交");
            }else {
                // Other tasks, including 0, 1 and 2, show the message returned by the server.
                toast(result.returnMsg);
            }
        }
    }


    /**
     * 进行人脸识别
     *
     */
    private void judgeFace() {
        if (App.livenessList != null && App.livenessList.size() > 0 && App.livenessList.get(0).equals(LivenessTypeEnum.Eye)) {
            App.livenessList.set(0, LivenessTypeEnum.Mouth);
        }
        Intent itTrack = new Intent(SiJiAuthNewT.this, FaceLivenessExpActivity.class);
        startActivityForResult(itTrack, REQUEST_TRACK_FACE);
    }

    /**
     * Handles three kinds of result: the face capture, the card-front camera, and request code 100
     * when it comes back with data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The face capture returns a file path in "imageFilePath". The full-size decode is what
        // touXiangImg shows; the file uploaded later is the compressed copy, or the original if
        // compression fails.
        if (requestCode == REQUEST_TRACK_FACE) {
            if (data != null) {
                final String imageFilePath = data.getStringExtra("imageFilePath");
                final File filePhoto = new File(imageFilePath);
                ALog.e("文件普通压缩的大小:" + filePhoto.length() / 1024 + "KB");
                avatarBitmap = BitmapFactory.decodeFile(imageFilePath);
                // 压缩路径
                ImageCompression.LubanImage(SiJiAuthNewT.this, filePhoto, 200, BitmapUtil.getPath(SiJiAuthNewT.this), new ImageCompression.OnImageCompressionListener() {
                    @Override
                    public void onSuccess(File file) {
                        // On success the compressed file becomes the avatar to upload, its path
                        // becomes the tag, and slot 0 of the avatar preview list is replaced.
                        avatarFile = file;
                        hideViewId(R.id.siji_tou_xiang_txt, true);
                        showViewById(R.id.siji_tou_xiang_img);
                        touXiangImg.setImageBitmap(avatarBitmap);
                        touXiangImg.setTag(file.getAbsolutePath());
                        // As with a picked avatar, only an edit of a rejected record marks the
                        // avatar as replaced.
                        if ("2".equals(tag)) {// 修改并且是第一次添加头像图片
                            if (!avatarFlag) {
                                avatarFlag = true;
                            }
                        }
                        if (avatarList != null) {
                            if (avatarList.size() > 0) {
                                avatarList.set(0, file.getAbsolutePath());
                            } else {
                                avatarList.add(file.getAbsolutePath());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If compression fails, the uncompressed capture is used as avatarFile and
                        // as the tag, and the preview list keeps its previous entry.
                        avatarFile = filePhoto;
                        hideViewId(R.id.siji_tou_xiang_txt, true);
                        showViewById(R.id.siji_tou_xiang_img);
                        touXiangImg.setImageBitmap(avatarBitmap);
                        touXiangImg.setTag(avatarFile.getAbsolutePath());
                        if ("2".equals(tag)) {// 修改并且是第一次添加头像图片
                            if (!avatarFlag) {
                                avatarFlag = true;
                            }
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_ID_CARD_FRONT) {
            // Although data must be non-null, the photo itself is read from idImageFile, which
            // openCamera set before starting the camera.
            if (data != null) {
                if (idImageFile != null) {
                    String filePath = idImageFile.getAbsolutePath();
                    // The preview gets the new capture before OCR runs; task 10 then decides
                    // whether the number and the tag are updated.
                    if (idCardList != null) {
                        if (idCardList.size() > 0) {
                            idCardList.set(0, filePath);
                        } else {
                            idCardList.add(filePath);
                        }
                    }
                    // Starts OCR on the capture; the branch for task 10 in taskDone accepts it or
                    // deletes it.
                    doTask(10);
                }
            }
        } else {
            // Any other request code needs returned data; only code 100 has an action, which
            // returns to the previous screen under a "name" key.
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case 100:
                    back("name", "SiJiAuthT");
                    break;
            }
        }

    }

    /**
     * 获取图片的配置
     */
    private BitmapFactory.Options getBitmapOption(int size) {
        // Requests a garbage collection before decoding. The returned options make the decoder
        // subsample by size in each direction: 2 keeps every second pixel per axis, a quarter of
        // the memory of a full decode.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = size;
        return options;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases the native model that idCardInit loaded, before the activity itself is torn down;
     * the call runs whether or not the init reported success.
     */
    @Override
    protected void onDestroy() {
        // 释放内存资源
        CameraNativeHelper.release();
        super.onDestroy();

    }


}
