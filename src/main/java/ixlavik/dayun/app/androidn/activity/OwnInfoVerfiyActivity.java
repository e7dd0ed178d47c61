/*
 * Collects three photos and uploads them together for the signed-in user and vehicle under the
 * keys front, contrary and person. Tapping one of the three image views records its slot in
 * mCurVerfiyPic and opens the source picker. The picker calls back into takePhoto or selectPhoto,
 * which configure the TakePhoto helper and start a camera capture or a gallery pick. takeSuccess
 * then stores the compressed file path in that slot and displays it. The slot number and paths go
 * into the saved instance state, so a recreated activity still knows the pending slot and redraws
 * the chosen images. The next button uploads only once all three paths are set and the network is
 * up; a result of 1 closes the screen. Lifecycle events are also reported to ActivityManager.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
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
import com.alibaba.fastjson.JSONObject;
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
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SelectPhotoUtils;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class OwnInfoVerfiyActivity extends TakePhotoActivity
        implements SelectPhotoUtils.SelectItemClickListener, View.OnClickListener {

    private LinearLayout mBackLayout;

    private TextView mNextView;

    /**
     * Views for slots 1, 2 and 3. The matching string fields below hold each slot's local
     * compressed file path and stay null until a photo is chosen.
     */
    private ImageView mVerfiy1View;
    private ImageView mVerfiy2View;
    private ImageView mVerfiy3View;

    private String mVerfiy1String;
    private String mVerfiy2String;
    private String mVerfiy3String;

    private DisplayImageOptions mOptions;
    private Dialog mLoadingDialog;

    /**
     * Set by modifyPic to 1, 2 or 3 and read later in the separate takeSuccess callback; any other
     * value makes takeSuccess ignore the result.
     */
    private int mCurVerfiyPic;      //  当前操作的图片

    private SelectPhotoUtils mPhotoUtils;   // 图片选择工具
    /**
     * Passed to showPictureSelect when the picker opens.
     */
    private View parentView;    // 父级视图，获取相对布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand so that the same view object can be kept in parentView.
        parentView = getLayoutInflater().inflate(R.layout.own_info_verfify, null);
        setContentView(parentView);
        ActivityManager.getInstance().onActivityCreated(this);
        // initView runs before the restore so that mOptions and the image views exist when
        // showSavedPic uses them.
        initView();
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
        // These keys must match the ones read back in onCreate.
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
        mBackLayout = (LinearLayout) findViewById(R.id.register5_back_view);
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

        mLoadingDialog = CommonUtils.createLoadingDialog(this, "请稍等.....");
        mPhotoUtils = new SelectPhotoUtils();
        mPhotoUtils.setSelectItemClickListener(this);
        // Images are decoded as RGB_565, stretched to the view with EXACTLY_STRETCHED, oriented
        // from EXIF data, and cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    }

    private void modifyPic(int flag) {
        mCurVerfiyPic = flag;
        // The slot must be recorded before the picker opens, because the chosen image arrives
        // later in takeSuccess.
        mPhotoUtils.showPictureSelect(this, parentView);
    }

    private void checkData() {

        // All three photos are required; one missing path is enough to stop here with a toast.
        if (TextUtils.isEmpty(mVerfiy1String) || TextUtils.isEmpty(mVerfiy2String) || TextUtils.isEmpty(mVerfiy3String)) {
            AwToastUtil.showShort("请上传身份证照片");
            return;
        }

        if (CommonUtils.isNetworkConnection()) {
            upLoadPic();
        }else{
            AwToastUtil.showShort(R.string.network_error);
        }

    }

    private void upLoadPic() {

        mLoadingDialog.show();
        // The paths are non-empty here because checkData checked them first.
        File verfiy1File = new File(mVerfiy1String);
        File verfiy2File = new File(mVerfiy2String);
        File verfiy3File = new File(mVerfiy3String);
        RequestParams params = new RequestParams();
        try {
            params.put("front", verfiy1File);
            params.put("contrary", verfiy2File);
            params.put("person", verfiy3File);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        StringBuffer buffer = new StringBuffer();
        // The path is user/uploadIdcard/<userId>/<vehicle VIN>, and the three files go as
        // multipart params.
        buffer.append("user/uploadIdcard/").append(PrefHelper.getUserId(this)).append("/").append(PrefHelper.getVehicleVin(this));
        SirunHttpClient.post(buffer.toString(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                handlePicResultString(new String(s));
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                mLoadingDialog.cancel();
                AwToastUtil.showShort("图片上传失败，请重试！");
            }
        });

    }

    private void handlePicResultString(String result) {

        DLog.e(result);
        mLoadingDialog.cancel();
        JSONObject jsonObject = (JSONObject) JSON.parse(result);
        // srresult holds a message shown on both outcomes; only result 1 closes the screen.
        if ((Integer) jsonObject.get("result") == 1) { // 判断result为1获取SRResult的值
            AwToastUtil.showShort(jsonObject.getString("srresult"));
            finish();
        } else {    // result不为1，提示用户
            AwToastUtil.showShort(jsonObject.getString("srresult"));
        }

    }

    @Override
    public void onClick(View v) {

        // Maps the three image views to slots 1 to 3 for modifyPic.
        switch (v.getId()){
            case R.id.register5_back_view:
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
        // The compressed path reflects the settings from configCompress. The slot chosen in
        // modifyPic decides which field and view receive it.
        String mCurImageUrl = result.getImage().getCompressPath();
        if (mCurVerfiyPic == 1) {
            mVerfiy1String = mCurImageUrl;
            ImageLoader.getInstance().displayImage("file://"
                    + mVerfiy1String, mVerfiy1View, mOptions);
        } else if (mCurVerfiyPic == 2) {
            mVerfiy2String = mCurImageUrl;
            ImageLoader.getInstance().displayImage("file://"
                    + mVerfiy2String, mVerfiy2View, mOptions);
        } else if (mCurVerfiyPic == 3) {
            mVerfiy3String = mCurImageUrl;
            ImageLoader.getInstance().displayImage("file://"
                    + mVerfiy3String, mVerfiy3View, mOptions);
        }

    }

    /**
     * takePhoto and selectPhoto are the SelectPhotoUtils callbacks for the two picker entries,
     * mapped to modes 1 and 2.
     */
    @Override
    public void takePhoto() {
        takePicByMode(1);
    }

    @Override
    public void selectPhoto() {
        takePicByMode(2);
    }

    public void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // Gallery picks use the library's own gallery, and image correction is turned off.
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    public void configCompress(TakePhoto takePhoto) {
        // The limits are 100 * 1024 = 102,400 bytes and a longest side of max(800, 800) = 800
        // pixels. enableReserveRaw(true) asks the library to keep the raw file.
        int maxSize = 100 * 1024;
        int width = 800;
        int height = 800;
        CompressConfig config = new CompressConfig.Builder().setMaxSize(maxSize)
                .setMaxPixel(width >= height ? width : height).enableReserveRaw(true).create();
        takePhoto.onEnableCompress(config, false);
    }

    // 1：拍照，其他：从相册选择
    private void takePicByMode(int mode) {
        // Builds a new capture target under temp on external storage, named by the current time in
        // milliseconds, and creates the temp directory if it is absent. The URI is only used in
        // camera mode.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/"
                + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);
        TakePhoto takePhoto = getTakePhoto();
        // Compression and options are reapplied on every pick, before the capture or gallery pick
        // starts.
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        if (mode == 1) {
            takePhoto.onPickFromCapture(imageUri);
        } else {
            takePhoto.onPickFromGallery();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback is forwarded to ActivityManager after the superclass call.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().onActivityDestroyed(this);
    }

}
