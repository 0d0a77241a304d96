/*
 * Shows an AlertDialog holding a single EditText. The title, message, default text and hint travel
 * in the arguments bundle. Pressing OK passes the typed text to the InputListener, and both
 * buttons close the dialog. As in ConfirmDialogFragment, the factory stores the fragment in a
 * static instance and the setter returns that instance, while the listener lives only in a field.
 */
package us.fc2.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public final class InputDialogFragment extends SherlockDialogFragment implements OnClickListener {

	private int positiveButtonResId;
	private int negativeButtonResId;
	private InputListener inputListener;
	private static InputDialogFragment instance;
	/**
	 * A fixed plain-text type, applied with setRawInputType when the dialog is built.
	 */
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private EditText editText;

	public InputDialogFragment() {
		super();
		// Both button labels are platform strings, so they follow the device language.
		positiveButtonResId = android.R.string.ok;
		negativeButtonResId =  android.R.string.cancel;
	}

	/**
	 * 入力が必要なダイアログを生成します
	 * 
	 * @param title
	 * @param message
	 * @param defaultValue
	 * @param hint
	 * @return
	 */
	public static InputDialogFragment newInstance(
			String title,
			String message,
			String defaultValue,
			String hint) {

		instance = new InputDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		// 0 means no icon, because onCreateDialog sets an icon only for ids above 0.
		args.putInt("icon_id", 0);
		args.putString("value", defaultValue);
		args.putString("hint", hint);
		instance.setArguments(args);
		return instance;
	}
	
	/**
	 * Sets the listener on this object but returns the static instance, which is the latest
	 * fragment created.
	 */
	public InputDialogFragment setInputListener(InputListener listener){
		inputListener = listener;
		return instance;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		SherlockFragmentActivity activity = getSherlockActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		Bundle args = getArguments();

		final String title = args.getString("title");
		if (null != title && title.length() > 0) {
			builder.setTitle(title);
		}
		final String message = args.getString("message");
		if (null != message && message.length() > 0)
			builder.setMessage(Html.fromHtml(message));

		final int iconId = args.getInt("icon_id", -1);
		if (iconId > 0) {
			builder.setIcon(iconId);
		}

		// A new EditText is made each time the dialog is built, and the field is replaced so that
		// onClick reads the current one.
		editText = new EditText(activity);
		editText.setRawInputType(inputType);
		builder.setView(editText);
		
		final String defaultValue = args.getString("value");
		// A null or empty default leaves the field blank, so the hint shows instead.
		if (null != defaultValue && defaultValue.length() > 0) {
			editText.setText(defaultValue);
		}
		
		final String hint = args.getString("hint");
		if (null != hint && hint.length() > 0) {
			editText.setHint(hint);
		}
		

		// Both buttons route to this fragment's onClick.
		builder.setPositiveButton(positiveButtonResId, this);
		builder.setNegativeButton(negativeButtonResId, this);

		return builder.create();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// The text may be empty; without a listener, OK only closes the dialog.
			if (null != inputListener && null != editText) {
				inputListener.onInput(editText.getText().toString());
			}
			dialog.dismiss();
			break;
		}
	}
}
