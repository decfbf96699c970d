/*
 * Shows a paged, pull-to-refresh list of freight orders in one of two modes, chosen by the intent
 * value "OrderHallLT". A value of 0 gives the hall, which has start and end city filters and an
 * often-run-routes checkbox; any other value gives recommended orders. Network requests are named
 * by integer flags: doTask(int, Object...) maps a flag to an HttpService call, and taskDone(int,
 * HttpResult) handles that flag's reply, usually by passing a JSON array to taskDone(JSONArray),
 * which fills or extends OrderAdapter and updates paging. The active filter lives in the
 * placeholder texts of startTxt and endTxt and in the shared AppCc.startCity and AppCc.endCity;
 * search(), onRefresh and onActivityResult each turn it into one list flag. loadMore must be set
 * before each list request, because doTask derives the page from it and taskDone(JSONArray) uses
 * it to choose between replacing and appending rows.
 */
package com.wt.here.t.siji;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.AppCc;
import com.android.AppT;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.DialogBaoJiaoInput;
import com.android.widgets.MyButton;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.City;
import com.wt.here.t.BaseT;
import com.wt.here.t.user.LoginT;
import com.wt.here.t.user.OftenRunNewT;
import com.wt.here.util.CommonRefreshLayout;
import com.wt.here.util.CustomDialog;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>大厅货源与推荐货源页面</p>
 */
public class OrderLT extends BaseT implements DialogBaoJiaoInput.InputCallBackListener {
    private final String TAG = "大厅货源与推荐货源页面";
    @ViewInject(R.id.order_list_listview)
    private ListView mListView;
    @ViewInject(R.id.order_list_refreshlayout)
    private CommonRefreshLayout refreshLayout;
    /**
     * One-based page number sent with list requests, recomputed in doTask on every call from
     * loadMore and the adapter's row count.
     */
    private int page;
    @ViewInject(R.id.single_title_tv)
    private TextView titleTv;
    /**
     * True while a load-more request is in flight. doTask then asks for the next page, and
     * taskDone(JSONArray) appends rows instead of replacing them, so every new search must reset
     * this to false first.
     */
    private boolean loadMore;
    /**
     * Whether another page may exist. taskDone(JSONArray) sets it after each list reply, and
     * onLoadMore reads it to decide whether to send a request at all.
     */
    private boolean haveMore;
    /**
     * Checked means the list shows only orders on the driver's often-run routes (flag 2). Checking
     * it fetches the driver's route list first (flag 6), and unchecking it restores the city
     * filters held in AppCc.
     */
    @ViewInject(R.id.cargo_notclick_checkBox)
    private CheckBox notClick;//常跑线路
    @ViewInject(R.id.cargo_my_xianlu_txt)
    private TextView xianLuTxt;
    @ViewInject(R.id.cargo_start_txt)
    private TextView startTxt;
    @ViewInject(R.id.cargo_end_txt)
    private TextView endTxt;
    @ViewInject(R.id.cargo_start_img)
    private ImageView startImg;
    @ViewInject(R.id.cargo_end_img)
    private ImageView endImg;
    /**
     * Unit price entered in the quote dialog. refreshInput stores it here and flag 3 sends it
     * together with orderId.
     */
    private Float preCost;
    /**
     * Start and end cities picked on StartRunCity and EndRunCity. They are replaced from
     * onActivityResult, and initLocation's handler can also fill sCity from the device location.
     */
    private City sCity;
    private City eCity;
    /**
     * Truck type dictionary; each row's PreTruckType code is looked up here by "Code" to show its
     * "Name".
     */
    private JSONArray dataTruckType;
    /**
     * 0 selects hall mode; any other value selects recommended mode. A value of 1 also makes back
     * navigation call back("page", "OrderLT") instead of goBack().
     */
    private Integer priceGoodType;
    /**
     * Hall-mode switch derived from priceGoodType. It decides the row layout, the detail request
     * code (500 or 501) and whether searches use the city filters or the recommended list (flag
     * 15).
     */
    private boolean bl;
    /**
     * Order targeted by the next quote (flag 3), grab (flag 17) or address lookup (flag 18).
     * OrderAdapter.onClick sets it from the tapped row's "OrderID".
     */
    private String orderId;
    /**
     * Row JSON of the order whose quote or grab button was tapped last. The flag 7 branch of
     * taskDone reads its PriceType, PreNum and Unit, so that branch needs a button tap to have set
     * it first.
     */
    private JSONObject orderObj = null;
    /**
     * Row JSON of the last tapped order. Flag 18 adds its unload addresses under
     * "addressCountList" before the object is passed to FreeOrderDT.
     */
    private JSONObject addressCountObj = null;
    private OrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        // Mode must be known before anything else, because the title, the route bar and the first
        // query in tabChange all depend on bl.
        priceGoodType = getIntentInt("OrderHallLT");
        if (priceGoodType == 0) {
            bl = true;
            showViewById(R.id.my_xianlu_layout);
            titleTv.setText("货源大厅");
        } else {
            titleTv.setText("推荐货源");
            bl = false;
            hideViewId(R.id.my_xianlu_layout, true);
        }

        String msgOrderId = getIntentString("msgOrderId");
        String webPageId = getIntentString("webPageId");

        // When launched from a message or a web page, the order detail opens at once. Request code
        // 500 makes its return re-run the current hall filter in onActivityResult.
        if (StringUtils.isNotBlank(msgOrderId)) {
            open(FreeOrderDT.class, 500, "msgOrderId", msgOrderId);
        } else if (StringUtils.isNotBlank(webPageId)) {
            open(FreeOrderDT.class, 500, "webPageId", webPageId);
        }

        dataTruckType = datas4AppDict("TruckType");

        // Both callbacks choose the list flag from the filter labels: start only gives 12, end
        // only gives 13, both give 14, and with neither the checkbox chooses 2 or 0. Recommended
        // mode always uses 15. A city filter wins over the checkbox, and the checkbox is cleared
        // when one is in force.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if (isNetOk()) {
                    loadMore = false;
                    if (bl) {
                        if (("目的地").equals(tvTxt(endTxt)) && !("出发地").equals(tvTxt(startTxt))) {
                            executeWeb(12, null);
                            notClick.setChecked(false);
                            return;
                        } else if (("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                            executeWeb(13, null);
                            notClick.setChecked(false);
                            return;
                        } else if (!("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                            executeWeb(14, null);
                            notClick.setChecked(false);
                            return;
                        }
                        if (notClick.isChecked()) {
                            executeWeb(2, null);
                        } else {
                            executeWeb(0, null);
                        }
                    } else {
                        executeWeb(15, null);
                    }
                } else {
                    // The spinner has to be stopped by hand here, because no request will reach
                    // taskDone to stop it.
                    refreshLayout.finishRefreshing();
                    toast(AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Requests stop once haveMore is false. In that case the footer is closed, the
                // user is told there is no more data, and load-more is turned off until
                // taskDone(JSONArray) turns it back on after a later reply.
                if (haveMore) {
                    if (isNetOk()) {
                        // Setting loadMore before the request makes doTask ask for page
                        // count/10+1; for example, 20 rows already shown gives page 3.
                        loadMore = true;
                        if (bl) {
                            if (("目的地").equals(tvTxt(endTxt)) && !("出发地").equals(tvTxt(startTxt))) {
                                executeWeb(12, null);
                                notClick.setChecked(false);
                                return;
                            } else if (("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                                executeWeb(13, null);
                                notClick.setChecked(false);
                                return;
                            } else if (!("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                                executeWeb(14, null);
                                notClick.setChecked(false);
                                return;
                            }
                            if (notClick.isChecked()) {
                                executeWeb(2, null);
                            } else {
                                executeWeb(0, null);
                            }
                        } else {
                            executeWeb(15, null);
                        }
                    } else {
                        refreshLayout.finishLoadmore();
                        toast(AppT.NET_WORK_UNABLE);
                    }
                } else {
                    refreshLayout.finishLoadmore();
                    if (!isNetOk()) {
                        toast(AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        toast("没有更多的数据了");
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }
        });

        // City objects start empty so that flags 1, 4 and 5 and initLocation's handler can read
        // and fill them before any picker result arrives.
        mListView.setDivider(null);
        sCity = new City();
        eCity = new City();

        // Builds the adapter and sends the first query. This must come after the refresh listener
        // and the city objects are set up.
        tabChange();

        // Checking switches to often-run routes: flag 6 loads the route list, and its reply resets
        // both labels and requests flag 2. Unchecking rebuilds the labels from AppCc the same way
        // showStartAndEnd does. A city value of "全国" shows the placeholder, "全省" shows the
        // province, and anything else shows the name. Then 12, 13 or 14 is requested according to
        // which side has a value.
        notClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loadMore = false;
                    doTask(6);
                    xianLuTxt.setTextColor(0xFFFFFFFF);
                } else {
                    String startCity;
                    String endCity;
                    xianLuTxt.setTextColor(0xFF99E5DC);
                    loadMore = false;
                    // A blank city name means a whole province was picked, so the province name is
                    // used instead.
                    if (StringUtils.isNotBlank(AppCc.startCity.getCity())) {
                        startCity = AppCc.startCity.getCity();
                    } else {
                        startCity = AppCc.startCity.getProName();
                    }
                    if (StringUtils.isNotBlank(AppCc.endCity.getCity())) {
                        endCity = AppCc.endCity.getCity();
                    } else {
                        endCity = AppCc.endCity.getProName();
                    }
                    if (StringUtils.isNotBlank(startCity) && StringUtils.isBlank(endCity)) {
                        if ("全国".equals(startCity)) {
                            startTxt.setText("出发地");
                        } else if ("全省".equals(startCity)) {
                            startTxt.setText(AppCc.startCity.getProvice());
                        } else {
                            startTxt.setText(startCity);
                        }
                        doTask(12);
                    } else if (StringUtils.isBlank(startCity) && StringUtils.isNotBlank(endCity)) {
                        if ("全国".equals(endCity)) {
                            endTxt.setText("目的地");
                        } else if ("全省".equals(endCity)) {
                            endTxt.setText(AppCc.endCity.getProvice());
                        } else {
                            endTxt.setText(endCity);
                        }
                        doTask(13);
                    } else if (StringUtils.isNotBlank(startCity) && StringUtils.isNotBlank(endCity)) {
                        if ("全国".equals(startCity)) {
                            startTxt.setText("出发地");
                        } else if ("全省".equals(startCity)) {
                            startTxt.setText(AppCc.startCity.getProvice());
                        } else {
                            startTxt.setText(startCity);
                        }

                        if ("全国".equals(endCity)) {
                            endTxt.setText("目的地");
                        } else if ("全省".equals(endCity)) {
                            endTxt.setText(AppCc.endCity.getProvice());
                        } else {
                            endTxt.setText(endCity);
                        }
                        doTask(14);
                    } else {
                        if ("出发地".equals(tvTxt(startTxt)) ||
                                ("全国".equals(AppCc.startCity.getCity()) &&
                                        "目的地".equals(tvTxt(endTxt))) ||
                                "全国".equals(AppCc.endCity.getCid())) {
                            doTask(0);
                        }
                    }
                }
            }
        });
        // Colours the labels to match the texts set above. Labels set later by replies are
        // recoloured in taskDone.
        changeTopColor();
    }

    @Override
    @OnClick({R.id.back_img, R.id.cargo_start_layout, R.id.cargo_end_layout, R.id.cargo_my_xianlu_layout})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                // Mode 1 returns through back("page", "OrderLT"), the same as the hardware back
                // key in onKeyDown.
                if (priceGoodType == 1) {
                    back("page", "OrderLT");
                } else {
                    goBack();
                }
                break;
            case R.id.cargo_my_xianlu_layout:
                // The bar toggles the checkbox, which fires its change listener and so triggers
                // the matching query. The alpha makes the checked state stand out.
                if (notClick.isChecked()) {
                    notClick.setChecked(false);
                    notClick.setAlpha(0.7f);
                } else {
                    notClick.setChecked(true);
                    notClick.setAlpha(1.0f);
                }
                break;
            case R.id.cargo_start_layout:
                // When no often-run city list is cached in App, flag 16 fetches one; taskDone
                // stores it with App.setOftenCity. The picker result comes back in
                // onActivityResult under code 100, or 200 for the end city.
                if (StringUtils.isBlank(App.getOftenCity())) executeWeb(16, null);
                open(StartRunCity.class, 100);
                break;
            case R.id.cargo_end_layout:
                if (StringUtils.isBlank(App.getOftenCity())) executeWeb(16, null);
                open(EndRunCity.class, 200);
                break;
        }
    }

    /**
     * Installs a fresh OrderAdapter and sends the first query for the current mode. A checked
     * route box gives flag 6; otherwise the hall filters come from showStartAndEnd. Recommended
     * mode gives flag 15.
     */
    private void tabChange() {
        //加载adapter
        mAdapter = new OrderAdapter(INSTANCE);
        mListView.setAdapter(mAdapter);
        loadMore = false;
        if (bl) {
            if (notClick.isChecked()) {
                doTask(6);
                xianLuTxt.setTextColor(0xFFFFFFFF);
                return;
            } else {
                showStartAndEnd();
            }
        } else {
            doTask(15);
        }
    }

    /**
     * Restores the hall filter from the shared AppCc cities. The city name is used when present,
     * or else the province name. The start label is then set, or the end label, or both, and the
     * query is 12, 13 or 14 to match. When neither side has a value, the device location decides:
     * a known city goes through initLocation, and otherwise all orders (flag 0) are loaded.
     */
    private void showStartAndEnd() {
        String startCity;
        String endCity;
        if (StringUtils.isNotBlank(AppCc.startCity.getCity())) {
            startCity = AppCc.startCity.getCity();
        } else {
            startCity = AppCc.startCity.getProName();
        }
        if (StringUtils.isNotBlank(AppCc.endCity.getCity())) {
            endCity = AppCc.endCity.getCity();
        } else {
            endCity = AppCc.endCity.getProName();
        }
        if (StringUtils.isNotBlank(startCity) && StringUtils.isBlank(endCity)) {
            //初始化city名字
            if ("全国".equals(startCity)) {
                startTxt.setText("出发地");
            } else if ("全省".equals(startCity)) {
                startTxt.setText(AppCc.startCity.getProvice());
            } else {
                startTxt.setText(startCity);
            }
            doTask(12);
        } else if (StringUtils.isBlank(startCity) && StringUtils.isNotBlank(endCity)) {
            if ("全国".equals(endCity)) {
                endTxt.setText("目的地");
            } else if ("全省".equals(endCity)) {
                endTxt.setText(AppCc.endCity.getProvice());
            } else {
                endTxt.setText(endCity);
            }
            doTask(13);
        } else if (StringUtils.isNotBlank(startCity) && StringUtils.isNotBlank(endCity)) {
            //初始化city名字
            if ("全国".equals(startCity)) {
                startTxt.setText("出发地");
            } else if ("全省".equals(startCity)) {
                startTxt.setText(AppCc.startCity.getProvice());
            } else {
                startTxt.setText(startCity);
            }

            if ("全国".equals(endCity)) {
                endTxt.setText("目的地");
            } else if ("全省".equals(endCity)) {
                endTxt.setText(AppCc.endCity.getProvice());
            } else {
                endTxt.setText(endCity);
            }
            doTask(14);
        } else {
            // The picker position indices in AppCc are set to 1 when a located city can be matched
            // and to 0 otherwise.
            AMapLocation location = App.getGdLocation();
            if (StringUtils.isNotBlank(location.getCity())) {
                AppCc.sCityPosition = 1;
                AppCc.sProPos = 1;
                AppCc.sProPosition = 1;
                initLocation();
            } else {
                AppCc.sCityPosition = 0;
                AppCc.sProPos = 0;
                AppCc.sProPosition = 0;
                doTask(0);
            }
        }
    }

    /**
     * Placeholder labels are drawn dim (0xFF99E5DC, icon alpha 0.7), and labels holding a real
     * city are drawn white with full alpha.
     */
    private void changeTopColor() {
        if (("出发地").equals(tvTxt(startTxt))) {
            startTxt.setTextColor(0xFF99E5DC);
            startImg.setAlpha(0.7f);
        } else {
            startTxt.setTextColor(0xFFFFFFFF);
            startImg.setAlpha(1.0f);
        }
        if (("目的地").equals(tvTxt(endTxt))) {
            endTxt.setTextColor(0xFF99E5DC);
            endImg.setAlpha(0.7f);
        } else {
            endTxt.setTextColor(0xFFFFFFFF);
            endImg.setAlpha(1.0f);
        }
    }

    /**
     * Posts message 0 to mHandler from a new thread. The handler was created during activity
     * construction, so the city matching runs on that thread's looper and can update the views.
     */
    private void initLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Message 0 turns the located province and city into a start filter. The suffix "省" or "市" is
     * cut from the province and "市" from the city; for example, "广东省" becomes "广东" and "深圳市"
     * becomes "深圳". These are compared with the first "-" segment of each AppCc.addressList entry
     * and its sub-entries. A match sets sCity and AppCc.startCity and requests flag 12. The break
     * leaves only the inner loop, and when nothing matches no request is sent.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<AreaTest> addressList = AppCc.addressList;
                    AMapLocation location = App.getGdLocation();
                    String city = location.getCity();
                    String pro = location.getProvince();
                    String citySubs = "";
                    String proSubs = "";
                    if (pro.contains("省")) {
                        proSubs = pro.substring(0, pro.indexOf("省"));
                    } else if (pro.contains("市")) {
                        proSubs = pro.substring(0, pro.indexOf("市"));
                    }
                    if (city.contains("市")) {
                        citySubs = city.substring(0, city.indexOf("市"));
                    }
                    for (AreaTest at : addressList) {
                        String[] splitPro = at.getName().split("-");
                        if (splitPro[0].equals(proSubs)) {
                            List<AreaTest> atList1 = at.getSub();
                            for (AreaTest at1 : atList1) {
                                String[] splitCity = at1.getName().split("-");
                                if (splitCity[0].equals(citySubs)) {
                                    sCity.setCid(at1.getId());
                                    sCity.setCity(splitCity[0]);
                                    startTxt.setText(citySubs);
                                    AppCc.startCity = sCity;
                                    doTask(12);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // The page size is 10. A refresh always asks for page 1; a load-more asks for count/10+1,
        // so 10 shown rows give page 2.
        page = 1;
        if (loadMore) {
            page = mAdapter.getCount() / 10 + 1;
        }
        // Flags 0 to 2, 4, 5, 8 and 12 to 14 all call getAll with different filters. The second
        // and third arguments are start province and city ids, the fifth and sixth are end ids,
        // and the last argument true selects often-run routes.
        if (flag == 0) {
            return HttpService.getAll(page, "", "", "", "", "", "", false);
        } else if (1 == flag) {
            return HttpService.getAll(page, "", sCity.getCid(), "", "", eCity.getCid(), "", false);
        } else if (2 == flag) {
            return HttpService.getAll(page, "", "", "", "", "", "", true);
        } else if (3 == flag) {
            // Sends the driver's unit price preCost for orderId. Both must be set before flag 3 is
            // issued; refreshInput does this.
            return HttpService.truckOrder(orderId, preCost);
        } else if (4 == flag) {
            return HttpService.getAll(page, "", sCity.getCid(), "", "", "", "", false);
        } else if (5 == flag) {
            return HttpService.getAll(page, "", "", "", "", eCity.getCid(), "", false);
        } else if (6 == flag) {
            // Flags 6, 9, 10 and 16 fetch the same route list; each flag gets its own handling in
            // taskDone.
            return HttpService.getUserLineList();
        } else if (7 == flag) {
            return HttpService.getFullInfo();
        } else if (8 == flag) {
            return HttpService.getAll(page, "", "", "", "", "", "", false);
        } else if (9 == flag) {
            return HttpService.getUserLineList();
        } else if (10 == flag) {
            return HttpService.getUserLineList();
        } else if (12 == flag) {
            return HttpService.getAll(page, AppCc.startCity.getPid(), AppCc.startCity.getCid(), "", "", "", "", false);
        } else if (13 == flag) {
            return HttpService.getAll(page, "", "", "", AppCc.endCity.getPid(), AppCc.endCity.getCid(), "", false);
        } else if (14 == flag) {
            return HttpService.getAll(page, AppCc.startCity.getPid(), AppCc.startCity.getCid(), "", AppCc.endCity.getPid(), AppCc.endCity.getCid(), "", false);
        } else if (15 == flag) {
            return HttpService.getRecommendOrders(page);
        } else if (16 == flag) {
            return HttpService.getUserLineList();
        } else if (17 == flag) {
            // Grabs the fixed-price order orderId. Only the round button path and the flag 7
            // branch issue this, once the account checks pass.
            return HttpService.truckOrderPriceType(orderId);
        } else if (18 == flag) {
            return HttpService.getLogisticAddress(orderId);
        }

        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result stops both refresh animations so that the list stays usable, then shows
        // the default error.
        if (result == null) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
            } else if (1 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
            } else if (2 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
            } else if (3 == flag) {
                search();
                toast("报价成功");
            } else if (4 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
            } else if (5 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
            } else if (6 == flag) {
                // The route list is only checked for emptiness, and both labels go back to
                // placeholders because route mode ignores the city filters. With no routes, a
                // dialog offers OftenRunNewT (its return requests flag 2 under code 400) or
                // cancels straight to flag 2.
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);

                if (datas.length() < 1) {
                    startTxt.setText("出发地");
                    endTxt.setText("目的地");
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("您的常跑城市未添加,请添加");
                    builder.setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            open(OftenRunNewT.class, 400);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doTask(2);
                            dialog.dismiss();
                        }
                    });
                    builder.createTel().show();
                } else {
                    startTxt.setText("出发地");
                    endTxt.setText("目的地");
                    doTask(2);
                }
                changeTopColor();
            } else if (7 == flag) {
                // Full account info is stored in App so that later taps in OrderAdapter.onClick
                // can decide without another request.
                JSONObject payload = AppUtil.toJsonObject((String) result.payload);

                App.setUserInfo(payload.toString());
                String tag = payload.optString("AuditStatus");
                JSONArray trucksArr = payload.optJSONArray("Trucks");

                // An AuditStatus of "1" means the account is approved. It must also own at least
                // one truck. A PriceType of 0 on orderObj opens the unit-price dialog, whose
                // callback issues flag 3. Other price types need BondStatus 1 before flag 17 is
                // sent.
                if (StringUtils.equals(tag, "1")) {
                    //已经注册成功
                    if (trucksArr.length() > 0) {
                        int priceTypeInt = orderObj.optInt("PriceType");
                        if (priceTypeInt == 0) {
                            DialogBaoJiaoInput dialogInput = new DialogBaoJiaoInput(this, this,
                                    "请输入单价", -1, 0, "", orderObj.optInt("PreNum"), orderObj.optString("Unit"));
                            dialogInput.show();
                        } else {
                            int bondStatus = payload.optInt("BondStatus");
                            if (bondStatus == 1) {
                                //直接抢单
                                loadMore = false;
                                doTask(17);
                            } else {
                                alertBond(bondStatus);
                            }
                        }
                    } else {
                        alertNoCar();
                    }
                } else {
                    alerIsReg(0, tag);
                }
            } else if (8 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
            } else if (9 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                open(StartRunCity.class, 100, "runData", datas);
            } else if (10 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                open(EndRunCity.class, 200, "runData", datas);
            } else if (12 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
                changeTopColor();
            } else if (13 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
                changeTopColor();
            } else if (14 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
                changeTopColor();
            } else if (15 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                taskDone(datas);
            } else if (16 == flag) {
                // Caches the route list in App, so later city-picker taps skip flag 16.
                App.setOftenCity(result.payload.toString());
            } else if (17 == flag) {
                // Quote and grab replies re-run the current filter through search(), so the row
                // can show its new state, such as "待成交" or "已抢到".
                search();
                toast("抢单成功");
            } else if (18 == flag) {
                // Unload addresses are added to the tapped row's JSON before the detail opens.
                // Code 500 or 501 tells onActivityResult which list to reload on return.
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                try {
                    addressCountObj.put("addressCountList", datas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (bl) {
                    open(FreeOrderDT.class, 500, "OrderLT", addressCountObj);
                } else {
                    open(FreeOrderDT.class, 501, "OrderLT", addressCountObj);
                }
            }
        } else {
            // These two server messages mean the login is no longer valid, so the session is
            // cleared and the login screen opens instead of a toast.
            if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
                App.logout();
                open(LoginT.class, true);
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
                toast(result.returnMsg);
            }
        }
    }

    /**
     * Re-runs the query for the current filter. Unlike onRefresh, a checked route box is checked
     * first here, so a checked box gives flag 2 even when city labels are set.
     */
    private void search() {
        if (bl) {
            if (notClick.isChecked()) {
                doTask(2);
                return;
            } else if (("目的地").equals(tvTxt(endTxt)) && !("出发地").equals(tvTxt(startTxt))) {
                doTask(12);
                return;
            } else if (("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                doTask(13);
                return;
            } else if (!("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                doTask(14);
                return;
            }
            doTask(0);
        } else {
            doTask(15);
        }
    }

    /**
     * A refresh replaces the rows and stops the spinner, while a load-more appends into the
     * adapter's own array and stops the footer. Load-more is turned back on whenever haveMore was
     * false before this reply.
     */
    private void taskDone(JSONArray datas) {
        if (!loadMore) {
            mAdapter.fillNewData(datas);
            refreshLayout.finishRefreshing();
        } else {
            JSONArray existDatas = mAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                existDatas.put(datas.optJSONObject(i));
            }
            mAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadmore();
        }
        if (!haveMore) {
            refreshLayout.setEnableLoadmore(true);
        }
        int count = mAdapter.getCount();
        // More data is assumed only while the row count is a multiple of 10 and the reply was not
        // an empty next page. For example, a refresh of 10 rows gives true, a refresh of 7 gives
        // false, and a load-more that returns 0 rows onto 10 gives false.
        haveMore = count % 10 == 0 && (!loadMore || datas.length() > 0);
        showListContent(mListView, count > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers and details that return no intent leave the list unchanged.
        if (data == null) return;
        String startCityName;
        switch (requestCode) {
            // The picked start city's name is cut at its first "-". The label shows the
            // placeholder for "全国"; otherwise it shows the city name when a cid exists, or the
            // province name when no cid exists. Under the "推荐" group the province name comes from
            // getProName. Then flag 12 is requested, or 14 if an end city is also set.
            case 100:
                loadMore = false;
                sCity = (City) data.getSerializableExtra("city");
                sCity.getAreaTest();

                startCityName = sCity.getCity();

                String[] split = startCityName.split("-");
                AppCc.startCity = sCity;
                AppCc.startCity.setCity(split[0]);
                if (notClick.isChecked()) {
                    // Unchecking fires the checkbox listener, which queries with the AppCc cities,
                    // so it runs only after the newly picked city is stored.
                    notClick.setChecked(false);
                    notClick.setAlpha(0.8f);
                }
                // The label must be set before the query choice below, because that choice and the
                // recolouring read the labels rather than sCity.
                if ("全国".equals(split[0])) {
                    startTxt.setText("出发地");
                } else {
                    if ("推荐".equals(sCity.getProvice())) {
                        if (StringUtils.isNotBlank(sCity.getCid())) {
                            startTxt.setText(split[0]);
                        } else {
                            startTxt.setText(sCity.getProName());
                        }
                    } else {
                        if (StringUtils.isNotBlank(sCity.getCid())) {
                            startTxt.setText(split[0]);
                        } else {
                            String[] proSplit = sCity.getProvice().split("-");
                            startTxt.setText(proSplit[0]);
                        }
                    }
                }
                if (("目的地").equals(tvTxt(endTxt))) {
                    doTask(12);
                } else {
                    doTask(14);
                }
                if (("出发地").equals(tvTxt(startTxt))) {
                    startTxt.setTextColor(0xFF99E5DC);
                    startImg.setAlpha(0.7f);
                } else {
                    startTxt.setTextColor(0xFFFFFFFF);
                    startImg.setAlpha(1.0f);
                }
                break;
            // Mirrors the start-city case for the end city. The label is set first, then flag 13
            // is requested, or 14 when a start city is also set, and only the end label is
            // recoloured.
            case 200:
                loadMore = false;
                eCity = (City) data.getSerializableExtra("city");
                String endCityName = eCity.getCity();
                String[] endSplit = endCityName.split("-");
                AppCc.endCity = eCity;
                AppCc.endCity.setCity(endSplit[0]);
                if (notClick.isChecked()) {
                    notClick.setChecked(false);
                    notClick.setAlpha(0.8f);
                }

                if ("全国".equals(endSplit[0])) {
                    endTxt.setText("目的地");
                } else {
                    if ("推荐".equals(eCity.getProvice())) {
                        if (StringUtils.isNotBlank(eCity.getCid())) {
                            endTxt.setText(endSplit[0]);
                        } else {
                            endTxt.setText(eCity.getProName());
                        }
                    } else {
                        if (StringUtils.isNotBlank(eCity.getCid())) {
                            endTxt.setText(endSplit[0]);
                        } else {
                            String[] endProSplit = eCity.getProvice().split("-");
                            endTxt.setText(endProSplit[0]);
                        }
                    }
                }
                if (("出发地").equals(tvTxt(startTxt))) {
                    doTask(13);
                } else {
                    doTask(14);
                }
                if (("目的地").equals(tvTxt(endTxt))) {
                    endTxt.setTextColor(0xFF99E5DC);
                    endImg.setAlpha(0.7f);
                } else {
                    endTxt.setTextColor(0xFFFFFFFF);
                    endImg.setAlpha(1.0f);
                }

                break;
            case 311:
                loadMore = false;
                doTask(0);
                break;
            // Back from adding often-run routes, so the route list (flag 2) is requested again.
            case 400:
                loadMore = false;
                doTask(2);
                break;
            // Back from an order opened in the hall, so its current filter is re-run. With both
            // labels as placeholders, the checkbox chooses 2 or 0.
            case 500:
                loadMore = false;
                if (("出发地").equals(tvTxt(startTxt)) && ("目的地").equals(tvTxt(endTxt))) {
                    if (notClick.isChecked()) {
                        doTask(2);
                    } else {
                        doTask(0);
                    }
                } else if (!("出发地").equals(tvTxt(startTxt)) && ("目的地").equals(tvTxt(endTxt))) {
                    doTask(12);
                } else if (("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                    doTask(13);
                } else if (!("出发地").equals(tvTxt(startTxt)) && !("目的地").equals(tvTxt(endTxt))) {
                    doTask(14);
                }
                break;
            case 501:
                loadMore = false;
                doTask(15);
                break;
            default:
                loadMore = false;
                break;
        }
    }

    @Override
    public void refreshInput(int flag, Float result) {
        preCost = result.floatValue();
        loadMore = false;
        doTask(3);
    }

    /**
     * Renders order rows from the adapter's JSON array and handles row and button taps. Button
     * taps store the order in orderObj and orderId for the activity's flags 3, 7 and 17, and row
     * taps store it in addressCountObj for flag 18 or the detail screen.
     */
    private class OrderAdapter extends JsonArrayAdapter implements View.OnClickListener, DialogBaoJiaoInput.InputCallBackListener {

        public OrderAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused without re-inflating. This relies on bl staying fixed for
            // the activity's life, so both row layouts never mix.
            if (convertView == null) {
                if (bl) {
                    convertView = mInflater.inflate(R.layout.cargo_list_cell, null);
                } else {
                    convertView = mInflater.inflate(R.layout.recommend_cargo_cell, null);
                }
            }
            TextView timeTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_time_txt);
            TextView startAddressTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_start_address_txt);
            TextView endAddressTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_end_address_txt);
            TextView carTypeTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_car_type_txt);
            TextView carLengthTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_car_length_txt);
            TextView cargoNameTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_type_txt);
            TextView cargoWeightTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_weight_txt);
            TextView feeTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_fee_txt);
            TextView feeTimeTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_fee_time_txt);
            TextView categoryTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_category_txt);

            LinearLayout priceLayout = (LinearLayout) ViewHolder.get(convertView, R.id.cargo_price_layout);
            TextView priceTv = (TextView) ViewHolder.get(convertView, R.id.cargo_price_tv);
            TextView addressCountTv = (TextView) ViewHolder.get(convertView, R.id.cargo_address_count_tv);

            MyButton baoJianRoundBtn = (MyButton) ViewHolder.get(convertView, R.id.cargo_baojia_round_btn);
            MyButton baoJianRectangleBtn = (MyButton) ViewHolder.get(convertView, R.id.cargo_baojia_rectangle_btn);
            JSONObject each = (JSONObject) getItem(position);
            String baoJia = "";
            // OrderType 0 is shown as "零担" and 1 as "整车". Any other value leaves whatever text the
            // recycled view already had.
            if (each.optInt("OrderType") == 0) {
                categoryTxt.setText("零担");
            } else if (each.optInt("OrderType") == 1) {
                categoryTxt.setText("整车");
            }
            String preTime = each.optString("PrePickUpTime");
            DateUtil.formatShowDate(preTime);
            // Only the ExtInfos entry named "baojia" is used. Its value tells showBaoJia whether
            // this driver has already quoted.
            JSONArray extInfos = AppUtil.toJsonArray(each.optString("ExtInfos"));
            for (int i = 0; extInfos != null && i < extInfos.length(); i++) {
                JSONObject obj = extInfos.optJSONObject(i);
                if ("baojia".equals(obj.optString("Name"))) {
                    baoJia = obj.optString("Value");
                } else if ("baojiaNum".equals(obj.optString("Name"))) {
                    obj.optString("Value");
                }
            }

            // A VendorBaseInfo UserID of "0" means no driver has the order yet. Any other id is
            // compared with App.getUserId_2() to show "已被抢" (someone else) or "已抢到" (this user).
            String userID = AppUtil.toJsonObject(each.optString("VendorBaseInfo")).optString("UserID");
            TextView baoJianBtn;
            int priceType = each.optInt("PriceType");
            // PriceType 1 is a fixed price: the round grab button is shown along with "一口价" and
            // TotalMoney. Any other type uses the rectangular quote button and hides the price.
            // Only the chosen button later receives a tag and a listener.
            if (priceType == 1) {
                baoJianRoundBtn.setVisibility(View.VISIBLE);
                baoJianRectangleBtn.setVisibility(View.GONE);
                baoJianBtn = baoJianRoundBtn;
                priceLayout.setVisibility(View.VISIBLE);
                priceTv.setText(String.format("一口价￥%s", each.optString("TotalMoney")));
            } else {
                baoJianRectangleBtn.setVisibility(View.VISIBLE);
                baoJianRoundBtn.setVisibility(View.GONE);
                baoJianBtn = baoJianRectangleBtn;
                priceLayout.setVisibility(View.GONE);
            }

            if (userID.equals("0")) {
                showBaoJia(feeTxt, baoJianBtn, baoJia);
                baoJianBtn.setTag(each);
                baoJianBtn.setOnClickListener(this);
            } else if (!userID.equals("0") && !App.getUserId_2().equals(userID)) {
                layoutChange(feeTxt, baoJianBtn);
                feeTxt.setTextColor(0xFF666666);
                feeTxt.setBackgroundResource(R.drawable.task_history_going_txt_gray_border);
                feeTxt.setText("已被抢");
            } else if (App.getUserId_2().equals(userID)) {
                layoutChange(feeTxt, baoJianBtn);
                feeTxt.setTextColor(0xFFE15F61);
                feeTxt.setBackgroundResource(R.drawable.task_history_going_txt_red_border);
                feeTxt.setText("已抢到");
            }


            // The row's JSON is kept as the view tag, so onClick can read the order without
            // looking up its position.
            if (bl) {
                LinearLayout cargoLayout = (LinearLayout) ViewHolder.get(convertView, R.id.cargo_layout);
                cargoLayout.setTag(each);
                cargoLayout.setOnClickListener(this);
            } else {
                LinearLayout recommendCargoLayout = (LinearLayout) ViewHolder.get(convertView, R.id.recommend_cargo_layout);
                recommendCargoLayout.setTag(each);
                recommendCargoLayout.setOnClickListener(this);
            }

            // More than one unload address adds a badge; for example, an AddressCount of 3 shows
            // "多卸x3".
            int addressCount = each.optInt("AddressCount");
            if (addressCount > 1) {
                addressCountTv.setVisibility(View.VISIBLE);
                addressCountTv.setText(String.format("多卸x%s", addressCount));
            } else {
                addressCountTv.setVisibility(View.GONE);
            }

            if (StringUtils.isEmpty(formatShowAddress(each, "SCity", "SCaton"))) {
                startAddressTxt.setText("未知");
            } else {
                startAddressTxt.setText(formatShowAddress(each, "SCity", "SCaton"));
            }

            if (StringUtils.isEmpty(formatShowAddress(each, "DCity", "DCaton"))) {
                endAddressTxt.setText("未知");
            } else {
                endAddressTxt.setText(formatShowAddress(each, "DCity", "DCaton"));
            }

            String tihuoTime = DateUtil.showDatailTime1(DateUtil.formatShowDate3(each.optString("PrePickUpTime")));
            timeTxt.setText(tihuoTime);

            String truckTypeDesc = "";
            // Linear search of the truck type dictionary. An unknown code leaves the description
            // empty, while a blank code shows "不限车型".
            for (int i = 0; dataTruckType != null && i < dataTruckType.length(); i++) {
                JSONObject obj = dataTruckType.optJSONObject(i);
                if (each.optString("PreTruckType").equals(obj.optString("Code"))) {
                    truckTypeDesc = obj.optString("Name");
                    break;
                }
            }
            if (StringUtils.isBlank(each.optString("PreTruckType"))) {
                carTypeTxt.setText("不限车型");
            } else {
                carTypeTxt.setText(truckTypeDesc);
            }

            // A blank or "0" length hides the field, "不限车长" is shown as it is, and any other value
            // gets "米"; for example, "9.6" shows "9.6米".
            if (StringUtils.isBlank(each.optString("PreTruckLength")) || "0".equals(each.optString("PreTruckLength"))) {
                carLengthTxt.setVisibility(View.GONE);
            } else {
                carLengthTxt.setVisibility(View.VISIBLE);
                if ("不限车长".equals(each.optString("PreTruckLength"))) {
                    carLengthTxt.setText(each.optString("PreTruckLength"));
                } else {
                    carLengthTxt.setText(String.format("%s米", each.optString("PreTruckLength")));
                }
            }

            if (StringUtils.isBlank(each.optString("GoodsType"))) {
                cargoNameTxt.setVisibility(View.GONE);
            } else {
                cargoNameTxt.setVisibility(View.VISIBLE);
                cargoNameTxt.setText(each.optString("GoodsType"));
            }

            // Spaces are removed before the zero checks, so " 0 " also hides the weight.
            String num = each.optString("PreNum").replaceAll(" ", "");
            if (StringUtils.isBlank(num) || "0".equals(num) || "0.0".equals(num)) {
                cargoWeightTxt.setVisibility(View.GONE);
                cargoWeightTxt.setText(String.format("0%s", each.optString("Unit")));
            } else {
                cargoWeightTxt.setVisibility(View.VISIBLE);
                // Takes the text after the decimal point; with no point indexOf is -1, so the
                // whole number is taken, e.g. "12" stays "12". It is expected to be digits only.
                String data = num.substring(num.indexOf(".") + 1);

                // A fraction made only of zeros is shown as an integer through optInt; for
                // example, "12.0" shows "12". Other values keep their text, such as "12.5".
                if (data.matches("0+")) {

                    // Weight in tons is added in brackets only when the unit is not already "吨"
                    // and Weight is positive. For example, PreNum "3.0", Unit "方" and Weight 2.5
                    // show "3方(2.5吨)".
                    if (each.optString("Unit").equals("吨") || !(each.optDouble("Weight") > 0)) {
                        cargoWeightTxt.setText(String.format("%s%s", each.optInt("PreNum"), each.optString("Unit")));
                    } else {
                        cargoWeightTxt.setText(String.format("%s%s(%s吨)", each.optInt("PreNum"),
                                each.optString("Unit"), each.optString("Weight")));
                    }

                } else {
                    if (each.optString("Unit").equals("吨") || !(each.optDouble("Weight") > 0)) {
                        cargoWeightTxt.setText(String.format("%s%s", each.optString("PreNum"), each.optString("Unit")));
                    } else {
                        cargoWeightTxt.setText(String.format("%s%s(%s吨)", each.optString("PreNum"),
                                each.optString("Unit"), each.optString("Weight")));
                    }
                }
            }

            // The creation time is parsed and passed to DateUtil.showDetailTime2 for the time
            // label.
            String date = DateUtil.showDetailTime2(DateUtil.tsParseToLong(DateUtil.formatShowDate(each.optString("CreateTime"))));
            feeTimeTxt.setText(date);
            Log.d("发布距离现在的时间", DateUtil.formatShowDate(each.optString("CreateTime")));
            return convertView;
        }

        /**
         * A baojia value other than blank or "0" means a quote is already pending: the button is
         * hidden and a green "待成交" tag is shown. Otherwise the quote or grab button is shown and
         * the tag is hidden.
         */
        private void showBaoJia(TextView feeTxt, TextView baoJianBtn, String baoJia) {
            if (!"0".equals(baoJia) && StringUtils.isNotBlank(baoJia)) {
                baoJianBtn.setVisibility(View.GONE);
                feeTxt.setVisibility(View.VISIBLE);
                feeTxt.setTextColor(0xFF1EB4B4);
                feeTxt.setBackgroundResource(R.drawable.task_history_going_txt_green_border);
                feeTxt.setText("待成交");
            } else {
                baoJianBtn.setVisibility(View.VISIBLE);
                feeTxt.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the action button and shows the status text, for orders that already have a
         * driver.
         */
        private void layoutChange(TextView feeTxt, TextView baoJianBtn) {
            baoJianBtn.setVisibility(View.GONE);
            feeTxt.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The decision uses the account info cached in App. Any failing check that is not
            // about trucks falls back to flag 7, which fetches fresh info, and taskDone then
            // repeats these checks on the same orderObj.
            JSONObject userInfo = App.getUserInfo();
            String tag = userInfo.optString("AuditStatus");
            JSONArray trucksArr = userInfo.optJSONArray("Trucks");
            // Quote button: an approved account with trucks gets the unit-price dialog, whose
            // callback is refreshInput on this adapter. An approved account without trucks gets
            // alertNoCar.
            if (v.getId() == R.id.cargo_baojia_rectangle_btn) {
                orderObj = (JSONObject) v.getTag();
                orderId = orderObj.optString("OrderID");

                if (StringUtils.equals(tag, "1")) {
                    if (trucksArr.length() > 0) {
                        DialogBaoJiaoInput dialogInput = new DialogBaoJiaoInput(context, this,
                                "请输入单价", -1, 0, "", orderObj.optInt("PreNum"), orderObj.optString("Unit"));
                        dialogInput.show();
                    } else {
                        alertNoCar();
                    }

                } else {
                    doTask(7);
                }
            } else if (v.getId() == R.id.cargo_baojia_round_btn) {
                orderObj = (JSONObject) v.getTag();
                orderId = orderObj.optString("OrderID");
                if (StringUtils.equals(tag, "1")) {
                    if (trucksArr.length() > 0) {
                        if (userInfo.optInt("BondStatus") == 1) {
                            loadMore = false;
                            doTask(17);
                        } else {
                            doTask(7);
                        }
                    } else {
                        alertNoCar();
                    }

                } else {
                    doTask(7);
                }
            } else if (v.getId() == R.id.cargo_layout) {
                addressCountObj = (JSONObject) v.getTag();
                if (addressCountObj.optInt("AddressCount") > 1) {
                    orderId = addressCountObj.optString("OrderID");
                    doTask(18);
                } else {
                    open(FreeOrderDT.class, 500, "OrderLT", addressCountObj);
                }
            } else if (v.getId() == R.id.recommend_cargo_layout) {
                addressCountObj = (JSONObject) v.getTag();
                if (addressCountObj.optInt("AddressCount") > 1) {
                    orderId = addressCountObj.optString("OrderID");
                    doTask(18);
                } else {
                    open(FreeOrderDT.class, 501, "OrderLT", addressCountObj);
                }
            }
        }

        @Override
        public void refreshInput(int flag, Float result) {
            // Quote-dialog callback for dialogs opened from the quote button; it sends the same
            // flag 3 request as the activity's refreshInput.
            preCost = result.floatValue();
            loadMore = false;
            doTask(3);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the title bar's back image. Returning
        // true keeps the default finish from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (priceGoodType == 1) {
                back("page", "OrderLT");
            } else {
                goBack();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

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
