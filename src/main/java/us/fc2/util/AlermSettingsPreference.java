/*
 * Keeps an alarm time and an on/off flag as one preference string such as "07:30:true", stored
 * under this preference's key. onBindView parses the stored string into the hour, minute and
 * enabled fields. onCreateDialogView seeds a 24-hour time picker and a "do not check" checkbox
 * from those fields, and the checkbox always shows the inverse of enabled. While the dialog is
 * open, clicks on the checkbox update enabled and turn the picker on or off. onDialogClosed writes
 * the fields back on a positive result only.
 */
package us.fc2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TimePicker;

import us.fc2.blogviewer.R;

public class AlermSettingsPreference extends DialogPreference implements OnClickListener {

	/**
	 * enabled starts false, and hour and minute start at 0 until a stored value is parsed.
	 */
	private boolean enabled = false;
	private int hour;
	private int minute;
	private TimePicker timePicker;
	private CheckBox doNotCheckBox;

	public AlermSettingsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.preference_child, null);
		setLayoutResource(android.R.id.widget_frame);
		return view;
	}

	@Override
	protected void onBindView(View view) {
		DebugLog.logInfo();

		final SharedPreferences preferences = getSharedPreferences();
		if (preferences == null) {
			hour = 0;
			minute = 0;
		} else {
			// An empty string means nothing is stored yet; only enabled is reset, so hour and
			// minute keep their current values.
			final String str = preferences.getString(getKey(), "");

			if ("".equals(str)) {
				enabled = false;
			} else {
				// Expects three colon-separated parts; "07:30:true" gives hour 7, minute 30,
				// enabled true, and fewer parts throw ArrayIndexOutOfBoundsException.
				final String[] hhmm = str.split(":");
				hour = Integer.parseInt(hhmm[0]);
				minute = Integer.parseInt(hhmm[1]);
				enabled = Boolean.parseBoolean(hhmm[2]);
			}
		}

		super.onBindView(view);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View time = inflater.inflate(R.layout.preference_alerm_settings, null);

		timePicker = (TimePicker) time.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setEnabled(enabled);

		doNotCheckBox = (CheckBox) time.findViewById(R.id.checkbox_do_not_check);
		// The box means "do not check", so it is ticked when the alarm is disabled.
		doNotCheckBox.setChecked(!enabled);
		doNotCheckBox.setOnClickListener(this);

		return time;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// On a negative result nothing is written, although onClick may already have changed
			// enabled while the dialog was open.
			enabled = !doNotCheckBox.isChecked();
			hour = timePicker.getCurrentHour();
			minute = timePicker.getCurrentMinute();

			DebugLog.logInfo();

			// Stores e.g. "07:05:true", the same three-part form that onBindView splits.
			getEditor().putString(getKey(), formatTime() + ":" + enabled).commit();
		}
	}

	/**
	 * Pads each value to two digits, so hour 7 and minute 5 give "07:05".
	 */
	private String formatTime() {
		StringBuilder builder = new StringBuilder();
		builder.append("%1$02d");
		return String.format(builder
				.toString(), hour) + ":" + String.format(builder.toString(), minute);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox_do_not_check:
			enabled = !doNotCheckBox.isChecked();
			timePicker.setEnabled(enabled);
			break;
		}
	}
}
