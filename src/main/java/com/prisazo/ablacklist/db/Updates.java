/*
 * Builds SQL text used when upgrading the database. It covers creating the default black and white
 * lists, copying contact_bl entries into contact_list, and rebuilding the detail_children parent
 * links for existing sms_callog rows. The methods only return statements separated by semicolons;
 * running them is left to the caller.
 */
package com.prisazo.ablacklist.db;

import android.content.Context;
import android.database.DatabaseUtils;

import com.prisazo.ablacklist.R;

public class Updates {
	
	/**
	 * The list names come from string resources and are escaped with sqlEscapeString. The black
	 * list gets order 1 and type 1; the white list gets order 2 and type 2.
	 */
	public static String getInitialLists(Context ctx) {

		String blList = " insert into lists (list_enabled, list_name, list_order, lst_type) " + 
		" select 1, " + DatabaseUtils.sqlEscapeString(ctx.getText(R.string.txtFirstBlackListName).toString()) + ", 1, 1; ";

		String whList = " insert into lists (list_enabled, list_name, list_order, lst_type) " + 
		" select 1, " + DatabaseUtils.sqlEscapeString(ctx.getText(R.string.txtFirstWhiteListName).toString()) + ", 2, 2; ";
		
		return blList + whList;
	}	

	/**
	 * Rows with blocked = 1 go to list 1 and rows with blocked = 0 and a contact go to list 2, all
	 * with rule type 0.
	 */
	public static String getPopulateLists(Context ctx) {
		
		String blList = " insert into contact_list (contact_id, list_id, txt, rule_tp, number_idx) " + 
		" select distinct contact_id, 1, number, 0, number_idx from contact_bl " + 
		" where blocked = 1 and contact_id <> 0; ";

		String whList = " insert into contact_list (contact_id, list_id, txt, rule_tp, number_idx) " + 
		" select distinct contact_id, 2, number, 0, number_idx from contact_bl " + 
		" where blocked = 0 and contact_id <> 0; ";
		
		String ctList = " insert into contact_list (contact_id, list_id, txt, rule_tp, number_idx) " + 
		" select distinct contact_id, 1, number, 0, number_idx from contact_bl " + 
		" where contact_id = 0 and blocked = 1; ";		
				
		return blList + whList + ctList;
	
	}	
	
	/**
	 * Rows with blocked = 2 go to list 0 with rule type 2 and an empty number index.
	 */
	public static String getPopulateSPAM(Context ctx) {
		
		String ctList = " insert into contact_list (contact_id, list_id, txt, rule_tp, number_idx) " + 
		" select distinct 0, 0, number, 2, '' from contact_bl " + 
		" where blocked = 2; ";		
				
		return ctList;
	
	}		
	
	/**
	 * Groups addresses of seven or more characters by their last seven characters and log type;
	 * the parent is the group's minimum id. For example, "5551234567" has length 10, so substr
	 * starts at position 4 and yields "1234567".
	 */
	public static String getPopulateDetailChildren1() {
		
		return " insert into detail_children(id_parent, id_child) " + 
			" select t2.id_parent, t1.id from " + 
			  " (select id, type_log, substr(from_address,length(from_address)-6,7) as number " + 
			  " from sms_callog " + 
			  " where length(from_address) >= 7) t1 " +
			" inner join (select min(id) as id_parent, type_log, from_address, substr(from_address,length(from_address)-6,7) as number " + 
					  " from sms_callog " + 
					  " where length(from_address) >= 7 " +
					  " group by substr(from_address,length(from_address)-6,7), type_log" +
					") t2 " +
			" on t1.number = t2.number and t1.type_log = t2.type_log";
		
	}	

	/**
	 * Addresses shorter than seven characters are grouped by exact address and log type.
	 */
	public static String getPopulateDetailChildren2() {
		
		return " insert into detail_children(id_parent, id_child) " + 
			" select t2.id_parent, t1.id from " + 
			  " (select id, type_log, from_address as number " + 
			  " from sms_callog " + 
			  " where length(from_address) < 7) t1 " +
			" inner join (select min(id) as id_parent, type_log, from_address, from_address as number " + 
					  " from sms_callog " + 
					  " where length(from_address) < 7 " +
					  " group by from_address, type_log" +
					") t2 " +
			" on t1.number = t2.number and t1.type_log = t2.type_log";
		
	}	
	
}
