package com.quarivel.lightmeter.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import camera.sunnysixteen.standalone.R;

import java.util.ArrayList;

public class Dialog {

	/**
	 * Hands back the index that the user picked.
	 */
	public interface SetValueCallback {
		void setValue(int which);
	}

	/**
	 * A message with an OK button; title may be null.
	 */
	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Tells the user that the device has no light sensor or camera to meter with.
	 */
	public static void notCompatible(Context context) {
		showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.dialog_error_not_compatible));
	}

	/**
	 * Lists the values with the one at position marked, and hands the chosen index to callback.
	 */
	public static void SpinnerSelect(Context context, String title, ArrayList list, int position, final SetValueCallback callback) {
		CharSequence[] items = new CharSequence[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = "" + list.get(i);
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.setValue(which);
					}
				})
				.show();
	}
}
