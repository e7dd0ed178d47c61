/*
 * Loads the current vehicle's collected service shops from the server and shows them in a list, or
 * shows an empty layout when there are none. Every response is parsed into mMaintainDomains, which
 * the adapter draws from. Adapter callbacks pass a row position back into that same list to toggle
 * expansion, call the shop, or collect and uncollect it. A collect or uncollect request edits the
 * list in place and then redraws it. Car-position and user-info notifications from the application
 * object can trigger the list request again.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.CarMaintain4SAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.domian.Maintain4SDomain;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class Own4SActivity extends BaseActivity implements CarMaintain4SAdapter.TextViewClickListener,
        SirunAppAplication.NotificationCarPositionListener, SirunAppAplication.NotificationUserInfoListener {

    private LinearLayout mBackLayout;
    private LinearLayout mEmptyLayout;
    private ListView mListView;

    /**
     * Holds the rows the adapter draws. A successful list response replaces this list, while
     * toggling and collect changes edit it in place. Every position from an adapter callback
     * indexes into it.
     */
    private List<Maintain4SDomain> mMaintainDomains;
    private CarMaintain4SAdapter mAdapter;

    private CarPositionDomain mCarPositionDomain;
    private UserVehicleInfo mVehicleInfo; // 当前车辆信息
    /**
     * Becomes true once this activity registers for user-info notifications, so onDestroy
     * unregisters only what was registered here.
     */
    private boolean mUserListenerSet; // 是否设置了车主信息监听


    @Override
    public void initWidget() {
        setContentView(R.layout.own_4s);
        initView();
    }


    private void initView() {

        mBackLayout = (LinearLayout) findViewById(R.id.car_maintain_back);
        mEmptyLayout = (LinearLayout) findViewById(R.id.car_maintain_empty);
        mListView = (ListView) findViewById(R.id.car_maintain_listview);

        // 添加点击事件
        mBackLayout.setOnClickListener(this);


        // Starts the list request as soon as the views are bound; the loading dialog stays up
        // until the response or failure callback cancels it.
        send4SListRequest();


    }




    /**
     * 填充数据
     */
    private void initDataToView() {
        // The adapter is built once, on the first data. Later calls hand it the current list
        // again, because a new response replaces the list object, and then call
        // notifyDataSetChanged to redraw.
        if (mAdapter == null) {
            mAdapter = new CarMaintain4SAdapter();
            mAdapter.setTextViewClickListener(this);
            mAdapter.setmMaintainDomains(mMaintainDomains);
            mListView.setAdapter(mAdapter);

        } else {
            mAdapter.setmMaintainDomains(mMaintainDomains);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.car_maintain_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取车辆 维修保养收藏维修站列表
     */
    private void send4SListRequest() {
        getmLoadingDialog().show();
        // The request body carries only the vin, as JSON; the user id goes into the URL path
        // instead.
        Map<String, String> params = new HashMap();

        params.put("vin",PrefHelper.getVehicleVin(this));


        try {
            // The URL is WEB_ULR + "dms/" + userId + "/getCollectShop". Building the UTF-8
            // StringEntity is what can throw the UnsupportedEncodingException caught below.
            SirunHttpClient.post(this,Urls.WEB_ULR + "dms/" + PrefHelper.getUserId(this) + "/getCollectShop", new StringEntity(CommonUtils.mapToJson(params), "UTF-8"),
                    "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            handle4SListResultString(new String(responseString));
                        }

                        @Override
                        public void onFailure(Throwable error,
                                              String content) {
                            // Failure only dismisses the dialog, leaving the current list or empty
                            // view as it was.
                            getmLoadingDialog().cancel();
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }

    }

    /**
     * 处理4S列表返回数据
     *
     * @param responseString
     */
    private void handle4SListResultString(String responseString) {
        getmLoadingDialog().cancel();
        DLog.e(responseString);


        // The expected reply is {"result":1,"srresult":...}, where srresult is read as text and
        // parsed a second time to reach its "shops" array.
        JSONObject jsonObject = (JSONObject) JSON.parse(responseString);
        int result = (Integer) jsonObject.get("result");


        // Any result other than 1 shows the empty layout instead of the list.
        if (result == 1) {
            String srResultStr = jsonObject.getString("srresult");
            JSONObject srResultJson = (JSONObject) JSON.parse(srResultStr);
            String maintainString = srResultJson.getString("shops");
            mMaintainDomains = JSON.parseArray(maintainString,
                    Maintain4SDomain.class);
            // A null or empty shops array also falls through to the empty layout.
            if (mMaintainDomains != null && mMaintainDomains.size() > 0) {
                setViewVisable(View.VISIBLE,View.GONE);
                //填充信息
                initDataToView();
            } else {
                setViewVisable(View.GONE,View.VISIBLE);
            }
        } else {
            setViewVisable(View.GONE,View.VISIBLE);
        }


    }


    /**
     * 设置 listview 与 Emptylayout 显示
     *
     * @param listViewVisibale
     * @param emptyVisibale
     */
    private void setViewVisable(int listViewVisibale, int emptyVisibale) {
        // Callers pass one VISIBLE and one GONE, so exactly one of the list and the empty layout
        // shows at a time.
        mListView.setVisibility(listViewVisibale);
        mEmptyLayout.setVisibility(emptyVisibale);
    }

    /**
     * 发送收藏/取消收藏请求
     *
     * @param loadingUrl
     */
    private void sendCorrectRequest( String loadingUrl, final int type, final int position) {
        // The network check comes first; when offline, a network_error message is shown and no
        // request or dialog is started.
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();

            SirunHttpClient.post(  loadingUrl,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            handleCorrectResultString(new String(responseString), type, position);
                        }

                        @Override
                        public void onFailure(Throwable error,
                                              String content) {
                            getmLoadingDialog().cancel();
                        }
                    });
        } else {
            showMsg(R.string.network_error);
        }
    }

    /**
     * 处理收藏/取消收藏返回数据
     *
     * @param responseString
     */
    private void handleCorrectResultString(String responseString,int type, int position) {
        getmLoadingDialog().cancel();
        DLog.e(responseString);


        JSONObject jsonObject = (JSONObject) JSON.parse(responseString);
        int result = (Integer) jsonObject.get("result");


        // For type 1 (collect) the row stays and only its isCollection becomes 1. For other types
        // the row at position is removed. For example, with one row left, a cancel removes it,
        // size drops to 0, and the empty layout shows.
        if (result == 1) {
            // Here srresult is a boolean; false shows the failure message and leaves the list
            // unchanged.
            boolean isSuccess = jsonObject.getBoolean("srresult");
            if(isSuccess){
                if (type == 1) {   // 收藏：行保留，只改收藏状态
                    mMaintainDomains.get(position).setIsCollection(1);
                    initDataToView();
                    showMsg("收藏成功");
                    return;
                }
                //刷新界面
                mMaintainDomains.remove(position);

                if (mMaintainDomains != null && mMaintainDomains.size() > 0) {
                    setViewVisable(View.VISIBLE,View.GONE);
                    //填充信息
                    initDataToView();
                } else {
                    setViewVisable(View.GONE,View.VISIBLE);
                }


                showMsg("取消收藏成功");
            }else{
                showMsg("取消收藏失败");
            }
        } else {
            showMsg("取消收藏失败");
        }

    }


    @Override
    public void contorl(int pos) {   //控制展开和隐藏
        //改变domain 数据
        Maintain4SDomain maintain4SDomain = mMaintainDomains.get(pos);

        // Flips the row's open flag: 1 becomes 0, and any other value becomes 1. The list is then
        // redrawn.
        if(maintain4SDomain.getOpen()==1){
            maintain4SDomain.setOpen(0);
        }else{
            maintain4SDomain.setOpen(1);
        }
        initDataToView();

    }

    @Override
    public void order(int pos) {  //点击预约
        addMaintainIntent();
    }

    @Override
    public void detail(int pos) {  //查看详情
    }

    @Override
    public void mobile(int pos) {  //拨打电话
        // Dials the phone number of the row the adapter reported.
        CommonUtils.makeCall(this, mMaintainDomains.get(pos).getPhone());
    }

    @Override
    public void correct(int pos) {  //收藏或取消收藏
        Maintain4SDomain maintain4SDomain =  mMaintainDomains.get(pos);

        String correctUrl;
        String userId = PrefHelper.getUserId(this);
        String vin = PrefHelper.getVehicleVin(this);


        int type;

        // isCollection 0 sends a collect request with type 1, and any other value sends
        // cancelCollect with type 2. The path is "dms/" + userId + "/" + vin + "/collect/" +
        // md_id.
        if(maintain4SDomain.getIsCollection()==0){  //收藏

            correctUrl = "dms/"+userId+"/"+vin+"/collect/"+maintain4SDomain.getMd_id();

            type =1;
        }else{  // 取消收藏
            correctUrl = "dms/"+userId+"/"+vin+"/cancelCollect/"+maintain4SDomain.getMd_id();
            type= 2;

        }


        sendCorrectRequest(correctUrl,type,pos);
    }

    @Override
    public void notificationCarPositon(CarPositionDomain carPositionDomain) {
        mCarPositionDomain = carPositionDomain;
        // A null position, or a latitude or longitude of exactly 0, shows a toast and stops
        // without requesting anything.
        if (mCarPositionDomain == null || (mCarPositionDomain.getLatitude() == 0) || (mCarPositionDomain.getLongitude() == 0)) {
            AwToastUtil.showShort(this, "获取车辆位置失败");
            return;
        }
        // When the application has no vehicle info yet, this activity registers as the user-info
        // listener and asks the application to fetch it; notificationUserInfo then sends the list
        // request. Otherwise the list is requested right away.
        mVehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (mVehicleInfo == null) {
            mUserListenerSet = true;
            SirunAppAplication.getInstance().setNotificationUserInofListener(this);
            SirunAppAplication.getInstance().getUserInfoRequest();
        } else {
            //获取列表信息
            send4SListRequest();


        }
    }

    @Override
    public void notificationUserInfo() {

        // Re-reads the vehicle info from the application and reloads the shop list.
        mVehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        send4SListRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the application's user-info listener only if this activity set it, so the
        // application stops calling into a destroyed activity.
        if (mUserListenerSet) {
            SirunAppAplication.getInstance().setNotificationUserInofListener(null);
        }
        super.onDestroy();
    }


    private void addMaintainIntent(){
    }
}
