/*
 * Reacts to a dialog button by showing a second, non-cancelable confirmation with an empty title
 * and the remove-old-app message. Its OK button runs DeleteOldAppListener, which uninstalls the
 * OldAppHelper's pendingPackage.
 */
package us.fc2.blogviewer.oldapp;

import android.content.DialogInterface;

import us.fc2.blogviewer.R;
import us.fc2.util.ConfirmDialogFragment;

/**
 * ユーザにアプリを削除させるための確認ダイアログを表示するリスナ
 */
public final class DeleteOldAppPrompt implements DialogInterface.OnClickListener {
	
	final OldAppHelper owner;
	
	/**
	 * コンストラクタ
	 * @param owner オーナーの依存オブジェクト
	 */
	public DeleteOldAppPrompt(OldAppHelper owner) {
		this.owner = owner;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(
				"", owner.activity.getString(R.string.confirm_remove_old_app));
		
		confirm.cancelable = false;
		confirm.setPositiveButton(android.R.string.ok, new DeleteOldAppListener(this));
		confirm.show(owner.activity.getSupportFragmentManager(), "confirm delete old app");
	}
	
}
