/*
 * Shows the current vehicle's electronic fence list and lets the user view, add, edit, toggle and
 * delete fences. Each server call posts to a path built from the user id and either the vehicle
 * VIN or a fence id, then shows the loading dialog. The response text goes to a matching handle
 * method, which cancels the dialog and parses a JSON body whose result field must be 1. The list
 * loads in onResume and again after each successful toggle or delete, and every row action uses
 * positions in mRailDomains.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnSettingRailAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.RailDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.util.List;

import org.apache.http.Header;

/**
 * The adapter's TextViewClickListener callbacks (open, edit, see, delete) arrive here with the
 * position of the row they came from.
 */
public class OwnSettingRailActivity extends BaseActivity implements OwnSettingRailAdapter.TextViewClickListener {
	private LinearLayout mBackLayout;
	private ImageView mAddView;
	private ListView mListView;
	/**
	 * Replaced whole by each successful list load; positions from the ListView and the adapter
	 * index into it, so it must be loaded before any row action runs.
	 */
	private List<RailDomain> mRailDomains;
	private OwnSettingRailAdapter mAdapter;
	private LinearLayout mEmptyLayout;
	/**
	 * Holds whichever of the two dialogs was shown last; widgetClick cancels this instance when a
	 * confirmation button is pressed.
	 */
	private Dialog mDialog;
	/**
	 * Set on long-press or delete and read later by sendDeleteRequest when the user confirms, so
	 * it names the fence chosen when the dialog opened.
	 */
	private int mDeletePosition;
	/**
	 * Requested status of the last toggle, -1 until one is sent; the status handler reads it to
	 * choose its message, so it must stay unchanged until that response arrives.
	 */
	private int mStatus = -1;
	private TextView mTxt_rail_add;

	@Override
	public void initWidget() {
		setContentView(R.layout.own_setting_rail);
		mBackLayout = (LinearLayout) findViewById(R.id.own_rail_back);
		mAddView = (ImageView) findViewById(R.id.own_rail_add);
		mListView = (ListView) findViewById(R.id.own_rail_listview);
		mEmptyLayout = (LinearLayout) findViewById(R.id.own_rail_empty);
		mTxt_rail_add= (TextView) findViewById(R.id.txt_rail_add);
									
		
		mBackLayout.setOnClickListener(this);
		mAddView.setOnClickListener(this);
		mTxt_rail_add.setOnClickListener(this);
		
		initData();
		
		// 查看详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				seeRail(position);
			}
		});
		
		// 删除
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				mDeletePosition = position;
				// Status 0 opens the delete confirmation; any other status only shows a hint
				// dialog that offers no delete.
				if(mRailDomains.get(mDeletePosition).getFenceStatus() == 0) {
					deleteDialog();
				}else{
					deleteHintDialog();
				}
				// Returning true consumes the long press, so the item click that opens the detail
				// screen does not also fire.
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen returns to the foreground,
		// including on return from the add, edit and detail screens.
		sendRailListRequest();
	}
	
	// 获取电子围栏列表
	private void sendRailListRequest() {
		getmLoadingDialog().show();
		AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
		SirunHttpClient.post("fence/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this) + "/getFenceList", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				handleRailListResultString(new String(content));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				getmLoadingDialog().cancel();
			}
		});
	}
	
	/**
	 * The list shows only when result is 1 and srresult parses to a non-empty array; an error
	 * result and an empty array both hide the list and show the empty layout.
	 */
	private void handleRailListResultString(String content) {
		getmLoadingDialog().cancel();
		DLog.e(content);
		JSONObject obj = (JSONObject) JSON.parse(content);
		if((Integer)obj.get("result") == 1) {
			mRailDomains = JSONArray.parseArray(obj.getString("srresult"), RailDomain.class);
			if (mRailDomains != null && mRailDomains.size() > 0) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
				// The adapter is built and attached once; later loads hand it the new list and
				// notify it, so the ListView stays bound to the same adapter.
				if(mAdapter == null) {
					mAdapter = new OwnSettingRailAdapter();
					mAdapter.setTextViewClickListener(OwnSettingRailActivity.this);
					mAdapter.setmRailDomains(mRailDomains);
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.setmRailDomains(mRailDomains);
					mAdapter.notifyDataSetChanged();
				}
			}else{
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}else{
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void addRailIntent() {
		Intent i = new Intent(OwnSettingRailActivity.this, OwnSettingRailAddActivity.class);
		// This screen sends type 1 when opening the add screen; edit sends 2 to the same activity.
		i.putExtra("type", 1);
		startActivity(i);
	}

	@Override
	public void widgetClick(View v) {
		// Covers this screen's back and two add views plus the confirmation dialog's buttons; both
		// add views open the same add screen.
		switch (v.getId()) {
		case R.id.own_rail_back:
			finish();
			break;
		case R.id.own_rail_add:
			addRailIntent();
			break;
		case R.id.dialog_cancle:
			mDialog.cancel();
			break;
		case R.id.dialog_sure:
			// Confirming closes the dialog, then sends the delete for mDeletePosition.
			mDialog.cancel();
			sendDeleteRequest();
			break;
		case R.id.txt_rail_add:
			addRailIntent();
			break;
		}
	}
	
	private void sendStatusRequest(int position) {
		// Without a network connection only an error message is shown, and mStatus keeps its
		// previous value.
		if(CommonUtils.isNetworkConnection()) {
			getmLoadingDialog().show();
			String userId = SirunAppAplication.getInstance().getmUserInfo().getUserId();
			// Requests the opposite state: status 0 is sent 1, and any other status is sent 0, so
			// status 2 would also be sent 0.
			if(mRailDomains.get(position).getFenceStatus() == 0) {
				mStatus = 1;
			}else{
				mStatus = 0;
			}
			SirunHttpClient.post("fence/" + userId + "/" + mRailDomains.get(position).getId() + "/operationFence/" + mStatus, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					handleStatusResultString(new String(content));
				}

				@Override
				public void onFailure(Throwable error, String content) {
					getmLoadingDialog().cancel();
				}
			});
		}else{
			showMsg(R.string.network_error);
		}
	}
	
	/**
	 * Result 1 with a true srresult counts as success and reloads the list to show the new state;
	 * every other outcome shows the failure message for the direction stored in mStatus.
	 */
	private void handleStatusResultString(String content) {
		getmLoadingDialog().cancel();
		DLog.e(content);
		JSONObject obj = (JSONObject) JSON.parse(content);
		if((Integer)obj.get("result") == 1) {
			// 开启成功。
			if(obj.getBoolean("srresult")) {
				if(mStatus == 1) {
					showMsg("开启成功");
				}else{
					showMsg("关闭成功");
				}
				sendRailListRequest();
			}// 开启失败。
			else{
				if(mStatus == 1) {
					showMsg("开启失败");
				}else{
					showMsg("关闭失败");
				}
			}
		}else{
			if(mStatus == 1) {
				showMsg("开启失败");
			}else{
				showMsg("关闭失败");
			}
		}
	}
	
	private void sendDeleteRequest() {
		if(CommonUtils.isNetworkConnection()) {
			getmLoadingDialog().show();
			String userId = SirunAppAplication.getInstance().getmUserInfo().getUserId();
			// The fence id is read when the request is sent, from mRailDomains at mDeletePosition.
			SirunHttpClient.post("fence/" + userId + "/deleteFence/" + mRailDomains.get(mDeletePosition).getId(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					handleDeleteResultString(new String(content));
				}

				@Override
				public void onFailure(Throwable error, String content) {
					getmLoadingDialog().cancel();
				}
			});
		}else{
			showMsg(R.string.network_error);
		}
	}
	
	/**
	 * Success needs result 1 and a true srresult and then reloads the list; any other case shows
	 * the same retry message.
	 */
	private void handleDeleteResultString(String content) {
		getmLoadingDialog().cancel();
		DLog.e(content);
		JSONObject obj = (JSONObject) JSON.parse(content);
		if((Integer)obj.get("result") == 1) {
			// 删除 成功。
			if(obj.getBoolean("srresult")) {
				showMsg("删除成功");
				sendRailListRequest();
			}// 删除失败。
			else{
				showMsg("删除失败，请重试");
			}
		}else{
			showMsg("删除失败，请重试");
		}
	}
	
	/**
	 * Both a row tap and the adapter's see callback land here; the chosen RailDomain goes to the
	 * detail screen as a serializable extra with type 5.
	 */
	private void seeRail(int pos){
		RailDomain rail = mRailDomains.get(pos);
		Intent i = new Intent(OwnSettingRailActivity.this, OwnSettingRailSeeActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("rail_domain", rail);
		b.putInt("type", 5);
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	public void open(int pos) {
		sendStatusRequest(pos);
	}

	@Override
	public void edit(int pos) {
		// Opens the add screen with the selected fence under the same extra key the detail screen
		// uses, plus type 2.
		Intent i = new Intent(OwnSettingRailActivity.this, OwnSettingRailAddActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("rail_domain", mRailDomains.get(pos));
		b.putInt("type", 2);
		i.putExtras(b);
		startActivity(i);
	}
	
	@Override
	public void see(int pos) {
		seeRail(pos);
	}
	
	/**
	 * Its buttons use this activity as click listener, so their clicks are resolved by id in
	 * widgetClick.
	 */
	private void deleteDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View v = inflater.inflate(R.layout.sirun_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);
		TextView dialog_content = (TextView) v.findViewById(R.id.dialog_content);
		TextView dialog_sure = (TextView) v.findViewById(R.id.dialog_sure);
		TextView dialog_cancle = (TextView) v.findViewById(R.id.dialog_cancle);
		
		dialog_sure.setOnClickListener(this);
		dialog_cancle.setOnClickListener(this);
		
		dialog_content.setText("确定要删除吗？");
		
		// The new dialog replaces mDialog, so later cancel calls act on this instance.
		mDialog = new Dialog(this, R.style.finger_dialog);		
		mDialog.setCancelable(true);
		mDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mDialog.show();
	}
	
	private void deleteHintDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View v = inflater.inflate(R.layout.sirun_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);
		TextView dialog_content = (TextView) v.findViewById(R.id.dialog_content);
		TextView dialog_sure = (TextView) v.findViewById(R.id.dialog_sure);
		TextView dialog_cancle = (TextView) v.findViewById(R.id.dialog_cancle);
		View vInterval= v.findViewById(R.id.vInterval);
		// Hiding cancel and its divider leaves a single button.
		dialog_cancle.setVisibility(View.GONE);
		vInterval.setVisibility(View.GONE);
		
		// This button gets its own listener that only closes the dialog, so it never reaches the
		// dialog_sure branch in widgetClick that would send the delete.
		dialog_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mDialog.cancel();				
			}
		});
		
		dialog_content.setText("该围栏处于开启状态，请关闭后再进行删除");
		
		mDialog = new Dialog(this, R.style.finger_dialog);		
		mDialog.setCancelable(true);
		mDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mDialog.show();
	}
	
	@Override
	public void delete(int pos) {
		// Applies the same status check as the long-press path, so the adapter's delete button and
		// a long press behave alike.
		mDeletePosition = pos;
		if(mRailDomains.get(mDeletePosition).getFenceStatus() == 0) {
			deleteDialog();
		}else{
			deleteHintDialog();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void initData() {
		
	}	
}
