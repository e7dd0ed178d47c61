/*
 * One screen edits a single user field, picked by the int extra "modify_type": 1 for nickname, 2
 * for sex, 3 for a vehicle plate number. initData sets the title and shows either the text input
 * layout or the sex choice. The save view runs reViewData, which checks the text for types 1 and 3
 * and checks the network. It then posts either to the user update endpoint (nickname or sex) or to
 * the vehicle plate endpoint. The result handlers parse {"result", "srresult"}, update the
 * app-wide user or vehicle info and finish. mType, mModifyString and mSexType carry the choice
 * from input to request to result handler.
 */
package ixlavik.dayun.app.androidn.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.RomUtil;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class OwnInfoModifyActivity extends BaseActivity
{
    // 上一页布局
    private LinearLayout mBackLayout;
    // 清空按钮
    private ImageView mClearView;
    // 保存按钮
    private ImageView mSaveView;
    // 输入框
    private EditText mModifyText;
    // 修改类型
    private int mType;
    // 修改内容
    private String mModifyString;
    // 标题控件
    private TextView mTitleView;
    // 昵称修改布局
    private RelativeLayout mNickLayout;
    // 性别修改类型
    private int mSexType;
    // 性别布局
    private LinearLayout mSexLayout;
    // 男布局
    private RelativeLayout mBoyLayout;
    // 男选中控件
    private ImageView mBoyView;
    // 女布局
    private RelativeLayout mGirlLayout;
    // 女选中控件
    private ImageView mGirlView;
    /**
     * Created once by showToast and reused on later calls.
     */
    private Toast toast;
    
    @Override
    public void initWidget()
    {
        setContentView(R.layout.own_info_modify);
        initView();
    }
    
    /**
     * <p>
     * Title:initView
     * </p>
     * <p>
     * Description: 初始化控件和事件
     * </p>
     */
    private void initView()
    {
        mBackLayout = (LinearLayout)findViewById(R.id.own_info_modify_back);
        mModifyText = (EditText)findViewById(R.id.own_info_modify_text);
        mClearView = (ImageView)findViewById(R.id.own_info_modify_clear);
        mSaveView = (ImageView)findViewById(R.id.own_info_modify_save);
        mTitleView = (TextView)findViewById(R.id.own_info_modify_title);
        mNickLayout = (RelativeLayout)findViewById(R.id.own_info_modify_nick_layout);
        mBoyLayout = (RelativeLayout)findViewById(R.id.own_info_modify_sex_boy_layout);
        mBoyView = (ImageView)findViewById(R.id.own_info_modify_sex_boy_view);
        mGirlLayout = (RelativeLayout)findViewById(R.id.own_info_modify_sex_girl_layout);
        mGirlView = (ImageView)findViewById(R.id.own_info_modify_sex_girl_view);
        mSexLayout = (LinearLayout)findViewById(R.id.own_info_modify_sex_layout);
        mBackLayout.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
        mGirlLayout.setOnClickListener(this);
        mBoyLayout.setOnClickListener(this);
        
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
        // With the default 0, none of the branches runs, so the title and layouts stay as the
        // layout file defines them.
        mType = getIntent().getIntExtra("modify_type", 0);
        if (mType == 1)// 修改昵称
        {
            mTitleView.setText("修改昵称");
            mNickLayout.setVisibility(View.VISIBLE);
            mSexLayout.setVisibility(View.GONE);
        }
        else if (mType == 2)// 修改性别
        {
            mTitleView.setText("修改性别");
            mNickLayout.setVisibility(View.GONE);
            mSexLayout.setVisibility(View.VISIBLE);
            mSexType = SirunAppAplication.getInstance().getmUserInfo().getSex();
            // Any stored value other than 1, including 0, shows the female mark.
            if (mSexType == 1)
            {
                mBoyView.setVisibility(View.VISIBLE);
                mGirlView.setVisibility(View.INVISIBLE);
            }
            else
            {
                mBoyView.setVisibility(View.INVISIBLE);
                mGirlView.setVisibility(View.VISIBLE);
            }
        }
        else if (mType == 3)// 修改车牌号码
        {
            mTitleView.setText("修改车牌号");
            mModifyText.setHint("请输入车牌号");
            // The plate input reuses the nickname input layout and is pre-filled from the
            // "CarNumber" extra; the nickname branch starts with an empty field.
            mModifyText.setText(getIntent().getStringExtra("CarNumber"));
            mNickLayout.setVisibility(View.VISIBLE);
            mSexLayout.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * <p>
     * Title:handleClearClick
     * </p>
     * <p>
     * Description: 清空输入框数据
     * </p>
     */
    private void handleClearClick()
    {
        // Only the text is cleared; mModifyString keeps its old value until the next save reads
        // the input again.
        mModifyText.setText("");
    }
    
    /**
     * <p>
     * Title:reViewData
     * </p>
     * <p>
     * Description: 验证输入框数据，保存数据
     * </p>
     */
    private void reViewData()
    {
        // Type 2 needs no text check, because mSexType already holds the choice.
        if (mType == 1)
        {
            mModifyString = mModifyText.getText().toString();
            if (TextUtils.isEmpty(mModifyString))
            {
                showMsg("请输入修改内容");
                return;
            }
        }
        else if (mType == 3)
        {
            mModifyString = mModifyText.getText().toString();
            if (TextUtils.isEmpty(mModifyString))
            {
                showMsg("请输入修改车牌号");
                return;
            }
        }
        
        if (CommonUtils.isNetworkConnection())
        {
            // Types 1 and 2 go to the user update; any other type, type 3 included, goes to the
            // plate request.
            if (mType == 1 || mType == 2)
            {
                sendModifyRequest();
            }
            else
            {
                sendModifyCarRequest();
            }
        }
        else
        {
            showMsg("请检查当前网络是否可用");
        }
    }
    
    /**
     * <p>
     * Title:sendModifyRequest
     * </p>
     * <p>
     * Description: 修改昵称、性别
     * </p>
     */
    private void sendModifyRequest()
    {
        getmLoadingDialog().show();
        Map<String, String> map = new HashMap<String, String>();
        // The body holds only the changed field, for example sex 2 gives {"sex": "2"}, because the
        // int is joined with "" to make a string.
        if (mType == 1)
        {
            map.put("nickName", mModifyString);
        }
        else if (mType == 2)
        {
            map.put("sex", mSexType + "");
        }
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
                        getmLoadingDialog().cancel();
                		// Unlike the area pages, a network failure here also tells the user to
                		// retry.
                		showMsg("修改失败，请重试！");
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
     * Description: 处理修改昵称、性别 返回结果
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
            // Success needs both result == 1 and srresult == true; the cached field is updated
            // only in that case.
            boolean result = json.getBoolean("srresult");
            if (result)
            {
				showMsg("修改成功");
                // mType picks the cached field to update; the value sent to the server is what
                // gets written.
                if (mType == 1)
                {
                    SirunAppAplication.getInstance().getmUserInfo().setNickName(mModifyString);
                }
                else if (mType == 2)
                {
                    SirunAppAplication.getInstance().getmUserInfo().setSex(mSexType);
                }
                finish();
            }
            else{
                showMsg("修改失败，请重试！");  
            }
        }
        else
        {
        	showMsg("修改失败，请重试！");
        }
    }
    
    /**
     * <p>
     * Title:sendModifyCarRequest
     * </p>
     * <p>
     * Description: 修改车牌号
     * </p>
     */
    private void sendModifyCarRequest()
    {
        getmLoadingDialog().show();
        Map<String, String> map = new HashMap<String, String>();
        // The body is {"licenseNo": <entered text>}; the path carries the user id and the VIN from
        // modifiedVin.
        map.put("licenseNo", mModifyString);
        
        String userId = PrefHelper.getUserId(this);
        try
        {
            StringEntity entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");
            
            // The plate is updated under the VIN of the car it belongs to ("vin" from the car list),
            // else under the current vehicle's VIN from preferences.
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/" + userId + "/vehicle/"
                + modifiedVin() + "/updatalicense", entity, "application/json;charset=utf-8", new AsyncHttpResponseHandler()
            {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content)
                {
                    handleModifyCarResultString(new String(content));
                    
                }
                
                @Override
                public void onFailure(Throwable error, String content)
                {
                    getmLoadingDialog().cancel();
            		showMsg("修改失败，请重试！");
                }
            });
        }
        catch (UnsupportedEncodingException e)
        {
            DLog.e(e.toString());
        }
    }
    
    /**
     * Reads the intent each time it is called; both the request URL and
     * handleModifyCarResultString call it, so they use the same VIN as long as the stored vehicle
     * VIN does not change in between.
     */
    private String modifiedVin()
    {
        String vin = getIntent().getStringExtra("vin");
        return vin != null ? vin : PrefHelper.getVehicleVin(this);
    }
    
    /**
     * <p>
     * Title:handleModifyCarResultString
     * </p>
     * <p>
     * Description: 处理修改车牌返回信息
     * </p>
     * 
     * @param str
     */
    private void handleModifyCarResultString(String str)
    {
        getmLoadingDialog().cancel();
        DLog.e(str);
        JSONObject json = (JSONObject)JSON.parse(str);
        // Here result == 1 alone means success, and srresult holds a vehicle object rather than a
        // boolean.
        int resultCode = (Integer)json.get("result");
        if (resultCode == 1)
        {
        	showMsg("修改成功");
            String jsStr = json.getString("srresult");
            UserVehicleInfo domain = JSON.parseObject(jsStr, UserVehicleInfo.class);

            // The parsed vehicle replaces the app's whole vehicle info when it is the current car,
            // so other pages read the new plate from it.
            if (modifiedVin().equals(PrefHelper.getVehicleVin(this)))
            {
                SirunAppAplication.getInstance().setmVehicleInfo(domain);
            }
            // The page finishes after any success, whether or not the cached vehicle was replaced.
            finish();
        }
        else
        {
            // Every non-1 result is reported as a plate number error.
            showMsg("车牌号错误！");
        }
    }
    
    /**
     * <p>
     * Title:handleSexSelect
     * </p>
     * <p>
     * Description: 处理性别选择
     * </p>
     * 
     * @param type
     */
    private void handleSexSelect(int type)
    {
        // Called with 1 from the male row and 2 from the female row; it only updates the field and
        // the check marks, and nothing is sent until save is clicked.
        mSexType = type;
        if (mSexType == 1)
        {
            mBoyView.setVisibility(View.VISIBLE);
            mGirlView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mBoyView.setVisibility(View.INVISIBLE);
            mGirlView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Handles every view registered in initView; any other id is ignored.
     */
    @Override
    public void widgetClick(View v)
    {
        switch (v.getId())
        {
            case R.id.own_info_modify_back:
                finish();
                break;
            case R.id.own_info_modify_clear:
                handleClearClick();
                break;
            case R.id.own_info_modify_save:
                reViewData();
                break;
            case R.id.own_info_modify_sex_boy_layout:
                handleSexSelect(1);
                break;
            case R.id.own_info_modify_sex_girl_layout:
                handleSexSelect(2);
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
    
    /**
     * The first call creates the Toast; later calls reuse it with new text, so a quick run of
     * messages replaces the shown text rather than queuing new toasts.
     */
    private void showToast(String message)
    {
        if (toast == null)
        {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        else
        {
            // When RomUtil.check("MIUI") is true, the reused toast's text gets a fixed label in
            // front of the message.
            if (RomUtil.check("MIUI"))
            {
                toast.setText("示例应用："+message);
            }
            else
            {
                toast.setText(message);
            }
            // The duration is reset on each reuse so every message gets the short display time.
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
    
}
