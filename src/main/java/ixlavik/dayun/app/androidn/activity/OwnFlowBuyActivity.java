/*
 * Shows the remaining data allowance and a list of data packages, and starts payment when a
 * package is tapped. The remaining amount comes from the "flowhave" extra when present. Otherwise
 * it is requested for the stored user and vehicle, with 0 MB shown until the answer arrives. The
 * package list is read once from a JSON asset into mFlowDomains, which the item click indexes. A
 * tap passes the package name and price to FlowBilling, and the paid flag from its callback
 * decides the message shown.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.Header;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import billing.FlowBilling;
import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnFlowBuyAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.domian.FlowDomain;
import ixlavik.dayun.app.androidn.domian.FlowHaveDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

/**
 * 流量套餐：剩余流量（extra "flowhave"，MB；没有时向服务器查询）和可购买的套餐（assets/flow_products.json）；
 * 点击套餐向支付服务下单。
 */
public class OwnFlowBuyActivity extends BaseActivity {

    private LinearLayout mBackLayout;
    private TextView mHaveView;
    private ListView mListView;
    /**
     * This field is replaced by the parsed asset; if reading or parsing throws, it stays this
     * empty list and no rows are shown.
     */
    private List<FlowDomain> mFlowDomains = new ArrayList<FlowDomain>();

    @Override
    public void initWidget() {
        setContentView(R.layout.own_flow_buy);
        View barView = findViewById(R.id.flow_buy_actionbar);
        mBackLayout = (LinearLayout) barView.findViewById(R.id.actionbar_back);
        ((TextView) barView.findViewById(R.id.actionbar_textview)).setText("流量套餐");
        mHaveView = (TextView) findViewById(R.id.flow_buy_have);
        mListView = (ListView) findViewById(R.id.flow_buy_listview);
        mBackLayout.setOnClickListener(this);

        // The extra is displayed as given with "MB" appended, so its value is expected to be in MB
        // already.
        String flowHave = getIntent().getStringExtra("flowhave");
        if (flowHave != null) {
            showFlowHave(flowHave);
        } else {
            // 从"我的"页进入时没有首页查到的剩余流量，自己查询
            sendFlowHaveRequest();
        }
        try (InputStream in = getAssets().open("flow_products.json")) {
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            // Each element of the JSON array is mapped to one FlowDomain.
            mFlowDomains = JSON.parseArray(new String(bytes, "UTF-8"), FlowDomain.class);
        } catch (Exception e) {
            DLog.e(e.toString());
        }
        OwnFlowBuyAdapter adapter = new OwnFlowBuyAdapter();
        // The adapter receives the list only after parsing, so this must come after the try block
        // that replaces mFlowDomains.
        adapter.setmFlowDomains(mFlowDomains);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter displays.
                buy(mFlowDomains.get(position));
            }
        });
    }

    private void showFlowHave(String flowHave) {
        mHaveView.setText("剩余流量：" + flowHave + "MB");
    }

    private void sendFlowHaveRequest() {
        // 0 MB is shown at once and stays if the request fails, returns a result other than 1, or
        // srresult has no surplusFlow.
        showFlowHave("0");
        // The path is built from the stored user id and vehicle VIN, as
        // vehicles/{uid}/{vin}/flowAllow.
        SirunHttpClient.get("vehicles/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this) + "/flowAllow",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        DLog.e(responseBody);
                        JSONObject object = (JSONObject) JSON.parse(responseBody);
                        if ((Integer) object.get("result") == 1) {
                            // srresult holds nested JSON, which is read as a string and parsed a
                            // second time into FlowHaveDomain.
                            FlowHaveDomain domain = JSON.parseObject(object.getString("srresult"), FlowHaveDomain.class);
                            if (domain != null && domain.getSurplusFlow() != null) {
                                showFlowHave(domain.getSurplusFlow());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DLog.e("onFailure" + content);
                    }
                });
    }

    private void buy(FlowDomain domain) {
        // The loading overlay stays up until FlowBilling's callback, which closes it whether or
        // not payment completed.
        showLoading();
        FlowBilling.pay(domain.getProductName(), domain.getProductPrice(), new FlowBilling.Callback() {
            @Override
            public void onResult(boolean paid) {
                dismissLoading();
                showMsg(paid ? "购买成功" : "未完成支付，套餐未购买");
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.actionbar_back) {
            finish();
        }
    }
}
