/*
 * Fills each drawer row from a NavDrawerItem: it inflates drawer_list_item when no recycled row is
 * given, then sets the icon resource and the title. Item ids are the positions, so the id a click
 * handler receives equals the item's position in navDrawerItems.
 */
package com.quarivel.lightmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * The drawer's rows: each tool's icon and title.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter keeps the caller's list itself, and getCount and getView read that list
     * directly.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows keep their old views, so the icon and title are set again for every
            // position.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(navDrawerItems.get(position).getIcon());
        ((TextView) convertView.findViewById(R.id.nav_item_title)).setText(navDrawerItems.get(position).getTitle());
        return convertView;
    }
}
