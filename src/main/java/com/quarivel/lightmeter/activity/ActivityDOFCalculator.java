/*
 * Computes depth of field and hyperfocal distance from focal length, f-number, focus distance and
 * a circle of confusion chosen by format name. Inputs start from shared preferences and are edited
 * through spinner dialogs (f-stop, unit, format) or a numeric text dialog (distance, focal
 * length). Every edit ends in onChange, which does the optics in millimetres and converts results
 * to the selected unit with the myUnits factor table. onChange then writes the result texts, saves
 * all five inputs back to preferences and refreshes the input labels. createHashes fills the
 * tables onChange reads, so it runs first in onActivityCreated.
 */
package com.quarivel.lightmeter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.utils.Dialog;
import com.quarivel.lightmeter.utils.ValueListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ActivityDOFCalculator extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Fragment details = new FragmentDOFCalculator();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, details).commit();
		}
	}

	public static class FragmentDOFCalculator extends Fragment {
		TextView DOF;
		TextView nearLimit;
		TextView cocList;
		TextView farLimit;
		TextView units;
		TextView fStop;
		TextView distance;
		TextView focalLength;
		TextView hyperF;
		
		EditText myValue;
		int toChange;
		View rootView;
		Context context;
		
		/**
		 * Read when the fragment is constructed. Distance, focal length and f-stop are stored as
		 * strings and parsed here, so a stored non-number throws NumberFormatException at
		 * construction. Defaults: 10.0 distance units, 50 mm, f/2.8, "Film 8x10".
		 */
		int myUnit = LightMeterTools.preferences.getInt("savedUnit", 0);
		double myDistance = Double.parseDouble(LightMeterTools.preferences.getString("savedDistance", "10.0"));
		double myFocalLength = Double.parseDouble(LightMeterTools.preferences.getString("savedFocalLength", "50"));
		double myF = Double.parseDouble(LightMeterTools.preferences.getString("savedF", "2.8"));
		String myCoC = LightMeterTools.preferences.getString("savedCoC", "Film 8x10");
		
		/**
		 * myUnits maps a unit index to millimetres per unit, myUnitNames maps that index to its
		 * label, and myCoCs maps a format name to its circle of confusion in mm.
		 */
		HashMap<Integer, Double> myUnits = new HashMap<>();
		HashMap<Integer, String> myUnitNames = new HashMap<>();
		HashMap<String, Double> myCoCs = new HashMap<>();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			context = getActivity();
			
			rootView = inflater.inflate(R.layout.fragment_dof_calc, container, false);
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			createHashes();
			
			nearLimit = (TextView) rootView.findViewById(R.id.neartag);
			DOF = (TextView) rootView.findViewById(R.id.doftag);
			farLimit = (TextView) rootView.findViewById(R.id.fartag);
			cocList = (TextView) rootView.findViewById(R.id.coclist);
			focalLength = (TextView) rootView.findViewById(R.id.focallength);
			fStop = (TextView) rootView.findViewById(R.id.fstop);
			distance = (TextView) rootView.findViewById(R.id.distance);
			units = (TextView) rootView.findViewById(R.id.units);
			hyperF = (TextView) rootView.findViewById(R.id.hyperfocal);
			
			fStop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog.SpinnerSelect(context, context.getString(R.string.fstop), ValueListManager.getFStopList(), 0, new Dialog.SetValueCallback(){

						@Override
						public void setValue(int v) {
							// v is a position in the list shown, so the same getFStopList result
							// is fetched again to turn it into a value.
							myF = ValueListManager.getFStopList().get(v);
							onChange();
						}
						
					});
				}
			});
			units.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> unitNames = new ArrayList<>(myUnitNames.values());
					Dialog.SpinnerSelect(context, context.getString(R.string.measurement_title_units), unitNames, 0, new Dialog.SetValueCallback(){
						@Override
						public void setValue(int v) {
							// The picked position becomes the key into both myUnits and
							// myUnitNames.
							myUnit = v;
							onChange();
						}
						
					});
				}
			});
			cocList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// v indexes this sorted copy, which is final so the callback can read it.
					final ArrayList<String> sorted = new ArrayList<>(myCoCs.keySet());
					Collections.sort(sorted);
					Dialog.SpinnerSelect(context, context.getString(R.string.dialog_set_value), sorted, 0, new Dialog.SetValueCallback(){

						@Override
						public void setValue(int v) {
							myCoC = sorted.get(v);
							onChange();
						}
						
					});
					
				}
			});
			
			distance.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickValues(v);
				}
			});
			focalLength.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickValues(v);
				}
			});
			
			onChange();
		}

		private void displayValues(){
			units.setText(myUnitNames.get(myUnit));
			distance.setText(myDistance +"");
			fStop.setText(myF + "");
			focalLength.setText(myFocalLength + "");
			cocList.setText(myCoC);
		}
		public void clickValues(View v){
			// toChange records which view opened the dialog, and the OK handler reads it later to
			// decide which field to set.
			toChange = v.getId();
			String title = "";
			String value = "";
			if(toChange == R.id.focallength){
				
				title = context.getString(R.string.measurement_title_focallength);
				value = focalLength.getText().toString();
			}
			else if(toChange == R.id.distance){
				title = context.getString(R.string.measurement_title_distance);
				value = distance.getText().toString();
			}
			AlertDialog.Builder d = new AlertDialog.Builder(context);
			d.setTitle(title);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.part_number_input, (ViewGroup) rootView.findViewById(R.id.root));
	        d.setView(layout);
			
			myValue = (EditText) layout.findViewById(R.id.value);
			myValue.setText(value);
			d.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Double d;
					try{
						// A blank or non-numeric entry shows a toast and returns before onChange,
						// leaving the field unchanged.
						d = Double.parseDouble(myValue.getText().toString());
					}
					catch(NumberFormatException e){
						Toast.makeText(context, "'" + myValue.getText().toString()+ "' " + context.getString(R.string.dialog_error_invalid_entry), Toast.LENGTH_LONG).show();
						return;
					}
					
					if(toChange == R.id.focallength){
						myFocalLength = d;
						focalLength.setText(""+d);
					}
					else if(toChange == R.id.distance){
						myDistance = d;
						focalLength.setText(""+d);
					}
					
					// hide keyboard and call method to save preferences
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(myValue.getWindowToken(), 0);
					onChange();
				}
			});
			// dialog negative button
			d.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(myValue.getWindowToken(), 0);
					// Cancel still calls onChange, which redraws from the unchanged fields and
					// saves them again.
					onChange();
				}
			});
			d.show();
			
			// "focus" on the EditText view and bring up the keyboard
			myValue.requestFocus();
			myValue.selectAll();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both
			// buttons call hideSoftInputFromWindow.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		private void onChange(){
			double fl = myFocalLength;
			double f = myF;
			
			Double CoC = myCoCs.get(myCoC);
			
			if(CoC == null){
				// A format name with no entry in myCoCs falls back to 0.02 mm.
				CoC = 0.02;
			}
			
			double d = myDistance;
			
			// H = f²/(N·c) + f, in mm. Example with the defaults 50 mm, f/2.8, c 0.2: 2500/0.56 +
			// 50 ≈ 4514.3 mm.
			double hyperFocal = (fl*fl)/(CoC * f) + fl;
			
			// Same as fromMillimeters(hyperFocal). Example: 29811.9 / 304.8 ≈ 97.8 ft.
			double hf = truncateTwoDecimals(hyperFocal/1000 / (myUnits.get(myUnit)/1000));
		      

		      hyperF.setText(context.getString(R.string.hyperfocal) + ": " + hf + " " + myUnitNames.get(myUnit));
		      
		      // Near limit = (H − f)·s / (s + H − 2f), with s converted to mm. For 10 ft, s =
		      // 3048: 4464.3·3048 / (3048 + 4514.3 − 100) ≈ 1823.5 mm, shown as 5.98 ft.
		      double nearPoint = (hyperFocal - fl)*toMillimeters(d) / (toMillimeters(d) + hyperFocal - 2*fl);
		      
		      // Far limit = (H − f)·s / (H − s). Same example: 13607156 / 1466.3 ≈ 9280 mm, or
		      // 30.44 ft, so DOF ≈ 7456.6 mm, or 24.46 ft.
		      double farPoint = (hyperFocal - fl)*toMillimeters(d) / (hyperFocal - toMillimeters(d));
		      
		      double dof = farPoint - nearPoint;
		      
		      nearLimit.setText(truncateTwoDecimals(fromMillimeters(nearPoint)) + " " + myUnitNames.get(myUnit));
		      
		      DOF.setText(truncateTwoDecimals(fromMillimeters(dof)) + " " + myUnitNames.get(myUnit));
		      
		      farLimit.setText(truncateTwoDecimals(fromMillimeters(farPoint)) + " " + myUnitNames.get(myUnit));

		      // Focusing beyond H makes the far denominator negative, so farPoint turns negative
		      // and falls below nearPoint. The far and DOF texts set above are then replaced by
		      // the infinite label.
		      if(nearPoint > farPoint){
		    	  DOF.setText(context.getString(R.string.infinite));
		    	  farLimit.setText(context.getString(R.string.infinite));
		      }
		      
		      // Every recompute saves all inputs, so the next construction of the fragment
		      // restores them.
		      LightMeterTools.editor.putInt("savedUnit", myUnit);
		      LightMeterTools.editor.putString("savedDistance", myDistance+"");
		      LightMeterTools.editor.putString("savedFocalLength", myFocalLength+"");
		      LightMeterTools.editor.putString("savedF", myF+"");
		      LightMeterTools.editor.putString("savedCoC", myCoC);
		      LightMeterTools.editor.commit();
		      
		      // Runs after saving so the input labels show the values just used, including spinner
		      // choices.
		      displayValues();
		}
		private void createHashes(){
			
			// Keys 0–4 must match the factor keys in myUnits below.
			myUnitNames.put(0, context.getString(R.string.measurement_distance_feet));
			myUnitNames.put(1, context.getString(R.string.measurement_distance_inches));
			myUnitNames.put(2, context.getString(R.string.measurement_distance_meters));
			myUnitNames.put(3, context.getString(R.string.measurement_distance_centimeters));
			myUnitNames.put(4, context.getString(R.string.measurement_distance_milimeters));
			
			// Millimetres per unit: a foot is 304.8, an inch 25.4, a metre 1000, a centimetre 10.
			myUnits.put(0, 304.8);
			myUnits.put(1, 25.4);
			myUnits.put(2, 1000d);
			myUnits.put(3, 10d);
			myUnits.put(4, 1d);
			
			// Values are in mm. The picker shows these names sorted, and the stored or default
			// name must match a key exactly or onChange uses its fallback.
			myCoCs.put("Canon 1D (s) (All)", 0.023);
			myCoCs.put("Canon 5D (All)", 0.030);
			myCoCs.put("Canon 7D, 10D, 20D, 30D, 60D, 70D", 0.0199);
			myCoCs.put("Canon Rebel (All)", 0.019);
			myCoCs.put("Canon 300D, 350D, 400D, 500D, 1000D", 0.019);
			myCoCs.put("Contax N Digital", 0.030);
			myCoCs.put("Epson RD-1", 0.020);
			myCoCs.put("Fujifilm DSLRs (All)", 0.020);
			myCoCs.put("Konica Minolta Maxxum", 0.020);
			myCoCs.put("Leica Digilux 3", 0.150);
			myCoCs.put("Leica M8, M8.2, X1", 0.023);
			myCoCs.put("Leica M9, M9 - P, M-Monochrom", 0.030);
			myCoCs.put("Nikon D300 (s), D200, D100", 0.020);
			myCoCs.put("Nikon D1H/X, D2H/X (s)", 0.020);
			myCoCs.put("Nikon D40 (x), D50, D60, D70 (s), D80, D90", 0.020);
			myCoCs.put("Nikon D100, D200, D300 (s), D3xxx, D5xxx, D7000", 0.020);
			myCoCs.put("Nikon D3 (All), D4", 0.030);
			myCoCs.put("Nikon D700, D800 (E)", 0.030);
			myCoCs.put("Nikon 1 J1, 1 V1", 0.011);
			myCoCs.put("Olympus DSLRs (All)", 0.015);
			myCoCs.put("Olympus Micro 4/3 (All)", 0.015);
			myCoCs.put("Panasonic DSLRs (All)", 0.015);
			myCoCs.put("Pentax 645D", 0.020);
			myCoCs.put("Pentax DSLRs (Others)", 0.020);
			myCoCs.put("Samsung DSLRs (All)", 0.020);
			myCoCs.put("Sigma DSLRs (Others)", 0.018);
			myCoCs.put("Sigma SD1 (Merrill)", 0.020);
			myCoCs.put("Sony A850, A900", 0.030);
			myCoCs.put("Sony DSLRs and Alphas (A33, A58, etc + others)", 0.020);
			myCoCs.put("Digital 1/3.6\"", 0.003);
			myCoCs.put("Digital 1/3.2\", 1/3\", 1/2.7\", 1/2.5\"", 0.004);
			myCoCs.put("Digital 1/2\"", 0.005);
			myCoCs.put("Digital 1/1.8\", 1/1.7\"", 0.006);
			myCoCs.put("Digital 2/3\"", 0.007);
			myCoCs.put("Digital 1\"", 0.010);
			myCoCs.put("Generic 4/3", 0.015);
			
			myCoCs.put("Film APS", 0.025);
			myCoCs.put("Film 35mm", 0.030);
			myCoCs.put("Film 6x4.5", 0.045);
			myCoCs.put("Film 6x6", 0.045);
			myCoCs.put("Film 6x7", 0.060);
			myCoCs.put("Film 6x9", 0.070);
			myCoCs.put("Film 4x5", 0.100);
			myCoCs.put("Film 5x7", 0.150);
			myCoCs.put("Film 8x10", 0.200);
			
			myCoCs.put("Cine 16mm", 0.015);
			myCoCs.put("Cine Super 16", 0.015);
			myCoCs.put("Cine 35mm", 0.025);
			myCoCs.put("Cine 75mm", 0.036);
			myCoCs.put("Cine 1/3 inch sensor", 0.011);
			myCoCs.put("Cine 1/4 inch sensor", 0.008);
			myCoCs.put("Cine 2/3 inch sensor", 0.021);
			myCoCs.put("Cine 1/2 inch sensor", 0.016);
		}
		
		private double toMillimeters(double value){
			// Multiplies by the current unit's factor: 10 ft × 304.8 = 3048 mm.
			return value * myUnits.get(myUnit);
		}
		private double fromMillimeters(double value){
			// Divides by the current unit's factor: 9280 mm / 304.8 ≈ 30.446 ft.
			return value / myUnits.get(myUnit);
		}
		private double truncateTwoDecimals(double value){
			// Truncates toward zero instead of rounding: 5.987 → 598 → 5.98, and −1.239 → −123 →
			// −1.23. The int cast clamps magnitudes above about 21.4 million.
			int a = (int) (value * 100);
			
			return a / 100.0;
		}
	}

}
