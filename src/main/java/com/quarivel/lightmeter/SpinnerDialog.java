/*
 * Shows a list of strings in a dialog. Tapping a row dismisses the dialog and passes that row's
 * position, which is its index into choices, to the callback given to setDialogResult.
 */
package com.quarivel.lightmeter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A dialog that lists choices and hands the chosen index to its {@link OnMyDialogResult}.
 */
public class SpinnerDialog extends Dialog {

	public interface OnMyDialogResult {
		void finish(int result);
	}

	/**
	 * Must be set through setDialogResult before the user taps a row, because the click listener
	 * calls it without a null check.
	 */
	OnMyDialogResult mDialogResult;

	public SpinnerDialog(Context context, ArrayList<String> choices) {
		super(context);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, choices));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				mDialogResult.finish(position);
			}
		});
		setContentView(list);
	}

	public void setDialogResult(OnMyDialogResult dialogResult) {
		mDialogResult = dialogResult;
	}
}
