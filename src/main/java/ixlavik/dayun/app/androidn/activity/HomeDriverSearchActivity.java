/*
 * Searches places by keyword and sends a chosen one to the car. The search button starts an
 * asynchronous map POI query for the first page of up to ten results. onPoiSearched refills the
 * poiItems list, which the adapter holds by reference, and clears the selection. Tapping a row
 * stores its position both here and in the adapter, which uses it for highlighting. The send
 * button checks that position against the current list, then hands the place's title, phone,
 * address snippet and coordinates, with the loading dialog, to the application.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.HomeDriverSearchAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻车页的地点搜索（HomeDriverFragment 的搜索按钮，无 extras）：按关键字用地图的 POI 搜索查地点，
 * 列表中选中一个后“发送到车”（SirunAppAplication.sendPOIRequest）。
 */
public class HomeDriverSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private LinearLayout mBackLayout;
    private EditText mSearchText;
    private ListView mListView;
    private HomeDriverSearchAdapter mAdapter;
    /**
     * The adapter is given this same list object, so clear and addAll followed by
     * notifyDataSetChanged update the rows. Assigning a new list here would leave the adapter on
     * the old one.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    /**
     * -1 means nothing is chosen. It is reset after every search so an old index cannot point into
     * new results.
     */
    private int mSelectPosition = -1;
    private Dialog mLoadingDialog;

    @Override
    public void initWidget() {
        setContentView(R.layout.home_driver_search);
        View barView = findViewById(R.id.driver_search_actionbar);
        mBackLayout = (LinearLayout) barView.findViewById(R.id.actionbar_back);
        ((TextView) barView.findViewById(R.id.actionbar_textview)).setText("地点搜索");
        mSearchText = (EditText) findViewById(R.id.driver_search_text);
        mListView = (ListView) findViewById(R.id.driver_search_listview);
        mAdapter = new HomeDriverSearchAdapter();
        mAdapter.setPoiItems(poiItems);
        mListView.setAdapter(mAdapter);
        // One dialog serves both the search wait and the send request, which receives it to show
        // and close.
        mLoadingDialog = CommonUtils.createLoadingDialog(this, "请稍等.....");

        mBackLayout.setOnClickListener(this);
        findViewById(R.id.driver_search_button).setOnClickListener(this);
        findViewById(R.id.driver_search_send).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                mAdapter.setmSelectPosition(position);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.driver_search_button:
                String keywords = mSearchText.getText().toString().trim();
                if (keywords.isEmpty()) {
                    showMsg("请输入搜索内容");
                    return;
                }
                doSearchQuery(keywords);
                break;
            case R.id.driver_search_send:
                // This bounds check covers both no selection (-1) and a position left over from a
                // list that has since changed.
                if (mSelectPosition < 0 || mSelectPosition >= poiItems.size()) {
                    showMsg("请选择地点");
                    return;
                }
                PoiItem item = poiItems.get(mSelectPosition);
                LatLonPoint point = item.getLatLonPoint();
                SirunAppAplication.getInstance().sendPOIRequest(mLoadingDialog, item.getTitle(), item.getTel(),
                        item.getSnippet(), point.getLatitude() + "", point.getLongitude() + "");
                break;
            default:
                break;
        }
    }

    private void doSearchQuery(String keywords) {
        // The empty type and city leave the query unrestricted; only page 0 of 10 items is
        // requested.
        PoiSearch.Query query = new PoiSearch.Query(keywords, "", "");
        query.setPageSize(10);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        mLoadingDialog.show();
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        mLoadingDialog.cancel();
        poiItems.clear();
        // The selection is cleared here and in the adapter before the new results arrive, whatever
        // the outcome.
        mSelectPosition = -1;
        mAdapter.setmSelectPosition(-1);
        // The list is filled only on code 1000 with a non-null POI list; any other code leaves it
        // empty.
        if (rCode == 1000 && result != null && result.getPois() != null) {
            poiItems.addAll(result.getPois());
        }
        mAdapter.notifyDataSetChanged();
        if (poiItems.isEmpty()) {
            // When the list is empty, code 1000 shows "nothing found", and every other code is
            // reported as a network failure.
            showMsg(rCode == 1000 ? "没有搜索到相关地点" : "搜索失败，请检查网络连接！");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
