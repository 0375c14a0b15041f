/*
 * Lets the user keep lists of custom f-stop, shutter speed and ISO values, stored as one Gson JSON
 * string under the preferences key "savedCustomValues". The activity attaches the fragment, which
 * loads the saved object in onActivityCreated and builds its rows in prepareItems. Each header row
 * opens addValue's number dialog, and each value row removes its value. Both paths end by calling
 * prepareItems again, which re-sorts, saves and rebuilds, so the rows always follow the stored
 * object. The row list is shared with the adapter by reference, so it is cleared and refilled
 * rather than replaced.
 */
package com.quarivel.lightmeter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import camera.sunnysixteen.standalone.R;

import com.google.gson.Gson;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.adapter.CustomValueAdapter;
import com.quarivel.lightmeter.model.Item;
import com.quarivel.lightmeter.model.ListViewHeader;
import com.quarivel.lightmeter.model.ListViewItem;
import com.quarivel.lightmeter.model.SavedCustomValues;
import com.quarivel.lightmeter.model.Shutter;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityCustomValues extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state means the fragment manager has already recreated the fragment, so
		// adding another here would stack a second copy.
		if (savedInstanceState == null) {
			FragmentCustomValues details = new FragmentCustomValues();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, details).commit();
		}
	}
	
	public static class FragmentCustomValues extends ListFragment{
		
		/**
		 * These are copied once, when the class is loaded, so LightMeterTools.preferences and
		 * editor must already be set by then.
		 */
		private static SharedPreferences prefs = LightMeterTools.preferences;
		private static SharedPreferences.Editor editor = LightMeterTools.editor;
		
		private SavedCustomValues savedCustomValues;
		
		private Context context;
		private View rootView;
		
		private ArrayList<Item> items = new ArrayList<>();
		
		private CustomValueAdapter customValueAdapter;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Retaining the instance keeps savedCustomValues and items alive across configuration
			// changes instead of reloading them.
			setRetainInstance(true);
			context = getActivity();
			
	        rootView = inflater.inflate(R.layout.activity_custom_values, container, false);
	        return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			String savedVals = prefs.getString("savedCustomValues", null);
			
			savedCustomValues = new Gson().fromJson(savedVals, SavedCustomValues.class);
			// With nothing stored, an empty object replaces the parse result, so the four lists
			// can be sorted and filled below.
			if(savedVals == null) savedCustomValues = new SavedCustomValues();
			
			// The adapter must exist before prepareItems runs, because that method ends with
			// notifyDataSetChanged on it.
			customValueAdapter = new CustomValueAdapter(items, context);
			getListView().setAdapter(customValueAdapter);
			
			prepareItems();
		}
		private void prepareItems(){
			// Sorting before saving keeps the stored JSON in sorted order; it requires every
			// element type, Shutter included, to be Comparable.
			Collections.sort(savedCustomValues.fstops);
			Collections.sort(savedCustomValues.isos);
			Collections.sort(savedCustomValues.shutters);
			Collections.sort(savedCustomValues.nds);
			
			String vals = new Gson().toJson(savedCustomValues);
			editor.putString("savedCustomValues", vals);
			editor.commit();
			
			// Rows are rebuilt in the order f-stop header, f-stops, shutter header, shutters, ISO
			// header, ISOs.
			items.clear();
			
			items.add(new ListViewHeader(getString(R.string.fstop), new Item.ListViewItemCallback(){
				@Override
				public void clickButton() {
					addValue(3, getString(R.string.fstop));
				}
				
			}));
			for(final Double d:savedCustomValues.fstops){
				items.add(new ListViewItem(d + "", new Item.ListViewItemCallback(){
					@Override
					public void clickButton() {
						// remove(Object) drops the first equal element, so duplicate values
						// disappear one tap at a time.
						savedCustomValues.fstops.remove(d);
						prepareItems();
					}
					
				}));
			}
			
			items.add(new ListViewHeader(getString(R.string.dialog_shutter_speed), new Item.ListViewItemCallback(){
				@Override
				public void clickButton() {
					addValue(2, getString(R.string.dialog_shutter_speed));
					
				}
				
			}));
			for(final Shutter s:savedCustomValues.shutters){
				items.add(new ListViewItem(s + "", new Item.ListViewItemCallback(){
					@Override
					public void clickButton() {
						savedCustomValues.shutters.remove(s);
						prepareItems();
					}
					
				}));
			}
			
			items.add(new ListViewHeader(getString(R.string.dialog_iso_speed), new Item.ListViewItemCallback(){
				@Override
				public void clickButton() {
					addValue(1, getString(R.string.dialog_iso_speed));
				}
				
			}));
			
			for(final Integer i:savedCustomValues.isos){
				items.add(new ListViewItem(i + "", new Item.ListViewItemCallback(){
					@Override
					public void clickButton() {
						// Because i is an Integer object, this calls remove(Object), not
						// remove(int index); ISO 100 removes the value 100, not the element at
						// index 100.
						savedCustomValues.isos.remove(i);
						prepareItems();
					}
					
				}));
			}
			
			customValueAdapter.notifyDataSetChanged();
		}
		
		// mode: 1 = ISO, 2 = shutter speed, 3 = f-stop, 4 = ND
		private void addValue(final int mode, String title){
			AlertDialog.Builder d = new AlertDialog.Builder(context);
			d.setTitle(title);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.part_number_input, (ViewGroup) rootView.findViewById(R.id.root));
	        d.setView(layout);
			
			final EditText myValue = (EditText) layout.findViewById(R.id.value);
			d.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String s = myValue.getText().toString();
					Double d;
					try{
						// Every mode parses the text through Shutter.value. Only a
						// NumberFormatException is caught, and then a toast names the bad text and
						// nothing is stored.
						d = Shutter.value(s);
					}
					catch(NumberFormatException e){
						Toast.makeText(context, "'" + s+ "' " + context.getString(R.string.dialog_error_invalid_entry), Toast.LENGTH_LONG).show();
						return;
					}
					
					switch (mode) {
						case 2:
							// Shutter entries keep the typed text through new Shutter(s) rather
							// than the parsed number d.
							savedCustomValues.shutters.add(new Shutter(s));
							
							break;
						case 3:
							savedCustomValues.fstops.add(d);
							break;
						case 1:
							// intValue truncates toward zero, so a parsed 400.7 is stored as ISO
							// 400.
							savedCustomValues.isos.add(d.intValue());
							
							break;
						case 4:
							savedCustomValues.nds.add(d);
							
							break;
					}
					
					// Saved here in insertion order; prepareItems then sorts and saves again.
					String vals = new Gson().toJson(savedCustomValues);
					editor.putString("savedCustomValues", vals);
					editor.commit();
					
					prepareItems();
				}
			});
			// dialog negative button
			d.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			d.show();
		}
	}

}
