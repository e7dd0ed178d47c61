/*
 * Shows one trip's score on a ring, with its per-item detail scores in a list. On creation it
 * registers itself with the host activity as the rule-click listener and reads the
 * DriverTripDomain from the host. initData then requests drivescore/score/{tripId}; success and
 * failure both end in setScoreData. No loading dialog is shown here.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.DriverTrackDetailManager;
import ixlavik.dayun.app.androidn.adapter.DriverTrackScoreAdapter;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.DensityUtils;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.CustomListView;
import ixlavik.dayun.app.androidn.widget.RoundProgressBar;

import java.util.List;

import org.apache.http.Header;

/**
 * 行程评分跟踪
 */
public class DriverTrackScoreFragment extends Fragment implements DriverTrackDetailManager.RuleClickListener{

    private RoundProgressBar mRoundBar;

    private TextView mScoreView;

    private CustomListView mListView;

    private DriverTrackDetailManager mManager;

    private DriverTrackScoreAdapter mScoreAdapter;

    /**
     * Stays 0 unless a successful response sets it, so a failed request shows 0.
     */
    private int mScore;

    private DriverTripDomain mTripDomain;

    /**
     * Null until a response with success 0 parses the "details" field.
     */
    private List<String> mDetailScores;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = (DriverTrackDetailManager)getActivity();
        // Registered in onCreate, so the activity holds this fragment as its listener from then
        // on.
        mManager.setRuleClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.driver_track_score,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRoundBar = (RoundProgressBar)view.findViewById(R.id.driver_track_score_roundbar);
        mScoreView = (TextView)view.findViewById(R.id.driver_track_score);
        mListView = (CustomListView)view.findViewById(R.id.driver_track_score_listview);
        // A 9dp ring stroke with max 100, so the score maps directly to the filled share.
        mRoundBar.setRoundWidth(DensityUtils.dip2px(getActivity(), 9.0F));
        mRoundBar.setMax(100);
        initData();
    }

    private void sendScoreRequest() {
        SirunHttpClient.getUrl(Urls.WEB_ULR + "drivescore/score/" + mTripDomain.getTripId(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                String result = new String(s);
                handleScoreResultString(result);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setScoreData();
            }
        });
    }

    /**
     * The "details" value is read as a string and parsed as a JSON array of strings. Example:
     * {"success":0,"score":90,"details":["a","b"]} gives score 90 and a two-row list.
     */
    private void handleScoreResultString(String result) {
        DLog.e(result);
        JSONObject jsonObject = (JSONObject)JSON.parse(result);
        if((Integer)jsonObject.get("success")==0) {
            int mark = jsonObject.getInteger("score");
            mScore = mark;
            String details = jsonObject.getString("details");
            mDetailScores = JSON.parseArray(details,String.class);
            DLog.e("" + mDetailScores.size());
        }
        setScoreData();
    }

    /**
     * A new adapter is made on every call but attached only when the details are non-empty.
     * Otherwise the list keeps its current adapter, or none.
     */
    private void setScoreData() {
        mRoundBar.setProgress(mScore);
        mScoreView.setText(mScore+"");
        mScoreAdapter = new DriverTrackScoreAdapter();
        if(mDetailScores!=null && mDetailScores.size()>0) {
            mScoreAdapter.setmDetailScores(mDetailScores);
            mListView.setAdapter(mScoreAdapter);
        }
    }

    private void initData() {
        // The host's trip domain supplies the trip id for the request URL, so it must be available
        // before the request is sent.
        mTripDomain = mManager.getmTripDomain();
        sendScoreRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The callback from the activity's rule click; its body is empty, so nothing happens.
     */
    @Override
    public void clickRule() {

    }
}
