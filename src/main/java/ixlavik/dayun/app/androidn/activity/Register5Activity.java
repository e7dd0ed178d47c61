/*
 * Collects three identity-card photos, uploaded as front, contrary and person, and sends them
 * before the next registration step. Tapping a photo records its slot in mCurVerfiyPic and opens
 * the picture chooser. takePhoto or selectPhoto then hands off to the TakePhoto library with
 * compression configured, and takeSuccess stores the compressed path in the matching slot and
 * shows it. The next button requires all three paths and uploads them as one multipart post keyed
 * by the VIN. On result 1 it starts Register3Activity with the registration extras from the
 * starting intent plus the three returned image URLs. A register_close broadcast finishes this
 * screen, and slot paths survive recreation through the saved instance state.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.http.RequestParams;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.SelectPhotoUtils;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class Register5Activity extends TakePhotoActivity implements SelectPhotoUtils.SelectItemClickListener, View.OnClickListener {

    private View mBarView;
    private TextView mNextView, mTitleView;
    private LinearLayout mBackLayout;
    private ImageView mVerfiy1View, mVerfiy2View, mVerfiy3View;
    private SelectPhotoUtils mPhotoUtils;
    private Dialog mLoadingDialog;
    /**
     * Local file paths of the compressed photos for slots 1 to 3. Each is null until chosen, and
     * all three must be non-empty before upload.
     */
    private String mVerfiy1String, mVerfiy2String, mVerfiy3String;
    /**
     * Slot (1, 2 or 3) that the next photo result fills; written by modifyPic and read in
     * takeSuccess.
     */
    private int mCurVerfiyPic;
    /**
     * Registration data read from the starting intent and forwarded unchanged to
     * Register3Activity; mVinString is also the last segment of the upload path.
     */
    private String mNameString, mNumString, mVinString, mPhoneString;
    private View parentView;
    // 显示图片的配置
    private DisplayImageOptions mOptions;

    /**
     * Finishes this screen whenever a register_close broadcast arrives; registered in initData and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.sirun_register5, null);
        setContentView(parentView);
        ActivityManager.getInstance().onActivityCreated(this);

        initView();
        // Restores the pending slot and chosen paths after the activity is recreated, for example
        // after the system rebuilt it while the camera was open, and redraws any saved pictures.
        // initView runs first so the image views and mOptions already exist.
        if (savedInstanceState != null) {
            mCurVerfiyPic = savedInstanceState.getInt("curVerfiyPic");
            mVerfiy1String = savedInstanceState.getString("verfiy1String");
            mVerfiy2String = savedInstanceState.getString("verfiy2String");
            mVerfiy3String = savedInstanceState.getString("verfiy3String");
            showSavedPic(mVerfiy1String, mVerfiy1View);
            showSavedPic(mVerfiy2String, mVerfiy2View);
            showSavedPic(mVerfiy3String, mVerfiy3View);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back.
        outState.putInt("curVerfiyPic", mCurVerfiyPic);
        outState.putString("verfiy1String", mVerfiy1String);
        outState.putString("verfiy2String", mVerfiy2String);
        outState.putString("verfiy3String", mVerfiy3String);
        super.onSaveInstanceState(outState);
    }

    private void showSavedPic(String path, ImageView view) {
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage("file://" + path, view, mOptions);
        }
    }

    public void initView() {
        mBarView = findViewById(R.id.register5_actionbar);
        mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
        mNextView = (TextView) findViewById(R.id.register5_next_view);
        mVerfiy1View = (ImageView) findViewById(R.id.register5_verfiy1_view);
        mVerfiy2View = (ImageView) findViewById(R.id.register5_verfiy2_view);
        mVerfiy3View = (ImageView) findViewById(R.id.register5_verfiy3_view);
        mVerfiy1View.setOnClickListener(this);
        mVerfiy2View.setOnClickListener(this);
        mVerfiy3View.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mNextView.setOnClickListener(this);

        initData();
    }

    private void initData() {
        mTitleView.setText("欢迎注册");
        IntentFilter filter = new IntentFilter();
        filter.addAction("register_close");
        registerReceiver(receiver, filter);
        mLoadingDialog = CommonUtils.createLoadingDialog(this, "请稍等.....");
        mPhotoUtils = new SelectPhotoUtils();
        mPhotoUtils.setSelectItemClickListener(this);
        
        Intent intent = getIntent();
        mNameString = intent.getStringExtra("name");
        mPhoneString = intent.getStringExtra("phoneNum");
        mVinString = intent.getStringExtra("vin");
        mNumString = intent.getStringExtra("idCard");
        // 初始化显示图片的配置
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    private void modifyPic(int index) {
        mCurVerfiyPic = index;
        // The slot index is set before the chooser opens so that the later takeSuccess knows which
        // image to fill.
        mPhotoUtils.showPictureSelect(this, parentView);
    }

    private void checkData() {
        // All three slots are required, and the network is checked before anything is sent.
        if (TextUtils.isEmpty(mVerfiy1String) || TextUtils.isEmpty(mVerfiy2String)
                || TextUtils.isEmpty(mVerfiy3String)) {
            AwToastUtil.showShort("请上传身份证照片");
            return;
        }
        if (CommonUtils.isNetworkConnection()) {
            upLoadPic();
        } else {
            AwToastUtil.showShort(R.string.network_error);
        }
    }

    private void upLoadPic() {
        mLoadingDialog.show();

        File file1 = new File(mVerfiy1String);
        File file2 = new File(mVerfiy2String);
        File file3 = new File(mVerfiy3String);
        RequestParams params = new RequestParams();
        // Each put throws FileNotFoundException if its path no longer exists. The puts after it
        // are then skipped, but the request is still posted.
        try {
            params.put("front", file1);
            params.put("contrary", file2);
            params.put("person", file3);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // Posts to user/uploadIdcard/0/<VIN>. On success the loading dialog is cancelled in
        // handlePicResultString; on failure it is cancelled here.
        SirunHttpClient.post("user/uploadIdcard/0/" + mVinString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handlePicResultString(new String(responseString));
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                mLoadingDialog.cancel();
                AwToastUtil.showShort("图片上传失败，请重试！");
            }
        });
    }

    private void handlePicResultString(String s) {
        DLog.e(s);
        mLoadingDialog.cancel();
        com.alibaba.fastjson.JSONObject result = (com.alibaba.fastjson.JSONObject) JSON.parse(s);
        // Only result 1 continues; any other value just closes the dialog, with no message.
        // srresult holds a JSON string that is parsed a second time to read frontUrl, contraryUrl
        // and personUrl.
        int ret = (Integer) result.get("result");
        if (ret != 1) {
            return;
        }
        String data = result.getString("srresult");
        if (!TextUtils.isEmpty(data)) {
            com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) JSON.parse(data);
            // This screen is not finished here; it stays until back is tapped or a register_close
            // broadcast arrives.
            Intent intent = new Intent(this, Register3Activity.class);
            intent.putExtra("name", mNameString);
            intent.putExtra("idCard", mNumString);
            intent.putExtra("vin", mVinString);
            intent.putExtra("phoneNum", mPhoneString);
            intent.putExtra("front", object.getString("frontUrl"));
            intent.putExtra("contrary", object.getString("contraryUrl"));
            intent.putExtra("person", object.getString("personUrl"));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The three photo views map to slots 1, 2 and 3, in that order.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.register5_next_view:
                checkData();
                break;
            case R.id.register5_verfiy1_view:
                modifyPic(1);
                break;
            case R.id.register5_verfiy2_view:
                modifyPic(2);
                break;
            case R.id.register5_verfiy3_view:
                modifyPic(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
        ActivityManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        // The compressed copy's path is kept, not the original; a slot index outside 1 to 3 drops
        // the result.
        String imagePath = result.getImage().getCompressPath();
        if (mCurVerfiyPic == 1) {
            mVerfiy1String = imagePath;
            ImageLoader.getInstance().displayImage("file://" + mVerfiy1String, mVerfiy1View, mOptions);
        } else if (mCurVerfiyPic == 2) {
            mVerfiy2String = imagePath;
            ImageLoader.getInstance().displayImage("file://" + mVerfiy2String, mVerfiy2View, mOptions);
        } else if (mCurVerfiyPic == 3) {
            mVerfiy3String = imagePath;
            ImageLoader.getInstance().displayImage("file://" + mVerfiy3String, mVerfiy3View, mOptions);
        }
    }

    @Override
    public void takePhoto() {
        // Mode 1 opens the camera; any other mode, here 2, opens the gallery.
        takePicByMode(1);
    }

    @Override
    public void selectPhoto() {
        takePicByMode(2);
    }

    public void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    public void configCompress(TakePhoto takePhoto) {
        // Compression limits each image to 100 * 1024 = 102400 bytes and 800 pixels, with raw
        // reserve turned on.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(800).enableReserveRaw(true).create();
        takePhoto.onEnableCompress(config, false);
    }

    /**
     * 公用打开相机或者图库方法
     */
    private void takePicByMode(int modeFlag) {
        // Camera output goes to a new file named <external storage>/temp/<current millis>.jpg, and
        // the folder is created if needed. The gallery branch does not use this file.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // Compression and pick options are applied to the TakePhoto instance again before each
        // pick.
        TakePhoto takePhoto = getTakePhoto();
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        if (modeFlag == 1) {
            takePhoto.onPickFromCapture(imageUri);
        } else {
            takePhoto.onPickFromGallery();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle step is reported to the shared ActivityManager, in the same way as
        // creation in onCreate and destruction in onDestroy.
        ActivityManager.getInstance().onActivityStarted(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityManager.getInstance().onActivityResumed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityManager.getInstance().onActivityPaused(this);
    }
}
