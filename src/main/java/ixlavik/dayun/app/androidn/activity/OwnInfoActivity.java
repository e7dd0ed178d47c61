/*
 * Turns a tapped row of the owner profile list into the matching edit screen, and opens the
 * certificate photo page from a separate layout. Row positions map to fixed screens, and some rows
 * lead nowhere.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnInfoAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

/**
 * 车主信息：OwnInfoAdapter 的各行（昵称、手机号码、姓名、性别、地区、车牌号码）进入各自的修改页，
 * 证件照片进入上传页。
 */
public class OwnInfoActivity extends BaseActivity {

    private ListView mListView;

    @Override
    public void initWidget() {
        setContentView(R.layout.own_info);
        findViewById(R.id.own_info_back).setOnClickListener(this);
        findViewById(R.id.own_info_verify_layout).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.own_info_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // OwnInfoAdapter reads the user when it is built, so a new one shows the changes made meanwhile.
        mListView.setAdapter(new OwnInfoAdapter());
    }

    private void itemClick(int position) {
        // intent stays null for position 2 and for any position above 5, so tapping those rows
        // does nothing.
        Intent intent = null;
        if (position == 0) {
            intent = new Intent(this, OwnInfoModifyActivity.class);
            // OwnInfoModifyActivity serves rows 0, 3 and 5, which are told apart by modify_type 1,
            // 2 and 3.
            intent.putExtra("modify_type", 1);
        } else if (position == 1) {
            intent = new Intent(this, OwnInfoModifyPhoneActivity.class);
        } else if (position == 3) {
            intent = new Intent(this, OwnInfoModifyActivity.class);
            intent.putExtra("modify_type", 2);
        } else if (position == 4) {
            intent = new Intent(this, OwnInfoAreaActivity.class);
        } else if (position == 5) {
            intent = new Intent(this, OwnInfoModifyActivity.class);
            intent.putExtra("modify_type", 3);
            // Row 5 also passes the licence number from the vehicle info held by the application,
            // so the edit screen opens with the current value.
            intent.putExtra("CarNumber", SirunAppAplication.getInstance().getmVehicleInfo().getLicense());
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.own_info_back:
                finish();
                break;
            case R.id.own_info_verify_layout:
                startActivity(new Intent(this, OwnInfoVerfiyActivity.class));
                break;
            default:
                break;
        }
    }
}
