/*
 * Builds an AlertDialog whose title and message come from the arguments bundle, and whose buttons
 * come from fields set by chained setters after newInstance. Each factory method stores the new
 * fragment in the static instance, and each setter returns that static instance rather than this.
 * Chaining therefore stays on one fragment only while no other fragment has been created in
 * between. Button ids and listeners live only in fields and are not saved in the arguments, so a
 * fragment that the framework recreates with the no-argument constructor has no buttons.
 */
package us.fc2.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.Html;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * 確認ダイアログ
 * 
 */
public final class ConfirmDialogFragment extends
		SherlockDialogFragment implements OnClickListener {

	private static ConfirmDialogFragment instance;
	/**
	 * -1 means not set; onCreateDialog adds a button or an item list only for ids above 0.
	 */
	private int positiveButtonResId = -1;
	private int negativeButtonResId = -1;
	private int neutralButtonResId = -1;
	private int itemsResId = -1;
	private OnClickListener positiveListener;
	private OnClickListener neutralListener;
	private OnClickListener negativeListener;
	private OnClickListener itemsListener;
	/**
	 * When true, the message is parsed as HTML before it is shown.
	 */
	public boolean useHtml = true;
	/**
	 * When false, back and a touch outside leave the dialog open.
	 */
	public boolean cancelable = true;

	/**
	 * タイトルとメッセージを指定しダイアログを生成します
	 * 
	 * @param context
	 * @param titleResId
	 * @param messageResId
	 * @return
	 */
	public static ConfirmDialogFragment newInstanceWithResIds(Context context,
			int titleResId, int messageResId) {
		// newInstance creates and stores another fragment, so the object created here is not the
		// one returned.
		instance = new ConfirmDialogFragment();
		return newInstance(
				context.getString(titleResId),
				context.getString(messageResId));
	}

	/**
	 * タイトルとメッセージを指定しダイアログを生成します
	 * 
	 * @param title
	 * @param message
	 * @return
	 */
	public static ConfirmDialogFragment newInstance(String title,
			String message) {
		instance = new ConfirmDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		// 0 means no icon, because onCreateDialog sets an icon only for ids above 0.
		args.putInt("icon_id", 0);
		instance.setArguments(args);

		return instance;
	}

	/**
	 * 肯定的ボタンの生成 リスナーを指定しない場合は閉じるだけのボタンになります。
	 * 
	 * @param messageResId
	 * @param listener
	 * @return
	 */
	public ConfirmDialogFragment setPositiveButton(int messageResId, OnClickListener listener) {
		this.positiveButtonResId = messageResId;
		this.positiveListener = listener;
		// Returns the static instance, which is this fragment only if no newer fragment has been
		// created.
		return instance;
	}

	/**
	 * 否定的ボタンの生成 リスナー動作はありません。単に閉じるだけのボタンになります。
	 * 
	 * @param messageResId
	 * @return
	 */
	public ConfirmDialogFragment setNegativeButton(int messageResId) {
		this.negativeButtonResId = messageResId;
		// With no listener, the button just closes the dialog.
		this.negativeListener = null;
		return instance;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		// This is read each time the dialog is built, so set cancelable before the dialog is
		// shown.
		setCancelable(cancelable);

		Bundle args = getArguments();

		final String title = args.getString("title");
		// A null or empty title leaves the dialog without a title bar text.
		if (null != title && !"".equals(title)) {
			builder.setTitle(title);
		}
		final String message = args.getString("message");
		if (null != message && !"".equals(message))
			builder.setMessage(useHtml ? Html.fromHtml(message) : message);

		// A missing key reads as -1, which also gives no icon.
		final int iconId = args.getInt("icon_id", -1);
		if (iconId > 0) {
			builder.setIcon(iconId);
		}
		if (positiveButtonResId > 0) {
			// The stored listener goes straight to the builder; a null listener gives a button
			// that only closes the dialog.
			builder.setPositiveButton(positiveButtonResId, positiveListener);
		}
		if (negativeButtonResId > 0) {
			builder.setNegativeButton(negativeButtonResId, negativeListener);
		}
		if (neutralButtonResId > 0) {
			builder.setNeutralButton(neutralButtonResId, neutralListener);
		}
		if (itemsResId > 0) {
			builder.setItems(itemsResId, itemsListener);
		}
		return builder.create();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Sends each button constant to its stored listener; any other value, such as a list index
		// of 0 or above, goes to the items listener. The dialog is dismissed after every branch.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:// OK
			if (null != positiveListener) {
				positiveListener.onClick(dialog, which);
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:// 第3のボタン
			if (null != neutralListener) {
				neutralListener.onClick(dialog, which);
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:// Cancel
			if (null != negativeListener) {
				negativeListener.onClick(dialog, which);
			}
			break;
		default:// items
			if (null != itemsListener) {
				itemsListener.onClick(dialog, which);
			}
			break;
		}
		dialog.dismiss();

	}

}
