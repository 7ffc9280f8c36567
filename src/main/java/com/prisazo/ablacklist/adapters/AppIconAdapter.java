/*
 * Turns a list of AppIcon objects into rows for the appicon_list_row layout. Each icon becomes a
 * map whose resource id is bound to the row's image view and whose description is bound to its
 * text view. The maps are built by a static helper before the SimpleAdapter constructor runs.
 */
package com.prisazo.ablacklist.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.collections.AppIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppIconAdapter extends SimpleAdapter {

    /**
     * Static, so each new adapter's build replaces it.
     */
    private static List<HashMap<String, Object>> listHash;
    /**
     * Keys pair with view ids in to by index: resourceId goes to ivIcon and description goes to
     * tvIconDesc.
     */
    private static final String[]
        from = new String[]{ "resourceId", "description"};
    private static final int[]
        to = new int[]{ R.id.ivIcon, R.id.tvIconDesc };
	
	public AppIconAdapter(Activity act, List<AppIcon> lstAppIcon) {
		super(act, getListHash(act, lstAppIcon), R.layout.appicon_list_row, from, to);
	}

    /**
     * Static because it must run inside the super(...) call, before any instance state exists.
     */
    private static List<HashMap<String, Object>> 
    getListHash(Context c, List<AppIcon> lstAppIcon) {
        listHash = new ArrayList<HashMap<String,Object>>();
        
        for (AppIcon ai : lstAppIcon) {
            HashMap<String, Object> hm = new HashMap<String, Object>();

            hm.put(from[0], ai.getResourceId());
            hm.put(from[1], ai.getDescription());
            listHash.add(hm);
        }
        return listHash;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
	
}
