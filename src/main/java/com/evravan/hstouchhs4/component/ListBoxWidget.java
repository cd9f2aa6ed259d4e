/*
 * Renders a list box at a set position and runs several list browsers inside it: a flat list of
 * text/value pairs, an event browser (groups, then events), a device browser (location2,
 * location1, devices, controls) and a music browser (categories, genres, artists, albums, tracks,
 * playlists). setProperty fills the layout and style fields. Draw builds the container and list
 * views when rl is still null, and on every call reloads data, applies the filter and attaches a
 * fresh PairAdapter to currentListView. A click goes to processListBox, which records the choice
 * in shared fields, advances a mode field and swaps in the next list through setView, which
 * redraws it. Bound trackbars are resynced after drawing and scrolling, and the music mode and
 * back methods rewind the browse state using BackTo.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.R;
import com.evravan.hstouchhs4.Registry;
import com.evravan.utils.FileUtils;
import com.evravan.utils.Pair;
import com.evravan.utils.Utils;

import java.util.ArrayList;

public class ListBoxWidget extends BaseWidget
{
	/**
	 * Property names that setProperty accepts; each is matched with equals, so case and any
	 * leading underscore must match exactly.
	 */
	public static final String TOP = "Top";
	public static final String LEFT = "Left";
	public static final String WIDTH = "Width";
	public static final String HEIGHT = "Height";
	public static final String ZORDER = "ZOrder";
	public static final String MEMBER_OF_GROUP_NAME = "MemberOfGroupName";
	public static final String FONT_NAME = "FontName";
	public static final String FONT_SIZE = "FontSize";
	public static final String FONT_STYLE = "FontStyle";
	public static final String FONT_COLOR = "FontColor";
	public static final String FONT_COLOR_SEL = "_FontColorSelected";
	public static final String FONT_STYLE_SEL = "FontStyleSelected";
	public static final String FONT_SIZE_SEL = "FontSizeSelected";
	public static final String FONT_NAME_SEL = "FontNameSelected";
	public static final String BACK_IMG_FILE = "BackImageSelected";
	public static final String BACK_COLOR = "BackColor";
	public static final String BACK_COLOR_SELECTED = "BackColorSelected";
	public static final String BORDER_STYLE = "_BorderStyle";
	public static final String KEEP_SEL_VISIBLE = "_KeepSelectionVisible";
	public static final String TEXT = "Text";
	public static final String FILTER = "_Filter";
	public static final String LINKED_LIST_ID = "LinkedListID";

	/**
	 * View type ids returned by PairAdapter.getItemViewType; ListView needs them to lie in 0 to
	 * getViewTypeCount() - 1, which is 0 to 1 here.
	 */
	private static final int VIEW_NORMAL = 0;
	private static final int VIEW_HEADER = 1;

	// Event chosen in the list, kept for the confirmation dialog
	private static String triggerSelectedText = "";
	/**
	 * Static, so every ListBoxWidget instance shares them; the dialog's Ok handler reads them when
	 * it is pressed instead of capturing them when the dialog is built.
	 */
	private static String triggerSelectedValue = "";

	/**
	 * Layout values. Draw rescales them in place once through Utils.fixSizeW and fixSizeH, guarded
	 * by scaled, so after the first Draw they hold screen pixels rather than design units.
	 */
	public int left;
	public int top;
	public int width;
	public int height;

	public String zOrder = "Back";
	public String memberOfGroupName = "";
	public String fontName = "";
	public String fontSize = "";
	public String fontStyle = "";
	public String fontStyleSelected = "";
	public String fontSizeSelected = "";
	public String fontNameSelected = "";
	public String backImageFile = "";
	/**
	 * Parsed with Integer.parseInt, so a value outside the signed int range makes setProperty
	 * return false and leaves the old color.
	 */
	public int backColor;
	public int backColorSelected;
	public String borderStyle = "";
	public boolean keepSelectionVisible;
	public int fontColor;
	public int fontColorSelected;
	public String text = "";
	public String filter = "";
	/**
	 * Id of another widget that receives each selection from this list through processListBox with
	 * fromLinked true; it is looked up with Registry.getWidgetByID on every click.
	 */
	public double linkedListID;

	/**
	 * Parallel lists for the flat list: Draw pairs selectText[i] with selectValue[i], so
	 * selectValue needs at least as many entries as selectText, or the get in Draw throws.
	 */
	public ArrayList<String> selectText = new ArrayList<String>();
	public ArrayList<String> selectValue = new ArrayList<String>();
	/**
	 * Last clicked pair. The flat list's arrow marker follows selectedText, and processListBox
	 * receives both values.
	 */
	public String selectedText = "";
	public String selectedValue = "";
	
	public boolean HideLocation2;
	
	public int ListArtistTopIndex;
	public int ListGenreTopIndex;
	public int ListAlbumTopIndex;
	
	/**
	 * Container returned by Draw. It stays null until the first Draw, and that null test is what
	 * limits the list views to being built once.
	 */
	public RelativeLayout rl;
	public Activity gActivity;
	
	/**
	 * One list view per browse level. Only the views for the branch Draw picks are created, and
	 * the rest stay null; currentListView is the one inside rl and the target of scrolling,
	 * adapters and slider sync.
	 */
	public ListView lvDevicesControl;
	public ListView lvDevicesDevices;
	public ListView lvDevicesLocations1;
	public ListView lvDevicesLocations2;
	public ListView lvMusicAlbums;
	public ListView lvMusicArtists;
	public ListView lvMusicCategories;
	public ListView lvMusicGenres;
	public ListView lvMusicPlaylists;
	public ListView lvMusicTracks;
	public ListView lvEventsGroups;
	public ListView lvEventsEvents;
	public ListView lvNormal;
	public ListView currentListView;
	
	/**
	 * Music back level read by Music_Set_Selector_Back: 0 returns to categories, 1 to genres, 2 to
	 * artists, 3 to albums and 5 to playlists. processListBox raises it as the user goes deeper.
	 */
	public int BackTo;
	private PairAdapter gPA; // Adapter currently attached to the list

	/**
	 * Passes every pair to BaseWidget first and ignores its result, then stores the names this
	 * class knows; unknown names still return true. A number that fails to parse, such as Width
	 * "abc", throws, leaves the field unchanged and returns false.
	 */
	public boolean setProperty(String strName, String strValue)
	{
		super.setProperty(strName, strValue);
		try
		{
			if (strName.equals(LEFT))
			{
				left = Integer.parseInt(strValue);
			}
			else if (strName.equals(TOP))
			{
				top = Integer.parseInt(strValue);
			}
			else if (strName.equals(WIDTH))
			{
				width = Integer.parseInt(strValue);
			}
			else if (strName.equals(HEIGHT))
			{
				height = Integer.parseInt(strValue);
			}
			else if (strName.equals(ZORDER))
			{
				zOrder = strValue;
			}
			else if (strName.equals(MEMBER_OF_GROUP_NAME))
			{
				memberOfGroupName = strValue;
			}
			else if (strName.equals(FONT_NAME))
			{
				fontName = strValue;
			}
			else if (strName.equals(FONT_SIZE))
			{
				fontSize = strValue;
			}
			else if (strName.equals(FONT_STYLE))
			{
				fontStyle = strValue;
			}
			else if (strName.equals(FONT_COLOR))
			{
				fontColor = Integer.parseInt(strValue);
			}
			else if (strName.equals(FONT_COLOR_SEL))
			{
				fontColorSelected = Integer.parseInt(strValue);
			}
			else if (strName.equals(FONT_STYLE_SEL))
			{
				fontStyleSelected = strValue;
			}
			else if (strName.equals(FONT_SIZE_SEL))
			{
				fontSizeSelected = strValue;
			}
			else if (strName.equals(FONT_NAME_SEL))
			{
				fontNameSelected = strValue;
			}
			else if (strName.equals(BACK_IMG_FILE))
			{
				backImageFile = strValue;
			}
			else if (strName.equals(BACK_COLOR))
			{
				backColor = Integer.parseInt(strValue);
			}
			else if (strName.equals(BACK_COLOR_SELECTED))
			{
				backColorSelected = Integer.parseInt(strValue);
			}
			else if (strName.equals(BORDER_STYLE))
			{
				borderStyle = strValue;
			}
			else if (strName.equals(KEEP_SEL_VISIBLE))
			{
				// Boolean.parseBoolean never throws; any text other than "true", ignoring case,
				// gives false.
				keepSelectionVisible = Boolean.parseBoolean(strValue);
			}
			else if(strName.equals(LINKED_LIST_ID))
			{
				linkedListID = Double.parseDouble(strValue);
			}
			else if(strName.equals(TEXT))
			{
				text = strValue;
			}
			else if(strName.equals(FILTER))
			{
				filter = strValue;
			}

			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Adds the owning group's left and top to the margins when memberOfGroupName is set, e.g. left
	 * 20 in a group at left 100 gives a left margin of 120. If the group lookup throws, null is
	 * returned and rl gets no layout params.
	 */
	private RelativeLayout.LayoutParams setLayout()
	{
		try
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.setMargins(left + (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).left), top + (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).top), 0, 0);
			params.width = width;
			params.height = height;
			return params;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	public void scrollTo(int toPosition, final Activity activity)
	{
		// Puts item toPosition 10 pixels below the list's top edge before trackbars are resynced.
		currentListView.setSelectionFromTop(toPosition, 10);
		syncSlidersToListBox(activity);
	}
	
	/**
	 * Scrolls by whole rows estimated from the widget height: with height 300 and 6 visible rows
	 * each step is 50 pixels, so amountScrolled 2 scrolls 100 pixels over 50 ms. With no visible
	 * rows itemHeight stays 0 and nothing moves.
	 */
	public void scrollBy(int amountScrolled, final Activity activity)
	{
		int visibleItems = getVisibleItems();
		int itemHeight = 0;
		
		if (visibleItems > 0)
		{
			itemHeight = height / visibleItems;
		}
		
		currentListView.smoothScrollBy(itemHeight * amountScrolled, 50);
		
		// This sync runs as the smooth scroll starts; the scroll listener syncs again once
		// scrolling goes idle.
		syncSlidersToListBox(activity);
	}
	
	/**
	 * Counts the non-null children for indexes up to getLastVisiblePosition; getChildAt returns
	 * null past the attached children, so the result is never more than getChildCount().
	 */
	private int getVisibleItems()
	{
		int actualItems = 0;
		for (int i = 0; i <= currentListView.getLastVisiblePosition(); i++)
		{
			if (currentListView.getChildAt(i) != null)
			{
				actualItems++;
			}
		}
		return actualItems;
	}
	
	/**
	 * On the first call builds rl and the list views for the status reference; on every call
	 * reloads the data into currentListView and returns rl. The refill is how setView with
	 * drawAfter true and the music setup fill a list that has just been shown.
	 */
	@Override
	public View Draw(boolean bOnTimer, final Activity activity)
	{
		ArrayList<Pair> listVals = null;
		
		if (rl == null)
		{
			// Each fixSize call converts the stored value in place, so scaled keeps a second build
			// from scaling the same widget twice.
			if (!scaled)
			{
				top = Utils.fixSizeH(top);
				left = Utils.fixSizeW(left);
				width = Utils.fixSizeW(width);
				height = Utils.fixSizeH(height);
				scaled = true;
			}

			gActivity = activity;

			// Only the idle state triggers a sync, so a bound trackbar updates once per fling
			// rather than on every scroll frame.
			AbsListView.OnScrollListener lvScroll = new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						syncSlidersToListBox(activity);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// NO OP

				}
			};

			// Shared by every list view built here. It stores the clicked pair in selectedText and
			// selectedValue, and for a tagged list runs processListBox on this widget and on the
			// linkedListID widget with fromLinked true, then runs the widget's own action through
			// HandleAction. An exception in any step skips the steps after it.
			AdapterView.OnItemClickListener lvClick = new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// Footer rows are added with null data, so clicking one throws on
						// item.Name and the catch ends the click with nothing done.
						Pair item = (Pair)parent.getItemAtPosition(position);

						selectedText = item.Name;
						selectedValue = item.Value;

						Object listTag = parent.getTag();
						if(listTag != null)
						{
							// The tag is the widget id set in Draw. The lookup only decides
							// whether to go on, and processListBox then runs on this instance.
							ListBoxWidget taggedList = (ListBoxWidget) Registry.getWidgetByID(Double.valueOf(listTag.toString()));
							if(taggedList != null)
							{
								processListBox(selectedText, selectedValue, activity, false);
							}

							// Let the linked list react to the selection too
							ListBoxWidget linkedList = (ListBoxWidget) Registry.getWidgetByID(linkedListID);
							if(linkedList != null)
							{
								linkedList.processListBox(selectedText, selectedValue, activity, true);
							}
						}

						HandleAction(true, false, activity);
					}
					catch(Exception ex)
					{}
				}

			};

			rl = new RelativeLayout(activity);
			rl.setLayoutParams(setLayout());

			// Drawable.createFromPath returns null for a file it cannot read, which leaves the
			// background as it was.
			if (!backImageFile.equals(""))
			{
				try
				{
					Drawable bg = Drawable.createFromPath(FileUtils.getActualPath(backImageFile));
					if(bg != null)
					{
						rl.setBackgroundDrawable(bg);
					}
				}
				catch(Exception ex)
				{}
			}

			// create a drawable which will be used as a color spacer for the listview lines
			ColorDrawable cd = new ColorDrawable(Color.BLACK);
			
			// Picks the browser layout from the status reference. Each branch creates the list
			// views for its levels, wires the shared click and scroll listeners, tags them with id
			// for the click handler, and puts only the first level into rl.
			switch (hsStatusRefDeSelGlobal())
			{
				case Constants.EventsControlAssoc: // Events				
					lvEventsGroups = new ListView(activity);
					lvEventsGroups.setCacheColorHint(Color.TRANSPARENT);
					lvEventsGroups.setTag(id);
					lvEventsGroups.setOnItemClickListener(lvClick);
					lvEventsGroups.setOnScrollListener(lvScroll);		
					lvEventsGroups.setDivider(cd);
					lvEventsGroups.setDividerHeight(1);
					lvEventsGroups.setFooterDividersEnabled(true);
					// An empty footer with footer dividers enabled draws a divider under the last
					// real row; its null data makes clicks on it do nothing in lvClick.
					View groupsFooter = new View(activity);
					lvEventsGroups.addFooterView(groupsFooter, null, true);
					
					lvEventsEvents = new ListView(activity);
					lvEventsEvents.setCacheColorHint(Color.TRANSPARENT);
					lvEventsEvents.setTag(id);
					lvEventsEvents.setOnItemClickListener(lvClick);
					lvEventsEvents.setOnScrollListener(lvScroll);		
					lvEventsEvents.setDivider(cd);
					lvEventsEvents.setDividerHeight(1);
					lvEventsEvents.setFooterDividersEnabled(true);
					View eventsFooter = new View(activity);
					lvEventsEvents.addFooterView(eventsFooter, null, true);
					
					rl.addView(lvEventsGroups);
					currentListView = lvEventsGroups;
	
					break;
	
				// All four device levels are built now. setView swaps them in later as the user
				// drills from location2 down to controls.
				case Constants.DeviceControlAssoc: // Devices			
					// create locations2 lv
					lvDevicesLocations2 = new ListView(activity);
					lvDevicesLocations2.setCacheColorHint(Color.TRANSPARENT);
					lvDevicesLocations2.setTag(id);
					lvDevicesLocations2.setOnItemClickListener(lvClick);
					lvDevicesLocations2.setOnScrollListener(lvScroll);
					
					lvDevicesLocations2.setDivider(cd);
					lvDevicesLocations2.setDividerHeight(1);
					
					lvDevicesLocations2.setMinimumHeight(10);
					lvDevicesLocations2.setFooterDividersEnabled(true);
					View foot = new View(activity);
					lvDevicesLocations2.addFooterView(foot, null, true);
					
					// create locations 1 lv
					lvDevicesLocations1 = new ListView(activity);
					lvDevicesLocations1.setCacheColorHint(Color.TRANSPARENT);
					lvDevicesLocations1.setTag(id);
					lvDevicesLocations1.setOnItemClickListener(lvClick);
					lvDevicesLocations1.setOnScrollListener(lvScroll);
					lvDevicesLocations1.setDivider(cd);
					lvDevicesLocations1.setDividerHeight(1);
					
					lvDevicesLocations1.setMinimumHeight(10);
					lvDevicesLocations1.setFooterDividersEnabled(true);
					View foot2 = new View(activity);
					lvDevicesLocations1.addFooterView(foot2, null, true);
					
					// Create devices lv
					lvDevicesDevices = new ListView(activity);
					lvDevicesDevices.setCacheColorHint(Color.TRANSPARENT);
					lvDevicesDevices.setTag(id);
					lvDevicesDevices.setOnItemClickListener(lvClick);
					lvDevicesDevices.setOnScrollListener(lvScroll);
					lvDevicesDevices.setDivider(cd);
					lvDevicesDevices.setDividerHeight(1);
					
					lvDevicesDevices.setMinimumHeight(10);
					lvDevicesDevices.setFooterDividersEnabled(true);
					View foot3 = new View(activity);
					lvDevicesDevices.addFooterView(foot3, null, true);

					// Create control lv
					lvDevicesControl = new ListView(activity);
					lvDevicesControl.setCacheColorHint(Color.TRANSPARENT);
					lvDevicesControl.setTag(id);
					lvDevicesControl.setOnItemClickListener(lvClick);
					lvDevicesControl.setOnScrollListener(lvScroll);
					lvDevicesControl.setDivider(cd);
					lvDevicesControl.setDividerHeight(1);
					
					lvDevicesControl.setMinimumHeight(10);
					lvDevicesControl.setFooterDividersEnabled(true);
					View foot4 = new View(activity);
					lvDevicesControl.addFooterView(foot4, null, true);
						
					rl.addView(lvDevicesLocations2);
					currentListView = lvDevicesLocations2;
	
					break;
	
				// Music lists get no divider or footer. Categories and genres are filled now by
				// calling Draw with musicDisplayMode set to each; rl already exists, so those
				// calls only refill currentListView. The saved mode is then restored, and the
				// artists list is the one shown.
				case Constants.Music_Control.Control_PL_Selector: // Music
					lvMusicCategories = new ListView(activity);
					lvMusicCategories.setCacheColorHint(Color.TRANSPARENT);
					lvMusicCategories.setTag(id);
					lvMusicCategories.setOnItemClickListener(lvClick);
					lvMusicCategories.setOnScrollListener(lvScroll);

					lvMusicPlaylists = new ListView(activity);
					lvMusicPlaylists.setCacheColorHint(Color.TRANSPARENT);
					lvMusicPlaylists.setTag(id);
					lvMusicPlaylists.setOnItemClickListener(lvClick);
					lvMusicPlaylists.setOnScrollListener(lvScroll);		

					lvMusicGenres = new ListView(activity);
					lvMusicGenres.setCacheColorHint(Color.TRANSPARENT);
					lvMusicGenres.setTag(id);
					lvMusicGenres.setOnItemClickListener(lvClick);
					lvMusicGenres.setOnScrollListener(lvScroll);

					lvMusicArtists = new ListView(activity);
					lvMusicArtists.setCacheColorHint(Color.TRANSPARENT);
					lvMusicArtists.setTag(id);
					lvMusicArtists.setOnItemClickListener(lvClick);
					lvMusicArtists.setOnScrollListener(lvScroll);

					lvMusicAlbums = new ListView(activity);
					lvMusicAlbums.setCacheColorHint(Color.TRANSPARENT);
					lvMusicAlbums.setTag(id);
					lvMusicAlbums.setOnItemClickListener(lvClick);
					lvMusicAlbums.setOnScrollListener(lvScroll);

					lvMusicTracks = new ListView(activity);
					lvMusicTracks.setCacheColorHint(Color.TRANSPARENT);
					lvMusicTracks.setTag(id);
					lvMusicTracks.setOnItemClickListener(lvClick);
					lvMusicTracks.setOnScrollListener(lvScroll);
		
					currentListView = lvMusicCategories;
					int tmpMusicDisplayMode = musicDisplayMode;
					musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_CATEGORIES;
					this.Draw(false, activity);
					
					currentListView = lvMusicGenres;
					musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_GENRES;
					this.Draw(false, activity);
					rl.addView(lvMusicArtists);
				
					currentListView = lvMusicArtists;
					musicDisplayMode = tmpMusicDisplayMode;

					// BackTo 0 makes the first back from this list go to categories.
					BackTo = 0;
					
					break;
	
				default: // Normal list
					lvNormal = new ListView(activity);
					lvNormal.setCacheColorHint(Color.TRANSPARENT);
					lvNormal.setTag(id);
					lvNormal.setOnItemClickListener(lvClick);
					lvNormal.setOnScrollListener(lvScroll);		
					lvNormal.setDivider(cd);
					lvNormal.setDividerHeight(1);
					lvNormal.setFooterDividersEnabled(true);
					View normalFooter = new View(activity);
					lvNormal.addFooterView(normalFooter, null, true);
					
					currentListView = lvNormal;
					
					rl.addView(currentListView);
					
					break;
			}
			rl.setBackgroundColor(backColor);
		}
		else
		{
			Log.d("HSTouch", "Drawing existing listview");
		}

		// Data loads only for status type 3, music data from getStatusValueArray for the current
		// musicDisplayMode, and type 1, the flat selectText/selectValue list. Other types return
		// rl without touching the adapter.
		int hsStatusTypeDeSel = this.hsStatusTypeDeSel;

		if (hsStatusTypeDeSel == 1 || hsStatusTypeDeSel == 3) // List
		{
			if(hsStatusTypeDeSel == 3) // Music Category
			{
				listVals = getStatusValueArray(false, musicDisplayMode, activity);
			}
			else if(hsStatusTypeDeSel == 1) // List
			{	
				// With an empty selectText, listVals stays null and the placeholder below takes
				// over.
				int nCount = selectText.size();
				if(nCount > 0)
				{
					listVals = new ArrayList<Pair>();
					for(int i = 0; i < nCount; i++)
					{
						Pair p = new Pair();
						p.Name = selectText.get(i);
						p.Value = selectValue.get(i);
						p.Tag = "";
						listVals.add(p);
					}

					if(selectedText.equals(""))
					{
					}
				}
			}
			else
			{
				// This should never happen!
			}

			// An empty or missing result becomes a single "No Data" pair so the list is never
			// blank; its value is also "No Data", and processListBox receives that value if the
			// row is clicked.
			if (listVals == null || listVals.size() == 0)
			{
				// Placeholder entry when there is nothing to show
				listVals = new ArrayList<Pair>();
				Pair p = new Pair();
				p.Name = "No Data";
				p.Value = "No Data";
				p.Tag = "";
				listVals.add(p);
			}
			
			// Keeps only the names filterMatch accepts, e.g. filter "b*" keeps "Beatles" and drops
			// "Adele". The filter can also drop the "No Data" placeholder, which is why the empty
			// check runs again below.
			if(!filter.equals(""))
			{
				ArrayList<Pair> tmpFiltered = new ArrayList<Pair>();
				for (Pair p : listVals)
				{
					if(filterMatch(p.Name, filter))
					{
						tmpFiltered.add(p);
					}
				}

				listVals = tmpFiltered; // Use the filtered list
			}
			
			if(listVals.size() == 0)
			{
				// Placeholder entry when the filter removed everything
				listVals = new ArrayList<Pair>();
				Pair p = new Pair();
				p.Name = "No Data";
				p.Value = "No Data";
				p.Tag = ""; 
				listVals.add(p);
			}

			if (hsStatusRefDeSelGlobal() < 0 && !(hsStatusRefDeSelGlobal() == Constants.Music_Control.Control_PL_Selector && musicDisplayMode == Constants.MusicDisplayModes.DISPLAY_TRACKS))
			{
				UpdateModeDisplay(activity);
			}
			
			if (deviceDisplayMode == 2)
			{
			}
			if (eventsDisplayMode == 2)
			{
			}

			// Each Draw builds a new PairAdapter. gPA is set only after setAdapter succeeds, so it
			// holds the last adapter that was attached.
			try
			{
				PairAdapter pa = new PairAdapter(activity, 0, listVals);

				currentListView.setAdapter(pa);

				// Keep the adapter for listViewDataChanged
				gPA = pa;
			}
			catch (Exception exDupeView)
			{}
			syncSlidersToListBox(activity);	
		}

		return rl;
	}
	
	/**
	 * Scans every registered widget for trackbars whose change actions adjust level up or down and
	 * target this widget's id. It sets the maximum to the item count, which includes any footer
	 * row, and the value to the first visible position, or to the count when the last row is in
	 * view: with 40 items and 8 rows shown, top 12 gives 12 and top 32 gives 40. Any exception
	 * ends the scan silently.
	 */
	public void syncSlidersToListBox(Activity activity)
	{
		// If this ListWidget has a tracker, set it appropriately
		try
		{
			for (BaseWidget bw : Registry.widgetList)
			{
				if (bw.widgetType.equals("HS_TrackBar"))
				{
					for (TouchAction ta2 : bw.actionsChange)
					{			
						// Actions 39 and 38 scroll this listbox
						if ((ta2.action == TouchAction.Actions.Control_AdjustLevelDown || ta2.action == TouchAction.Actions.Control_AdjustLevelUp)
							&& ta2.actionControlID == id.doubleValue())
						{
							// Sync the slider here
							int totalItems = currentListView.getCount();
							int topIndex = currentListView.getFirstVisiblePosition();
							int actualItems = getVisibleItems();
							TrackbarWidget tw = (TrackbarWidget) bw;
							tw.maximum = totalItems;

							// Is the last item shown?
							if (topIndex + actualItems >= totalItems)
							{
								tw.value = totalItems;
							}
							else
							{
								tw.value = topIndex;
							}

							tw.Draw(false, activity);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Change the current listview being shown
	 * 
	 * @param newListView
	 */
	public void setView(final ListView newListView, final Activity activity, boolean drawAfter, int animDirection)
	{
		// 0 = none
		// 1 = right
		// 2 = left
		
		try
		{
			// Clearing rl first means it holds exactly one list view. Direction 1 slides the
			// outgoing list with slide_right and the incoming list with slide_left, direction 2
			// does the reverse, and 0 adds no animation.
			rl.removeAllViews();

			if (animDirection == 1)
			{
				if(currentListView != null)
				{
					currentListView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_right));
				}
				newListView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_left));
			}
			else if (animDirection == 2)
			{
				if(currentListView != null)
				{
					currentListView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_left));
				}
				newListView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_right));
			}

			currentListView = newListView;
			rl.addView(currentListView);

			// With drawAfter false the new list keeps the adapter it already has, which the music
			// back path relies on.
			if (drawAfter)
				Draw(false, activity);
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Moves the browser one level deeper for the status reference in use, reading and updating the
	 * shared mode fields and List selections, or acts on a final choice: run an event, control a
	 * device, play music, show a screen or set a value. fromLinked only keeps a device's special
	 * screen from opening. UpdateModeDisplay follows each branch, and any exception is logged and
	 * skips the rest.
	 */
	private void processListBox(String selectedText, String selectedValue, final Activity activity, boolean fromLinked)
	{
		try
		{	
			switch (hsStatusRefDeSelGlobal())
			{
				case Constants.EventsControlAssoc: // Events
					switch(eventsDisplayMode)
					{
						case Constants.EventsDisplayModes.DISPLAY_GROUPS: // Group selected
							// The group name is kept in ListGroup before the events list is shown
							// and refilled.
							ListGroup = selectedText;
							eventsDisplayMode = Constants.EventsDisplayModes.DISPLAY_EVENTS;
							setView(lvEventsEvents, activity, true, 1);
							break;
						case Constants.EventsDisplayModes.DISPLAY_EVENTS: // Event selected
							
							// The confirmation appears only when a screen whose lowercased title
							// equals screenName is currently shown; otherwise the choice is stored
							// and nothing runs.
							boolean inEventsScreen = false;
							for(Screen screen : Registry.screens)
							{
								if(screenName.equals(screen.screenTitle.toLowerCase()))
								{
									if(screen.rl.isShown())
									{
										inEventsScreen = true;
									}
								}
							}
							
							// Triggered from events screen
							triggerSelectedText = selectedText;
							triggerSelectedValue = selectedValue;
							
							if(inEventsScreen)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage("Run Event?")
								       .setCancelable(false)
								       .setPositiveButton("Ok", new DialogInterface.OnClickListener()
								       {
								           public void onClick(final DialogInterface dialog, final int id)
								           {
								        	   // The stored value is parsed as an int event number,
								        	   // so only numeric event values can run.
								        	   Utils.TriggerEvent(Integer.parseInt(triggerSelectedValue), triggerSelectedText);
								           }
								       })
								       .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
								       {
								           public void onClick(final DialogInterface dialog, final int id)
								           {
								                dialog.cancel();
								           }
								       });
								
								builder.create().show();
							}
							break;
					}
					break;
				case Constants.DeviceControlAssoc: // Devices
					switch(deviceDisplayMode)
					{
						// Each location click stores the chosen name and moves down one level:
						// location2, then location1, then devices.
						case display_location2: // Location2 selected
							ListLocation2 = selectedText;
							deviceDisplayMode = display_location1;
							setView(lvDevicesLocations1, activity, true, 1);
							
							break;
						case display_location1: // Location1 selected
							ListLocation1 = selectedText;
							deviceDisplayMode = display_devices;
							setView(lvDevicesDevices, activity, true, 1);
							
							break;
						case display_devices: // Device selected
							// ListDeviceRef keeps the clicked device for the control level and its
							// row markers. When BuildSpecialScreen returns a name, that screen is
							// shown instead of the control list, unless the click came from a
							// linked list; the mode then stays at devices.
							ListDeviceRef = selectedValue;
							String scrName = Utils.BuildSpecialScreen(ListDeviceRef, "", activity, 0);
							if(scrName.equals("")) 
							{
								// Build device controls list
								deviceDisplayMode = display_control;
								setView(lvDevicesControl, activity, true, 1);
							}
							else
							{
								if(!fromLinked) // not when triggered from a linked list
									showScreen(scrName, false, true, false, activity);
							}
							
							break;
						case display_control: // Control selected
							// Find the control in the deviceInfo to get correct control information
							if(!supressActionAssociation)
							{
								DeviceInfo di = Registry.devMap.get(ListDeviceRef);
								if(di != null)
								{
									if( di.Control != null )
									{
										for(CAPIControl c : di.Control)
										{
											if(c.Label.equals(selectedText))
											{
												Utils.ControlDevice(Integer.parseInt(ListDeviceRef.substring(1)), c.ControlData, c.ControlValue, c.ControlType, c.Label, "", "");
											}
										}
									}
								}
							}
							
							break;
					}
					break;
					
				case Constants.Music_Control.Control_PL_Selector: // Music
					switch(musicDisplayMode)
					{
						// Matches the clicked name against fixed category labels. A name that
						// matches none leaves the mode and list unchanged, but BackTo and
						// ListCategories are still set. Genres clears the filter, while Artists,
						// Albums and Tracks save it without clearing it.
						case Constants.MusicDisplayModes.DISPLAY_CATEGORIES: // Category selected
							BackTo = 0;
							ListCategories = selectedText;
							if(selectedText.equals("Genres"))
							{
								musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_GENRES;
								filter = ""; // Clear the filter
								setView(lvMusicGenres, activity, true, 1);
							}
							else if(selectedText.equals("Artists"))
							{
								ListGenre = "All Genres";
								ListGenreFilter = filter;
								musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ARTISTS;
								setView(lvMusicArtists, activity, true, 1);
							}
							else if(selectedText.equals("Albums"))
							{
								ListArtist = "All Artists";
								ListArtistFilter = filter;
								musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ALBUMS;
								setView(lvMusicAlbums, activity, true, 1);
							}
							else if(selectedText.equals("Playlists"))
							{
								musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_PLAYLISTS;
								setView(lvMusicPlaylists, activity, true, 1);
							}
							else if(selectedText.equals("Tracks"))
							{
								// Tracks resets artist, album and genre to their All labels and
								// clears the playlist, so playback is not narrowed.
								ListArtist = "All Artists";
								ListAlbum = "All Albums";
								ListGenre = "All Genres";
								ListPlaylist = "";
								ListAlbum = "All Albums";
								ListAlbumFilter = filter;
								musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_TRACKS;
								setView(lvMusicTracks, activity, true, 1);
							}
							
							break;	
						// Each level saves the current filter under the level being left so that
						// Music_Set_Selector_Back can restore it, clears the filter for the next
						// list, and sets BackTo to the level to return to.
						case Constants.MusicDisplayModes.DISPLAY_GENRES: // Genre selected
							// Make sure proper back is updated later on
							BackTo = 1;
							ListGenre = selectedText;
							ListGenreFilter = filter;
							musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ARTISTS;
							filter = ""; // Clear the filter
							setView(lvMusicArtists, activity, true, 1);
								
							break;	
						case Constants.MusicDisplayModes.DISPLAY_ARTISTS: // Artist selected
							// Make sure proper back is updated later on
							BackTo = 2;
							ListArtist = selectedText;
							ListArtistFilter = filter;
							musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ALBUMS;
							filter = ""; // Clear the filter
							setView(lvMusicAlbums, activity, true, 1);
	
							break;	
						case Constants.MusicDisplayModes.DISPLAY_ALBUMS: // Album selected
							// Make sure proper back is updated later on
							BackTo = 3;
							ListAlbum = selectedText;
							ListAlbumFilter = filter;
							musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_TRACKS;
							filter = ""; // Clear the filter
							setView(lvMusicTracks, activity, true, 1);

							break;	
						// With a playlist set, only the playlist and an optional track name are
						// passed. Otherwise the All labels become empty strings, e.g. "All
						// Artists", album "Blue", "All Genres" passes "", "Blue", "" and the track
						// name. With all three empty, the track name goes in a different argument
						// slot. "All Tracks" passes no track name, and Now Playing is built after
						// any play request.
						case Constants.MusicDisplayModes.DISPLAY_TRACKS: // Track selected
							if(!supressActionAssociation)
							{
								// Make sure proper back is updated later on
								BackTo = 3;
								
								if(!ListPlaylist.equals("")) // If a playlist was set, disregard other variables
								{
									if(selectedText.equals("All Tracks"))
									{
										Utils.playMusic(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, "", "", ListPlaylist, "", "", "", "", "");
									}
									else
									{
										Utils.playMusic(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, "", "", ListPlaylist, "", "", "", "", selectedText);
									}
								}
								else
								{
									String aArtist = (ListArtist.equals("All Artists")) ? "" : ListArtist;
									String aAlbum = (ListAlbum.equals("All Albums")) ? "" : ListAlbum;
									String aGenre = (ListGenre.equals("All Genres")) ? "" : ListGenre;

									if(selectedText.equals("All Tracks"))
									{
										Utils.playMusic(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, aArtist, aAlbum, "", aGenre, "", "", "", "");											
									}
									else
									{
										if(aArtist.equals("") && aAlbum.equals("") && aGenre.equals(""))
										{
											Utils.playMusic(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, "", "", "", "", selectedText, "", "", "");											
										}
										else
										{
											Utils.playMusic(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, aArtist, aAlbum, "", aGenre, "", "", "", selectedText);
										}
									}										
								}
	
								// Build and show a "Now Playing" screen
								Utils.BuildScreen("Now Playing", activity, 3, false, false);
							}							
							
							break;	
							
						// BackTo 0 makes a later back go to categories rather than to the playlist
						// list.
						case Constants.MusicDisplayModes.DISPLAY_PLAYLISTS: // Playlist selected
							// Make sure proper back is updated later on
							BackTo = 0;
							ListPlaylist = selectedText;
							musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_TRACKS; // Jump to the track selection
							setView(lvMusicTracks, activity, true, 1);
							
							break;
					}
					
					break;
				case Constants.Music_Control.Control_PL_CurrentPlaylist: // Current playlist
					{
						// Only the text before the first separator this pattern matches is used,
						// as the track to skip to; split never returns null, and an empty value
						// gives an empty first element.
						String[] arry = selectedValue.split("\\\\\\\\\\\\\\\\\\\\\\\\");

						if (arry != null)
						{
							String value = arry[0];
	
							Utils.MusicCommand(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, Constants.music_commands.Music_Commands_SkipToTrack, value);
						}
					}
			
					break;			

				// A non-empty value is handed to BuildSpecialScreen with the energy viewer type,
				// and the screen is shown only when a name comes back.
				case Constants.EnergyDataAssoc:
					// Not a normal HS device value, just view energy viewer screen
					try
					{
						if (!selectedValue.equals(""))
						{
							String scrName = Utils.BuildSpecialScreen(selectedValue, "energy_viewer", activity, 0);
							if (!scrName.equals(""))
							{
								showScreen(scrName, false, true, false, activity);
							}
						}
					}
					catch (Exception ex)
					{
					}
					break;
				// The value must parse to a positive int camera id; "No Data" or 0 do nothing,
				// because the parse error is caught here.
				case Constants.CamerasControlAssoc:
					// Show the special screen for a positive value
					try
					{
						int cameraId = Integer.parseInt(selectedValue);

						if (cameraId > 0)
						{
							String scrName = Utils.BuildSpecialScreen("", "", activity, cameraId);
							if (!scrName.equals(""))
							{
								showScreen(scrName, false, true, false, activity);
							}
						}
					}
					catch (Exception ex)
					{}
					break;

				// A positive status reference receives the clicked value, parsed as an int, as a
				// new device value, unless supressActionAssociation blocks the write.
				default: // Just a normal list
					// Call the action's status feedback, or just do a listview refresh.
					if (hsStatusRefDeSelGlobal() > 0)
					{
						if (!supressActionAssociation) // Check for supression
						{
							Utils.SetDeviceValue(hsStatusRefDeSelGlobal(), Integer.parseInt(selectedValue));
						}
					}
					else if (hsStatusRefDeSelGlobal() >= 0)
					{
						((ArrayAdapter<?>) currentListView.getAdapter()).notifyDataSetChanged();
					}
					break;
			}
			
			// Next, handle all states that need to be drawn
			UpdateModeDisplay(activity);
		}
		catch (Exception ex)
		{
			Log.d("HSTOUCH", "Error in processListBox: " + ex.getMessage());
		}
	}
	
	/**
	 * Refreshes the last adapter Draw attached, and only while currentListView is visible. Before
	 * the first Draw both are null, and the resulting exception is only logged.
	 */
	public void listViewDataChanged()
	{
		try
		{
			if (currentListView.getVisibility() == View.VISIBLE)
			{
				gPA.notifyDataSetChanged();
			}
		}
		catch (Exception ex)
		{
			Log.d("HSTOUCH", "Error in listViewDataChanged: " + ex.getMessage());
		}
	}

	/**
	 * Looks only at the rows currently laid out and refreshes the first one whose tag text equals
	 * device. A device whose row is off screen is left alone; getView fills it from devMap when
	 * the row is built again.
	 */
	public void UpdateListItem(String device)
	{
		int nItemCount = currentListView.getChildCount();		

		// Iterate through all of the lv's child nodes
		for (int j = 0; j < nItemCount; j++)
		{
			View row = currentListView.getChildAt(j);

			if (row != null)
			{
				// Device rows are tagged with their device reference
				Object tag = row.getTag();

				if (tag != null)
				{
					String strTag = tag + "";

					if (strTag.equals(device))
					{
						UpdateView(row, device);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Rewrites the status text (id 101) and icon (id 103) of a device row built by getView,
	 * showing "Unknown" for a device not in devMap. The background getView set is cleared first,
	 * and the bitmap is then set as the image content.
	 */
	private void UpdateView(View vItem, String device)
	{
		Log.d("HSTOUCH", "START:");
		TextView tvDevText = (TextView) vItem.findViewById(101);
		ImageView iV2 = (ImageView) vItem.findViewById(103);
		
		iV2.setBackgroundDrawable(null);
	
		DeviceInfo di = Registry.devMap.get(device);
		if (di != null)
		{
			tvDevText.setText(di.Status.status + " ");
			if (!di.Status.imagefile.equals(""))
			{
				Bitmap bmp = Utils.RetrieveImageFromFile(null, di.Status.imagefile);

				if (bmp != null)
				{
					if (iV2 != null)
					{
						iV2.setImageBitmap(bmp);
					}
				}
			}
		}	
		else
		{
			tvDevText.setText("Unknown");
		}
		Log.d("HSTOUCH", "END:");
	}
	
	/**
	 * Two filter forms. With a "*", it is a case-insensitive prefix test on the text before the
	 * first "*", e.g. "be*" accepts "Beatles". Otherwise a "-" makes a range on the first
	 * character using filter characters 0 and 2, e.g. "A-F" accepts "Cream" but not "cream",
	 * because chars compare by code. Any other filter, and any exception such as a value shorter
	 * than the prefix, accepts the value.
	 */
	private boolean filterMatch(String val, String filter)
	{
		try
		{
			if (filter.equals("")) return true;
		
			
			if(filter.contains("*"))
			{
				String prefix = filter.substring(0, filter.indexOf("*"));
				String valPrefix = val.substring(0, prefix.length());
				
				return prefix.toLowerCase().equals(valPrefix.toLowerCase());
			}
			else if(filter.contains("-"))
			{
				char min = filter.charAt(0);
				char max = filter.charAt(2);
				
				char v = val.charAt(0);
				
				return (v >= min && v <= max);
			}
		}
		catch(Exception ex)
		{}

		return true;
	}

    /**
     * Resets another music list box's browse state and filter and jumps it to the named level,
     * matched case-insensitively. An unknown name resets the state but keeps the current list and
     * mode. widgetToChange must be a ListBoxWidget, or the cast throws and the catch ends the call
     * with nothing changed.
     */
    public void Music_Set_Selector_Mode(BaseWidget widgetToChange, String mode, Activity activity)
    {
    	try
    	{
    		ListBoxWidget lbw = (ListBoxWidget)widgetToChange;
    		
    		if(lbw != null)
    		{
    			// reset certain values
    			lbw.ListPlaylist = "";
    			lbw.ListAlbum = "All Albums";
    			lbw.ListAlbumFilter = "";
    			lbw.ListAlbumTopIndex = 0;
    			lbw.ListArtist  = "All Artists";
    			lbw.ListArtistFilter = "";
    			lbw.ListArtistTopIndex = 0;
    			lbw.ListGenre = "All Genres";
    			lbw.ListGenreFilter = "";
    			lbw.ListGenreTopIndex = 0;
    			
    			lbw.filter = "";
    			
    			if(mode.toLowerCase().equals("categories"))
    			{
    				lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_CATEGORIES;
                	lbw.setView(lbw.lvMusicCategories, activity, true, 0);
    			}
    			else if(mode.toLowerCase().equals("genres"))
    			{
    				lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_GENRES;
                	lbw.setView(lbw.lvMusicGenres, activity, true, 0);
    			}
    			else if(mode.toLowerCase().equals("artists"))
    			{
    				lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ARTISTS;
                	lbw.setView(lbw.lvMusicArtists, activity, true, 0);
    			}
    			else if(mode.toLowerCase().equals("albums"))
    			{
    				lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ALBUMS;
                	lbw.setView(lbw.lvMusicAlbums, activity, true, 0);
    			}
    			else if(mode.toLowerCase().equals("tracks"))
    			{
    				lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_TRACKS;
                	lbw.setView(lbw.lvMusicTracks, activity, true, 0);
    			}
    			else if(mode.toLowerCase().equals("playlists"))
    			{
    				lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_PLAYLISTS;
                	lbw.setView(lbw.lvMusicPlaylists, activity, true, 0);
    			}
    		}
			
		    lbw.UpdateModeDisplay(activity);
    		
    	}
    	catch(Exception ex)
    	{}
    }
    
    /**
     * Moves the given widget up one level using BackTo and restores the filter saved when that
     * level was left. The list is shown without a redraw, so the restored filter takes effect at
     * the next Draw. A BackTo with no case, such as -1 after reaching categories, leaves the view
     * as it is.
     */
    public void Music_Set_Selector_Back(BaseWidget widgetToChange, Activity activity)
    {
    	try
    	{
    		ListBoxWidget lbw = (ListBoxWidget)widgetToChange;
    		
    		if(lbw != null)
    		{
    			lbw.filter = "";
    			switch(lbw.BackTo)
    			{
    				case 5: // Playlist selected
    					BackTo = 0;
	                	setView(lbw.lvMusicPlaylists, activity, false, 2);
    					break;
    				case 3: // Track selected
    					lbw.BackTo = 2;
    					lbw.filter = lbw.ListAlbumFilter; 
		    			lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ALBUMS;
		    			lbw.ListPlaylist = "";
	                	setView(lbw.lvMusicAlbums, activity, false, 2);
    					break;
    				case 2: // Album selected
    					lbw.BackTo = 1;
    					lbw.filter = lbw.ListArtistFilter; 
		    			lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ARTISTS;
		    			lbw.ListPlaylist = "";
		    			lbw.ListAlbum = "";
	                	setView(lbw.lvMusicArtists, activity, false, 2);
	                	
    					break;
    				case 1: // Artist selected
    					lbw.BackTo = 0;
    					lbw.filter = lbw.ListGenreFilter; 
		    			lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_GENRES;
		    			lbw.ListPlaylist = "";
	                	setView(lbw.lvMusicGenres, activity, false, 2);
	                	
    					break;
    				case 0: // Genre selected
    				// Choosing categories
	                	lbw.BackTo = -1;
	                	lbw.musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_CATEGORIES;
	                	setView(lbw.lvMusicCategories, activity, false, 2);    	                	
    					break;
    			}
    			
			    lbw.UpdateModeDisplay(activity);
    		}
    		
    	}
    	catch(Exception ex)
    	{}
    }
	
	/**
	 * Builds rows in code rather than from layouts. The row shape comes from the widget's status
	 * reference and device mode at the time a row is first created, and child views are found
	 * again by fixed ids: 100 main text, 101 device status, 103 device icon, 104 header text, 113
	 * marker image.
	 */
	private class PairAdapter extends ArrayAdapter<Pair>
	{
		private ArrayList<Pair> items;

		public PairAdapter(Context context, int resource, ArrayList<Pair> listValues)
		{
			super(context, resource, listValues);

			items = listValues;
		}
		
		/**
		 * Two types give header rows and normal rows separate recycle pools, so a header view is
		 * never passed back for a normal item.
		 */
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		
		/**
		 * A pair whose value is LOC_HEADER becomes a header; an out-of-range position or a null
		 * value falls back to a normal row.
		 */
		@Override
		public int getItemViewType(int position)
		{
			try
			{
				if (items.get(position).Value.equals("LOC_HEADER"))
				{
					return VIEW_HEADER;
				}
			}
			catch (Exception ex)
			{}

			return VIEW_NORMAL;
		}

		/**
		 * Builds a row only when convertView is null and otherwise reuses it, then fills it from
		 * the pair and sets the pressed colors. Each browse level has its own ListView, so
		 * recycled rows come from that level's own pool. Any exception, including a fontSize that
		 * is not a number, makes this return null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int viewType = 0;

			try
			{
				View view = convertView;
				
				Pair dvo = items.get(position);
				
				viewType = getItemViewType(position);
				
				if (view == null)
				{
					RelativeLayout rl = new RelativeLayout(gActivity);
					view = rl;

					switch(viewType)
					{	
						case VIEW_HEADER:
						{
							TextView tvh = new TextView(gActivity);
							tvh.setId(104);
							tvh.setPadding((int)(10 * Utils.scaleW), (int)(10 * Utils.scaleH), (int)(10 * Utils.scaleW), (int)(10 * Utils.scaleH));
							// Text size is fontSize times the app's font scaling, passed through
							// fixSizeFont and applied in raw pixels; e.g. size 12 with scaling 1.5
							// gives fixSizeFont 18.
							tvh.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling));
							tvh.setTextColor(Color.BLACK);
							tvh.setSingleLine();
							tvh.setEllipsize(TruncateAt.END);
							tvh.setTypeface(null, Typeface.BOLD);
							
							tvh.setBackgroundColor(Color.LTGRAY);
							tvh.setWidth(width);
							
							rl.addView(tvh);
							break;
						}
							
						default:
						{
							// Normal rows take their shape from the status reference. Event and
							// music rows use a fixed unscaled 10-pixel padding, while the others
							// scale theirs.
							int hsStatusRefDeSel = hsStatusRefDeSelGlobal();
							switch(hsStatusRefDeSel)
							{
								case Constants.EventsControlAssoc: // Events
								{
									TextView tvX = new TextView(gActivity);
									tvX.setId(100);
									tvX.setPadding(10, 10, 10, 10);								
									tvX.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling));
									tvX.setTextColor(fontColor);
									tvX.setWidth(width);
									if(fontStyle.equals("Bold"))
									{
										tvX.setTypeface(null, Typeface.BOLD);
									}
									else if(fontStyle.equals("Bold Italic"))
									{
										tvX.setTypeface(null, Typeface.BOLD_ITALIC);
									}
						
									rl.addView(tvX);
									break;
								}
								case Constants.DeviceControlAssoc: // Devices
									switch(deviceDisplayMode)
									{
										case display_location2: // Locations2
										case display_location1: // Locations1
										{
											TextView tv2 = new TextView(gActivity);
											tv2.setId(100);
											tv2.setPadding((int)(10 * Utils.scaleW), (int)(10 * Utils.scaleH), (int)(10 * Utils.scaleW), (int)(10 * Utils.scaleH));								
											tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling));
											tv2.setTextColor(fontColor);
											if(fontStyle.equals("Bold"))
											{
												tv2.setTypeface(null, Typeface.BOLD);
											}
											else if(fontStyle.equals("Bold Italic"))
											{
												tv2.setTypeface(null, Typeface.BOLD_ITALIC);
											}
											tv2.setWidth(width);

											rl.addView(tv2);
											
											break;
										}
											
										case display_devices: // Devices
										{
											// Device rows put the name (id 100) and a bold blue
											// status line (id 101) beside a square icon (id 103)
											// two font heights wide. Both texts are indented by
											// the font size plus 50 scaled units to clear the
											// icon, and the status is pushed down by the font size
											// to sit under the name.
											float fontS = Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling);

											TextView tv3 = new TextView(gActivity);
											tv3.setId(100); // Device text
											tv3.setPadding((int)fontS + (int)(50 * Utils.scaleW), (int)(5 * Utils.scaleH), (int)(10 * Utils.scaleH), (int)(5 * Utils.scaleH));							
											tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontS);
											tv3.setTextColor(fontColor);
											tv3.setSingleLine();
											tv3.setEllipsize(TruncateAt.END);
											tv3.setWidth(width);
											if(fontStyle.equals("Bold"))
											{
												tv3.setTypeface(null, Typeface.BOLD);
											}
											else if(fontStyle.equals("Bold Italic"))
											{
												tv3.setTypeface(null, Typeface.BOLD_ITALIC);
											}
											
											rl.addView(tv3);
									
											TextView tv2 = new TextView(gActivity);
											tv2.setId(101); // Status Value text
											tv2.setPadding((int)(50 * Utils.scaleW + fontS), (int)(10 * Utils.scaleW  + fontS), (int)(20 * Utils.scaleW), (int)(5 * Utils.scaleH));							
											tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontS);
											tv2.setTextColor(Color.BLUE);
											tv2.setSingleLine();
											tv2.setEllipsize(TruncateAt.END);
											tv2.setTypeface(null, Typeface.BOLD);

											rl.addView(tv2);
									
											ImageView iV2 = new ImageView(gActivity);
											iV2.setId(103);
											RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(fontS * 2),(int)(fontS * 2));
											lp2.setMargins((int)(10 * Utils.scaleW), (int)(15 * Utils.scaleH), 0, 0);
											iV2.setLayoutParams(lp2);
											
											rl.addView(iV2);
											
											break;
										}

										case display_control: // Controls
										{
											TextView tvC = new TextView(gActivity);
											tvC.setId(100);
											tvC.setPadding((int)(60 * Utils.scaleW), (int)(10 * Utils.scaleH), (int)(10 * Utils.scaleW), (int)(10 * Utils.scaleH));								
											tvC.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling));
											tvC.setTextColor(fontColor);
											tvC.setWidth(width);
											if(fontStyle.equals("Bold"))
											{
												tvC.setTypeface(null, Typeface.BOLD);
											}
											else if(fontStyle.equals("Bold Italic"))
											{
												tvC.setTypeface(null, Typeface.BOLD_ITALIC);
											}
											rl.addView(tvC);

											// The marker's top margin is half of the unscaled font
											// size plus 20; if fixSizeFont returns 16, the
											// 16-pixel marker sits 18 pixels down.
											float fontSeg = Utils.fixSizeFont(Float.parseFloat(fontSize));

											ImageView iV3 = new ImageView(gActivity);
											iV3.setId(113);
											RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(16,16);
											lp3.setMargins(10, ((int)fontSeg + 20)/2, 10, 10);
											iV3.setLayoutParams(lp3);
											rl.addView(iV3);
											
											break;
										}
									}
									
									break;
									
								case Constants.Music_Control.Control_PL_Selector: // Music
								{
									TextView tvX = new TextView(gActivity);
									tvX.setId(100);
									tvX.setPadding(10, 10, 10, 10);								
									tvX.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling));
									tvX.setTextColor(fontColor);
									tvX.setWidth(width);
									if(fontStyle.equals("Bold"))
									{
										tvX.setTypeface(null, Typeface.BOLD);
									}
									else if(fontStyle.equals("Bold Italic"))
									{
										tvX.setTypeface(null, Typeface.BOLD_ITALIC);
									}										
									rl.addView(tvX);
							
									break;
								}

								default: // A normal list row gets a text view and a selection marker
								{
									TextView tvN = new TextView(gActivity);
									tvN.setId(100);
									tvN.setPadding((int)(60 * Utils.scaleW), (int)(10 * Utils.scaleH), (int)(10 * Utils.scaleW), (int)(10 * Utils.scaleH));
									tvN.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling));
									tvN.setTextColor(fontColor);
									tvN.setWidth(width);
									if(fontStyle.equals("Bold"))
									{
										tvN.setTypeface(null, Typeface.BOLD);
									}
									else if(fontStyle.equals("Bold Italic"))
									{
										tvN.setTypeface(null, Typeface.BOLD_ITALIC);
									}
									rl.addView(tvN);

									// Same marker placement as the control rows, but here the font
									// size includes the app's font scaling.
									float fontN = Utils.fixSizeFont(Float.parseFloat(fontSize) * Registry.getAppData().fontScaling);

									ImageView iV = new ImageView(gActivity);
									iV.setId(113);
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(16,16);
									lp.setMargins(10, ((int)fontN + 20)/2, 10, 10);
									iV.setLayoutParams(lp);
									rl.addView(iV);

									break;
								}
							}

							break;
						}
					}

				}

				if (dvo != null)
				{
					switch(viewType)
					{
						case VIEW_HEADER:
						{
							TextView tvh = (TextView)view.findViewById(104);
							// A header with an empty name shows "Unknown".
							if(dvo.Name.equals("")) 
							{
								tvh.setText("Unknown");
							}
							else
							{
								tvh.setText(dvo.Name);
							}
							break;
						}
							
						default:
							switch(hsStatusRefDeSelGlobal())
							{
								case Constants.EventsControlAssoc: // Events
								{
									TextView tvY = (TextView)view.findViewById(100);
									tvY.setText(dvo.Name);
									break;
								}
								case Constants.DeviceControlAssoc: // Devices
									switch(deviceDisplayMode)
									{
										case display_location2: // Locations2
										case display_location1: // Location1
										{
											TextView tv3 = (TextView)view.findViewById(100);
											tv3.setText(dvo.Name);
											break;
										}	
										case display_devices: // Devices
										{
											TextView tv4 = (TextView)view.findViewById(100);
											tv4.setText(dvo.Name);
											TextView tv5 = (TextView)view.findViewById(101);
											ImageView iV2 = (ImageView)view.findViewById(103);
											
											iV2.setBackgroundDrawable(null);
										
											DeviceInfo di = Registry.devMap.get(dvo.Value); 
											if(di != null)
											{
												// The tag is set only for known devices so
												// UpdateListItem can find the row; an unknown device
												// clears it, since a recycled row keeps the tag of
												// the device it showed before.
												view.setTag(dvo.Value);
												
												tv5.setText(di.Status.status + " ");
												if(!di.Status.imagefile.equals(""))
												{			
													Bitmap bmp = Utils.RetrieveImageFromFile(null, di.Status.imagefile);
			
													if (bmp != null)
													{
														if (iV2 != null)
														{
															iV2.setBackgroundDrawable(null);
															iV2.setBackgroundDrawable(new BitmapDrawable(bmp));
														}
													}
												}
											}
											else
											{
												view.setTag(null);
												tv5.setText("Unknown");
											}
											break;
										}
										
										case display_control: // Controls
										{
											TextView tv7 = (TextView)view.findViewById(100);
											tv7.setText(dvo.Name);

											// The arrow marks the control whose label equals the
											// current status text of device ListDeviceRef; it is
											// cleared first because the row may be recycled from
											// another control.
											DeviceInfo di = Registry.devMap.get(ListDeviceRef); 
											if(di != null)
											{
												// Mark the control matching the current status
												ImageView marker = (ImageView)view.findViewById(113);
												if(marker != null)
												{
													try
													{
														// Clear the marker before setting it
														marker.setImageDrawable(null);
														if(di.Status.status.equals(dvo.Name))
														{
															marker.setImageResource(R.drawable.right_tri);  
														}
													}
													catch(Exception ex)
													{}
												}
											}
									
											break;
										}
									}
									
									break;
								
								case Constants.Music_Control.Control_PL_Selector: // Music
								{
									TextView tvC = (TextView)view.findViewById(100);
									tvC.setText(dvo.Name);
									break;
								}
									
								case Constants.Music_Control.Control_PL_CurrentPlaylist: // Current playlist
								default:
								{
									TextView tv6 = (TextView)view.findViewById(100);
									tv6.setText(dvo.Name);
									
									// For a positive status reference, the arrow marks the item
									// equal to the status of device "K" plus that number.
									// Otherwise it marks the item equal to selectedText, and an
									// empty selection marks nothing.
									if(hsStatusRefDeSelGlobal() > 0)
									{
										DeviceInfo di = Registry.devMap.get("K" + String.valueOf(hsStatusRefDeSelGlobal())); 
										
										if(di != null)
										{
											ImageView marker = (ImageView)view.findViewById(113);
											if(marker != null)
											{
												try
												{
													// Clear the marker before setting it
													marker.setImageDrawable(null);
													if(di.Status.status.equals(dvo.Name))
													{
														marker.setImageResource(R.drawable.right_tri);  
													}
												}
												catch(Exception ex)
												{}
											}
										}
									}
									else
									{
										ImageView marker = (ImageView)view.findViewById(113);
										// Clear the marker before setting it
										marker.setImageDrawable(null);
										if(selectedText.equals(dvo.Name) && !selectedText.equals(""))
										{
											marker.setImageResource(R.drawable.right_tri);  
										}
									}
									break;
								}
							}
							
							break;
					}
				}

				// Every row gets a new background that shows backColorSelected only while pressed,
				// and its main text switches to fontColorSelected while pressed. The empty default
				// state must stay last because a ColorStateList uses the first state set that
				// matches.
				StateListDrawable sld = new StateListDrawable();
				ColorDrawable cd_sel = new ColorDrawable(backColorSelected);
				
				sld.addState(new int[] {android.R.attr.state_pressed}, cd_sel);
				view.setBackgroundDrawable(sld);							

				TextView tv = (TextView)view.findViewById(100);
				if(tv != null)
				{
					int[][] states = new int[][] {
							new int[] {android.R.attr.state_pressed}, // pressed
							new int[] {}, // default
					};

					int[] colors = new int[] {
							fontColorSelected,
							fontColor 
					};
					
					ColorStateList myTextColor = new ColorStateList(states,colors);

					tv.setTextColor(myTextColor);
				}

				return view;
			}
			catch (Exception ex)
			{
				return null;
			}
		}
	}
}
