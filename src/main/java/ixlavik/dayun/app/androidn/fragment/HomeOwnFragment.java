/*
 * Builds the owner tab. initView looks up the name and phone views, sends taps on three header
 * rows to onClick, and fills the menu list from HomeOwnAdapter, whose taps go to menuClick by row
 * position. onResume reads the shared user info from the application object each time the tab
 * returns. menuClick maps positions 0 to 5 to a screen, the bundled help page, or a wipe of the
 * cache directories done in place.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CommonAgentWebActivity;
import ixlavik.dayun.app.androidn.activity.Own4SActivity;
import ixlavik.dayun.app.androidn.activity.OwnAboutActivity;
import ixlavik.dayun.app.androidn.activity.OwnCarChangeActivity;
import ixlavik.dayun.app.androidn.activity.OwnFlowBuyActivity;
import ixlavik.dayun.app.androidn.activity.OwnInfoActivity;
import ixlavik.dayun.app.androidn.activity.OwnMessageActivity;
import ixlavik.dayun.app.androidn.activity.OwnSettingActivity;
import ixlavik.dayun.app.androidn.adapter.HomeOwnAdapter;
import ixlavik.dayun.app.androidn.base.BaseFragment;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserInfo;

/**
 * 我的：车主信息（点击进入车主信息页）、我的车辆、收藏的4S店，以及 HomeOwnAdapter 的菜单
 * （消息盒子、流量套餐、帮助信息、关于我们、高级设置、清除缓存）。
 */
public class HomeOwnFragment extends BaseFragment implements View.OnClickListener {

    /** 帮助信息：随应用打包的页面 */
    private static final String URL_HELP = "file:///android_asset/help.html";

    private TextView mNameView;
    private TextView mPhoneView;

    @Override
    protected int getLayoutId() {
        return R.layout.home_own_fragment;
    }

    @Override
    protected void initView() {
        mNameView = (TextView) view.findViewById(R.id.home_own_name);
        mPhoneView = (TextView) view.findViewById(R.id.home_own_phone);
        view.findViewById(R.id.home_own_info).setOnClickListener(this);
        view.findViewById(R.id.home_own_car).setOnClickListener(this);
        view.findViewById(R.id.home_own_4s).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.home_own_listview);
        // menuClick relies on row positions, so its checks must follow the row order the adapter
        // returns.
        listView.setAdapter(new HomeOwnAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                menuClick(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 车主信息在其他页面修改后回到本页时刷新
        UserInfo userInfo = SirunAppAplication.getInstance().getmUserInfo();
        // The nickname is shown when it is non-null, otherwise the true name. An empty but
        // non-null nickname still wins and shows as blank.
        mNameView.setText(userInfo.getNickName() != null ? userInfo.getNickName() : userInfo.getTrueName());
        mPhoneView.setText(userInfo.getPhoneNum());
    }

    private void menuClick(int position) {
        if (position == 0) {
            startActivity(new Intent(getActivity(), OwnMessageActivity.class));
        } else if (position == 1) {
            // 剩余流量由首页查询，这里不再重复请求
            startActivity(new Intent(getActivity(), OwnFlowBuyActivity.class));
        } else if (position == 2) {
            Intent intent = new Intent(getActivity(), CommonAgentWebActivity.class);
            // The asset page is handed to the shared web screen under the "url" extra.
            intent.putExtra("url", URL_HELP);
            startActivity(intent);
        } else if (position == 3) {
            startActivity(new Intent(getActivity(), OwnAboutActivity.class));
        } else if (position == 4) {
            startActivity(new Intent(getActivity(), OwnSettingActivity.class));
        } else if (position == 5) {
            // Both the internal and the external cache directories are emptied. The external one
            // may be null, which clearCache accepts.
            clearCache(getActivity().getCacheDir());
            clearCache(getActivity().getExternalCacheDir());
            showMsg("清除缓存成功");
        }
    }

    /**
     * Empties a directory depth first: each entry is cleared recursively before it is deleted,
     * because File.delete cannot remove a non-empty directory. The top directory itself is kept. A
     * null dir, a plain file or an unreadable directory gives a null listing, which ends that
     * branch.
     */
    private void clearCache(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            clearCache(file);
            file.delete();
        }
    }

    @Override
    public void onClick(View v) {
        // Each header row opens one screen; any other id does nothing.
        switch (v.getId()) {
            case R.id.home_own_info:
                startActivity(new Intent(getActivity(), OwnInfoActivity.class));
                break;
            case R.id.home_own_car:
                startActivity(new Intent(getActivity(), OwnCarChangeActivity.class));
                break;
            case R.id.home_own_4s:
                startActivity(new Intent(getActivity(), Own4SActivity.class));
                break;
            default:
                break;
        }
    }
}
