/*
 * Offers a second page of six selectable hour labels and stores the chosen one as a duration code,
 * 7 to 12, through the SirunAppAplication singleton. onCreateView inflates the layout, and
 * initView binds the six labels and their six indicator views, with this fragment as the click
 * listener for each label. A label click goes through onClick to selectOk, which highlights that
 * label, shows only its indicator and stores the code. Becoming visible writes "1" as the scroll
 * marker, hides the activity's img_into_two and clears the highlight. Unlike the first page, it
 * has no image of its own to click.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;

public class HomeControlScrollTwoFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Indicator views, one for each hour label in the same order. selectOk shows at most one of
	 * them.
	 */
	private View view_one, view_two, view_three, view_four, view_five,
			view_sex;

	/**
	 * The selectable labels. Label k, from one to sex, stores duration code k + 6 in selectOk.
	 */
	private TextView txt_one_hour, txt_two_hour, txt_three_hour,
			txt_four_hour,
			txt_five_hour, txt_sex_hour;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater localsss, ViewGroup group,
			Bundle savedInstanceState) {
		// A new inflater comes from the activity rather than the one passed in, and with a null
		// parent the root's layout params are not resolved against the container.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.yt_car_control_two, null);
		// The fields must be bound before onClick or setUserVisibleHint can touch the labels and
		// indicators.
		initView(view);
		return view;
	}

	/**
	 * Looks up each widget by id. The casts assume these ids are TextViews in yt_car_control_two,
	 * and an id that layout lacks leaves its field null.
	 */
	private void initView(View view) {
		txt_one_hour = (TextView) view.findViewById(R.id.txt_one_hour);
		txt_two_hour = (TextView) view.findViewById(R.id.txt_two_hour);
		txt_three_hour = (TextView) view.findViewById(R.id.txt_three_hour);
		txt_four_hour = (TextView) view.findViewById(R.id.txt_four_hour);
		txt_five_hour = (TextView) view.findViewById(R.id.txt_five_hour);
		txt_sex_hour = (TextView) view.findViewById(R.id.txt_sex_hour);
		view_one = view.findViewById(R.id.view_one);
		view_two = view.findViewById(R.id.view_two);
		view_three = view.findViewById(R.id.view_three);
		view_four = view.findViewById(R.id.view_four);
		view_five = view.findViewById(R.id.view_five);
		view_sex = view.findViewById(R.id.view_sex);

		// This fragment is the single listener for all six labels; onClick separates them by id.
		txt_one_hour.setOnClickListener(this);
		txt_two_hour.setOnClickListener(this);
		txt_three_hour.setOnClickListener(this);
		txt_four_hour.setOnClickListener(this);
		txt_five_hour.setOnClickListener(this);
		txt_sex_hour.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Each label id maps to the set of flags whose only true value sits at that label's
		// position. Unmatched ids fall through to default and do nothing.
		switch (view.getId()) {

		case R.id.txt_one_hour:

			selectOk(true, false, false, false, false, false);

			break;
		case R.id.txt_two_hour:

			selectOk(false, true, false, false, false, false);

			break;
		case R.id.txt_three_hour:

			selectOk(false, false, true, false, false, false);

			break;
		case R.id.txt_four_hour:

			selectOk(false, false, false, true, false, false);

			break;
		case R.id.txt_five_hour:

			// Example: the fifth label calls selectOk(false, false, false, false, true, false),
			// which reaches the isFive_Hour branch and stores code 11.
			selectOk(false, false, false, false, true, false);

			break;
		case R.id.txt_sex_hour:

			selectOk(false, false, false, false, false, true);

			break;
		default:
			break;
		}
	}

	/**
	 * 设置线条以及颜色
	 */
	private void selectOk(boolean isOne_Hour, boolean isTwo_Hour,
			boolean isThree_Hour, boolean isFour_Hour,
			boolean isFive_Hour, boolean isSex_Hour) {
		// Only the first true flag takes effect because the branches are chained with else-if, and
		// all-false input leaves the views and the stored code unchanged. Every branch rewrites
		// all six labels and indicators, so one selection fully replaces the last.
		if (isOne_Hour) {

			txt_one_hour.setBackgroundResource(R.mipmap.ic_circle_range);
			// A background resource of 0 removes the circle from the labels that are not chosen.
			txt_two_hour.setBackgroundResource(0);
			txt_three_hour.setBackgroundResource(0);
			txt_four_hour.setBackgroundResource(0);
			txt_five_hour.setBackgroundResource(0);
			txt_sex_hour.setBackgroundResource(0);

			// Only the chosen label's indicator is shown; GONE also removes the others from
			// layout.
			view_one.setVisibility(View.VISIBLE);
			view_two.setVisibility(View.GONE);
			view_three.setVisibility(View.GONE);
			view_four.setVisibility(View.GONE);
			view_five.setVisibility(View.GONE);
			view_sex.setVisibility(View.GONE);

			// The chosen label's text uses coal_b11 and the rest use coal_b0.
			txt_one_hour
					.setTextColor(getResources().getColor(R.color.coal_b11));
			txt_two_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_three_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_four_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_five_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_sex_hour.setTextColor(getResources().getColor(R.color.coal_b0));

			// Codes on this page start at 7, continuing after the first page's 1 to 6, so each of
			// the twelve labels has its own value.
			SirunAppAplication.getInstance().setDurationTimeXqm(7);
		} else if (isTwo_Hour) {
			txt_one_hour.setBackgroundResource(0);
			txt_two_hour.setBackgroundResource(R.mipmap.ic_circle_range);
			txt_three_hour.setBackgroundResource(0);
			txt_four_hour.setBackgroundResource(0);
			txt_five_hour.setBackgroundResource(0);
			txt_sex_hour.setBackgroundResource(0);

			view_one.setVisibility(View.GONE);
			view_two.setVisibility(View.VISIBLE);
			view_three.setVisibility(View.GONE);
			view_four.setVisibility(View.GONE);
			view_five.setVisibility(View.GONE);
			view_sex.setVisibility(View.GONE);
			txt_one_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_two_hour
					.setTextColor(getResources().getColor(R.color.coal_b11));
			txt_three_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_four_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_five_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_sex_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			SirunAppAplication.getInstance().setDurationTimeXqm(8);
		} else if (isThree_Hour) {
			txt_one_hour.setBackgroundResource(0);
			txt_two_hour.setBackgroundResource(0);
			txt_three_hour.setBackgroundResource(R.mipmap.ic_circle_range);
			txt_four_hour.setBackgroundResource(0);
			txt_five_hour.setBackgroundResource(0);
			txt_sex_hour.setBackgroundResource(0);

			view_one.setVisibility(View.GONE);
			view_two.setVisibility(View.GONE);
			view_three.setVisibility(View.VISIBLE);
			view_four.setVisibility(View.GONE);
			view_five.setVisibility(View.GONE);
			view_sex.setVisibility(View.GONE);

			txt_one_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_two_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_three_hour
					.setTextColor(getResources().getColor(R.color.coal_b11));
			txt_four_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_five_hour
					.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_sex_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			SirunAppAplication.getInstance().setDurationTimeXqm(9);
		} else if (isFour_Hour) {
			txt_one_hour.setBackgroundResource(0);
			txt_two_hour.setBackgroundResource(0);
			txt_three_hour.setBackgroundResource(0);
			txt_four_hour.setBackgroundResource(R.mipmap.ic_circle_range);
			txt_five_hour.setBackgroundResource(0);
			txt_sex_hour.setBackgroundResource(0);

			view_one.setVisibility(View.GONE);
			view_two.setVisibility(View.GONE);
			view_three.setVisibility(View.GONE);
			view_four.setVisibility(View.VISIBLE);
			view_five.setVisibility(View.GONE);
			view_sex.setVisibility(View.GONE);

			txt_one_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_two_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_three_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_four_hour.setTextColor(getResources().getColor(R.color.coal_b11));
			txt_five_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_sex_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			SirunAppAplication.getInstance().setDurationTimeXqm(10);
		} else if (isFive_Hour) {
			txt_one_hour.setBackgroundResource(0);
			txt_two_hour.setBackgroundResource(0);
			txt_three_hour.setBackgroundResource(0);
			txt_four_hour.setBackgroundResource(0);
			txt_five_hour.setBackgroundResource(R.mipmap.ic_circle_range);
			txt_sex_hour.setBackgroundResource(0);

			view_one.setVisibility(View.GONE);
			view_two.setVisibility(View.GONE);
			view_three.setVisibility(View.GONE);
			view_four.setVisibility(View.GONE);
			view_five.setVisibility(View.VISIBLE);
			view_sex.setVisibility(View.GONE);

			txt_one_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_two_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_three_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_four_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_five_hour.setTextColor(getResources().getColor(R.color.coal_b11));
			txt_sex_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			SirunAppAplication.getInstance().setDurationTimeXqm(11);
		} else if (isSex_Hour) {
			txt_one_hour.setBackgroundResource(0);
			txt_two_hour.setBackgroundResource(0);
			txt_three_hour.setBackgroundResource(0);
			txt_four_hour.setBackgroundResource(0);
			txt_five_hour.setBackgroundResource(0);
			txt_sex_hour.setBackgroundResource(R.mipmap.ic_circle_range);

			view_one.setVisibility(View.GONE);
			view_two.setVisibility(View.GONE);
			view_three.setVisibility(View.GONE);
			view_four.setVisibility(View.GONE);
			view_five.setVisibility(View.GONE);
			view_sex.setVisibility(View.VISIBLE);

			txt_one_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_two_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_three_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_four_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_five_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			txt_sex_hour.setTextColor(getResources().getColor(R.color.coal_b11));
			SirunAppAplication.getInstance().setDurationTimeXqm(12);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the change to visible has an effect.
		if (isVisibleToUser) {
			// Marks page "1" as current; the first page writes "0".
			SirunAppAplication.getInstance().setmFragmentScroll("1");
			// The check covers the case where the fragment is not attached, or the activity's
			// layout lacks img_into_two. In either case nothing below runs.
			Activity activity = getActivity();
			if(activity!=null&&activity.findViewById(R.id.img_into_two)!=null){
				((ImageView)activity.findViewById(R.id.img_into_two)).setVisibility(View.GONE);

				// Clears every highlight and indicator without storing a code, so a previous
				// choice remains in the singleton until a label is clicked.
				txt_one_hour.setBackgroundResource(0);
				txt_two_hour.setBackgroundResource(0);
				txt_three_hour.setBackgroundResource(0);
				txt_four_hour.setBackgroundResource(0);
				txt_five_hour.setBackgroundResource(0);
				txt_sex_hour.setBackgroundResource(0);

				view_one.setVisibility(View.GONE);
				view_two.setVisibility(View.GONE);
				view_three.setVisibility(View.GONE);
				view_four.setVisibility(View.GONE);
				view_five.setVisibility(View.GONE);
				view_sex.setVisibility(View.GONE);

				txt_one_hour.setTextColor(getResources().getColor(R.color.coal_b0));
				txt_two_hour.setTextColor(getResources().getColor(R.color.coal_b0));
				txt_three_hour.setTextColor(getResources().getColor(R.color.coal_b0));
				txt_four_hour.setTextColor(getResources().getColor(R.color.coal_b0));
				txt_five_hour.setTextColor(getResources().getColor(R.color.coal_b0));
				txt_sex_hour.setTextColor(getResources().getColor(R.color.coal_b0));
			}

		}
	}
}
