/*
 * Shows call and message log entries as rows of callog_row. getListHash flattens each ISmsCall
 * into a map of display strings and raw fields. SimpleAdapter binds the first four keys to text
 * views, and getView adds the type icon and new or read styling from the other keys. The same map
 * list is kept in listHash, so getId, getFromAddress and SetChecked read or update rows by
 * position. oldColors holds the default text colours, so read rows can be restored after new rows
 * are painted white.
 */
package com.prisazo.ablacklist.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.collections.ISmsCall.LogType;
import com.prisazo.ablacklist.ui.activity.CallLogDetailAct;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Simple adapter for call log rows that handles the "new" layout and clicks on row items
 *
 */
public class CallogAdapter extends SimpleAdapter {

    /**
     * The rows of this adapter, read by getId, getFromAddress and getView.
     */
    private List<HashMap<String, Object>> listHash;
    /**
     * Only the first four keys have view ids in to; logType, isNew, id and isUnknown are carried
     * in each row map for this class's own methods.
     */
    private static final String[]
        from = new String[]{ "contactName","body","dateTime","fromAddress", "logType", "isNew", "id", "isUnknown" };
    private static final int[]
        to = new int[]{ R.id.tvCallogContactName, R.id.tvLastBody, R.id.tvCallogDateTime, R.id.tvCallogNumber };
    /**
     * Captured from the first view passed to SetNewLayout and used to restore read rows after new
     * rows were painted white.
     */
    private ColorStateList oldColors = null;
	private Activity act;
	
    /**
     * Builds the rows first and hands them to the private constructor, so the one list instance is
     * both given to SimpleAdapter and kept in listHash; changes made through SetChecked therefore
     * reach the bound data.
     */
    public CallogAdapter(Activity act, List<ISmsCall> lstCallog) {
        this(getListHash(act, lstCallog), act);
    }

    private CallogAdapter(List<HashMap<String, Object>> listHash, Activity act) {
        super(act, listHash, R.layout.callog_row, from, to);
        this.act = act;
        this.listHash = listHash;
    }

    private static List<HashMap<String, Object>> 
        getListHash(Context c, List<ISmsCall> lstCallog) {
        List<HashMap<String, Object>> listHash = new ArrayList<HashMap<String, Object>>();
        // One Calendar is reused for every entry, with its time reset per row.
        Calendar cal = Calendar.getInstance();
        // Date and time formats follow the given Context's locale and 12/24-hour setting.
        DateFormat df = android.text.format.DateFormat.getDateFormat(c);
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(c);

        for(ISmsCall o : lstCallog)
        {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            
            // A null contact name shows the system unknown-name text.
            hm.put(from[0], o.getContactName() == null ? c.getText(android.R.string.unknownName) : o.getContactName());            

            String body;
            if (o.getMessageBody() != null) {
                // Newlines become spaces so the preview is one line, e.g. " Hi\nthere " becomes
                // "Hi there"; an entry with no body falls back to its address, or unknown-name if
                // that is null too.
                body = o.getMessageBody().trim().replace("\n", " ") ;
            } else {
            	// String.valueOf is needed because getText returns a CharSequence, not a String.
            	body = String.valueOf(o.getFromAddress() == null ? c.getText(android.R.string.unknownName) : o.getFromAddress());
            }
            hm.put(from[1], body);
            
            cal.setTimeInMillis(o.getTimestamp());
            // Joins the date and time in the device formats with a single space.
            String strDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
            hm.put(from[2], strDate);
            
            // The shown number may be the unknown-name text, so isUnknown below records whether
            // the address was really null; getFromAddress relies on that flag.
            hm.put(from[3], o.getFromAddress() == null ? c.getText(android.R.string.unknownName) : o.getFromAddress());
            hm.put(from[4], o.getLogType());
            hm.put(from[5], o.isNew());
            hm.put(from[6], o.getId());
            hm.put(from[7], o.getFromAddress() == null);
            listHash.add(hm);
        }
        return listHash;
    }
    
    /**
     * Reads the id stored for row pos; pos must be inside the list or get throws.
     */
    public Long getId( int pos ) {
    	return (Long) listHash.get(pos).get(from[6]);
    }
    
    /**
     * Returns null instead of the unknown-name placeholder when the entry had no address, so
     * callers never take that text for a number.
     */
    public String getFromAddress( int pos ) {
    	Boolean isUnknown = (Boolean) listHash.get(pos).get(from[7]);
    	return isUnknown ? null : (String) listHash.get(pos).get(from[3]);
    }
    
    /**
     * Change the layout of v to "new layout" if isNew is true
     * Otherwise to "not new layout"
     * @param v View
     * @param isNew boolean
     */
    private void SetNewLayout(View v, boolean isNew) {
        TextView tvCallogContactName = (TextView) v.findViewById(R.id.tvCallogContactName);
        TextView tvLastBody = (TextView) v.findViewById(R.id.tvLastBody);
        TextView tvCallogDateTime = (TextView) v.findViewById(R.id.tvCallogDateTime);
        TextView tvCallogNumber = (TextView) v.findViewById(R.id.tvCallogNumber);
        // Saved once from the contact-name view and then applied to all four views when restoring
        // read styling.
        if ( oldColors == null ) {
        	oldColors =  tvCallogContactName.getTextColors();
        }
        // New rows get white text while their typeface is left as it is.
        if (isNew) {
            tvCallogContactName.setTextColor(Color.WHITE);
            tvLastBody.setTextColor(Color.WHITE);
            tvCallogDateTime.setTextColor(Color.WHITE);
            tvCallogNumber.setTextColor(Color.WHITE);
        	
        } else {
            // Read rows get normal weight and the saved colours, which undoes styling a recycled
            // view may still carry from a new row.
            tvCallogContactName.setTypeface(null, Typeface.NORMAL);
            tvLastBody.setTypeface(null, Typeface.NORMAL);
            tvCallogDateTime.setTypeface(null, Typeface.NORMAL);
            tvCallogNumber.setTypeface(null, Typeface.NORMAL);

            tvCallogContactName.setTextColor(oldColors);
            tvLastBody.setTextColor(oldColors);
            tvCallogDateTime.setTextColor(oldColors);
            tvCallogNumber.setTextColor(oldColors);
        }
    }
    
    /**
     * Extends getView method from SimpleAdapter
     * Define layout properties which can be only set with View instance
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // SimpleAdapter fills the four bound text views first; the rest of this method styles that
        // same view from the extra keys.
        View v = super.getView(position, convertView, parent);
        
		// With no rows there is nothing to read, so the view is returned as the superclass built
		// it.
		if (listHash.size() > 0) {
	        ImageView imgCallogType = (ImageView) v.findViewById(R.id.imgCallogType);
	        // Clamps to the last row when the list is shorter than the position asked for.
	        if (position >= listHash.size()) position = listHash.size() - 1;
	        LogType ltp = (LogType) listHash.get(position).get(from[4]);
	        Boolean isNew = (Boolean) listHash.get(position).get(from[5]);
	        SetNewLayout(v, isNew);
	        
	        // Other log types leave the image view unchanged.
	        if ( ltp.equals(LogType.Call) ) {
	        	imgCallogType.setImageResource(R.drawable.sym_call_incoming);
	        } else if ( ltp.equals(LogType.Message) ) {
	        	imgCallogType.setImageResource(R.drawable.sym_action_email);
	        } else if ( ltp.equals(LogType.SPAM) ) {
	        	imgCallogType.setImageResource(R.drawable.sym_action_spam);
	        }
		}
        return v;
    }

    /**
     * Writes o under the key at index keyPos of from for row pos; a pos at or past the end is
     * ignored.
     */
    private void SetListHashObjectValue(int pos, int keyPos, Object o) {
        if (pos < listHash.size())
            listHash.get(pos).put(from[keyPos], o);
    }

    /**
     * Marks the row read in both the data and the view, then opens the detail screen for its id;
     * the result returns with request code CALL_LOG_DETAIL.
     */
    public void SetChecked(View v, int position) {
        // Key 5 is isNew; updating the map as well as the view keeps the row read when getView
        // draws it again later.
        SetListHashObjectValue(position, 5, false);
        SetNewLayout(v, false);
        Long id = (Long) listHash.get(position).get(from[6]);
        Intent i = new Intent(act, CallLogDetailAct.class);
        i.putExtra("callogId", id);
        act.startActivityForResult(i, CallLogDetailAct.CALL_LOG_DETAIL);
    }
    
}
