/*
 * Shows one day's driving trips for the current user's vehicle in a list, with that day's
 * distance, hours and score above it. Trip data arrives two ways. The fragment posts a date range
 * to the vehicle trips endpoint and parses the reply in handleDriverDataResultString, and the
 * application pushes ready lists through notificationTripInfo and notificationUBITrip. Both paths
 * end in setDataToView or setUBIDataToView, which swap the ListView's adapter and toggle the empty
 * layout. The arrow buttons step the shown date and re-request, and refresh, run whenever the
 * fragment becomes visible, returns the label to today and loads today's trips.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.UbiDriverDetailActivity;
import ixlavik.dayun.app.androidn.adapter.DriverTrackAdapter;
import ixlavik.dayun.app.androidn.adapter.DriverTrackUBIAdapter;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain3;
import ixlavik.dayun.app.androidn.domian.UBITripDomain;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DateUtils;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 行程
 */
public class HomeDriverTrackFragment extends Fragment implements SirunAppAplication.NotificationTripInfoListener,SirunAppAplication.NotificationUBITripListener,HomeManagerActivity.NotificationRefreshPathListener{
    private LinearLayout mEmptyLayout;
    /**
     * Shared by both adapters; whichever one is set decides how a tapped row is read in
     * onItemClick.
     */
    private ListView mListView;
    private DriverTrackAdapter mTrackAdapter;
    private DriverTrackUBIAdapter mUBIAdapter;
    /**
     * Rows of the plain trip adapter; each update replaces the whole list rather than merging into
     * it.
     */
    private List<DriverTripDomain> tripDomains;
    private List<UBITripDomain> mUbiTripDomains;
    private ImageView img_trace_left,img_trace_right;
    private TextView mTxt_time_trace,mTodayKm,mTodayTime,mCountScore;
    private HomeManagerActivity managerActivity;
    /**
     * Made in onCreate, then shown and cancelled by both request methods, which skip it while it
     * is still null.
     */
    private Dialog mLoadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mLoadingDialog = CommonUtils.createLoadingDialog(
		getActivity(), "请稍等.....");
	// The cast requires the host to be HomeManagerActivity; initView later registers with it for
	// refresh notifications.
	managerActivity=(HomeManagerActivity)getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = LayoutInflater.from(getActivity())
		.inflate(R.layout.driver_track, null);
	initView(view);
	return view;
    }

    private void initView(View view) {
	mListView = (ListView) view.findViewById(R.id.driver_track_listview);
	mEmptyLayout = (LinearLayout) view.findViewById(R.id.driver_track_empty);
	img_trace_right=(ImageView) view.findViewById(R.id.img_trace_right);
	mTxt_time_trace=(TextView) view.findViewById(R.id.txt_time_trace);
	img_trace_left=(ImageView) view.findViewById(R.id.img_trace_left);
        mTodayKm=(TextView) view.findViewById(R.id.txt_today_km);
        mTodayTime=(TextView) view.findViewById(R.id.txt_today_time);
        mCountScore=(TextView) view.findViewById(R.id.txt_countScore);
        // endTime is the moment the view was built, and its date part is the day the left arrow
        // treats as the limit. startTime is getPaddingDatesBeforeCurrent on the current time with
        // offset 1, and its date part is the right arrow's limit. Both are final and fixed when
        // the view is created.
        Date date=new Date();
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String endTime=sf.format(date);
        String a=CommonUtils.getPaddingDatesBeforeCurrent( CommonUtils.getCurrentLongTime(),1);
        final String startTime=a;
        mTxt_time_trace.setText(""+endTime.split(" ")[0]);
	// The first day shown is today, so the right arrow starts hidden.
	img_trace_right.setVisibility(View.GONE);
	img_trace_left.setOnClickListener(new View.OnClickListener(){
	    public void onClick(View v)
	    {
                // The label is the only record of the shown day; each click shifts from its text
                // rather than from a stored counter.
                String time=mTxt_time_trace.getText().toString();
                img_trace_right.setVisibility(View.VISIBLE);
		img_trace_right.setBackgroundResource(R.mipmap.ic_trace_right);
                if( time.isEmpty()){
                    mTxt_time_trace.setText(""+endTime.split(" ")[0]);
                }else {
                    // Offset -1 from the shown day's midnight; only the date part is compared and
                    // displayed.
                    String s=CommonUtils.getPaddingDatesBeforeCurrent(time+" 00:00:00",-1);
                    String s1=s.split(" ")[0];
                    Log.e("xqm","ddd"+s1);
                    // A shifted date equal to endTime's date is the limit, and the click then
                    // leaves the label and list unchanged.
                    if(s1.equals(endTime.split(" ")[0])){
                        Log.e("xqm","不可点击了");
                    }else {
                        mTxt_time_trace.setText(""+s1);
                        // The request window runs from the shifted value to midnight at the start
                        // of the shown day; the shift is recomputed here instead of reusing s.
                        sendTripDataRequest(mLoadingDialog,CommonUtils.getPaddingDatesBeforeCurrent(time+" 00:00:00",-1), time+" "+"00:00:00");
                        Log.e("xqm",CommonUtils.getPaddingDatesBeforeCurrent(time+" 00:00:00",-1)+" "+time+" "+"00:00:00");
                    }
                }
	    }
	});
	img_trace_right.setBackgroundResource(R.mipmap.ic_trace_right_no);
	img_trace_right.setOnClickListener(new View.OnClickListener(){
	    public void onClick(View v)
	    {
                String time=mTxt_time_trace.getText().toString();
		img_trace_right.setBackgroundResource(R.mipmap.ic_trace_right);
		if(time.isEmpty()){
                    mTxt_time_trace.setText(""+startTime.split(" ")[0]);
                }else {
                    // Offset +1 from the shown day's midnight.
                    String s=CommonUtils.getPaddingDatesBeforeCurrent(time+" 00:00:00",1);
                    String s1=s.split(" ")[0];
                    // Reaching today's date hides the arrow, but unless it also equals the limit
                    // below, the label and request still go ahead for that day.
                    if(s1.equals(DateUtils.formatDate("yyyy-MM-dd")+"")){
                        img_trace_right.setVisibility(View.GONE);
                    }
                    // startTime's date part is the limit: the arrow shows its disabled icon and
                    // the label stays.
                    if(s1.equals(startTime.split(" ")[0])){
                        Log.e("xqm","不可点击了");
                        img_trace_right.setBackgroundResource(R.mipmap.ic_trace_right_no);
                    }else {
                        mTxt_time_trace.setText(""+s1);
                        // This window ends at 23:59:59 of the new day, while the left arrow's
                        // window ends at the start of the shown day.
                        sendTripDataRequest(mLoadingDialog,CommonUtils.getPaddingDatesBeforeCurrent(time+" 00:00:00",1), s1+" "+"23:59:59");
        	        Log.e("xqm",CommonUtils.getPaddingDatesBeforeCurrent(time+" 00:00:00",1)+" "+s1+" "+"23:59:59");
                    }
                }

	    }
	});
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View itemView,
		    int position, long id) {
		SirunAppAplication.getInstance().getmVehicleInfo();
		Intent intent = new Intent(getActivity(),
			UbiDriverDetailActivity.class);
		  Bundle bundle = new Bundle();
		  // Row positions index the list last given to the active adapter, so the adapter's
		  // identity picks which list to read.
		  if (parent.getAdapter() == mUBIAdapter) {
		      // a UBI row carries no trip id; its detail tabs read the UBI trip itself
		      bundle.putSerializable("trip_domain", (Serializable)mUbiTripDomains.get(position));
		  } else {
		      // Plain trips pass their trip id as journeyId as well as the whole trip.
		      bundle.putSerializable("journeyId", tripDomains.get(position).getTripId());
		      bundle.putSerializable("trip_domain", (Serializable)tripDomains.get(position));
		  }
		  intent.putExtras(bundle);
		startActivity(intent);

	    }
	});
	managerActivity.setNotificationRefreshPathListener(this);

	// An empty list gives the ListView an adapter before the first reply arrives.
	tripDomains = new ArrayList<DriverTripDomain>();
	DriverTripDomain mDomain = new DriverTripDomain();
	mDomain.setStartTime("2016-12-20 17:03:57");
	mDomain.setEndTime("2016-12-20 17:03:57");
	mDomain.setStartAdress("北京市海淀区新世纪饭店");
	mDomain.setStopAdress("北京市丰台区总部基地17区17号楼");
	mDomain.setDistance("100");
	mDomain.setEndOdometer("300");
	mDomain.setStartOdometer("200");
	mTrackAdapter = new DriverTrackAdapter();
	mTrackAdapter.setTripDomains(tripDomains);
	mListView.setAdapter(mTrackAdapter);
    }

    /**
     * 当fragment可见或者不可见的时候回回调setUserVisibleHint()
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);

	// Only becoming visible triggers a reload; refresh copes with running before the views exist.
	if (isVisibleToUser == true) {
	    refresh();
	}
    }
    
    /**
     * Posts a custom range for the arrow buttons. Unlike the one-argument overload, it reads the
     * user id and vin without checking for null. The dialog parameter shadows the field of the
     * same name.
     */
    public void sendTripDataRequest(final Dialog mLoadingDialog,String startTimes,String endTimes) {
	if (mLoadingDialog != null) {
	    mLoadingDialog.show();
	}
	Date date=new Date();
        SimpleDateFormat  sf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        UserInfo user = SirunAppAplication.getInstance().getmUserInfo();
        UserVehicleInfo mVehicleInfo = SirunAppAplication
                .getInstance().getmVehicleInfo();
        Log.e("xqm","行程请求");
	String userId = user.getUserId();
	String vin = mVehicleInfo.getVin();
	Map<String, String> map = new HashMap<String, String>();
	// Sent as a JSON body with the keys startTime and stopTime.
	map.put("startTime", startTimes);
	map.put("stopTime", endTimes);
        Log.e("xqm",startTimes+"  "+endTimes);
	try {
	    StringEntity entity = new StringEntity(
		    CommonUtils.mapToJson(map), "UTF-8");
	    // The path is WEB_ULR + vehicles/{userId}/{vin}/trips; the reply is handled in the
	    // callback.
	    SirunHttpClient.post(getActivity(), Urls.WEB_ULR
		    + "vehicles/" + userId + "/" + vin + "/trips", entity,
		    "application/json;charset=utf-8",
		    new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
				Header[] headers, String responseBody) {
			    if (mLoadingDialog != null) {
				mLoadingDialog.cancel();
			    }
			    // Any parse or number error in the reply is caught and printed here, so views set
			    // before the failing step keep their new values.
			    try {
				final String message = new String(
					responseBody);
				handleDriverDataResultString(message);
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}

			@Override
			public void onFailure(Throwable error,
				String content) {
			    // A failed request only closes the dialog, so the list and totals keep the
			    // previous content while the arrows have already moved the date label.
			    if (mLoadingDialog != null) {
				mLoadingDialog.cancel();
			    }
			}

		    });
	} catch (UnsupportedEncodingException e) {
	    // Reached only when the StringEntity constructor rejects the charset.
	    DLog.e(e.toString());
	}
    }
    public void sendTripDataRequest(final Dialog mLoadingDialog) {
    	if (mLoadingDialog != null) {
    	    mLoadingDialog.show();
    	}
    	Date date=new Date();
        SimpleDateFormat  sf1=new SimpleDateFormat("yyyy-MM-dd");
        // Today's window by device date, from 00:00:00 to 23:59:59.
        String startTimes=sf1.format(date)+" 00:00:00";
        String endTimes=sf1.format(date)+" 23:59:59";
        UserInfo user = SirunAppAplication.getInstance().getmUserInfo();
        UserVehicleInfo mVehicleInfo = SirunAppAplication
                .getInstance().getmVehicleInfo();
        Log.e("xqm","行程请求");
    	String userId = "";
    	String vin = "";
        // When the user, its id or the vin is null, both values stay empty and the URL becomes
        // vehicles///trips.
        if(user!=null&&user.getUserId()!=null&&mVehicleInfo.getVin()!=null){
            userId = user.getUserId();
            vin = mVehicleInfo.getVin();
        }

    	Map<String, String> map = new HashMap<String, String>();
    	map.put("startTime", startTimes);
    	map.put("stopTime", endTimes);
        Log.e("xqm","startTime "+startTimes+",endTime"+endTimes);
    	try {
    	    StringEntity entity = new StringEntity(
    		    CommonUtils.mapToJson(map), "UTF-8");
    	    SirunHttpClient.post(getActivity(), Urls.WEB_ULR
    		    + "vehicles/" + userId + "/" + vin + "/trips", entity,
    		    "application/json;charset=utf-8",
    		    new AsyncHttpResponseHandler() {
    			@Override
    			public void onSuccess(int statusCode,
    				Header[] headers, String responseBody) {
    			    if (mLoadingDialog != null) {
    				mLoadingDialog.cancel();
    			    }
    			    try {
    				final String message = new String(
    					responseBody);
    				handleDriverDataResultString(message);
    			    } catch (Exception e) {
    				e.printStackTrace();
    			    }
    			}

    			@Override
    			public void onFailure(Throwable error,
    				String content) {
    			    if (mLoadingDialog != null) {
    				mLoadingDialog.cancel();
    			    }
    			}

    		    });
    	} catch (UnsupportedEncodingException e) {
    	    DLog.e(e.toString());
    	}
        }
    
   
  

    private void handleDriverDataResultString(String responseBody) {
	DLog.e(responseBody);
	// Expects a JSON object whose integer result is 1 on success and whose srresult field holds a
	// second JSON document as a string.
	JSONObject object= (JSONObject) JSON.parse(responseBody);  
	// A missing result makes this cast throw; the catch in onSuccess absorbs it.
	int result = (Integer) object.get("result");
	if(result == 1){
	    String srresult = object.getString("srresult");
	    if(!TextUtils.isEmpty(srresult)){
		DriverTripDomain3 mDatas = JSON.parseObject(srresult, DriverTripDomain3.class);
		if(mDatas != null){
                    // The odometer value is divided by 1000 for display, so "12500" shows 12.5.
                    Double strKm=Double.parseDouble(mDatas.getOdometer());
                    if(mTodayKm!=null){
                        mTodayKm.setText(""+strKm/1000);
                    }
                    // Minutes become hours with one decimal: totalMinutes "95" gives 95/60 =
                    // 1.583, shown as "1.6".
                    Double strMin=Double.parseDouble(mDatas.getTotalMinutes());
                    DecimalFormat df=new DecimalFormat("#.00");
                    String st= String.format("%.1f", strMin/60);
                    if(mTodayTime!=null){
                        mTodayTime.setText(""+st);
                    }
                    if(mCountScore!=null){
                        // The server may send the literal string NaN, which shows 0. Other values
                        // are truncated toward zero, so "87.9" shows 87.
                        if(!mDatas.getCountScore().equals("NaN")){
                            int a=(int)Double.parseDouble(mDatas.getCountScore());
                            mCountScore.setText(""+a);
                        }else {
                            mCountScore.setText("0");
                        }
                    }
		    // Only an OK service status replaces the list; the totals above are updated either
		    // way.
		    String status = mDatas.getServiceStatus().getStatus();
		    if(!TextUtils.isEmpty(status)){
			if(status.equals("OK")){
			    tripDomains = mDatas.getList();
			    setDataToView();
			}
		    }
		}
	    }
	}
    }
    
    private void setDataToView(){
	// An empty or null list hides the ListView and shows the empty layout, like setUBIDataToView.
	if (tripDomains != null && tripDomains.size() > 0) {
	    mListView.setVisibility(View.VISIBLE);
	    mEmptyLayout.setVisibility(View.GONE);
	    // A new plain adapter replaces any UBI adapter, so row clicks go back to reading
	    // tripDomains.
	    mTrackAdapter = new DriverTrackAdapter();
	    mTrackAdapter.setTripDomains(tripDomains);
	    mListView.setAdapter(mTrackAdapter);
	} else {
	    mListView.setVisibility(View.GONE);
	    mEmptyLayout.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void notificationTripInfo() {
	// Takes the application's stored list as it is, replacing the current one.
	tripDomains =  SirunAppAplication.getInstance().getmTripDomains();
	 setDataToView();
    }
    
    private void setUBIDataToView() {
	if (mUbiTripDomains != null && mUbiTripDomains.size() > 0) {
	    mListView.setVisibility(View.VISIBLE);
	    mEmptyLayout.setVisibility(View.GONE);
	    // Installing the UBI adapter makes row clicks send UBI trips to the detail screen.
	    mUBIAdapter = new DriverTrackUBIAdapter();
	    mUBIAdapter.setmUbiTripDomains(mUbiTripDomains);
	    mListView.setAdapter(mUBIAdapter);
	} else {
	    mListView.setVisibility(View.GONE);
	    mEmptyLayout.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void notificationUBITrip() {
	// Takes the application's stored UBI list and replaces the current one.
	mUbiTripDomains =  SirunAppAplication.getInstance().getmUbiTripDomains();
	 setUBIDataToView();
    }

    @Override
    public void onResume() {
	super.onResume();
    }
    @Override
    public void onPause() {
	super.onPause();
    }

    @Override
    public void notificationRefresh() {
	
    }
    /**
     * Resets the label to today and hides the right arrow, then requests today's trips. The view
     * check lets this run from setUserVisibleHint before onCreateView has built the views.
     */
    public void refresh(){
	    UserInfo mUser = SirunAppAplication.getInstance().getmUserInfo();
	    UserVehicleInfo mVehicle = SirunAppAplication.getInstance().getmVehicleInfo();
	    if (mTxt_time_trace!=null&&img_trace_right!=null) {
		Date date=new Date();
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		String s=sf.format(date);
	        mTxt_time_trace.setText(s);
		img_trace_right.setVisibility(View.GONE);
	    }

	    sendTripDataRequest(mLoadingDialog);
    }
    
}
