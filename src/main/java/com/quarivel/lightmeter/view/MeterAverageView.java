/*
 * Keeps a list of named, weighted exposure readings, stores it as JSON under the preference key
 * "evaveragenew", and posts the weighted mean EV on the bus each time the list changes. The add
 * button opens a method chooser and then a confirmation dialog, which starts ActivityLightMeter
 * with the matching meter type. A reading later arrives as an AverageEvValue bus event. The user
 * names it, and it is appended, saved and reloaded. The bus listener is registered only while the
 * view is attached.
 */
package com.quarivel.lightmeter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import camera.sunnysixteen.standalone.R;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.SpinnerDialog;
import com.quarivel.lightmeter.activity.ActivityLightMeter;
import com.quarivel.lightmeter.adapter.AverageValueAdapter;
import com.quarivel.lightmeter.model.AverageEvValue;
import com.quarivel.lightmeter.model.AverageMeterItem;
import com.quarivel.lightmeter.model.EvValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeterAverageView extends MeterView {

	ListView lv;

	Button addexposure;
	View rootView;
	Context context;
	List<AverageMeterItem> items = new ArrayList<>();
	AverageValueAdapter mAdapter;
	String[] exposureMenu;

	ArrayList<Integer> meterTypes;
	ArrayList<String> methods;
	/**
	 * Index of the method last launched, used to label the next incoming reading; it stays 0 until
	 * a launch, so an earlier reading gets the first method's name.
	 */
	int current = 0;
	
	int exposure = 0;

	public MeterAverageView(Context context) {
		super(context);
		init();
	}

	private void init() {

		context = getContext();
		// With a non-null root, inflate attaches the layout to this view and returns this view
		// itself, so rootView is this.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.part_average_exposure, this);
		exposureMenu = context.getResources().getStringArray(
				R.array.averagemenu);
		lv = (ListView) rootView.findViewById(R.id.exposures);

		methods = new ArrayList<>();
		methods.add(context.getString(R.string.action_camera_meter));
		methods.add(context.getString(R.string.action_sensor_meter));
		methods.add(context.getString(R.string.action_manual_calculator));

		// meter types passed to ActivityLightMeter, in the same order as methods
		meterTypes = new ArrayList<>();
		meterTypes.add(2);
		meterTypes.add(3);
		meterTypes.add(5);

		OnClickListener buttonHandler = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addexposure.getId() == v.getId()) {

					// launch a new exposure chooser
					SpinnerDialog sd = new SpinnerDialog(context, methods);
					sd.setTitle(context.getString(R.string.dialog_choose_method));
					sd.setDialogResult(new SpinnerDialog.OnMyDialogResult() {
						@Override
						public void finish(final int result) {
	    	 				// The chooser's index is final so the OK handler can still read it
	    	 				// after the chooser has closed.
	    	 				AlertDialog ad = new AlertDialog.Builder(context).create();
	    	 				ad.setCancelable(false);
	    	 				ad.setTitle(methods.get(result));
	    	 				ad.setMessage(context.getString(R.string.dialog_press_back_after_metering));
	    	 				ad.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(context, ActivityLightMeter.class);
									Bundle b = new Bundle();
									// The result indexes both methods and meterTypes, so the two
									// lists must stay the same length and order.
									b.putInt("meter_type", meterTypes.get(result));
									intent.putExtras(b);
						        	 ((Activity) context).startActivityForResult(intent, 1);
						        	 current = result;
						        	 dialog.dismiss();
								}
							});
	    	 				ad.setButton2(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							});
	    	 				ad.show();
						}
					});
					sd.show();
				}
			}
		};
		addexposure = (Button) rootView.findViewById(R.id.addexposure);
		addexposure.setOnClickListener(buttonHandler);
		
		// Every list change recomputes the weighted mean: readings of 10 EV and 12 EV, both weight
		// 100, give total 2200 and count 200, so 11 EV is posted. This also runs once from
		// makeList during construction.
		mAdapter = new AverageValueAdapter(items){
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				double total = 0;
				double count = 0;
				for(int i = 0; i< items.size(); i++){
					AverageMeterItem item = items.get(i);
					count+=item.getWeight();
					total+=item.getWeight()*item.getValue();
				}
				// An empty list has no mean.
				if(count > 0)
					LightMeterTools.getBus().post(new EvValue(total/count));
			}
		};
		lv.setAdapter(mAdapter);
		makeList();
	}

	@Override
	public void startMeter() {

	}

	@Override
	public void stopMeter() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LightMeterTools.getBus().register(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LightMeterTools.getBus().unregister(listener);
		// Detaching also writes the current list, so it survives the view being recreated.
		save();
	}

	private void makeList(){

		// If the stored JSON is missing, null or an empty array, the in-memory list is left as it
		// is; otherwise it is replaced by the stored items.
		String s = prefs.getString("evaveragenew", null);
		Gson g = new Gson();
		AverageMeterItem[] meters = g.fromJson(s, AverageMeterItem[].class);
		if(meters!=null && meters.length > 0) {
			items.clear();
			items.addAll(Arrays.asList(meters));
		}

		mAdapter.notifyDataSetChanged();
	}

	public void onEvValue(final AverageEvValue ev) {

		 final EditText input = new EditText(context);
		 new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_assign_name))
                .setMessage(context.getString(R.string.dialog_assign_name_desc) + ": "+ev.getValue()+" EV")
                .setView(input)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable value = input.getText();
                        // An empty name is filled by appending the unnamed label to the field's
                        // own text.
                        if(value.toString().equals(""))
                        	value.append(context.getString(R.string.unnamed));

                        // New readings always get weight 100, so the mean is a plain average
                        // unless stored items carry other weights. Saving before makeList means
                        // the reload replaces the list with the same items just written.
                        addToList(value.toString(), methods.get(current),ev.getValue(),100);
                        save();
                        makeList();
                    }
                })
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();


	}
	
	Object listener = new Object() {
		@SuppressWarnings("unused")
		@Subscribe public void getValue(AverageEvValue in) {
	    	onEvValue(in);
		}
    };
	
	private void addToList(String title, String type, double value, int weight){
		
		AverageMeterItem item = new AverageMeterItem(title,type,value,weight); 
		items.add(item);

		mAdapter.notifyDataSetChanged();
		
	}

	private void save(){

		Gson g = new Gson();
		String s = g.toJson(items);

		// The whole list is written under one key, replacing the previous value, and commit writes
		// it synchronously.
		editor.putString("evaveragenew",s);
		editor.commit();

	}

}
