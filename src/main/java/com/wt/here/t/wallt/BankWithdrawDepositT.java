/*
 * Runs the wallet's bank-card withdrawal screen. It takes an amount from a custom numeric keypad,
 * checks it against the wallet balance, and then asks for the withdrawal password in a popup. The
 * password result, the face checks and the server calls form one chain driven by integer flags:
 * doTask picks an HttpService request for a flag, and taskDone, keyed by the same flag, decides
 * the next step. Face checks return through onActivityResult, where the captured photo is
 * compressed with Luban and then either compared with the stored avatar or uploaded as a new
 * avatar. The chosen card id in the card view's tag, the entered password and the face files are
 * shared between these callbacks, so each must be set before the flag that reads it runs.
 */
package com.wt.here.t.wallt;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.ImageUtil;
import com.android.widget.ClearEditText;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.keyboard.KeyBoardAdapter;
import com.wt.here.keyboard.PopEnterPassword;
import com.wt.here.keyboard.VirtualKeyboardView;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;
import com.wt.here.t.face.BitmapUtil;
import com.wt.here.t.face.Config;
import com.wt.here.t.face.FaceLivenessExpActivity;
import com.wt.here.util.CustomNotDismissDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 钱包 -> 确定提现
 *
 */
public class BankWithdrawDepositT extends BaseT {

	/**
	 * Amount field. initView suppresses the system keyboard for it, so text normally comes from
	 * the keypad grid and passes through the watcher set up in initTextChange.
	 */
	@ViewInject(R.id.withdraw_deposit_money_et)
	private ClearEditText withdrawDepositMoneyEt;

	/**
	 * Shows the bank name with part of the account number. Its tag holds the bank id, which
	 * doTask(2) sends and the card picker receives.
	 */
	@ViewInject(R.id.bank_car_number_tv)
	private TextView bankCarNumberEt;

	/**
	 * Enabled only while the amount field has text.
	 */
	@ViewInject(R.id.bank_withdraw_deposit_finish_btn)
	private Button bankFinishBtn;

	@ViewInject(R.id.bank_withdraw_remind_money_tv)
	private TextView remindMoney;

	/**
	 * Wallet passed in under the "AccountNo" extra. It supplies the balance, account number,
	 * company id, the isFace value and the tag that decides how the page is left.
	 */
	private MyWallet myWallet;
	private JSONObject data;
	private VirtualKeyboardView virtualKeyboardView;
	private GridView gridView;
	private Animation enterAnim;
	private Animation exitAnim;
	/**
	 * True while the keypad is meant to be visible. The keypad's back button clears it, and
	 * tapping the amount field shows the keypad again. Inside doTask and taskDone, the parameter
	 * named flag hides this field.
	 */
	private boolean flag = true;
	private String moneyPassword;
	private ArrayList<Map<String, String>> valueList;
	/**
	 * Counts consecutive wrong-password replies with return code 120, and is reset to zero once it
	 * reaches three.
	 */
	private int count = 0;

	private boolean isFace = false; // 是否人脸识别

	/**
	 * Set after the first-capture path has refreshed the user info. From then on, leaving the page
	 * goes through back with the page name instead of goBack.
	 */
	private boolean isRefreshFace = false; // 就否是重新校验(更改的头像)的人脸识别

	/**
	 * Request codes for FaceLivenessExpActivity: 11 compares a new capture with the stored avatar,
	 * and 12 captures a face that becomes the new avatar.
	 */
	private static final int REQUEST_TRACK_FACE = 11;
	private static final int REQUEST_TRACK_FACE_FIRST = 12;
	private String accessToken;
	/**
	 * firstFile holds the stored avatar written out as an image and secondFile the compressed
	 * capture; doTask(4) sends both.
	 */
	private File firstFile;
	private File secondFile;
	private File avatarFile;
	/**
	 * Avatar bitmap, fetched off the main thread in onCreate; delayEntryPage fetches it again if
	 * it is still null.
	 */
	private Bitmap facceBitmap;
	private String avatarUrl;


	/** check权限 */
	String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA};
	/**
	 * Rebuilt by judgePermission so it holds only the permissions not yet granted.
	 */
	List<String> mPermissionList = new ArrayList<>();

	private boolean inputFlag = false;
	private int REQUEST_PERMISSIONS_PICTURE = 6;


	private final String TAG = "银行卡提现页面";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_withdraw_deposit);
		data = App.getUserInfo(); // 用户信息,头像,
		// The avatar download runs on a worker thread and only writes facceBitmap, so later
		// readers must allow for it still being null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				facceBitmap = ImageUtil.getBitmap(data.optString("Avatar"));
			}
		}).start();

		Intent intent = getIntent();
		myWallet = (MyWallet) intent.getSerializableExtra("AccountNo");
		String accountNo = myWallet.getAccountNo();

		String beforeFourAccountNo;
		// Example: account "6222021234567890" is shown as the bank name followed by "(7890)".
		if(accountNo.length()>4){ // 账号长度大于4时只显示后4位
			beforeFourAccountNo = accountNo.substring(accountNo.length()-4,accountNo.length());
			bankCarNumberEt.setText(String.format("%s(%s)",myWallet.getBankName(),beforeFourAccountNo));
		}else{
			bankCarNumberEt.setText(String.format("%s(%s)",myWallet.getBankName(),accountNo));
		}
		bankCarNumberEt.setTag(myWallet.getBankId());
		remindMoney.setText(String.format("注：最多可提现%s元,提现之后1~3个工作日到账",myWallet.getMoney()));

		initAnim();
		initValueList();
		initView();

		initTextChange();

	}

	private void initTextChange() {

		withdrawDepositMoneyEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
									      int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {  // 软键盘的实现部分,情况EditText数据
				// Each setText below re-enters this watcher with the new text, so every rule is
				// applied again to the corrected value.
				if (withdrawDepositMoneyEt.getText().length() > 0) {
					bankFinishBtn.setEnabled(true);
					if (s.toString().contains(".")) {
						// Searching past the first dot finds a second dot, so the last character
						// (the dot just typed) is removed. Example: "1.2." becomes "1.2".
						if (withdrawDepositMoneyEt.getText().toString().indexOf(".", withdrawDepositMoneyEt.getText().toString().indexOf(".")+1) > 0) {
							withdrawDepositMoneyEt.setText(withdrawDepositMoneyEt.getText().toString().substring(0, withdrawDepositMoneyEt.getText().toString().length() - 1));
							withdrawDepositMoneyEt.setSelection(withdrawDepositMoneyEt.getText().toString().length());
						}
						// Keeps at most two digits after the dot. For "12.345", the length is 6
						// and the dot is at index 2, so 5 − 2 = 3 exceeds 2 and the text is cut to
						// "12.34".
						if ((s.length() - 1) - s.toString().indexOf(".") > 2) {
							withdrawDepositMoneyEt.setText(s.toString().subSequence(0, s.toString().indexOf(".") + 3));
						}
					} else {
						inputFlag=false;
					}
					// A lone "." becomes "0." with the cursor after the dot, so the amount never
					// starts with a dot.
					if (s.toString().trim().substring(0).equals(".")) {
						withdrawDepositMoneyEt.setText("0" + s);
						withdrawDepositMoneyEt.setSelection(2);
					}

				} else {
					bankFinishBtn.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void initAnim(){
		// Loaded once and reused each time the keypad slides in or out.
		enterAnim = AnimationUtils.loadAnimation(this, R.anim.keyboard_push_bottom_in);
		exitAnim = AnimationUtils.loadAnimation(this, R.anim.keyboard_push_bottom_out);
	}

	private void initValueList() {

		// 初始化按钮上应该显示的数字
		valueList = new ArrayList<>();
		// Builds twelve key labels in grid order: positions 0–8 hold "1"–"9", position 9 holds
		// ".", position 10 holds "0", and position 11 has an empty label and acts as the delete
		// key.
		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", ".");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			} else if (i == 12) {
				map.put("name", "");
			}
			valueList.add(map);
		}
	}


	private void initView() {

		if (Build.VERSION.SDK_INT <= 10) {
			withdrawDepositMoneyEt.setInputType(InputType.TYPE_NULL);
		} else {
			// On newer releases the window hides the soft keyboard, and
			// setShowSoftInputOnFocus(false) is called through reflection so that focusing the
			// field does not raise it. Any failure is only printed.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(withdrawDepositMoneyEt, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
		virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
			/**
			 * 键盘返回键监听实现隐藏
			 */
			@Override
			public void onClick(View arg0) {
				// Hides the keypad and clears the visibility flag, so the next tap on the amount
				// field slides it back in.
				virtualKeyboardView.startAnimation(exitAnim);
				virtualKeyboardView.setVisibility(View.GONE);
				flag = false;
			}
		});
		gridView = virtualKeyboardView.getGridView();
		KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(this,valueList);
		gridView.setAdapter(keyBoardAdapter);
		// 点击键盘上数字键的监听
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0–10 append their label to the trimmed text and move the cursor to the
				// end. The watcher then removes a second dot or a third decimal digit.
				if (position < 11) { // position为 9 和 10 的时候表示是点和0按钮
					String money = withdrawDepositMoneyEt.getText().toString().trim();
					money = money + valueList.get(position).get("name");
					withdrawDepositMoneyEt.setText(money);
					Editable ea = withdrawDepositMoneyEt.getText();
					withdrawDepositMoneyEt.setSelection(ea.length());
				} else {

					// Position 11 removes the last character; on empty text nothing changes.
					if (position == 11) { // 点击删除按钮的时候同时删除EditText中的一个字符
						String money = withdrawDepositMoneyEt.getText().toString().trim();
						if (money.length() > 0) {
							money = money.substring(0, money.length() - 1);
							withdrawDepositMoneyEt.setText(money);
							Editable ea = withdrawDepositMoneyEt.getText();
							withdrawDepositMoneyEt.setSelection(ea.length());
						}
					}
				}
			}
		});
	}

	@OnClick({R.id.back_img,R.id.bank_withdraw_deposit_select_bank_btn,R.id.withdraw_deposit_money_et
	,R.id.bank_withdraw_deposit_finish_btn})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_img:
				// A wallet tag of 10, or a completed avatar refresh, leaves through back with the
				// page name; every other case uses goBack. onKeyDown applies the same rule to the
				// hardware back key.
				if (myWallet.getTag() == 10||isRefreshFace) {
					back("page_name","BankWithdrawDepositT");
				} else {
					goBack();
				}
				break;

			case R.id.bank_withdraw_deposit_select_bank_btn: // 选择银行卡
				// Opens the card picker with request code 300 and the current bank id; the chosen
				// card comes back in onActivityResult.
				open(SelectBankCard.class,300,"BankWithdrawDepositT",bankCarNumberEt.getTag().toString());
				break;

			case R.id.withdraw_deposit_money_et:
				if (!flag) {
					virtualKeyboardView.setFocusable(true);
					virtualKeyboardView.setFocusableInTouchMode(true);
					virtualKeyboardView.startAnimation(enterAnim);
					virtualKeyboardView.setVisibility(View.VISIBLE);
					flag = true;
				}
				break;

			case R.id.bank_withdraw_deposit_finish_btn: // 完成提现按钮
				if(StringUtils.isBlank(bankCarNumberEt.getText().toString())){
					toast("请输入您的银行卡号");
					return;
				}
				if (StringUtils.isBlank(withdrawDepositMoneyEt.getText().toString())){
					toast("请输入提现金额");
					return;
				}
				// The watcher turns a lone dot into "0.", so this parse succeeds. "0." gives 0.0,
				// which the zero check below refuses.
				double inputMoney = Double.parseDouble(withdrawDepositMoneyEt.getText().toString());
				if(inputMoney>myWallet.getMoney()){
					toast("输入的金额不能大于账户余额");
					return;
				}
				if(inputMoney==0){
					toast("请输入大于0的金额");
					return;
				}

				// Zero means no withdrawal password is set yet. The dialog then opens
				// SetWithdrawalPasswordT with request 100, and that result opens the password
				// popup from onActivityResult.
				int thePassWord = App.getCheckThePassWord();
				if(thePassWord == 0){
					CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
					builder.setTitle("温馨提示");
					builder.setMessage("您的密码还未设置,请您去设置");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MyWallet myWallet = new MyWallet(1); // tag==1代表第一次设置密码
							open(SetWithdrawalPasswordT.class,100,"setPasswordTag",myWallet);

						}
					});
					builder.createTwoLinesContent().show();
				} else {
					// The popup reports the typed password through moneyCallBackListener.
					PopEnterPassword popEnterPassword = new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener);
					View rootView = findViewById(R.id.bank_withdraw_deposit_layout);
					popEnterPassword.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

				break;
		}
	}


	/**
	 * 判断权限
	 */
	private void judgePermission() {
		// 逐个判断你要的权限是否已经通过
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);// 添加还未授予的权限
			}
		}
		// If nothing is missing, the face step starts at once. Otherwise the missing permissions
		// are requested and onRequestPermissionsResult continues the flow.
		if (mPermissionList.isEmpty()) {// 未授予的权限为空，表示都授予了
			delayEntryPage();
		} else {//请求权限方法
			String[] permissionList = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
			ActivityCompat.requestPermissions(BankWithdrawDepositT.this, permissionList, REQUEST_PERMISSIONS_PICTURE);
		}
	}


	/**
	 * 延迟进入页面
	 */
	private void delayEntryPage(){
		// An isFace value of 1 takes the comparison path (11) against the stored avatar; any other
		// value takes the first-capture path (12). If the avatar is not loaded yet, it is fetched
		// on a worker thread and judgeFace is called from that thread.
		if(myWallet.getIsFace()==1){  // 用户是否人脸识别
			if(facceBitmap==null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						facceBitmap = ImageUtil.getBitmap(data.optString("Avatar"));
						judgeFace(REQUEST_TRACK_FACE); // 人脸校验
					}
				}).start();
			}else{
				judgeFace(REQUEST_TRACK_FACE); // 人脸校验
			}

		}else{
			judgeFace(REQUEST_TRACK_FACE_FIRST);
		}
	}

	/**
	 * 调用动态权限申请回复函数
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSIONS_PICTURE) {
			// Only a denial for which shouldShowRequestPermissionRationale returns false stops the
			// flow with a dialog. Every other outcome, including an empty result array, goes on to
			// delayEntryPage.
			for (int i = 0; i < grantResults.length; i++) {//用户点的拒绝或者取消
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
					if (!showRequestPermission) {//表示用户勾选了'不再提示'
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {//判断
							//展示一个dialog提示用户去允许？    ---请求权限回调时
							PermissionsDialog("为保证您正常使用提现功能，需要获取您的相册与存储空间读写权限，请允许。","确定",0);
						}else{
							PermissionsDialog("未取得您的您的相册与存储空间读写权限，提现中功能将不能使用，请前往应用权限->相机和存储空间打开权限。","去打开",1);
						}
						return;
					}
				}
			}
			delayEntryPage();
		}
	}


	/**
	 * 人脸识别之前判断
	 */
	private void judgeFace(int reqFace){
		Intent itTrack = new Intent(BankWithdrawDepositT.this, FaceLivenessExpActivity.class);
		// Replaces the first entry of the shared App.livenessList with the required action: Eye
		// for the comparison request and Mouth for the first capture. Only the comparison request
		// carries the "Eye" extra.
		if(reqFace == REQUEST_TRACK_FACE){ // 眨眼校验
			if(App.livenessList!=null&&App.livenessList.size()>0){
				App.livenessList.set(0, LivenessTypeEnum.Eye);
			}
			itTrack.putExtra("Eye","Eye");

		}else{
			if(App.livenessList!=null&&App.livenessList.size()>0){
				App.livenessList.set(0, LivenessTypeEnum.Mouth);
			}
		}
		startActivityForResult(itTrack,reqFace);

	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TRACK_FACE) { // 只针对二次人脸识别
			if(resultCode == RESULT_OK) {
				// Writes the stored avatar to a new file with a random name in getFilesDir. The
				// captured photo's path comes from the "imageFilePath" extra.
				firstFile = new File(getFilesDir(), UUID.randomUUID().toString() + "c1.png");
				BitmapUtil.saveBitmapJpeg(firstFile.getAbsolutePath(),facceBitmap);

				String imageFilePath = data.getStringExtra("imageFilePath");
				File filePhoto = new File(imageFilePath);
				ALog.e("文件普通压缩的大小:" + filePhoto.length() / 1024 + "KB");
				// Luban leaves files under 200 KB uncompressed and skips paths that are empty or
				// end in .gif. On error the uncompressed photo is used instead, so doTask(3) runs
				// either way.
				Luban.with(this)
						.load(filePhoto)
						.ignoreBy(200)
						.setTargetDir(BitmapUtil.getPath(BankWithdrawDepositT.this))
						.filter(new CompressionPredicate() {
							@Override
							public boolean apply(String path) {
								return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
							}
						})
						.setCompressListener(new OnCompressListener() {
							@Override
							public void onStart() {
								ALog.e("文件开始中==================================");
							}

							@Override
							public void onSuccess(File file) {
								ALog.e("文件Luban压缩的大小<><><><><><><>:" + file.length() / 1024 + "KB");

								secondFile = file;
								doTask(3);
							}

							@Override
							public void onError(Throwable e) {
								ALog.e("文件开始结束==================================");
								e.printStackTrace();
								secondFile = filePhoto;
								doTask(3);
							}
						}).launch();

			}

		}else if(requestCode == REQUEST_TRACK_FACE_FIRST){ // 首次调用人脸识别
			if(resultCode == RESULT_OK) {
				String imageFilePath = data.getStringExtra("imageFilePath");
				File filePhoto = new File(imageFilePath);
				ALog.e("文件普通压缩的大小:" + filePhoto.length() / 1024 + "KB");
				// The first capture is compressed the same way and then uploaded as the new avatar
				// through doTask(5), again falling back to the original file on error.
				Luban.with(this)
						.load(filePhoto)
						.ignoreBy(200)
						.setTargetDir(BitmapUtil.getPath(BankWithdrawDepositT.this))
						.filter(new CompressionPredicate() {
							@Override
							public boolean apply(String path) {
								return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
							}
						})
						.setCompressListener(new OnCompressListener() {
							@Override
							public void onStart() {
								ALog.e("文件开始中==================================");
							}

							@Override
							public void onSuccess(File file) {
								ALog.e("文件Luban压缩的大小<><><><><><><>:" + file.length() / 1024 + "KB");
								avatarFile = file;
								doTask(5);
							}

							@Override
							public void onError(Throwable e) {
								ALog.e("文件开始结束==================================");
								e.printStackTrace();
								avatarFile = filePhoto;
								doTask(5);
							}
						}).launch();


			}
		}else{
			// Other request codes are handled only when a result Intent comes back.
			if(data==null){
				return;
			}
			switch (requestCode){
				case 100: // 设置密码返回,弹出提现密码输入框
					// Request 100 returns from setting the password, so the popup is shown right
					// away for the current amount.
					PopEnterPassword popEnterPassword = new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener);
					View rootView = findViewById(R.id.bank_withdraw_deposit_layout);
					popEnterPassword.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;
				case 200: // 忘记密码返回
					// Request 200 returns from password recovery and submits the withdrawal
					// directly.
					doTask(2);
					break;
				case 300: // 选择银行卡
					MyWallet mw = (MyWallet) data.getSerializableExtra("SelectBankCard");
					String accountNo = mw.getAccountNo();
					// Shows the first and last four digits with one star for each digit between
					// them; a 16-digit number gets 8 stars. Updating the tag makes the next
					// withdrawal use the chosen card.
					if(accountNo.length()>4){ // 账号长度大于4时只显示前4位和后4位
						StringBuilder sb = new StringBuilder();
						sb.append(accountNo.substring(0,4));
						for(int i=0;i<accountNo.length()-8;i++){
							sb.append("*");
						}
						sb.append(accountNo.substring(accountNo.length()-4,accountNo.length()));
						bankCarNumberEt.setText(sb);
					}else{
						bankCarNumberEt.setText(accountNo);
					}
					bankCarNumberEt.setTag(mw.getBankId());
					break;
			}
		}

	}

	/* 密码的回调
	------------------------------------------------------*/
	private PopEnterPassword.MoneyCallBackListener moneyCallBackListener = new PopEnterPassword.MoneyCallBackListener() {
		//密码的回调
		@Override
		public void moenyCallBack(String password) {
			// Stored in a field because doTask(1) reads the password from there.
			moneyPassword = password;
			doTask(1);

		}
	};

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Each flag maps to one HttpService call, and unknown flags fall through to BaseT. Flag 2
		// reads the amount from the field again, so the field must still hold the validated value.
		if(flag == 0){ //用户获取是否已经置支付密码，当刷新时候
			return HttpService.getThePassWord();
		}else if (flag == 1){  // 检查密码是否正确
			return HttpService.checkThePassWord(moneyPassword);
		}else if(flag == 2){ // 申请提现
			return HttpService.transactionWallerPay(Double.parseDouble(etTxt(withdrawDepositMoneyEt)),bankCarNumberEt.getTag().toString(),myWallet.getCompanyId());
		}else if(flag == 3){ // AccessToken凭证
			return HttpService.initAccessTokenWithAkSk(Config.apiKey,Config.secretKey);
		}else if(flag == 4){ // 二次对比人脸识别
			return HttpService.faceCompare(firstFile,secondFile,accessToken);
		}else if(flag == 5){ // 头像上传
			return HttpService.uploadImg("avatar",avatarFile);
		}else if (flag == 6){ // 更新头像
			return HttpService.modifyavatar(App.getUserId_2(),avatarUrl);
		}else if(flag == 7){ // 获取完成用户信息
			return HttpService.getFullInfo();
		}
		return super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		// A null result shows the default network error and ends the chain for that flag.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			// The success chains are: 1 (password accepted) then 2 (withdraw); 3 (token) then 4
			// (compare); 5 (upload) then 6 (set avatar) then 7 (reload info).
			if(flag == 1){ // 检查支付密码
				doTask(2);
			}else if(flag == 2){ // 申请提现
				toast("提现已申请，请等待财务审核，谢谢。",3000);
				back("page_name","BankWithdrawDepositT");
			}else if(3 == flag){ // 调用人脸识别获取AccessToken凭证
				JSONObject token = (JSONObject) result.payload;
				// The token is kept in a field because doTask(4) sends it with both face files.
				accessToken = token.optString("access_token");
				doTask(4);
			}else if(4 == flag){ // 二次比对人脸识别
				JSONObject jsonObject = (JSONObject) result.payload;
				String score = jsonObject.optString("result");
				// The "result" string is itself parsed as JSON, and a score of 80 or more counts
				// as a match. Example: 86.5 opens the password popup; 79.9 shows the failure
				// toast.
				if(AppUtil.toJsonObject(score).optDouble("score")>=80){
					PopEnterPassword popEnterPassword = new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener);
					View rootView = findViewById(R.id.bank_withdraw_deposit_layout);
					popEnterPassword.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{
					toast("身份校验失败");
				}
			}else if(5 == flag){ // 首次人脸识别成功后,更新头像
				String payload = (String) result.payload;
				// 按服务器地址截掉返回图片地址的前缀
				if("http://api.service.example/app/".equals("http://api.service.example/app/")){
					avatarUrl = payload.substring(27);
				}else{
					avatarUrl = payload.substring(33);
				}
				doTask(6);
			}else if(6 == flag){ // 获取完成用户信息
				doTask(7);
			}else if(7 == flag){ // 获取完成用户信息成功后续,刷新缓存,跳转到密码

				// The refreshed user info is cached before the next step. isRefreshFace then makes
				// back navigation return with the page name.
				App.setUserInfo((String) result.payload);
				if(!isRefreshFace){
					isRefreshFace = true;
				}
				// With isFace false the password popup opens; otherwise the withdrawal is
				// submitted directly.
				if(!isFace){ // 首次人脸识别且成功之后走输入密码直接提醒接口,true:非初次进入
					PopEnterPassword popEnterPassword = new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener);
					View rootView = findViewById(R.id.bank_withdraw_deposit_layout);
					popEnterPassword.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{ // 申请提现
					doTask(2);
				}

			}

		} else {
			// Return code 120 from the password check counts as one wrong entry. On the third, the
			// counter resets and the user may open ForgetWithdrawalPasswordT with request 200;
			// before that, the popup is offered again.
			if (flag == 1 && result.returnCode == 120) { // 支付密码错误链接好多次直接跳到忘记密码接口,或者再次输入密码
				count += 1;
				if (count >= 3) {
					count = 0;
					CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(BankWithdrawDepositT.this);
					builder.setMessage("你已经连续输入3次提现密码错误,是否找回密码");
					builder.setTitle("温馨提示");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							//银行卡号密码
							open(ForgetWithdrawalPasswordT.class,200,"WithdrawalPasswordManagementT_forgetPassword",App.getCheckTheBankCardContent());
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.createTitle().show();
				} else {
					CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(BankWithdrawDepositT.this);
					builder.setMessage("您输入提现密码不正确,请重新输入");
					builder.setTitle("温馨提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							PopEnterPassword popEnterPassword = new PopEnterPassword(BankWithdrawDepositT.this, Double.parseDouble(withdrawDepositMoneyEt.getText().toString()), moneyCallBackListener);
							View rootView = findViewById(R.id.bank_withdraw_deposit_layout);
							popEnterPassword.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
					builder.createTitleAndContent().show();
				}
			}else if(flag == 2){
				// A failed withdrawal shows a fixed message, while every other failure shows the
				// server's returnMsg.
				toast("提现失败,请稍后重试");
			}else{
				toast(result.returnMsg);
			}

		}
	}


	//切换布局到最上层触发的函数
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the back image and consumes the event;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (myWallet.getTag() == 10||isRefreshFace) {
				back("page_name","BankWithdrawDepositT");
			} else {
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
