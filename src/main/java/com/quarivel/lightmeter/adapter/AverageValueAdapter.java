/*
 * Adapts a list of AverageMeterItem objects to a ListView using the platform two-line row: the
 * title on the first line, and the type, rounded EV and weight on the second. The adapter keeps
 * the caller's list itself, so changes to that list show after notifyDataSetChanged.
 */
package com.quarivel.lightmeter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.model.AverageMeterItem;
import com.quarivel.lightmeter.utils.Formatting;

import java.util.List;

/**
 * The average meter's readings: the name, then the meter, EV and weight.
 */
public class AverageValueAdapter extends BaseAdapter {

    private List<AverageMeterItem> items;

    public AverageValueAdapter(List<AverageMeterItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled row is given. A recycled row already has
            // both text views, and both are overwritten below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The value is rounded to one decimal on the second line, so a value of 12.34 shows as
        // 12.3 EV.
        AverageMeterItem item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getType() + ": "
                + Formatting.roundOneDecimal(item.getValue()) + " EV, " + parent.getContext().getString(R.string.weight) + " " + item.getWeight());
        return convertView;
    }
}
