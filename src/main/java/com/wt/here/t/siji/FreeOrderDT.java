/*
 * Shows a freight order's details to a driver and lets them quote on it, re-quote, cancel a quote,
 * or grab it. onCreate picks the entry path from the intent extras and either renders JSON passed
 * in the intent or starts a load task. Each numbered flag has a request in doTask and a matching
 * branch in taskDone, and load results feed initOrderId, sometimes after flag 12 has added the
 * destination list. The quote button checks the cached user's audit status and trucks, then either
 * opens the React Native grab page or runs flag 10. Flag 10's result opens the amount dialog or
 * the re-quote popup, whose callbacks refreshInput and quoteStatus issue flags 0, 8 and 9. The
 * order JSON in data and the flags againStatus and refreshStatus are shared by all these steps,
 * and refreshStatus decides whether leaving the page tells the React Native side to refresh.
 */
package com.wt.here.t.siji;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.AppCc;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.widgets.DialogBaoJiaoInput;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.adapter.AddressCountAdapter;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.optionspopupwindow.QuotePopWindow;
import com.wt.here.optionspopupwindow.SharePopWindow;
import com.wt.here.t.BaseT;
import com.wt.here.t.rn.CommModule;
import com.wt.here.t.rn.ReactNativeActivity;
import com.wt.here.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both popups: DialogBaoJiaoInput returns the entered amount
 * through refreshInput, and QuotePopWindow returns the re-quote or cancel choice through
 * quoteStatus.
 */
public class FreeOrderDT extends BaseT implements DialogBaoJiaoInput.InputCallBackListener, QuotePopWindow.QuoteCallBackListener {
    /**
     * Order JSON shown on the page. Each successful load (flags 1 to 5) replaces it, and flag 12
     * extends it with addressCountList. It is null until an order is parsed, which is why the
     * click handlers check it first.
     */
    private JSONObject data;
    /**
     * Amount last entered in the quote dialog. Flags 0 and 8 send it, and success messages show it
     * through intValue, so 350.8 is displayed as 350.
     */
    private Float preCost;
    /**
     * Order key sent only by flag 0. refreshInput sets it to OrderID, or to contentUrl when the
     * page was opened from a notification.
     */
    private String orderId;
    /**
     * Intent keys for the entry paths. onCreate runs the load flag of the first non-blank one,
     * checked in the order contentUrl (1), msgOrderId (2), isOrderId (3), webPageId (4).
     */
    private String contentUrl;
    private String msgOrderId;
    private String isOrderId;
    private String webPageId;
    // 是否为确定取消
    private boolean againStatus = false;
    // 是否需要刷新页面
    private boolean refreshStatus = false;
    /**
     * Lists destinations when an order has more than one. Both init methods fill it from data's
     * addressCountList.
     */
    @ViewInject(R.id.order_free_address_cout_listview)
    private ListView addressCountListView;
    private AddressCountAdapter addressCountAdapter;
    private final String TAG = "货源详情页面";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_free1);
        // The adapter is attached before any branch runs because both init methods fill it.
        addressCountAdapter = new AddressCountAdapter(this);
        addressCountListView.setAdapter(addressCountAdapter);

        // 获取传入的参数
        contentUrl = getIntentString("contentUrl");
        msgOrderId = getIntentString("msgOrderId");
        webPageId = getIntentString("webPageId");
        isOrderId = getIntent().getStringExtra("isOrderId");

        // 通知进入
        if (StringUtils.isNotBlank(contentUrl)) {
            // Flags 1 to 4 make the same order-info request with a different id. Rendering happens
            // later, when taskDone handles the result.
            doTask(1);
            // 消息进入
        } else if (StringUtils.isNotBlank(msgOrderId)) {
            doTask(2);
            // 推送消息跳转进入
        } else if (StringUtils.isNotBlank(isOrderId)) {
            doTask(3);
            // 网页跳转到APP进入
        } else if (StringUtils.isNotBlank(webPageId)) {
            doTask(4);
            // 正常页面进入
        } else if (StringUtils.isNotBlank(getIntentString("QuoteT"))) {
            // QuoteT already carries the full order, so it is rendered directly without a request.
            this.data = AppUtil.toJsonObject(getIntentString("QuoteT"));
            initOrderInfo();
        } else if (StringUtils.isNotBlank(getIntentString("OrderLT"))) {
            // The OrderLT JSON is used only for its OrderID. Flag 5 reloads the order by that id,
            // and the response replaces data.
            this.data = AppUtil.toJsonObject(getIntentString("OrderLT"));
            doTask(5);
        } else {
            // 正常页面进入
            this.data = AppUtil.toJsonObject(getIntentString("OrderLT"));
            initOrderInfo();
        }
    }

    @ViewInject(R.id.order_id_tv)
    private EditText shouOrderId;
    @ViewInject(R.id.order_shipper_quote_txt)
    private TextView quoteTxt;
    @ViewInject(R.id.order_free_price_img)
    private ImageView leftPriceImg;
    @ViewInject(R.id.price_img)
    private ImageView priceImg;
    /**
     * This text doubles as quote state. "立即报价" means no quote is pending, and flag 10 reads it to
     * choose between the amount dialog and the re-quote popup.
     */
    @ViewInject(R.id.order_yao_baojia_txt)
    private TextView baoJiaTxt;
    @ViewInject(R.id.order_zhuang_cargo_address_txt)
    private TextView zhuangCargoAddress;
    @ViewInject(R.id.order_song_cargo_address_txt)
    private TextView songCargoAddress;
    /**
     * Status banner. waitTrading, alreadyGrab and alreadyByGrab recolour it, and notQuote hides
     * it.
     */
    @ViewInject(R.id.order_shipper_status_layout)
    private RelativeLayout statusLayout;
    // 初始化订单详情

    private void initOrderId() {
        // Renders an order fetched from the server (flags 1 to 5 and 12). Unlike initOrderInfo, it
        // resets the quote banner, treats PriceType "0" as bidding, formats the creation date,
        // maps a truck length of "0" to "不限车长" and a blank ThirdOrderID to "无". Plain label texts
        // are collected in args and applied in one call near the end.
        Map<Integer, String> args = new HashMap<Integer, String>();
        // 不显示报价
        this.notQuote();
        // 判断预计金额
        if (this.data.optString("PriceType").equals("0")) {
            priceImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_bidding));
            // 竞价隐藏预计金额
            this.hideViewId(R.id.pre_cost_layout, true);
            leftPriceImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_left_offer));
            baoJiaTxt.setText("立即报价");
        } else {
            args.put(R.id.pre_cost_tv, this.data.optString("PreCost") + " 元 / " + this.data.optString("Unit"));
        }
        // 公司名称
        JSONObject customerBaseInfo = AppUtil.toJsonObject(this.data.optString("CustomerBaseInfo"));
        args.put(R.id.order_free1_company_name, customerBaseInfo.optString("CompanyName"));
        // 创建时间

        args.put(R.id.create_time_tv, "创建时间：" + DateUtil.formatShowDate(this.data.optString("CreateTime")));
        shouOrderId.setText("订单编号：" + this.data.optString("OrderID"));
        // 所属地区
        String start = formatShowAddressLine(this.data, "SProvince", "SCity", "SCaton", "");
        // The region (from the province, city and county keys) is drawn black and the street
        // address grey, through Html.fromHtml.
        String startMsg = "<font color=\"#000000\">" + start + "</font>" +
                "<font color=\"#666666\"> " + this.data.optString("SAddress") + "</font>";
        zhuangCargoAddress.setText(Html.fromHtml(startMsg));
        String end = formatShowAddressLine(this.data, "DProvince", "DCity", "DCaton", "");
        String endMsg = "<font color=\"#000000\">" + end + "</font>" +
                "<font color=\"#666666\"> " + this.data.optString("DAddress") + "</font>";
        songCargoAddress.setText(Html.fromHtml(endMsg));
        // 提货日期
        args.put(R.id.pre_pick_up_time_txt, "提货日期：" + DateUtil.formatShowDate(this.data.optString("PrePickUpTime")));
        // 卸货日期
        args.put(R.id.pre_arr_time, "卸货日期：" + DateUtil.formatShowDate(this.data.optString("PreArrTime")));
        // 发货人
        args.put(R.id.pick_con_name, "发  货  人：" + this.data.optString("PickConName"));
        // 收货人
        args.put(R.id.recipient_name_tv, "卸  货  人：" + this.data.optString("RecipientName"));
        // 货物类型
        args.put(R.id.goods_type_tv, this.data.optString("GoodsType"));
        // 车数
        args.put(R.id.car_number_tv, this.data.optString("Carnumber") + " 车");
        // 结算方式
        args.put(R.id.pay_methods_tv, this.data.optString("Paymethods"));
        // 自然损耗
        args.put(R.id.normalloss_tv, this.data.optString("Normalloss") + " 吨/车");
        // 运费单价
        args.put(R.id.price_cost_tv, this.data.optString("PriceCost") + " 元/吨");
        // 过磅方式
        args.put(R.id.limits_tv, this.data.optString("Limits"));
        // 车辆类型
        args.put(R.id.pre_truck_type_name_tv, this.data.optString("PreTruckTypeName"));
        // 车长
        if (this.data.optString("PreTruckLength").equals("0")) {
            args.put(R.id.pre_truck_length_tv, "不限车长");
        } else {
            args.put(R.id.pre_truck_length_tv, this.data.optString("PreTruckLength"));
        }
        // 需要装车照
        args.put(R.id.is_need_load_pics_tv, this.data.optString("IsNeedLoadPics"));
        // 需要签收照
        args.put(R.id.is_need_sign_pics_tv, this.data.optString("IsNeedSignPics"));
        // 第三方单号
        if (StringUtils.isBlank(this.data.optString("ThirdOrderID"))) {
            // ThirdOrderID is written to its view directly instead of through args.
            this.addTextViewByIdAndStr(R.id.third_order_id_tv, "无");
        } else {
            this.addTextViewByIdAndStr(R.id.third_order_id_tv, this.data.optString("ThirdOrderID"));
        }

        // 短信费用
        args.put(R.id.message_fee_tv, this.data.optString("MessageFee") + " 元/吨");
        // 装车费用
        args.put(R.id.loading_fee_tv, this.data.optString("LoadingFee") + " 元/吨");
        // 卸货费用
        args.put(R.id.discharge_fee_tv, this.data.optString("DischargeFee") + " 元/吨");
        // 备注
        args.put(R.id.remark_tv, this.data.optString("Remark"));

        // Applies every view-id-to-text pair gathered above in one call.
        this.addTextViewByIdAndStr(args);

        // addressCountList exists only after flag 12 stored it. Otherwise optJSONArray returns
        // null for the missing key, and that null is what the adapter receives.
        addressCountAdapter.fillNewData(this.data.optJSONArray("addressCountList"));
        Utility.setListViewHeightBasedOnChildren(addressCountListView);
    }

    // 初始化订单信息
    private void initOrderInfo() {
        // Renders an order passed in through the intent. It shows raw CreateTime, PreTruckLength
        // and ThirdOrderID values and always includes the estimated-cost row. It does not touch
        // the quote banner or the button text.
        if (this.data == null)
            return;
        Map<Integer, String> args = new HashMap<Integer, String>();
        // 判断预计金额
        if (this.data.optString("PriceType").equals("0")) {
            // For bidding orders only the icon changes here. The cost row and button text stay as
            // laid out.
            priceImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_bidding));
        }
        // 公司名称
        JSONObject customerBaseInfo = AppUtil.toJsonObject(this.data.optString("CustomerBaseInfo"));
        args.put(R.id.order_free1_company_name, customerBaseInfo.optString("CompanyName"));
        // 订单编号
        shouOrderId.setText("订单编号：" + this.data.optString("OrderID"));
        // 创建时间
        args.put(R.id.create_time_tv, this.data.optString("CreateTime"));
        // 所属地区
        String start = formatShowAddressLine(this.data, "SProvince", "SCity", "SCaton", "");
        String startMsg = "<font color=\"#000000\">" + start + "</font>" + "<font color=\"#666666\"> " + this.data.optString("SAddress") + "</font>";
        zhuangCargoAddress.setText(Html.fromHtml(startMsg));
        String end = formatShowAddressLine(this.data, "DProvince", "DCity", "DCaton", "");
        String endMsg = "<font color=\"#000000\">" + end + "</font>" + "<font color=\"#666666\"> " + this.data.optString("DAddress") + "</font>";
        songCargoAddress.setText(Html.fromHtml(endMsg));
        // 提货日期
        args.put(R.id.pre_pick_up_time_txt, "提货日期：" + DateUtil.formatShowDate(this.data.optString("PrePickUpTime")));
        // 卸货日期
        args.put(R.id.pre_arr_time, "卸货日期：" + DateUtil.formatShowDate(this.data.optString("PreArrTime")));
        // 发货人
        args.put(R.id.pick_con_name, "发  货  人：" + this.data.optString("PickConName"));
        // 收货人
        args.put(R.id.recipient_name_tv, "卸  货  人：" + this.data.optString("RecipientName"));
        // 货物类型
        args.put(R.id.goods_type_tv, this.data.optString("GoodsType"));
        // 预计金额
        args.put(R.id.pre_cost_tv, this.data.optString("PreCost") + " 元 / " + this.data.optString("Unit"));
        // 车数
        args.put(R.id.car_number_tv, this.data.optString("Carnumber") + " 车");
        // 结算方式
        args.put(R.id.pay_methods_tv, this.data.optString("Paymethods"));
        // 自然损耗
        args.put(R.id.normalloss_tv, this.data.optString("Normalloss") + " 吨/车");
        // 运费单价
        args.put(R.id.price_cost_tv, this.data.optString("PriceCost") + " 元/吨");
        // 过磅方式
        args.put(R.id.limits_tv, this.data.optString("Limits"));
        // 车辆类型
        args.put(R.id.pre_truck_type_name_tv, this.data.optString("PreTruckTypeName"));
        // 车长
        args.put(R.id.pre_truck_length_tv, this.data.optString("PreTruckLength"));
        // 需要装车照
        args.put(R.id.is_need_load_pics_tv, this.data.optString("IsNeedLoadPics"));
        // 需要签收照
        args.put(R.id.is_need_sign_pics_tv, this.data.optString("IsNeedSignPics"));
        // 第三方单号
        args.put(R.id.third_order_id_tv, this.data.optString("ThirdOrderID"));
        // 短信费用
        args.put(R.id.message_fee_tv, this.data.optString("MessageFee") + " 元/吨");
        // 装车费用
        args.put(R.id.loading_fee_tv, this.data.optString("LoadingFee") + " 元/吨");
        // 卸货费用
        args.put(R.id.discharge_fee_tv, this.data.optString("DischargeFee") + " 元/吨");
        // 备注
        args.put(R.id.remark_tv, this.data.optString("Remark"));

        this.addTextViewByIdAndStr(args);
        addressCountAdapter.fillNewData(this.data.optJSONArray("addressCountList"));
        Utility.setListViewHeightBasedOnChildren(addressCountListView);
    }

    // 未报价状态
    private void notQuote() {
        // Resets to the no-quote look: the status banner is hidden, order_free_line2 is shown and
        // order_free_line1 is hidden. Used on every server render and after a cancelled quote.
        this.hideViewId(R.id.order_shipper_status_layout, true);
        this.showViewById(R.id.order_free_line2);
        this.hideViewId(R.id.order_free_line1, true);
    }

    // 等待交易
    private void waitTrading() {
        // Pending-quote look. Setting the button to "取消报价" makes the next press of the quote
        // button, via flag 10, open the re-quote popup instead of the amount dialog.
        statusLayout.setBackgroundColor(0xffe6f9f6);
        baoJiaTxt.setText("取消报价");
        quoteTxt.setTextColor(0xff1eb4b4);
    }

    // 已经抢到订单
    private void alreadyGrab() {
        // Shown after flag 11 succeeds. Hiding the bottom layout removes the quote button, so no
        // further quote flow can start from this page.
        statusLayout.setBackgroundColor(0xfffcefef);
        quoteTxt.setTextColor(0xffe15f61);
        quoteTxt.setText("您已抢到该货源，快去订单列表查看吧！");
        // 隐藏底部布局
        this.hideViewId(R.id.order_free_bottom_layout, true);
    }

    // 已被别人抢走
    private void alreadyByGrab() {
        // Same handling as alreadyGrab with grey colours and a "taken by someone else" message.
        statusLayout.setBackgroundColor(0xffe5e5e5);
        quoteTxt.setTextColor(0xff666666);
        quoteTxt.setText("该货源已被别人抢走，请试试其他货源吧！");
        // 隐藏底部布局
        this.hideViewId(R.id.order_free_bottom_layout, true);
    }

    @Override
    @OnClick({R.id.back_img, R.id.left_phone_img, R.id.order_bao_deal_layout, R.id.share_img, R.id.order_id_tv})
    public void onClick(View v) {
        // The base class handles the click first, then the clicked id is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                // After a successful quote, re-quote, cancel or grab, leaving also sends
                // "formFreeOrder"/"refresh" to React Native when its context exists. Otherwise the
                // page simply closes through goBack.
                if (refreshStatus) {
                    back("name","FreeOrderDT");
                    if (CommModule.mContext!=null){
                        CommModule.sendEvent("formFreeOrder","refresh");
                    }
                } else {
                    goBack();
                }
                break;
            case R.id.left_phone_img:
                if (this.data == null)
                    return;
                // Dials PickConTel directly, without the click record that flag 13 sends before
                // dialing.
                callPhonePermissions(this.data.optString("PickConTel"), "", "拨打");
                break;
            case R.id.order_bao_deal_layout:
                if (this.data == null)
                    return;
                // The check uses the cached user info: audited means AuditStatus "1", plus at
                // least one truck. Fixed-price orders open the grab page with key
                // OrderID-PriceType, e.g. "12345-1", and request code 101. Users failing the audit
                // check go to flag 10, which re-reads user info from the server before deciding.
                JSONObject userInfo = App.getUserInfo();
                String tag = userInfo.optString("AuditStatus");
                JSONArray trucksArr = userInfo.optJSONArray("Trucks");
                // 通过审核
                if (StringUtils.equals(tag, "1")) {
                    // 判断是否拥有车辆
                    if (trucksArr.length() > 0) {
                        // 判断在线报价还是竞价
                        if (!this.data.optString("PriceType").equals("0")) {
                            jumpGrabOrdersPages("GrabOrders", this.data.optString("OrderID")+"-"+this.data.optString("PriceType"), 101);
                        }else{
                            // Bidding orders go through task 10, which opens the bidding dialog or
                            // the re-quote popup.
                            this.doTask(10);
                        }
                    } else {
                        // Audited users without a truck get the no-car alert, with no server
                        // refresh.
                        this.alertNoCar();
                    }
                } else {
                    // 重新获取用户信息
                    this.doTask(10);
                }
                break;
            case R.id.order_id_tv:
                if (this.data == null)
                    return;
                // The field shows "订单编号：" before the id, but only the raw OrderID goes to the
                // clipboard.
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(this.data.optString("OrderID"));
                this.toast("订单编号已复制，快去粘贴吧~");
                break;
            case R.id.share_img:
                // JSONObject.toString() gives at least "{}", so this check passes whenever data is
                // set. Before the order has loaded, data is null and nothing happens.
                if (this.data != null && StringUtils.isNotBlank(this.data.toString())) {
                    SharePopWindow sharePopWindow = new SharePopWindow(this, this.data);
                    sharePopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code for the overlay-permission screen opened by jumpRn. onActivityResult answers it
     * through judgeVersion. Code 101 is the grab page's own request code.
     */
    protected final int JUMP_RN_GRABORDERS = 1;

    /**
     * 唤醒Rn页面，没有悬浮窗权限时先去申请
     *
     * @param page: 调用RN的名称
     * @param key:  key
     * @param orderId: 订单编号
     * @param requestCode: 申请悬浮窗权限的请求码
     * @param context: 上下文
     * @param jumpRequestCode: 打开RN页面的请求码
     */
    public void jumpRn(String page, String key, String orderId, final int requestCode, final Context context, int jumpRequestCode) {
        //判断SDK系统是否大于6.0
        if (Build.VERSION.SDK_INT >= 23) {
            //判断是否具有悬浮窗权限
            if (!Settings.canDrawOverlays(context)) {
                // On API 23 and up without overlay permission, this package's settings screen is
                // opened and the React Native page is not. The jump then comes from
                // onActivityResult with requestCode. In every other case the page opens at once
                // with jumpRequestCode.
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, requestCode);
            } else {
                jumpGrabOrdersPages(page, orderId, jumpRequestCode);
            }
        } else {
            jumpGrabOrdersPages(page, orderId, jumpRequestCode);
        }
    }

    //悬浮窗设置权限适配解决方案,大于8.0直接跳转
    public void judgeVersion(final String page, String orderId, final Context context, final int jumpRequestCode) {
        // Runs after returning from the permission screen. On API 23 to 25 it re-checks the
        // permission and only toasts if it is still missing. On 26 and up it opens the page
        // without checking. Below 23 it does nothing.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 26) {
            if (!Settings.canDrawOverlays(context)) {
                toast("请允许悬浮窗权限");
            } else {
                jumpGrabOrdersPages(page, orderId, jumpRequestCode);
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            //适配大于Android8.0系统
            jumpGrabOrdersPages(page, orderId, jumpRequestCode);
        }
    }


    private void jumpGrabOrdersPages(String page, String orderId, int requestCode) {
        // The static AppCc fields are written before the activity starts, so they hold this page
        // and order id when ReactNativeActivity opens. The page name also goes in the "page"
        // extra.
        AppCc.page = page;
        AppCc.orderId = orderId;
        this.open(ReactNativeActivity.class, requestCode, "page", page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter data shadows the field, and this.data is the order JSON. A permission
        // return relaunches the grab page with the plain OrderID. RESULT_OK from code 101 means
        // the order was grabbed, so React Native is told to refresh and the page closes. Other
        // result codes are ignored.
        if (requestCode == JUMP_RN_GRABORDERS) {
            judgeVersion("GrabOrders", this.data.optString("OrderID"), this, 101);
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                this.toast("抢单成功");
                CommModule.sendEvent("formFreeOrder", "refresh");
                back("name", "FreeOrderDT");
            }
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond time to type, or returns the time alone when type is
        // null. For example, "img" gives "img" followed by the millisecond digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public HttpResult doTask(final int flag, Object... objs) throws Exception {
        // Performs the request for each flag and returns its HttpResult, and taskDone handles it
        // under the same flag. Flags 8 and 9 send OrderID as a long through optLong, which yields
        // 0 for a non-numeric value. The other flags send it as a string. Flags not listed here go
        // to the base class.
        if (0 == flag) {
            // 报价
            return HttpService.truckOrder(orderId, preCost);
        } else if (1 == flag) {
            // 通知进入
            return HttpService.getCustomerOrderInfo(contentUrl);
        } else if (2 == flag) {
            // 消息进入项
            return HttpService.getCustomerOrderInfo(msgOrderId);
        } else if (3 == flag) {
            // 推送消息进入项
            return HttpService.getCustomerOrderInfo(isOrderId);
        } else if (4 == flag) {
            // 网页跳转到APP进入项
            return HttpService.getCustomerOrderInfo(webPageId);
        } else if (5 == flag) {
            // 货源跳转进入
            return HttpService.getCustomerOrderInfo(this.data.optString("OrderID"));
        } else if (7 == flag) {
            // Flags 7 and 10 make the same user-info request. In taskDone, 7 only stores the
            // result, while 10 stores it and continues the quote flow.
            return HttpService.getFullInfo();
        } else if (8 == flag) {
            // 重新报价
            return HttpService.reTruckOrder(this.data.optLong("OrderID"), preCost);
        } else if (9 == flag) {
            // 取消报价
            return HttpService.cancelTruckOrder(this.data.optLong("OrderID"));
        } else if (10 == flag) {
            return HttpService.getFullInfo();
        } else if (11 == flag) {
            return HttpService.truckOrderPriceType(this.data.optString("OrderID"));
        } else if (12 == flag) {
            return HttpService.getLogisticAddress(this.data.optString("OrderID"));
        } else if (13 == flag) {
            // 点击记录接口
            return HttpService.insertClickRecord(this.data.optString("OrderID"));
        }
        return super.doTask(flag, objs);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result gets the default error toast and an unsuccessful one its returnMsg. The
        // branches below run only on success.
        if (result == null) {
            this.toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (0 == flag) {
                // 报价
                this.toast("报价成功");
                // The pending banner is shown with the amount per order Unit, and refreshStatus
                // makes leaving the page notify React Native.
                this.showViewById(R.id.order_shipper_status_layout);
                this.waitTrading();
                quoteTxt.setText(String.format("您的报价为%s元/%s,请耐心等待货主确认", preCost.intValue(), this.data.optString("Unit")));
                refreshStatus = true;
            } else if (1 == flag) {
                // 通知进入
                this.data = AppUtil.toJsonObject((String) result.payload);
                // More than one destination starts flag 12, whose branch renders once the list is
                // stored. With one or no destination the order renders now.
                int addressCount = this.data.optInt("AddressCount");
                if (addressCount > 1) {
                    // 调接口
                    this.doTask(12);
                } else {
                    this.initOrderId();
                }
            } else if (2 == flag) {
                // 消息进入项
                this.data = AppUtil.toJsonObject((String) result.payload);
                int addressCount = this.data.optInt("AddressCount");
                if (addressCount > 1) {
                    // 调接口
                    this.doTask(12);
                } else {
                    this.initOrderId();
                }
            } else if (3 == flag) {
                // 推送消息进入项
                this.data = AppUtil.toJsonObject((String) result.payload);
                int addressCount = this.data.optInt("AddressCount");
                if (addressCount > 1) {
                    // 调接口
                    this.doTask(12);
                } else {
                    this.data = AppUtil.toJsonObject((String) result.payload);
                }
                // Flags 3 and 4 render right away in both cases. When flag 12 was started, its
                // result renders the page a second time with the destination list.
                this.initOrderId();
            } else if (4 == flag) {
                // 网页跳转到APP进入项
                this.data = AppUtil.toJsonObject((String) result.payload);
                int addressCount = this.data.optInt("AddressCount");
                if (addressCount > 1) {
                    // 调接口
                    this.doTask(12);
                } else {
                    this.data = AppUtil.toJsonObject((String) result.payload);
                }
                this.initOrderId();
            } else if (5 == flag) {
                // 货源跳转进入项
                this.data = AppUtil.toJsonObject((String) result.payload);
                // Like flags 3 and 4, this renders now and again after flag 12.
                if (this.data.optInt("AddressCount") > 1) {
                    this.doTask(12);
                }
                this.initOrderId();
            } else if (7 == flag) {
                // Only stores the refreshed user info.
                App.setUserInfo((String) result.payload);
            } else if (8 == flag) {
                // 重新报价
                toast("重新报价成功");
                // A re-quote keeps the pending banner and only updates the amount text.
                this.baoJiaTxt.setText("取消报价");
                quoteTxt.setText(String.format("您的报价为%s元/%s,请耐心等待货主确认", preCost.intValue(), this.data.optString("Unit")));
                refreshStatus = true;
            } else if (9 == flag) {
                // 取消报价
                this.toast("取消报价成功");
                // Clearing againStatus makes the next dialog amount a fresh quote (flag 0) rather
                // than a re-quote.
                againStatus = false;
                // 去改变报价状态
                this.baoJiaTxt.setText("立即报价");
                // 不显示订单状态
                this.notQuote();
                refreshStatus = true;
            } else if (10 == flag) {
                // 判断有效性
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                // 重新设置用户信息
                App.setUserInfo(jsonObject.toString());
                // The audit and truck checks repeat with the server's fresh user info instead of
                // the cached copy.
                String tag = jsonObject.optString("AuditStatus");
                JSONArray trucksArr = jsonObject.optJSONArray("Trucks");
                // 通过审核
                if (StringUtils.equals(tag, "1")) {
                    // 判断是否拥有车辆
                    if (trucksArr.length() > 0) {
                        // optInt gives 0 when PriceType is missing or not numeric, so such orders
                        // take the bidding path here.
                        int priceTypeInt = this.data.optInt("PriceType");
                        // 在线报价或者竞价
                        if (priceTypeInt==0) {
                            //判断竞价还是立即报价
                            if ("立即报价".equals(this.tvTxt(this.baoJiaTxt))) {
                                // No quote is pending, so the amount dialog opens. Its value comes
                                // back through refreshInput.
                                new DialogBaoJiaoInput(this, this, "请输入金额", -1, 0, "", this.data.optInt("PreNum"), this.data.optString("Unit")).show();
                            } else {
                                // A quote is pending, so the popup offers re-quote or cancel,
                                // answered through quoteStatus.
                                QuotePopWindow quotePopWindow = new QuotePopWindow(this, this);
                                View view = findViewById(R.id.order_bao_deal_layout);
                                quotePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            }
                        } else {
                            // 在线报价（保证金不为0则需要缴纳保证金）
                            int bondStatus = jsonObject.optInt("BondStatus");
                            // BondStatus 1 means the deposit requirement is met, so flag 11 grabs
                            // the order. Any other value is passed to alertBond.
                            if (bondStatus == 1) {
                                // 保证金足，调接口
                                this.doTask(11);
                            } else {
                                this.alertBond(bondStatus);
                            }
                        }
                    } else {
                        this.alertNoCar();
                    }
                } else {
                    // 未通过审核
                    this.alerIsReg(0, tag);
                }
            } else if (11 == flag) {
                // A successful grab shows the red "already grabbed" banner, hides the bottom bar
                // and sets refreshStatus.
                this.showViewById(R.id.order_shipper_status_layout);
                this.toast("抢单成功");
                this.alreadyGrab();
                refreshStatus = true;
            } else if (12 == flag) {
                // 存目的地个数
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // The destination list is stored under addressCountList, the key both init methods
                // read, and the page is rendered again. A JSONException is only printed, and
                // rendering still goes ahead.
                try {
                    this.data.put("addressCountList", datas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.initOrderId();
            } else if (13 == flag) {
                // 点击记录成功后拨打电话
                this.callPhonePermissions(this.data.optString("PickConTel"), "", "拨打");
            }
        } else {
            // The failure text comes from the server's returnMsg.
            this.toast(result.returnMsg);
        }
    }


    @Override
    // 报价回调
    public void refreshInput(int flag, Float result) {
        // againStatus, set when re-quote is chosen in the popup, selects flag 8. Otherwise flag 0
        // sends a new quote keyed by OrderID, or by contentUrl when the page was opened from a
        // notification.
        this.preCost = result.floatValue();
        if (againStatus) {
            // 重新报价
            this.doTask(8);
        } else {
            // 报价
            if (StringUtils.isBlank(contentUrl)) {
                orderId = this.data.optString("OrderID");
            } else {
                // 通知进入
                orderId = contentUrl;
            }
            this.doTask(0);
        }
    }

    @Override
    public void quoteStatus(int status) {
        // Status 0 is re-quote: the amount dialog opens and againStatus is set so its amount goes
        // to flag 8. Any other status cancels the quote with flag 9.
        if (status == 0) {
            new DialogBaoJiaoInput(this, this, "请输入金额", -1, 0, "", this.data.optInt("PreNum"), this.data.optString("Unit")).show();
            againStatus = true;
        } else {
            // 取消报价
            this.doTask(9);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) is handled, and it is consumed. With
        // refreshStatus set, it emits "formFreeOrderDT"/"refreshing" directly through the device
        // event emitter, which differs from the event the back button sends.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (refreshStatus) {
                back("name","FreeOrderDT");
                if (CommModule.mContext!=null){
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("formFreeOrderDT", "refreshing");
                }
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
