/*
 * Inflates the layout R.layout.test and calls initView and then initData. Neither method touches a
 * view or reads trip data, so the fragment shows that layout exactly as inflated.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ixlavik.dayun.app.androidn.R;

/**
 * 行程油耗跟踪
 */
public class DriverTrackOilFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.test,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        initData();
    }

    private void initData() {
    }
}
