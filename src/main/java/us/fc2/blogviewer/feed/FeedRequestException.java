/*
 * Signals a non-success HTTP reply, keeping the status code and server message and showing both in
 * the exception text.
 */
package us.fc2.blogviewer.feed;

@SuppressWarnings("serial")
public final class FeedRequestException extends Exception {
	private int statusCode;
	private String message;
	public FeedRequestException(final String message, final int code) {
		super("FeedRequestException : " + message + "(" + code + ")");
		statusCode = code;
		this.message = message;
	}
}
