/*
 * Shows the signed-in user's messages as a paged list filtered by one message type, with a
 * slide-out type menu and deletion by long press. On each resume it posts for the user's message
 * types and then, whether that call succeeds or fails, requests page pageNum of the list for
 * mType. Each list response either replaces the adapter data (page 1) or appends to it, and sets
 * the adapter's load-more state. Choosing a type in the menu resets to page 1 and reloads, while
 * the load-more callback asks for the next page. A long press stores the pressed message and opens
 * a confirm dialog; confirming posts a deletion, and on success the item is removed locally and
 * only the type list is fetched again.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.MessageRecviewAdapter;
import ixlavik.dayun.app.androidn.adapter.OwnMessageHideAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.MessageDomain;
import ixlavik.dayun.app.androidn.domian.MessageTypeDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DataUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 我的消息
 */
public class OwnMessageActivity extends BaseActivity {

    /**
     * 返回按钮，单击返回上一个页面。
     */
    private LinearLayout mBackLayout;

    /**
     * 消息类型表述控件，并可设置此控件的点击事件（显示侧拉消息列表）。
     */
    private ImageView mCategoryView;

    /**
     * 侧拉消息类型菜单列表的内容容器。
     */
    private LinearLayout mHideLayout;

    /**
     * 侧拉的消息类型菜单列表。
     */
    private ListView mHideListView;

    /**
     * 无消息时显示的布局
     */
    private LinearLayout mEmptyLayout;

    /**
     * 消息类型的列表集合。
     */
    private List<MessageTypeDomain> mTypeDomains;

    /**
     * 侧拉消息类型菜单列表的适配器。
     */
    private OwnMessageHideAdapter mHideAdapter;


    /**
     * 消息类型列表的显隐标志位，true：显示，false：隐藏。
     */
    private boolean mIsShowHide;

    /**
     * Overlay shown behind the type menu while it is open; tapping it closes the menu.
     */
    private View view_alpha;

    /**
     * 当前选中的消息类型。
     */
    private int mType = 0;
    /**
     * Type of the long-pressed message as a string; it is sent with mCurMessageId in the delete
     * request.
     */
    private String mCurMessageType;
    /**
     * Confirm dialog, built again on every long press and cancelled by both of its buttons.
     */
    private Dialog mDialog;
    private MessageRecviewAdapter adapter;
    /**
     * One-based page number sent as "pageNum". It is reset to 1 on resume and on a type change,
     * raised by load-more, and lowered again when a later page fails.
     */
    private int pageNum = 1;
    private String mCurMessageId;
    private RecyclerView rvList;
    /**
     * The long-pressed item, kept so that it can be removed from the adapter data after a
     * successful delete.
     */
    private MessageDomain mCurrentMessageDomain;
    private boolean isErr;

    /**
     * 默认类型值
     */
    private static final int DEFAULT_TYPE = 0;


    /**
     * initView must run before initAdapter, because initAdapter uses rvList, which initView looks
     * up.
     */
    @Override
    public void initWidget() {
        setContentView(R.layout.own_message);
        initView();
        initAdapter();
    }

    private void initView() {

        mBackLayout = (LinearLayout)findViewById(R.id.own_message_back);
        mCategoryView = (ImageView)findViewById(R.id.own_message_category);
        mHideLayout = (LinearLayout)findViewById(R.id.own_message_hide_layout);
        mHideListView = (ListView)findViewById(R.id.own_message_category_listview);
        mEmptyLayout = (LinearLayout) findViewById(R.id.own_message_empty);
        view_alpha = findViewById(R.id.view_alpha);

        rvList = findViewById(R.id.rvList);

        mHideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // The chosen type is stored in mType so that load-more and later resumes keep
                // asking for this type.
                mType = mTypeDomains.get(position).getCodeValue();
                hideLayout();
                // Clearing the data matters when the new type has no messages: the empty-list
                // branch of handleMessageResultTwoString checks adapter.getData() to choose
                // between the empty view and loadMoreEnd.
                adapter.setNewData(null);
                pageNum = 1;
                sendMessageRequest(mTypeDomains.get(position).getCodeValue());
            }
        });
        view_alpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout();
            }
        });
        mHideLayout.setOnClickListener(this);
        mCategoryView.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);

        // The "mode" extra picks the starting type, or DEFAULT_TYPE (0) when the extra is absent;
        // this runs before onResume, so the first list request uses it.
        mType = getIntent().getIntExtra("mode",DEFAULT_TYPE);
    }

    private void initAdapter() {
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; the first successful page-1 response fills it through
        // setNewData.
        adapter = new MessageRecviewAdapter(R.layout.own_message_item, null);
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(OwnMessageActivity.this, OwnMessageDetailActivity.class);
                // The id and the type, the latter turned into a string, are the two extras the
                // detail screen reads to fetch the message.
                intent.putExtra("message_id", ((MessageDomain) OwnMessageActivity.this
                        .adapter.getItem(position)).getId());
                intent.putExtra("message_type", ((MessageDomain) OwnMessageActivity.this
                        .adapter.getItem(position)).getMessageType() + "");
                startActivity(intent);
                pageNum = 1;
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The item, its id and its type are kept in fields because the delete request is
                // sent later, from the dialog's confirm click.
                mCurrentMessageDomain = (MessageDomain) adapter.getItem(position);
                mCurMessageId = ((MessageDomain) OwnMessageActivity.this.adapter.getItem(position)).getId();
                mCurMessageType = ((MessageDomain) OwnMessageActivity.this.adapter.getItem(position)).getMessageType()
                        + "";
                deleteDialog();
                return true;
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // pageNum is raised before the request is sent. If the page fails, onFailure or
                // the catch in the handler lowers it again: for example, a failed page 3 sets it
                // back to 2, so the next load-more asks for page 3 again.
                pageNum++;
                sendMessageRequest(mType);
            }
        }, rvList);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the type list and then, through it, the message list for the
        // current mType from its first page (a page kept from load-more would be appended again).
        pageNum = 1;
        sendMessageTypeRequest(true);
    }

    private void deleteDialog() {
        // The sure and cancel buttons register this activity as their click listener, so
        // widgetClick either sends the delete request or just cancels.
        View view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sirun_dialog, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_layout);
        TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
        TextView dialogSure = (TextView)view.findViewById(R.id.dialog_sure);
        TextView dialogCancle = (TextView)view.findViewById(R.id.dialog_cancle);
        dialogSure.setOnClickListener(this);
        dialogCancle.setOnClickListener(this);
        dialogContent.setText("确定要删除吗？");

        mDialog = new Dialog(this, R.style.finger_dialog);
        mDialog.setCancelable(true);
        mDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.show();
    }

    /**
     * With needRefreshDataList true (from onResume) the list request is chained after the types
     * arrive. With false (after a delete) only mTypeDomains is refreshed.
     */
    private void sendMessageTypeRequest(final boolean needRefreshDataList) {
        SirunHttpClient.post("message/" + PrefHelper.getUserId(this) + "/queryMessageTypes",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        handleMessageTypeResultString(new String(responseBody), needRefreshDataList);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String responseBody) {
                        // When the type request fails, the list is still loaded for the current
                        // mType.
                        if (needRefreshDataList) {
                            sendMessageRequest(mType);
                        }
                    }

                });
    }

    private void handleMessageTypeResultString(String responseBody, boolean needRefreshDataList) {
        DLog.e(responseBody);
        // A response must be a JSON object whose "result" is an integer; 1 means success, and the
        // payload is then in "srresult".
        JSONObject responseObj = (JSONObject)JSON.parse(responseBody);
        int resultInt = (Integer)responseObj.get("result");
        if (resultInt == 1) {
            // The new type list replaces the old one; showCategoryView reads it the next time the
            // menu opens.
            mTypeDomains = JSONArray.parseArray(responseObj.getString("srresult"), MessageTypeDomain.class);
            if (needRefreshDataList) {
                sendMessageRequest(mType);
            }
        } else {
            // When result is not 1, the list is still reloaded, and any earlier mTypeDomains stays
            // in place.
            if (needRefreshDataList) {
                sendMessageRequest(mType);
            }
        }
    }

    private void sendMessageRequest(int type) {
        // With no network, only the network_error message is shown and no request is made.
        if (CommonUtils.isNetworkConnection()) {
            try {
                // The loading dialog shown here is cancelled by the success handler or by
                // onFailure.
                getmLoadingDialog().show();
                Map<String, String> parameters = new HashMap<>();
                parameters.put("pageNum", pageNum + "");
                // The type goes in the URL path, and the JSON body carries only the page, for
                // example {"pageNum":"2"}.
                String visitUrl = "message/" + PrefHelper.getUserId(this) + "/getMsgList/" + type;
                Log.e("xqm",CommonUtils.mapToJson(parameters)+"");
                SirunHttpClient.post(this, Urls.WEB_ULR + visitUrl, new StringEntity(CommonUtils
                        .mapToJson(parameters), "UTF-8"), "application/json;charset=utf-8", new
                        AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                handleMessageResultTwoString(new String(responseBody));
                            }

                            @Override
                            public void onFailure(Throwable throwable, String responseBody) {
                                super.onFailure(throwable, responseBody);
                                getmLoadingDialog().cancel();
                                // Only a failed later page rolls pageNum back and marks load-more
                                // as failed; a failed first page just closes the loading dialog.
                                if (pageNum > 1) {
                                    pageNum--;
                                    adapter.loadMoreFail();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
        } else {
            showMsg(R.string.network_error);
        }
    }

    /**
     * 处理返回的消息数据。
     */
    private void handleMessageResultTwoString(String responseBody) {
        try {
            getmLoadingDialog().cancel();
            DLog.e(responseBody);
            JSONObject responseObj = (JSONObject)JSON.parse(responseBody);
            int resultInt = (Integer)responseObj.get("result");
            if (resultInt == 1) {
                String msgListStr = responseObj.getString("srresult");
                // An empty "srresult" ends paging on later pages, or shows the empty view on page
                // 1, and returns.
                if(DataUtil.isEmpty(msgListStr)){
                    if (pageNum > 1) {
                        adapter.loadMoreEnd();
                    } else {
                        showEmptyView(true);
                    }
                    return;
                }
                List<MessageDomain> list = JSONArray.parseArray(msgListStr, MessageDomain.class);
                if(list!=null&&list.size()>0){
                    if(pageNum == 1) {
                        showEmptyView(false);
                        adapter.setNewData(list);
                    }else{
                        adapter.addData(list);
                    }

                    // A full page is 10 items. Exactly 10 keeps load-more open, and fewer ends
                    // paging. For example, 10 items on page 2 lead to a request for page 3, while
                    // 7 items end the list. When the total is a multiple of 10, one extra page is
                    // requested, and that page comes back empty, which ends paging.
                    if (list.size() == 10) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }else{
                    // An empty parsed list ends paging when items are already shown; otherwise the
                    // empty view replaces the list.
                    if(adapter.getData()!=null&&adapter.getData().size()>0) {
                        adapter.loadMoreEnd();
                    }else {
                        showEmptyView(true);
                    }
                }
            } else {
                // When result is not 1, load-more is marked failed if items are shown; otherwise
                // the empty view is shown.
                if(adapter.getData()!=null&&adapter.getData().size()>0) {
                    adapter.loadMoreFail();
                }else {
                    showEmptyView(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the response, such as text that is not JSON or a missing
            // "result", rolls back a later page the same way a network failure does.
            if (pageNum > 1) {
                pageNum--;
                adapter.loadMoreFail();
            }
        }
    }

    private void showEmptyView(boolean status){
        // true hides the list and shows the empty layout; false does the reverse.
        rvList.setVisibility(status?View.GONE:View.VISIBLE);
        mEmptyLayout.setVisibility(status?View.VISIBLE:View.GONE);
    }

    /**
     * 显示/隐藏消息类型列表菜单。
     */
    private void showCategoryView() {
        if (!mIsShowHide) {
            // The menu opens only after the types have loaded. A new adapter is set on each
            // opening, so it always shows the latest mTypeDomains.
            if (mTypeDomains != null && mTypeDomains.size() > 0) {
                mIsShowHide = true;
                view_alpha.setVisibility(View.VISIBLE);
                mHideLayout.setVisibility(View.VISIBLE);
                mHideAdapter = new OwnMessageHideAdapter();
                mHideAdapter.setmTypeDomains(mTypeDomains);
                mHideListView.setAdapter(mHideAdapter);
            } else {
                showMsg("获取消息列表失败");
            }
        } else {
            hideLayout();
        }
    }

    /**
     * 类型选择菜单列表隐藏
     */
    private void hideLayout() {
        mIsShowHide = false;
        view_alpha.setVisibility(View.GONE);
        mHideLayout.setVisibility(View.GONE);
    }

    private void sendDelectRequest() {
        // The dialog is closed first, so it also goes away when there is no network and nothing is
        // sent.
        mDialog.cancel();
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            Map<String, String> parameters = new HashMap<String, String>();
            // The id and the type are joined into one quoted entry inside brackets: id "42" and
            // type "1" give ['42,1'].
            parameters.put("messageIds", "['" + mCurMessageId + "," + mCurMessageType + "']");
            String visitUrl = "message/" + PrefHelper.getUserId(this) + "/batchDelMessage";
            try {
                SirunHttpClient.post(this, Urls.WEB_ULR + visitUrl,
                        new StringEntity(CommonUtils.mapToJson(parameters), "UTF-8"), "application/json;charset" +
                                "=utf-8", new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                handleDeleteResultString(new String(responseBody));
                            }

                            @Override
                            public void onFailure(Throwable throwable, String responseBody) {
                                showMsg("删除失败，请重试！");
                                getmLoadingDialog().cancel();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                DLog.e(e.toString());
            }
        } else {
            showMsg(R.string.network_error);
        }
    }

    private void handleDeleteResultString(String responseBody) {
        DLog.e(responseBody);
        getmLoadingDialog().cancel();
        JSONObject responseObj = (JSONObject)JSON.parse(responseBody);
        int resultInt = (Integer)responseObj.get("result");
        if (resultInt == 1) {
            // A boolean "srresult" of true means the server deleted the message; when result is
            // not 1, no message is shown.
            boolean msgListBool = responseObj.getBoolean("srresult");
            if (msgListBool) {
                showMsg("删除成功！");
                // The list is not reloaded. Instead, the stored item is removed from the adapter
                // data (found through equals) and the adapter is notified, so the current page and
                // scroll position stay.
                sendMessageTypeRequest(false);
                adapter.getData().remove(mCurrentMessageDomain);
                adapter.notifyDataSetChanged();
            } else {
                showMsg("删除失败，请重试！");
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancle:
                mDialog.cancel();
                break;
            case R.id.dialog_sure:
                sendDelectRequest();
                break;
            case R.id.own_message_back:
                finish();
                break;
            case R.id.own_message_category:
                showCategoryView();
                break;

            case R.id.own_message_hide_layout:
                hideLayout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
