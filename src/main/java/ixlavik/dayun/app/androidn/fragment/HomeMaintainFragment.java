/*
 * Shows a car maintenance screen whose views are bound in onCreateView, where it also attaches an
 * empty list adapter and posts a maintainRemind request behind a loading dialog. Each time the
 * fragment becomes visible to the user, it reads the vehicle status cached on the application
 * singleton and fills the mileage and gauge views. If nothing is cached yet, it registers itself
 * as the vehicle listener, asks the application to fetch the status, and fills the views later in
 * notificationDataChange. Clicks open either the 4S booking screen, after location and status
 * checks, or the maintenance history screen.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarMaintain4SActivity;
import ixlavik.dayun.app.androidn.activity.CarMaintainHistoryActivity;
import ixlavik.dayun.app.androidn.adapter.CarMaintainAdapter;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.CustomListView;

import org.apache.http.Header;

/**
 * Acts as its own click listener for the views bound in initView, and as the application's
 * vehicle-status listener.
 */
public class HomeMaintainFragment extends Fragment implements
        View.OnClickListener, SirunAppAplication.NotificationVehicleListener {
    private LinearLayout mBackLayout;
    private TextView mCurDateView;
    private CustomListView mListView;
    private TextView mCorrectView;
    private TextView mNum1View;
    private TextView mNum2View;
    private TextView mNum3View;
    private TextView mNum4View;
    private TextView mNum5View;
    private TextView mNum6View;
    private TextView mKmView;
    private TextView mTimeView;
    private TextView mEngineView;
    private TextView mOilView;
    private TextView mWaterView;
    private TextView mOil2View;
    private TextView mNextDateView;
    private TextView mCorrectNumView;
    private TextView mShopView;
    private TextView mCorrectListView;
    private TextView mOrderView;
    private ImageView mHistoryView;
    private CarMaintainAdapter mAdapter;
    private Dialog mLoadingDialog;
    /**
     * Vehicle status taken from the application singleton; setDataToView reads only this field, so
     * it must be set before that call.
     */
    private VehicleStatusDomain mVehicleStatusDomain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and shared by the request callbacks, which show it
        // before posting and cancel it on both success and failure.
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied
        // against the container.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.car_maintain, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBackLayout = (LinearLayout) view.findViewById(R.id.car_maintain_back);
        mCurDateView = (TextView) view.findViewById(R.id.car_maintain_cur_date);
        mListView = (CustomListView) view.findViewById(R.id.car_maintain_listview);
        mCorrectView = (TextView) view.findViewById(R.id.car_maintain_correct);
        mNum1View = (TextView) view.findViewById(R.id.car_maintain_num1);
        mNum2View = (TextView) view.findViewById(R.id.car_maintain_num2);
        mNum3View = (TextView) view.findViewById(R.id.car_maintain_num3);
        mNum4View = (TextView) view.findViewById(R.id.car_maintain_num4);
        mNum5View = (TextView) view.findViewById(R.id.car_maintain_num5);
        mNum6View = (TextView) view.findViewById(R.id.car_maintain_num6);
        mKmView = (TextView) view.findViewById(R.id.car_maintain_km);
        mTimeView = (TextView) view.findViewById(R.id.car_maintain_time);
        mEngineView = (TextView) view.findViewById(R.id.car_maintain_engine);
        mOilView = (TextView) view.findViewById(R.id.car_maintain_oil);
        mWaterView = (TextView) view.findViewById(R.id.car_maintain_water);
        mOil2View = (TextView) view.findViewById(R.id.car_maintain_oil2);
        mNextDateView = (TextView) view.findViewById(R.id.car_maintain_next_date);
        mCorrectNumView = (TextView) view.findViewById(R.id.car_maintain_correct_num);
        mShopView = (TextView) view.findViewById(R.id.car_maintain_shop);
        mCorrectListView = (TextView) view.findViewById(R.id.car_maintain_correct_list);
        mOrderView = (TextView) view.findViewById(R.id.car_maintain_correct_order);
        mHistoryView = (ImageView) view.findViewById(R.id.car_maintain_history);

        mHistoryView.setOnClickListener(this);
        mCorrectView.setOnClickListener(this);
        mShopView.setOnClickListener(this);
        mCorrectListView.setOnClickListener(this);
        mOrderView.setOnClickListener(this);
        // The back bar is always hidden on this screen.
        mBackLayout.setVisibility(View.GONE);
        // Runs the adapter setup and the network request every time the view is created, not once
        // per fragment.
        initData();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reached on each switch to this page, so the cached status is re-read and redrawn every
        // time the user sees it.
        if (isVisibleToUser) {
            mVehicleStatusDomain = SirunAppAplication.getInstance()
                    .getmVehicleStatusDomain();
            if (mVehicleStatusDomain != null) {
                setDataToView();
            }else{
                // The listener is registered before the request goes out, so
                // notificationDataChange can fill the views once the application has the result.
                SirunAppAplication.getInstance().setNotificationVehicleListener(this);
                SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
            }
        }
    }

    /**
     * Writes into the views bound by initView, so it needs onCreateView to have run first. Every
     * empty gauge value is shown as dashes with its unit kept.
     */
    private void setDataToView() {
        mCurDateView.setText("累计至" + mVehicleStatusDomain.getTime()
                + ",您的爱车已行驶：");
        String engineSpeed = mVehicleStatusDomain.getEngineSpeed();
        if (!TextUtils.isEmpty(engineSpeed)) {
            mEngineView.setText(engineSpeed + "rpm");
        } else {
            mEngineView.setText("--rpm");
        }
        String averageFuelConsumption = mVehicleStatusDomain
                .getAverageFuelConsumption();
        if (!TextUtils.isEmpty(averageFuelConsumption)) {
            mOilView.setText(averageFuelConsumption + "L");
        } else {
            mOilView.setText("--L");
        }
        String engineCoolantTemperature = mVehicleStatusDomain
                .getEngineCoolantTemperature();
        if (!TextUtils.isEmpty(engineCoolantTemperature)) {
            mWaterView.setText(engineCoolantTemperature + "℃");
        } else {
            mWaterView.setText("--℃");
        }
        String fuelAmountLevel = mVehicleStatusDomain.getFuelAmountLevel();
        if (!TextUtils.isEmpty(fuelAmountLevel)) {
            mOil2View.setText(fuelAmountLevel + "%");
        } else {
            mOil2View.setText("--%");
        }
        String odometer = mVehicleStatusDomain.getOdometer();
        if (!TextUtils.isEmpty(odometer)) {
            // Integer division turns the odometer value into whole thousands, dropping the
            // remainder. A value that is not a plain integer makes parseInt throw.
            int odometerInt = Integer.parseInt(odometer) / 1000;
            // Left-pads with six zeros so the six substrings below always have characters to read.
            // For odometer "12345678", odometerInt is 12345, kmStr is "00000012345", and the
            // digits shown from num1 to num6 are 0,1,2,3,4,5. Values above 999999 show only their
            // last six digits.
            String kmStr = "000000" + odometerInt;
            mNum6View.setText(kmStr.substring(kmStr.length() - 1,
                    kmStr.length()));
            mNum5View.setText(kmStr.substring(kmStr.length() - 2,
                    kmStr.length() - 1));
            mNum4View.setText(kmStr.substring(kmStr.length() - 3,
                    kmStr.length() - 2));
            mNum3View.setText(kmStr.substring(kmStr.length() - 4,
                    kmStr.length() - 3));
            mNum2View.setText(kmStr.substring(kmStr.length() - 5,
                    kmStr.length() - 4));
            mNum1View.setText(kmStr.substring(kmStr.length() - 6,
                    kmStr.length() - 5));

            // Distance left to the next multiple of 5000. For 12345 this is 5000 - 2345 = 2655. An
            // exact multiple such as 10000 gives 5000, not 0.
            int kmDiff = 5000 - odometerInt % 5000;
            // If the odometer is empty, the digit views and this view keep whatever text they had
            // before.
            mKmView.setText("" + kmDiff);
        }


    }

    private void initData() {
        mAdapter = new CarMaintainAdapter();
        mListView.setAdapter(mAdapter);
        sendMaintainRemindRequest();
    }


    /**
     * The URL path is built from the user id and VIN stored in preferences, and the headers are
     * added to the shared client before posting.
     */
    private void sendMaintainRemindRequest() {
        mLoadingDialog.show();
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), getActivity());
        String url = "dms/" + PrefHelper.getUserId(getActivity()) + "/"
                + PrefHelper.getVehicleVin(getActivity()) + "/" + "maintainRemind";
        SirunHttpClient.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // Runs on the success path, which also cancels the loading dialog inside the
                // handler.
                handleMaintainRemindResultString(new String(
                        responseString));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLoadingDialog.cancel();
            }

        });
    }

    private void handleMaintainRemindResultString(String content) {
        mLoadingDialog.cancel();
        DLog.e(content);
        // A parse failure, or a missing "result" key, throws here because the value is cast and
        // then unboxed for the comparison.
        JSONObject obj = (JSONObject) JSON.parse(content);
        Integer result = (Integer) obj.get("result");
        if (result == 1) {
            obj.getString("srresult");
        }
    }


    /**
     * The location is accepted only when both coordinates are non-empty and neither equals the
     * text "0.0". After that, the cached vehicle status must also exist before the 4S screen
     * opens; each failure shows a toast instead.
     */
    private void maintain4SIntent() {
        if (!TextUtils.isEmpty(SirunAppAplication.getInstance().getmLatitude())
                && !TextUtils.isEmpty(SirunAppAplication.getInstance()
                .getmLongitude())) {
            if (!SirunAppAplication.getInstance().getmLatitude().equals("0.0")
                    && !SirunAppAplication.getInstance().getmLongitude()
                    .equals("0.0")) {
                if(SirunAppAplication.getInstance().getmVehicleStatusDomain() == null){
                    AwToastUtil.showShort("获取车辆信息失败");
                    return;
                }
                // The activity gets no extras, so it works from the application's shared location
                // and vehicle status.
                startActivity(new Intent(getActivity(), CarMaintain4SActivity.class));


            } else {
                AwToastUtil.showShort("请开启定位权限");
            }
        } else {
            AwToastUtil.showShort("请开启定位权限");
        }
    }

    private void historyIntent() {
        Intent car_history = new Intent(getActivity(), CarMaintainHistoryActivity.class);
        startActivity(car_history);
    }

    @Override
    public void onClick(View v) {
        // Only the order and history ids have cases. Clicks on the other views registered in
        // initView match nothing and do nothing.
        switch (v.getId()) {
            case R.id.car_maintain_correct_order:
                maintain4SIntent();
                break;
            case R.id.car_maintain_history:
                historyIntent();
                break;
        }
    }

    /**
     * Called back through the listener registered in setUserVisibleHint. It re-reads the shared
     * status and redraws without checking it for null.
     */
    @Override
    public void notificationDataChange() {
        mVehicleStatusDomain = SirunAppAplication.getInstance()
                .getmVehicleStatusDomain();
        setDataToView();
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
