/*
 * Shows the maintenance-history screen. It has a titled action bar whose back button finishes the
 * activity, and a list filled by a CarMaintainHistoryAdapter created with no arguments.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.CarMaintainHistoryAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;

//保养记录界面
public class CarMaintainHistoryActivity extends BaseActivity {

	@Override
	public void initWidget() {
		setContentView(R.layout.car_maintain_history);
		View bar = findViewById(R.id.car_maintain_history_actionbar);
		((TextView) bar.findViewById(R.id.actionbar_textview)).setText("保养记录");
		bar.findViewById(R.id.actionbar_back).setOnClickListener(this);
		((ListView) findViewById(R.id.car_maintain_history_listview)).setAdapter(new CarMaintainHistoryAdapter());
	}

	@Override
	public void widgetClick(View v) {
		// Only the back button has a listener, so any other id is ignored.
		if (v.getId() == R.id.actionbar_back) {
			finish();
		}
	}
}
