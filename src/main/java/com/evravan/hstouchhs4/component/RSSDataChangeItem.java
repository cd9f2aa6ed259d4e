/*
 * Carries one pending RSS data change: its URL, table, item, new value and optional credentials.
 */
package com.evravan.hstouchhs4.component;

public class RSSDataChangeItem {
public String url, table, item, new_value, user, pass;
	
	public RSSDataChangeItem()
	{
		
	}
	
	public RSSDataChangeItem(String aUrl, String aTable, String aItem, String aValue)
	{
		url = aUrl;
		table = aTable;
		item = aItem;
		new_value = aValue;
	}
}
