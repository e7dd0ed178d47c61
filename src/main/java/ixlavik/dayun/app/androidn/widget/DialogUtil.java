/*
 * Builds and shows modal prompt dialogs from the shared sirun_dialog_title layout and passes
 * button taps to an IDialogCallback. All three methods swap a null or non-Activity context for
 * SirunAppAplication.currentActivity. Each then inflates the same layout and fills the title,
 * message and button labels. When no cancel text is given, the left button and its divider are
 * hidden. Every dialog is made non-cancelable, so the back key and outside taps do not close it.
 * The NoDismiss variant keeps the dialog open on the right button, so the caller closes it through
 * the returned reference.
 */
package ixlavik.dayun.app.androidn.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.WelcomeActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.utils.AwLog;

public class DialogUtil {
	/**
	 * Returns null without showing anything in three cases: no Activity context can be found, the
	 * context is WelcomeActivity, or building or showing throws. Callers must check for null.
	 */
	public static Dialog showCommonDialog(Context context, String title,
			String message, String cancelText, String sureText,
			final IDialogCallback callback) {
		// A dialog window needs an Activity, so an application or service context is replaced by
		// the activity the application records as current.
		if (context == null || !(context instanceof Activity)) {
			context = SirunAppAplication.currentActivity;
		}
		// This is an exact class-name comparison, so only WelcomeActivity itself is skipped, not a
		// subclass of it.
		if (context == null || context.getClass().getName().equals(WelcomeActivity.class.getName())) {
			AwLog.d("isClickReLogin showCommonDialog welcomeActivity 不显示对话框");
			return null;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sirun_dialog_title, null);
		// Only the dialog_layout view becomes the window content, and the dialog_sure,
		// dialog_cancle and tv_title views found beside it are filled below.
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_layout);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView dialogContent = (TextView) view
				.findViewById(R.id.dialog_content);
		TextView dialogButton1 = (TextView) view
				.findViewById(R.id.dialog_sure);
		TextView dialogButton2 = (TextView) view
				.findViewById(R.id.dialog_cancle);
		View vInterval = view.findViewById(R.id.vInterval);
		try {
			final Dialog dialog = new Dialog(context, R.style.prompt_dialog);
			
			dialog.setCancelable(false);
			
			dialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			// A null or empty title hides the header row entirely instead of leaving a blank line.
			if (TextUtils.isEmpty(title)) {
				tvTitle.setVisibility(View.GONE);
			} else {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}
			
			dialogContent.setText(message);

			// For example, cancelText "" hides both the left button and the vInterval divider, so
			// the dialog has only the sure button.
			if (TextUtils.isEmpty(cancelText)) {
				dialogButton2.setVisibility(View.GONE);
				vInterval.setVisibility(View.GONE);
			} else {
				dialogButton2.setVisibility(View.VISIBLE);
				vInterval.setVisibility(View.VISIBLE);
				dialogButton2.setText(cancelText);
			}
			dialogButton1.setText(sureText);
			dialogButton2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The dialog is already dismissed when onClickLeft runs, so the callback sees
					// it closed.
					dialog.dismiss();
					if (callback != null) {
						callback.onClickLeft();
					}
				}
			});
			dialogButton1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (callback != null) {
						callback.onClickRight();
					}
				}
			});
			dialog.show();
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shows a one-button notice with no title, a fixed confirm label and no callback. Unlike the
	 * first method, it has no WelcomeActivity skip. If the fallback activity is also null,
	 * getSystemService throws inside the try, and the method returns null.
	 */
	public static Dialog showCommonDialog(Context context, String message) {
		try {
			if (context == null || !(context instanceof Activity)) {
				context = SirunAppAplication.currentActivity;
			}
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.sirun_dialog_title, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.dialog_layout);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			TextView dialogButton1 = (TextView) view
					.findViewById(R.id.dialog_sure);
			TextView dialogButton2 = (TextView) view
					.findViewById(R.id.dialog_cancle);
			View vInterval = view.findViewById(R.id.vInterval);
			
			final Dialog dialog = new Dialog(context, R.style.prompt_dialog);
			
			dialog.setCancelable(false);
			
			dialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			tvTitle.setVisibility(View.GONE);
			
			dialogContent.setText(message);
			
			dialogButton2.setVisibility(View.GONE);
			
			vInterval.setVisibility(View.GONE);
			
			dialogButton1.setText("知道了");
			
			dialogButton1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same flow as the callback version, with three differences. It uses the finger_dialog style.
	 * It has no try, so exceptions reach the caller. It has no WelcomeActivity check.
	 */
	public static Dialog showCommonDialogNoDismiss(Context context, String title,
			String message, String cancelText, String sureText,
			final IDialogCallback callback) {
		if (context == null || !(context instanceof Activity)) {
			context = SirunAppAplication.currentActivity;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sirun_dialog_title, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_layout);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView dialogContent = (TextView) view
				.findViewById(R.id.dialog_content);
		TextView dialogButton1 = (TextView) view
				.findViewById(R.id.dialog_sure);
		TextView dialogButton2 = (TextView) view
				.findViewById(R.id.dialog_cancle);
		View vInterval = view.findViewById(R.id.vInterval);
			final Dialog dialog = new Dialog(context, R.style.finger_dialog);
			
			dialog.setCancelable(false);
			
			dialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			if (TextUtils.isEmpty(title)) {
				tvTitle.setVisibility(View.GONE);
			} else {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}
			
			dialogContent.setText(message);

			if (TextUtils.isEmpty(cancelText)) {
				dialogButton2.setVisibility(View.GONE);
				vInterval.setVisibility(View.GONE);
			} else {
				dialogButton2.setVisibility(View.VISIBLE);
				vInterval.setVisibility(View.VISIBLE);
				dialogButton2.setText(cancelText);
			}
			dialogButton1.setText(sureText);
			dialogButton2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (callback != null) {
						callback.onClickLeft();
					}
				}
			});
			// This listener does not dismiss, so the dialog stays up after onClickRight. Only the
			// left button or the caller's own dismiss() closes it.
			dialogButton1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (callback != null) {
						callback.onClickRight();
					}
				}
			});
			dialog.show();
			return dialog;
	}
	
}
