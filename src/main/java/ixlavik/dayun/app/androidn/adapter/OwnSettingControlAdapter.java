/*
 * Lists the available verification methods as rows: PIN, gesture and, when the device supports it,
 * fingerprint. It marks the one the user info holds as default and lets the user change it.
 * Tapping a row's selector does one of two things. It may open the gesture or fingerprint setup
 * screen. Or it may post a change-default request to the server, and a successful reply updates
 * the in-memory default and redraws the list. setmUserInfo must be called before the list is
 * drawn, because getView reads the user info for every row. The loading dialog passed in is shown
 * while a request runs and cancelled when it returns.
 */
package ixlavik.dayun.app.androidn.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.OwnSettingFigerActivity;
import ixlavik.dayun.app.androidn.activity.OwnSettingGestureActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import org.apache.http.Header;

public class OwnSettingControlAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private String[] controlStrings;
    private UserInfo mUserInfo;
    private Dialog mLoadingDialog;

    /**
     * isSupport only decides whether the fingerprint row exists. Row index i stands for
     * default-auth value i + 1 (PIN 1, gesture 2, fingerprint 3).
     */
    public OwnSettingControlAdapter(Context context,boolean isSupport,Dialog loadingDialog) {
        mLoadingDialog=loadingDialog;
        mContext = context;
        mInflater = (LayoutInflater) SirunAppAplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isSupport){
            controlStrings=new String[]{"PIN编码","手势密码","指纹密码"};
        }else{
            controlStrings=new String[]{"PIN编码","手势密码"};
        }
    }

    public void setmUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    @Override
    public int getCount() {
        return controlStrings.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.own_setting_control_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.setting_control_item_name);
            viewHolder.openView = view.findViewById(R.id.setting_control_item_control_open);
            viewHolder.resetView = view.findViewById(R.id.setting_control_item_control_reset);
            viewHolder.selectedView = view.findViewById(R.id.setting_control_item_control_selected);
            viewHolder.parentLayout = view.findViewById(R.id.setting_control_item_control_parent_layout);
            viewHolder.controlLayout = view.findViewById(R.id.setting_control_item_control_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.openView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.resetView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.nameView.setText(controlStrings[i]);
        // The PIN row has no open/reset controls, so its whole control layout is hidden; the other
        // rows show it.
        if (i == 0) {
            viewHolder.controlLayout.setVisibility(View.GONE);
        } else {
            viewHolder.controlLayout.setVisibility(View.VISIBLE);
        }
        // The fingerprint row never offers reset. The other rows show reset only once a gesture
        // password has been stored.
        if (i==2){
            viewHolder.resetView.setVisibility(View.GONE);
        }else{
            if (!TextUtils.isEmpty(mUserInfo.getSquaredPwd())){
                viewHolder.resetView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.resetView.setVisibility(View.GONE);
            }
        }

        // The default-auth value is 1-based, so a default of 2 marks row 1 (gesture) as selected
        // and every other row as unselected.
        if (mUserInfo.getDefaultAuth() - 1 == i) {
            viewHolder.selectedView.setBackgroundResource(R.mipmap.ic_own_setting_selected);
        } else {
            viewHolder.selectedView.setBackgroundResource(R.mipmap.ic_own_setting_unselected);
        }

        // A new listener is attached on each bind so that a recycled row view always reports the
        // position it currently shows.
        OnTextViewClick click = new OnTextViewClick(i);
        viewHolder.openView.setOnClickListener(click);
        viewHolder.resetView.setOnClickListener(click);
        viewHolder.selectedView.setOnClickListener(click);

        return view;
    }

    private class ViewHolder {
        TextView nameView;
        TextView openView;
        TextView resetView;
        ImageView selectedView;
        LinearLayout controlLayout;
        LinearLayout parentLayout;
    }

    private class OnTextViewClick implements View.OnClickListener {

        private int position;

        public OnTextViewClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                // The open link has no action yet; taps on it are consumed and nothing happens.
                case R.id.setting_control_item_control_open://开启
                    break;
                case R.id.setting_control_item_control_reset://重置
                    // Reset always opens the gesture screen with mode 2, whichever row was tapped.
                    intent = new Intent(mContext, OwnSettingGestureActivity.class);
                    intent.putExtra("mode", 2);
                    mContext.startActivity(intent);
                    break;
                case R.id.setting_control_item_control_selected:
                    // Fingerprint: when it is not already the default, the fingerprint screen is
                    // opened instead of sending a request here.
                    if (position == 2) {
                        if (mUserInfo.getDefaultAuth() != 3) {
                            intent = new Intent(mContext, OwnSettingFigerActivity.class);
                            mContext.startActivity(intent);
                        }
                    } else if (position == 0) {
                        // PIN needs no setup, so the change is sent directly, but only when PIN is
                        // not already the default.
                        if (mUserInfo.getDefaultAuth() != 1) {
                            sendDefaultAuthTypeRequest(1);
                        }
                    } else {
                        //跳转Gesture
                        if (!TextUtils.isEmpty(mUserInfo.getSquaredPwd())) {
                            // Gesture: with a stored gesture password the change is sent unless
                            // gesture is already default. Without one, the gesture screen opens in
                            // mode 1 so a password can be set first.
                            if (mUserInfo.getDefaultAuth() != 2) {
                                sendDefaultAuthTypeRequest(2);
                            }
                        } else {
                            intent = new Intent(mContext, OwnSettingGestureActivity.class);
                            intent.putExtra("mode", 1);
                            mContext.startActivity(intent);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * 发送 设置默认验证请求
     */
    private void sendDefaultAuthTypeRequest(final int type) {
        // The dialog is shown before posting and is cancelled on both success and failure. For
        // user id 42 and type 2 the relative path is "user/42/change/defaultAuth/2".
        mLoadingDialog.show();
        String url="user/"+PrefHelper.getUserId(mContext)+"/change/defaultAuth/"+type;
        SirunHttpClient.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The requested type travels with the response body so that a success can be
                // applied to the local user info.
                handleDefaultAuthResultString(new String(s),type);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // On failure only the dialog is closed: no message is shown and the stored default
                // stays as it was.
                mLoadingDialog.cancel();
            }
        });
    }

    /**
     * 处理请求结果
     */
    private void handleDefaultAuthResultString(String content,int type) {
        DLog.e(content);
        mLoadingDialog.cancel();
        // The request counts as applied only when "result" is 1 and "srresult" is true. Then the
        // local default is set to the requested type and the list is redrawn, which moves the
        // selected mark. Any other reply shows the retry message and leaves the state unchanged.
        JSONObject jsonObject = (JSONObject) JSON.parse(content);
        if ((int) jsonObject.get("result") == 1) {
            if (jsonObject.getBoolean("srresult")) {
                mUserInfo.setDefaultAuth(type);
                notifyDataSetChanged();
                AwToastUtil.showShort("设置成功！");
            } else {
                AwToastUtil.showShort("设置失败，请重试！");
            }
        }else{
            AwToastUtil.showShort("设置失败，请重试！");
        }
    }
}
