/*
 * Handles the OK button of the removal confirmation. It builds a package URI from the helper's
 * pendingPackage, reached through the prompt's owner, and starts the system ACTION_DELETE
 * uninstall screen from the helper's activity. It then sends an analytics event with category
 * Confirm, action Delete Old App and label Delete to the app tracker.
 */
package us.fc2.blogviewer.oldapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.TrackerType;

/**
 * 指定のアプリを削除させるリスナ
 * 
 * DeleteOldAppPrompt#onClick()で表示される
 * コンファームダイアログのリスナです
 */
final class DeleteOldAppListener implements DialogInterface.OnClickListener {
	
	final DeleteOldAppPrompt owner;
	
	/**
	 * コンストラクタ
	 * @param prompt 依存オブジェクト
	 */
	DeleteOldAppListener(DeleteOldAppPrompt prompt){
		this.owner = prompt;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		final Uri uri = Uri.fromParts("package", owner.owner.pendingPackage, null);
		final Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		
		owner.owner.activity.startActivity(intent);
		
		((BlogTopics) owner.owner.activity.getApplication())
		.getTracker(TrackerType.APP_TRACKER).send(
				new HitBuilders.EventBuilder()
						.setCategory("Confirm").setAction("Delete Old App")
						.setLabel("Delete").build());
		
	}

}
