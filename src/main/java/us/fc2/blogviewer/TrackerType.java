package us.fc2.blogviewer;

/**
 * 使用している追跡トラッカーのID
 */
public enum TrackerType {
	/** メインアプリのトラッカー */
	APP_TRACKER,
}
