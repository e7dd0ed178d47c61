/*
 * Shows the remote photos stored for the current user and vehicle as a paged list, and lets the
 * user delete selected photos on the server or save them into the device's camera folder. The
 * remote shot itself is started through ControlCarActivity. When the application object reports a
 * successful shot, a 10-second countdown locks the photo button. The field pageNum is shared by
 * pull-to-refresh, load-more, onResume and the response handler: page 1 replaces the list and
 * later pages are appended. Saving works through the shared downloadImageList queue, and each
 * Glide callback starts the next download until the queue is empty.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.TakePhotoAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.TakePhotoDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.PermissionUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.RomUtil;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 远程拍照
 */
public class ControlPhotoActivity extends BaseActivity {

    private LinearLayout mBackLayout;
    private View mBarView;
    private TextView mTitleView, mRightView, mTakephoto;
    private RecyclerView rvList;
    private TakePhotoAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page index. Refresh, onResume, leaving selection mode, a successful delete and the
     * end of a save run all reset it to 1. Load-more increments it, and a failed load-more rolls
     * it back.
     */
    private int pageNum = 1;
    /**
     * Holds only the most recently parsed page, not the whole list.
     */
    private TakePhotoDomain domains;
    private Toast toast;
    private LinearLayout mLineoperation;
    private TextView txt_save_local, txt_img_delete;
    /**
     * A new timer is created on each shot-success callback, and onDestroy cancels it.
     */
    private MyCountTime myCount;

    @Override
    public void initWidget() {
        setContentView(R.layout.control_photo);
        mBarView = findViewById(R.id.register2_actionbar);
        mBackLayout = (LinearLayout) mBarView
                .findViewById(R.id.actionbar_back);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
        mRightView = (TextView) mBarView
                .findViewById(R.id.actionbar_explain);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setText("选择");
        mTakephoto = (TextView) findViewById(R.id.takephoto_button_layout);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mLineoperation = findViewById(R.id.line_operation);
        txt_save_local = findViewById(R.id.txt_save_local);
        txt_img_delete = findViewById(R.id.txt_img_delete);

        mRightView.setOnClickListener(this);
        mTakephoto.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        txt_save_local.setOnClickListener(this);
        txt_img_delete.setOnClickListener(this);
        initData();
        initAdapter();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the handler replace the list rather than append to
                // it.
                pageNum = 1;
                swipeRefreshLayout.setRefreshing(true);
                getRechargeListData();
            }
        });
        // The permission result comes back through onRequestPermissionsResult and is passed to
        // mPermissionGrant.
        PermissionUtils.requestPermission(this, 8, mPermissionGrant);
    }

    private void initData() {
        mTitleView.setText("远程拍照");
        // The listener is registered on the application singleton, so onDestroy sets it back to
        // null.
        SirunAppAplication.getInstance().setOnTakePhotoListener(new SirunAppAplication.OnTakePhotoListener() {
            @Override
            public void onTakePhotoSucceed() {
                myCount = new MyCountTime(10000, 1000);
                myCount.start();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.takephoto_button_layout:
                /**远程拍照*/
                Intent intent = new Intent(getApplicationContext(), ControlCarActivity.class);
                intent.putExtra("isRefresh", false);
                intent.putExtra("controltype", "controltakept");
                startActivity(intent);
                break;
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_explain:
                // The right-hand button's text is the mode flag: "选择" means browsing and "取消"
                // means selection mode.
                String select = mRightView.getText().toString();
                if (select.equals("选择")) {
                    mRightView.setText("取消");
                    mTakephoto.setVisibility(View.GONE);
                    mLineoperation.setVisibility(View.VISIBLE);
                    adapter.isShowDelectView(true);
                } else if (select.equals("取消")) {
                    mRightView.setText("选择");
                    mTakephoto.setVisibility(View.VISIBLE);
                    mLineoperation.setVisibility(View.GONE);
                    // Leaves selection mode and reloads page 1 through onResume, which replaces
                    // the list data.
                    pageNum = 1;
                    onResume();
                    adapter.isShowDelectView(false);
                }
                break;
            case R.id.txt_img_delete:
                deleteImg();
                break;
            case R.id.txt_save_local:
                savePhoto();
                break;
        }
    }

    private void initAdapter() {
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; the first page response fills it.
        adapter = new TakePhotoAdapter(this, R.layout.takephoto_item, null);
        rvList.setAdapter(adapter);
        // The page number is advanced before the fetch, so pageNum is greater than 1 when the
        // handler runs and the rows are appended.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNum++;
                getRechargeListData();
            }
        }, rvList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Toggles the tapped item's selection flag and redraws the list. Delete and save
                // later read these flags from adapter.getData().
                TakePhotoDomain.ListBean takePhotoDomain = adapter.getItem(position);
                if (takePhotoDomain.isSelect()) {
                    takePhotoDomain.setSelect(false);
                } else {
                    takePhotoDomain.setSelect(true);
                }
                adapter.notifyDataSetChanged();
                for (TakePhotoDomain.ListBean bean : adapter.getData()) {
                    if (bean.isSelect()) {
                        break;
                    }
                }
            }
        });
    }

    private void getRechargeListData() {
        // Request headers are added to the shared client before every post.
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
        Map<String, String> rechargeList = new HashMap<>();
        // Posts a JSON body with pageNum and pageSize to photos/{userId}/{vin}, and the reply is
        // handed to handleRechargeListDataResultString.
        String url = "photos/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this);
        rechargeList.put("pageNum", pageNum + "");
        // The handler compares against this 10 to decide whether more pages may follow.
        rechargeList.put("pageSize", "10");
        try {
            SirunHttpClient.post(this, Urls.WEB_ULR + url,
                    new StringEntity(CommonUtils.mapToJson(rechargeList), "UTF-8"),
                    "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseInfo) {
                            handleRechargeListDataResultString(new String(responseInfo));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            showMsg("获取列表失败，请稍后再试");
                            // A failed first page empties the list. A failed later page keeps the
                            // pages loaded before this request.
                            if (pageNum > 1) {
                                pageNum--;
                                adapter.loadMoreFail();
                            } else {
                                adapter.setNewData(null);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showMsg("获取列表失败，请稍后再试");
            adapter.setNewData(null);
        }
    }

    /**
     * Example traces: page 1 with 10 photos calls setNewData and loadMoreComplete. Page 3 with 4
     * photos calls addData and loadMoreEnd. An empty page 2 calls loadMoreEnd only. An empty page
     * 1 clears the list. Any result other than 1 clears the list on every page.
     */
    private void handleRechargeListDataResultString(String string) {
        JSONObject object = (JSONObject) JSON.parse(string);
        // Expects "result" to be a JSON integer, where 1 means success; the photos are read from
        // "srresult".
        if (((Integer) object.get("result")).intValue() == 1) {
            domains = JSONArray.parseObject(object.getString("srresult"), TakePhotoDomain.class);
            if (domains != null) {
                if (domains.getPhotos().size() > 0) {
                    if (pageNum == 1) {
                        adapter.setNewData(domains.getPhotos());
                    } else {
                        adapter.addData(domains.getPhotos());
                    }
                    // A full page of exactly pageSize items keeps load-more open, and a shorter
                    // page ends it.
                    if (domains.getPhotos().size() == 10) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else if (pageNum == 1) {
                    adapter.setNewData(null);
                } else {
                    adapter.loadMoreEnd();
                }
            } else {
                adapter.setNewData(null);
            }
        } else {
            showMsg("获取列表失败，请稍后再试");
            adapter.setNewData(null);
        }
        // Runs on every parsed reply, so the refresh spinner stops whichever branch was taken.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sends the ids of all selected items as one comma-separated string. For example, selected ids
     * 5 and 9 give "5,9".
     */
    private void deleteImg() {
        getmLoadingDialog().show();
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
        Map<String, String> repairList = new HashMap<>();
        String url = "photos/delPicture/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this);
        StringBuffer buffer = new StringBuffer();
        for (TakePhotoDomain.ListBean bean : adapter.getData()) {
            if (bean.isSelect()) {
                // The first id is appended bare, so commas appear only between ids.
                if (TextUtils.isEmpty(buffer)) {
                    buffer.append(bean.getId());
                } else {
                    buffer.append("," + bean.getId());
                }
            }
        }
        // With nothing selected, the dialog is closed and no request is sent.
        if (TextUtils.isEmpty(buffer)) {
            getmLoadingDialog().dismiss();
            showMsg("请选择需要删除的图片");
            return;
        }
        String ids = buffer.toString();
        Log.e("xqm", "删除图片" + ids);
        repairList.put("ids", ids);
        try {
            SirunHttpClient.post(this, Urls.WEB_ULR + url,
                    new StringEntity(CommonUtils.mapToJson(repairList), "UTF-8"),
                    "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseInfo) {
                            // The dialog is closed before the reply is parsed.
                            getmLoadingDialog().cancel();
                            deleteRes(new String(responseInfo));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            getmLoadingDialog().cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * On result 1 it reloads page 1, which drops the deleted rows, and reports success; any other
     * result only shows a message.
     */
    private void deleteRes(String responseInfo) {
        JSONObject object = (JSONObject) JSON.parse(responseInfo);
        if (((Integer) object.get("result")).intValue() == 1) {
            pageNum = 1;
            onResume();
            getmLoadingDialog().dismiss();
            showMsg("删除成功");
        } else {
            showMsg("删除失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the shot listener. If a countdown was started, it is cancelled and the photo
        // flag is cleared here, because onFinish will then not run.
        SirunAppAplication.getInstance().setOnTakePhotoListener(null);
        if (myCount != null) {
            myCount.cancel();
            SirunAppAplication.getInstance().setmFlagPhoto(false);
        }
        super.onDestroy();
    }


    /**
     * Every resume reloads page 1. Other methods in this class also call onResume directly to
     * force that reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNum = 1;
        getRechargeListData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * Shows a message for request codes 0 to 5 and 7; any other code shows nothing.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 0:
                    showMsg("Result Permission Grant CODE_RECORD_AUDIO");
                    break;
                case 1:
                    showMsg("Result Permission Grant CODE_GET_ACCOUNTS");
                    break;
                case 2:
                    showMsg("Result Permission Grant CODE_READ_PHONE_STATE");
                    break;
                case 3:
                    showMsg("Result Permission Grant CODE_CALL_PHONE");
                    break;
                case 4:
                    showMsg("Result Permission Grant CODE_CAMERA");
                    break;
                case 5:
                    showMsg("Result Permission Grant CODE_ACCESS_FINE_LOCATION");
                    break;
                case 7:
                    showMsg("Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
                    break;
            }
        }
    };

    /**
     * Queue of image URLs still to be saved; its first entry is the one currently loading.
     */
    private List<String> downloadImageList;

    /**
     * Collects the URLs of the selected items and starts saving the first one. The rest are
     * chained from the Glide callbacks.
     */
    private void savePhoto() {
        getmLoadingDialog().show();
        downloadImageList = new ArrayList<>();
        for (TakePhotoDomain.ListBean bean : adapter.getData()) {
            if (bean.isSelect()) {
                downloadImageList.add(bean.getUrl());
            }
        }
        if (downloadImageList.size() == 0) {
            getmLoadingDialog().dismiss();
            showMsg("请选择需要保存的图片");
            return;
        }
        savePhoto(downloadImageList.get(0));
    }

    private void savePhoto(String url) {
        // Glide loads the image and hands back its bytes, which are written to a file named after
        // the current time in milliseconds, for example "<millis>.jpg", under DCIM/Camera.
        Glide.with(this).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                byte[] bytes = resource;
                String external = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
                String imgName = System.currentTimeMillis() + ".jpg";
                String path = external + imgName;
                File file = new File(path);
                if (file.exists()) {
                    file.delete(); //如果图片已经存在，则删除
                }

                copy(file, bytes);
                if (file.exists()) {
                    // The media scanner is notified only when the file exists after copy, so the
                    // gallery picks up the image.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                }
                // remove(url) drops the first equal entry, so a duplicated URL stays queued and is
                // saved again.
                downloadImageList.remove(url);
                // When the queue is empty, the screen leaves selection mode, reloads page 1 and
                // closes the dialog.
                if (downloadImageList.size() == 0) {
                    mRightView.setText("选择");
                    mTakephoto.setVisibility(View.VISIBLE);
                    mLineoperation.setVisibility(View.GONE);
                    pageNum = 1;
                    onResume();
                    adapter.isShowDelectView(false);
                    getmLoadingDialog().dismiss();
                    showMsg("保存成功");
                }else
                {
                    savePhoto(downloadImageList.get(0));
                }
            }
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load is dropped from the queue and the chain moves on, so one failure
                // does not stop the remaining saves.
                downloadImageList.remove(url);
                if (downloadImageList.size() == 0) {
                    mRightView.setText("选择");
                    mTakephoto.setVisibility(View.VISIBLE);
                    mLineoperation.setVisibility(View.GONE);
                    pageNum = 1;
                    onResume();
                    adapter.isShowDelectView(false);
                    getmLoadingDialog().dismiss();
                    showMsg("保存成功");
                }else
                {
                    savePhoto(downloadImageList.get(0));
                }
            }
        });
    }

    /**
     * Writes only while external storage is mounted. Otherwise nothing is written and no message
     * is shown. An IOException is logged and the partial file is removed.
     */
    private void copy(File toPath, byte[] image) {
        FileOutputStream fos = null;
        String sdCardStatus = Environment.getExternalStorageState();
        boolean isSdCardExit = sdCardStatus.equals(Environment.MEDIA_MOUNTED);
        try {
            if (isSdCardExit) {
                fos = new FileOutputStream(toPath);
                fos.write(image);
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            toPath.delete();
        }
    }

    private void showToast(String text) {
        // One Toast is reused, so a new message replaces the one showing instead of queueing
        // behind it.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            // On reuse under MIUI a fixed label is put in front of the text; the very first toast
            // shows the plain text.
            if (RomUtil.check("MIUI")) {
                toast.setText("大运智联：" + text);
            } else {
                toast.setText(text);
            }
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Countdown that locks the photo button and shows the seconds left. onFinish unlocks the
     * button and clears the application's photo flag.
     */
    class MyCountTime extends CountDownTimer {
        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mTakephoto.setClickable(true);
            mTakephoto.setText("拍照");
            SirunAppAplication.getInstance().setmFlagPhoto(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 7300 ms left shows "拍照（7）".
            long s = millisUntilFinished / 1000;
            mTakephoto.setClickable(false);
            mTakephoto.setText("拍照" + "（" + s + "）");
        }
    }
}
