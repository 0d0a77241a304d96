/*
 * Receives the text confirmed in InputDialogFragment; it is called only when the positive button
 * is pressed.
 */
package us.fc2.util;

public interface InputListener {
	public void onInput(String text);
}
