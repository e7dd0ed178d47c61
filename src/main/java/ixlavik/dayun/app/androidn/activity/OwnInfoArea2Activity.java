/*
 * The second step of an area picker. It reads the parent AreaDomain passed as the "area_domain"
 * extra and posts that parent's id to the user's area endpoint. It then lists the child areas the
 * server returns. A list tap only records mSelectPosition and highlights the row; saving happens
 * when the save view is clicked. saveArea builds mAreaString from the parent and the chosen child,
 * and sendModifyRequest posts it to the user update endpoint. On a confirmed save the page
 * broadcasts "modify_area_close", writes the area into the in-memory user info and finishes.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnInfoAreaAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.AreaDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class OwnInfoArea2Activity extends BaseActivity
{
    // 上一页控件
    private LinearLayout mBackLayout;
    // 显示列表控件
    private ListView mListView;
    // 保存按钮
    private ImageView mSaveView;
    // 列表数据
    private List<AreaDomain> mAreaDomainList;
    // 列表适配器
    private OwnInfoAreaAdapter mAdapter;
    // 选中位置
    private int mSelectPosition = -1;
    // 上一页数据
    private AreaDomain mParentDomain;
    // 当前选择的地区信息
    private String mAreaString;
    
    /**
     * The layout must be set before initView, because every findViewById there looks up views from
     * this layout.
     */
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
        mSaveView = (ImageView)findViewById(R.id.own_info_area_save);
        
        // A tap saves nothing: it only stores the position and redraws the adapter so the row
        // shows as selected.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mSelectPosition = position;
                // An adapter is built here only if the list response has not yet created one;
                // otherwise the adapter already attached to the ListView is updated.
                if (mAdapter == null)
                {
                    mAdapter = new OwnInfoAreaAdapter(2);
                }
                mAdapter.setmSelectPosition(position);
                mAdapter.setmAreaDomainList(mAreaDomainList);
                mAdapter.notifyDataSetChanged();
            }
        });
        
        mSaveView.setOnClickListener(this);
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
        mSaveView.setVisibility(View.VISIBLE);
        // The first-level page puts the tapped AreaDomain under this key; if the extra is absent,
        // an empty AreaDomain is used so that mParentDomain is never null.
        mParentDomain = (AreaDomain)getIntent().getSerializableExtra("area_domain");
        if (mParentDomain == null)
        {
            mParentDomain = new AreaDomain();
        }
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
        // The body is {"parentid": <parent id>}; the first-level page posts to the same kind of
        // path ending in "/area/1" with parentid "0".
        map.put("parentid", mParentDomain.getId());
        try
        {
            String areaPath = "/user/" + PrefHelper.getUserId(this) + "/area/2";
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
        // The response is expected as {"result": 1, "srresult": [ ... ]}, where srresult is a JSON
        // array of areas parsed into AreaDomain objects.
        JSONObject json = (JSONObject)JSON.parse(str);
        int resultCode = (Integer)json.get("result");
        if (resultCode == 1)
        {
            String jsStr = json.getString("srresult");
            mAreaDomainList = JSONArray.parseArray(jsStr, AreaDomain.class);
            // A null or empty list attaches no adapter, so the ListView keeps whatever it showed
            // before.
            if (mAreaDomainList != null && mAreaDomainList.size() > 0)
            {
                // The adapter is built with 2 here, while the first-level page builds it with 1.
                mAdapter = new OwnInfoAreaAdapter(2);
                mAdapter.setmAreaDomainList(mAreaDomainList);
                mListView.setAdapter(mAdapter);
            }
        }
    }
    
    /**
     * <p>
     * Title:saveArea
     * </p>
     * <p>
     * Description: 保存选中的地区
     * </p>
     */
    private void saveArea()
    {
        if (mSelectPosition == -1)
        {
            showMsg("请选择地区");
            return;
        }
        // For these four parent ids the stored text is only the child's name; for any other parent
        // the parent's name comes first, for example parent "A" with child "B" gives "AB", while
        // parent id "110000" with child "B" gives "B".
        if (mParentDomain.getId().equals("110000") || mParentDomain.getId().equals("120000")
            || mParentDomain.getId().equals("310000") || mParentDomain.getId().equals("500000"))
        {
            mAreaString = mAreaDomainList.get(mSelectPosition).getAreaname();
        }
        else
        {
            mAreaString = mParentDomain.getAreaname() + mAreaDomainList.get(mSelectPosition).getAreaname();
        }
        
        // The network check guards only the save; the list request in initData is sent without
        // one.
        if (CommonUtils.isNetworkConnection())
        {
            sendModifyRequest();
        }
        else
        {
            showMsg(R.string.network_error);
        }
    }
    
    /**
     * <p>
     * Title:sendModifyRequest
     * </p>
     * <p>
     * Description: 提交地区信息给服务器
     * </p>
     */
    private void sendModifyRequest()
    {
        getmLoadingDialog().show();
        Map<String, String> map = new HashMap<String, String>();
        // The body is {"area": mAreaString}, posted to the same user update endpoint
        // OwnInfoModifyActivity uses for nickname and sex.
        map.put("area", mAreaString);
        
        String userId = PrefHelper.getUserId(this);
        try
        {
            StringEntity entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");
            
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/" + userId + "/update", entity,
                "application/json;charset=utf-8", new AsyncHttpResponseHandler()
                {
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content)
                    {
                        handleModifyResultString(new String(content));
                    }
                    
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        // A failed request only dismisses the dialog; the page stays open so the
                        // user can tap save again.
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
     * Title:handleModifyResultString
     * </p>
     * <p>
     * Description: 处理保存地区返回结果
     * </p>
     * 
     * @param str
     */
    private void handleModifyResultString(String str)
    {
        getmLoadingDialog().cancel();
        DLog.e(str);
        JSONObject json = (JSONObject)JSON.parse(str);
        int resultCode = (Integer)json.get("result");
        if (resultCode == 1)
        {
            // Success needs both result == 1 and srresult == true; every other outcome shows the
            // same retry message.
            boolean result = json.getBoolean("srresult");
            if (result)
            {
                // OwnInfoAreaActivity registers a receiver for this action and finishes on it, so
                // both picker pages close together.
                Intent i = new Intent("modify_area_close");
                sendBroadcast(i);
                showMsg("保存成功");
                // The cached user info changes only after the server has confirmed the save, so it
                // matches what was stored.
                SirunAppAplication.getInstance().getmUserInfo().setArea(mAreaString);
                finish();
            }
            else
            {
                showMsg("保存失败，请重试！");
            }
        }
        else
        {
            showMsg("保存失败，请重试！");
        }
    }
    
    /**
     * Handles the back and save views registered with this listener in initView; any other id is
     * ignored.
     */
    @Override
    public void widgetClick(View v)
    {
        switch (v.getId())
        {
            case R.id.own_info_area_back:
                finish();
                break;
            case R.id.own_info_area_save:
                saveArea();
                break;
            default:
                break;
        }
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
