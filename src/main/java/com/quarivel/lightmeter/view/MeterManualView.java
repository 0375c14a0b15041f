/*
 * Offers a list of preset EV readings loaded from a string array resource, and a tap on a row
 * passes that row's EV to setEV. Rows whose EV text is EV or LX instead ask for a whole number,
 * with lux converted to EV first. The view has no sensor, so startMeter and stopMeter do nothing.
 */
package com.quarivel.lightmeter.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.model.EV;

import java.util.ArrayList;
import java.util.HashMap;

public class MeterManualView extends MeterView {

    /**
     * Static, so every instance shares one list; populateList clears it before refilling, so
     * building another view does not duplicate rows.
     */
    static final ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
    View rootView;

    public MeterManualView(Context context) {
        super(context);
        init();
    }

    private void init() {
        rootView =  LayoutInflater.from(getContext()).inflate(R.layout.evslayout, this);

        ListView lv = (ListView) rootView.findViewById(R.id.myEVs);
        // The adapter is built on the same list object that populateList fills next, so those rows
        // show once it is set on the ListView.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.layout_meter_ev, new String[]{"ev", "title", "description"}, new int[]{
                R.id.ev, R.id.title, R.id.description});

        populateList(R.array.evall);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                final String s = ((TextView) v.findViewById(R.id.ev)).getText().toString();
                // The row's EV text decides the action: the literal EV or LX means a value must be
                // typed, and anything else is parsed as a number.
                if (s.equals("EV") || s.equals("LX")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setMessage("Enter value:");
                    final EditText input = new EditText(getContext());
                    // A number input type without decimal or signed flags, together with parseInt,
                    // means whole numbers only; empty or overlong input throws
                    // NumberFormatException, which is logged and leaves the EV unchanged.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alert.setView(input);
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                double num = Integer.parseInt(input.getText().toString());
                                Toast.makeText(getContext(), num + " ", Toast.LENGTH_LONG).show();

                                // Typed lux values go through EV.luxToEV; typed EV values are
                                // passed on as they are.
                                if(s.equals("LX")) num = EV.luxToEV(num);
                                setEV(num);
                            } catch (NumberFormatException nfe) {
                                System.out.println("Could not parse " + nfe);
                            }
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    alert.show();
                } else {
                    // Preset rows must hold a numeric EV, or parseDouble throws out of the click
                    // handler.
                    setEV(Double.parseDouble(s));
                }
            }
        });
    }


    private void populateList(int array){
        list.clear();
        String[] entries = getResources().getStringArray(array);
        // The array is read in triples of title, description and EV, so its length must be a
        // multiple of three or the last row reads past its end.
        for(int i = 0; i<entries.length; i+=3){
            HashMap<String,String> row = new HashMap<String, String>();
            row.put("ev", entries[i+2]);
            row.put("title", entries[i]);
            row.put("description", entries[i+1]);
            list.add(row);
        }
    }

    @Override
    public void startMeter() {

    }

    @Override
    public void stopMeter() {

    }
}
