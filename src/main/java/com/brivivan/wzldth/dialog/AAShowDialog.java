/*
 * Static helpers for one-button alert dialogs and for a bottom dialog. Most showAlert overloads
 * feed the five-argument version, which builds an AAMyAlertDialog with an OK button, the message
 * and an optional title. Clicking OK closes the dialog and, unless noFinish is true, ends the
 * activity through BaseFragmentActivity.animFinish. The four-argument overload that takes
 * positiveText is separate and calls finish() directly. bottomDialog returns a configured but
 * unshown dialog anchored to the bottom of the screen.
 */
package com.brivivan.wzldth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.activity.BaseFragmentActivity;
import com.brivivan.wzldth.utils.AACom;

public class AAShowDialog {

	/**
	 * 弹出对话框<br>
	 * 点击确定直接关闭Activity<br>
	 * 
	 * @param context
	 *            弹出的界面
	 * @param message
	 *            Dialog内容
	 */
	public static void showAlert(Activity context, String message) {
		// noFinish is false here, so pressing OK also closes the activity.
		showAlert(false, context, null, null, message);
	}

	/**
	 * 弹出对话框<br>
	 * 
	 * @param noFinish true点击确定不会关闭Activity，false关闭Activity
	 * @param context
	 *            弹出的界面
	 * @param message
	 *            Dialog内容
	 */
	public static void showAlert(boolean noFinish, Activity context, String message) {
		showAlert(noFinish, context, null, null, message);
	}

	/**
	 * 弹出对话框<br>
	 * 
	 * @param noFinish true点击确定不会关闭Activity，false关闭Activity
	 * @param context
	 *            弹出的界面
	 * 
	 * @param positiveText
	 *            确定按钮显示内容
	 * @param title
	 *            标题
	 * @param message
	 *            Dialog内容
	 */
	public static void showAlert(final boolean noFinish, final Activity context, String positiveText, String title, String message) {
		final AAMyAlertDialog alertDialog = new AAMyAlertDialog(context);
		String text = "确 定";
		// Falls back to the 确 定 label when AACom.isEmpty reports positiveText as empty.
		if (!AACom.isEmpty(positiveText)) {
			text = positiveText;
		}
		alertDialog.setPositiveButton(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the activity is finished, so its window does not
				// outlive the activity.
				alertDialog.dismiss();
				if (!noFinish) {
					// The cast fails for an activity that is not a BaseFragmentActivity; the
					// exception is printed and the activity stays open.
					try {
						((BaseFragmentActivity)context).animFinish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		alertDialog.setMessage(message);
		// setTitle is called only for a non-empty title; otherwise the dialog keeps whatever title
		// handling AAMyAlertDialog has by default.
		if (!AACom.isEmpty(title)) {
			alertDialog.setTitle(title);
		}

		alertDialog.show();
	}

	/**
	 * 弹出对话框<br>
	 * 
	 * @param context
	 *            弹出的界面
	 * 
	 * @param positiveText
	 *            确定按钮显示内容
	 * @param title
	 *            标题
	 * @param message
	 *            Dialog内容
	 */
	public static void showAlert(final Activity context, String positiveText, String title, String message) {
		// Unlike the five-argument version, this one has no noFinish choice and ends the activity
		// with plain finish(), without a cast.
		final AAMyAlertDialog alertDialog = new AAMyAlertDialog(context);
		String text = "确 定";
		if (!AACom.isEmpty(positiveText)) {
			text = positiveText;
		}
		alertDialog.setPositiveButton(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				context.finish();
			}
		});

		alertDialog.setMessage(message);
		if (!AACom.isEmpty(title)) {
			alertDialog.setTitle(title);
		}

		alertDialog.show();
	}

	/**
	 * 弹出对话框<br>
	 * 
	 * @param noFinish true点击确定不会关闭Activity，false关闭Activity
	 * @param context
	 *            弹出的界面
	 * @param title
	 *            标题
	 * @param message
	 *            Dialog内容
	 */
	public static void showAlert(boolean noFinish, Activity context, String title, String message) {
		showAlert(noFinish, context, null, title, message);
	}

	/**
	 * 弹出对话框<br>
	 * 点击确定关闭Activity
	 * 
	 * @param context
	 *            弹出的界面
	 * @param title
	 *            标题
	 * @param message
	 *            Dialog内容
	 */
	public static void showAlert(Activity context, String title, String message) {
		showAlert(false, context, null, title, message);
	}
	

	/**
	 * 底部全宽、无标题、透明背景的对话框，内容为layoutId
	 */
	public static Dialog bottomDialog(Activity context, int layoutId) {
		// Window features and content are set before the dialog is shown, in the order Android
		// requires.
		Dialog dialog = new Dialog(context, R.style.AADialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		// Tapping outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.setWindowAnimations(R.style.aa_dialogWindowAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Bottom gravity with MATCH_PARENT width takes effect only once setAttributes writes the
		// changed params back.
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		// Returned unshown; the caller finds its views and calls show().
		return dialog;
	}
}
