package com.evravan.hstouchhs4.component;

import java.util.HashMap;

/* Holds the pending RSS changes for one URL, keyed by name. */
public class RSSDataItem {
	public HashMap <String, RSSDataChangeItem> rss_tables;
	public String URL;
	
	public RSSDataItem()
	{
		// Created empty, so callers can add entries without a null check.
		rss_tables = new HashMap <String, RSSDataChangeItem>();
	}
}
