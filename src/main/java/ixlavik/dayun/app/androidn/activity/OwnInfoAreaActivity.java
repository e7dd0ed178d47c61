/*
 * The first step of the area picker. It requests the top-level areas (parentid "0" on the
 * "/area/1" path) and lists them. Tapping a row opens OwnInfoArea2Activity with that AreaDomain as
 * the "area_domain" extra. initData registers a receiver for the "modify_area_close" broadcast,
 * which OwnInfoArea2Activity sends after a successful save, and this page finishes when it
 * arrives. onDestroy unregisters that receiver.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnInfoAreaAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.AreaDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class OwnInfoAreaActivity extends BaseActivity
{
    // 上一页控件
    private LinearLayout mBackLayout;
    // 显示列表控件
    private ListView mListView;
    // 列表数据
    private List<AreaDomain> mAreaDomainList;
    // 列表适配器
    private OwnInfoAreaAdapter mAdapter;
    
    @Override
    public void initWidget()
    {
        setContentView(R.layout.own_info_area);
        initView();
    }
    
    /**
     * <p>
     * Title:initView
     * </p>
     * <p>
     * Description: 初始化控件事件
     * </p>
     */
    private void initView()
    {
        mBackLayout = (LinearLayout)findViewById(R.id.own_info_area_back);
        mListView = (ListView)findViewById(R.id.own_info_area_listview);
        
        // Rows exist only after the list response has filled mAreaDomainList, so the lookup by
        // position below uses the same list the adapter shows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                intent.setClass(OwnInfoAreaActivity.this, OwnInfoArea2Activity.class);
                Bundle b = new Bundle();
                // The key "area_domain" must match the key that OwnInfoArea2Activity reads with
                // getSerializableExtra.
                b.putSerializable("area_domain", (Serializable)mAreaDomainList.get(position));
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        
        mBackLayout.setOnClickListener(this);
        
        initData();
    }
    
    /**
     * <p>
     * Title:initData
     * </p>
     * <p>
     * Description: 初始化数据
     * </p>
     */
    private void initData()
    {
        // The receiver is registered before the request is sent, and it stays registered until
        // onDestroy, so a save on the second page closes this page even while it is in the
        // background.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("modify_area_close");
        registerReceiver(receiver, intentFilter);
        sendAreaListRequest();
    }
    
    /**
     * <p>
     * Title:sendAreaListRequest
     * </p>
     * <p>
     * Description: 获取地区列表
     * </p>
     */
    private void sendAreaListRequest()
    {
        getmLoadingDialog().show();
        Map<String, String> map = new HashMap<String, String>();
        // "0" is sent as the parent id of the top level; the second page sends the tapped area's
        // id instead.
        map.put("parentid", "0");
        try
        {
            String areaPath = "/user/" + PrefHelper.getUserId(this) + "/area/1";
            StringEntity entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");
            
            SirunHttpClient.post(this, Urls.WEB_ULR + areaPath, entity, "application/json;charset=utf-8",
                new AsyncHttpResponseHandler()
                {
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content)
                    {
                        handleAreaListResultString(new String(content));
                    }
                    
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        // On failure only the loading dialog is dismissed; the list stays empty
                        // and no message is shown.
                        getmLoadingDialog().cancel();
                    }
                });
        }
        catch (UnsupportedEncodingException e)
        {
            DLog.e(e.toString());
        }
    }
    
    /**
     * <p>
     * Title:handleAreaListResultString
     * </p>
     * <p>
     * Description: 处理地区列表返回信息
     * </p>
     * 
     * @param str
     */
    private void handleAreaListResultString(String str)
    {
        getmLoadingDialog().cancel();
        DLog.e(str);
        // The expected shape is {"result": 1, "srresult": [ ... ]}; any other result value leaves
        // the list unchanged.
        JSONObject json = (JSONObject)JSON.parse(str);
        int resultCode = (Integer)json.get("result");
        if (resultCode == 1)
        {
            String jsStr = json.getString("srresult");
            mAreaDomainList = JSONArray.parseArray(jsStr, AreaDomain.class);
            if (mAreaDomainList != null && mAreaDomainList.size() > 0)
            {
                // The adapter is built with 1 for this level, while the second page builds it with
                // 2.
                mAdapter = new OwnInfoAreaAdapter(1);
                mAdapter.setmAreaDomainList(mAreaDomainList);
                mListView.setAdapter(mAdapter);
            }
        }
    }
    
    /**
     * <p>
     * Title:Receiver
     * </p>
     * <p>
     * Description: 接受广播
     * </p>
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        
        // The intent's contents are ignored; any "modify_area_close" broadcast closes this page.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };
    
    /**
     * Only the back view is registered here, so only that id is handled.
     */
    @Override
    public void widgetClick(View v)
    {
        switch (v.getId())
        {
            case R.id.own_info_area_back:
                finish();
                break;
        }
    }
    
    /**
     * Pairs with registerReceiver in initData; both run once for each instance of the page.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    
    /**
     * onResume and onPause only delegate to BaseActivity.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
}
