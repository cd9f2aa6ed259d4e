/*
 * Builds the app's screens, widgets and app data from the configuration XML as a SAX content
 * handler, which ConfigParser attaches to its XMLReader before calling parse. Two state fields,
 * mode and widget, decide where each element's text goes. startElement clears the text buffer and
 * opens new action, status or string lists. endElement reads the buffered text and then either
 * switches mode, attaches a finished list to the current widget, or passes the element name and
 * text to setPair. An anyType end tag hands the finished object to Registry and resets both
 * states.
 */
package com.evravan.hstouchhs4.xml;

import com.evravan.hstouchhs4.Registry;
import com.evravan.hstouchhs4.component.BaseWidget;
import com.evravan.hstouchhs4.component.DropListWidget;
import com.evravan.hstouchhs4.component.GroupWidget;
import com.evravan.hstouchhs4.component.HSTouchData;
import com.evravan.hstouchhs4.component.ImageWidget;
import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.hstouchhs4.component.ProgressWidget;
import com.evravan.hstouchhs4.component.Screen;
import com.evravan.hstouchhs4.component.StatusColor;
import com.evravan.hstouchhs4.component.StatusImage;
import com.evravan.hstouchhs4.component.TextBoxWidget;
import com.evravan.hstouchhs4.component.TouchAction;
import com.evravan.hstouchhs4.component.TrackbarWidget;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class XMLHandler extends DefaultHandler {
	
	/**
	 * Chooses which object setPair feeds; NONE and PROCESS_WIDGET both fall through to the widget
	 * dispatch.
	 */
	enum Mode {
		NONE,
		SELECT_WIDGET_TYPE,
		PROCESS_WIDGET,
		PROCESS_HSDATA,
		PROCESS_SCREEN,
		PROCESS_TOUCHACTION,
		PROCESS_STR_LIST,
		PROCESS_STATUSIMAGE,
		PROCESS_STATUSCOLOR
	}
	
	/**
	 * Picks which of the typed widget fields is current; only one is live at a time.
	 */
	enum WidgetType {
		GROUP,
		IMAGE,
		LABEL,
		LISTBOX,
		PROGRESS,
		TRACKBAR,
		TEXTBOX,
		DROPLIST,
		NONE
	}
	
	
	/**
	 * Starts as null until the first WidgetType or objtype element sets it.
	 */
	Mode mode; 
	/**
	 * Stays at its last value if a WidgetType string matches no known type, so later fields go to
	 * the previous widget.
	 */
	WidgetType widget; 
	/**
	 * Holds only the text seen since the most recent start tag, because startElement clears it.
	 */
	private StringBuilder textBuilder;
	LabelWidget cLabelWidget;
	TrackbarWidget cTrackbarWidget;
	ProgressWidget cProgressWidget;
	ListBoxWidget cListBoxWidget;
	GroupWidget cGroupWidget;
	DropListWidget cDropListWidget;
	ImageWidget cImageWidget;
	TextBoxWidget cTextBoxWidget;
	HSTouchData data;
	TouchAction cTouchAction;
	Screen cScreen;
	/**
	 * Replaced by a fresh list at each Actions_* start tag; the list object itself becomes the
	 * widget's field.
	 */
	ArrayList<TouchAction> cTouchActionList;
	ArrayList<String> cItemList;
	StatusImage cStatusImage;
	ArrayList<StatusImage> cStatusImagesList;
	StatusColor cStatusColor;
	ArrayList<StatusColor> cStatusColorsList;
	
	
	
	@Override  
	public void startDocument() {  
		// Created here rather than at construction, so startElement and characters depend on
		// startDocument having run first.
		textBuilder = new StringBuilder();
		System.out.println("Start document"); 
	}  
	
	@Override  
	public void endDocument() {  
		System.out.println("End document");  
	}  

	@Override  
	public void startElement(String uri, String localName, String qName,Attributes attributes) {
		// Clearing at each start tag means a parent's end tag sees only text after its last
		// child's start tag.
		textBuilder.setLength(0);  
		
		// Sets the mode only; the widget object is created when the end tag delivers the type
		// string.
		if (localName.equals("WidgetType")) {
			mode = Mode.SELECT_WIDGET_TYPE;
		} else
		if (localName.equals("Actions_Active") || localName.equals("Actions_DeActive") || localName.equals("Actions_Change")) {
			mode = Mode.PROCESS_TOUCHACTION;
			cTouchActionList = new ArrayList<TouchAction>();
		} else
		if (localName.equals("TouchAction")) {
			// Fields of this action arrive later through setPair while mode is
			// PROCESS_TOUCHACTION.
			cTouchAction = new TouchAction();
		} else
		if (localName.equals("StatusImages")) {
			mode = Mode.PROCESS_STATUSIMAGE;
			cStatusImagesList = new ArrayList<StatusImage>();
		} else
		if (localName.equals("StatusImage")) {
			cStatusImage = new StatusImage();
		} else
		if (localName.equals("StatusColors")) {
			mode = Mode.PROCESS_STATUSCOLOR;
			cStatusColorsList = new ArrayList<StatusColor>();
		} else
		if (localName.equals("StatusColor")) {
			cStatusColor = new StatusColor();
		} else
		if (localName.equals("SelectText") || localName.equals("SelectValue")) {
			mode = Mode.PROCESS_STR_LIST;
			cItemList = new ArrayList<String>();
		}
	}  

	@Override  
	public void endElement(String uri, String localName, String qName){
		// Text is taken before any branch so every end-tag case works on the same value.
		String curString = textBuilder.toString();
		
		// For example, WidgetType containing "HS_Label" creates a LabelWidget, records
		// WidgetType=HS_Label on it, and moves to PROCESS_WIDGET.
		if (mode == Mode.SELECT_WIDGET_TYPE) {
			if (curString.equals("HS_Label")) {
				widget = WidgetType.LABEL;
				cLabelWidget = new LabelWidget();
				cLabelWidget.setProperty(localName, curString);
			} else
			if (curString.equals("HS_TrackBar")) {
				widget = WidgetType.TRACKBAR;
				cTrackbarWidget = new TrackbarWidget();
				cTrackbarWidget.setProperty(localName, curString);
			} else
			if (curString.equals("HS_Progress")) {
				widget = WidgetType.PROGRESS;
				cProgressWidget = new ProgressWidget();
				cProgressWidget.setProperty(localName, curString);
			} else
			if (curString.equals("HS_ListBox")) {
				widget = WidgetType.LISTBOX;
				cListBoxWidget = new ListBoxWidget();
				cListBoxWidget.setProperty(localName, curString);
			} else
			if (curString.equals("WidgetGroup")) {
				widget = WidgetType.GROUP;
				cGroupWidget = new GroupWidget();
				cGroupWidget.setProperty(localName, curString);
			} else 
			if (curString.equals("HS_Image")) {
				widget = WidgetType.IMAGE;
				cImageWidget = new ImageWidget();
				cImageWidget.setProperty(localName, curString);
			} else 
			if (curString.equals("HS_TextBox")) {
				widget = WidgetType.TEXTBOX;
				cTextBoxWidget = new TextBoxWidget();
				cTextBoxWidget.setProperty(localName, curString);
			} else
			if (curString.equals("HS_DropList")) {
				widget = WidgetType.DROPLIST;
				cDropListWidget = new DropListWidget();
				cDropListWidget.setProperty(localName, curString);
			}
			
			// Set even when no type matched, so following fields still use the widget dispatch.
			mode = Mode.PROCESS_WIDGET;
			return;
		} else 
		if (localName.equals("objtype") && curString.equals("ScreenData")) {
			mode = Mode.PROCESS_SCREEN;
			cScreen = new Screen();
			return;
		} else 
		if (localName.equals("objtype") && curString.equals("AppData")) {
			mode = Mode.PROCESS_HSDATA;
			data = new HSTouchData();
			return;
		} else
		if (localName.equals("Actions_Active")) {
			// Returns null when widget is NONE or unset, in which case the collected actions are
			// dropped.
			BaseWidget w = getCurrentWidget();
			if (w != null) {
				w.actionsActive = cTouchActionList;
			}
			mode = Mode.PROCESS_WIDGET;
			return;
		} else
		if (localName.equals("Actions_DeActive")) {
			if (getCurrentWidget() != null) {
				getCurrentWidget().actionsDeActive = cTouchActionList;
			}
			mode = Mode.PROCESS_WIDGET;
			return;
		} else
		if (localName.equals("Actions_Change")) {
			BaseWidget w = getCurrentWidget();
			if (w != null) {
				w.actionsChange = cTouchActionList;
			}
			mode = Mode.PROCESS_WIDGET;
			return;
		} else
		if (localName.equals("TouchAction")) {
			// No return, so setPair also runs and passes the TouchAction name and its text to the
			// same action.
			cTouchActionList.add(cTouchAction);
		} else
		if (localName.equals("StatusImages")) {
			BaseWidget w = getCurrentWidget();
			if (w != null) {
				w.statusImages = cStatusImagesList;
			}
			mode = Mode.PROCESS_WIDGET;
			return;
		} else
		if (localName.equals("StatusImage")) {
			// Also falls through to setPair with StatusImage as the name, sent to the current
			// status image.
			cStatusImagesList.add(cStatusImage);
		} else
		if (localName.equals("StatusColors")) {
			BaseWidget w = getCurrentWidget();
			if (w != null) {
				w.statusColors = cStatusColorsList;
			}
			mode = Mode.PROCESS_WIDGET;
			return;
		} else
		if (localName.equals("StatusColor")) {
			cStatusColorsList.add(cStatusColor);
		} else
		if (localName.equals("SelectText")) {
			mode = Mode.PROCESS_WIDGET;
			if (widget == WidgetType.LISTBOX) {
				// Any widget type other than list box or drop list leaves the collected strings
				// unattached.
				cListBoxWidget.selectText = cItemList;
			} else if (widget == WidgetType.DROPLIST) {
				cDropListWidget.selectText = cItemList;
			}
		} else
		if (localName.equals("SelectValue")) {
			mode = Mode.PROCESS_WIDGET;
			if (widget == WidgetType.LISTBOX) {
				cListBoxWidget.selectValue = cItemList;
			} else if (widget == WidgetType.DROPLIST) {
				cDropListWidget.selectValue = cItemList;
			}
		} else
		if (localName.equals("anyType")) {
			if (mode == Mode.PROCESS_HSDATA) {
				Registry.setAppData(data); 
			} else if (mode == Mode.PROCESS_SCREEN) {
				Registry.addScreen(cScreen);
			} else
			if (widget == WidgetType.GROUP) { 
				Registry.addWidget(cGroupWidget);
			} else if (widget == WidgetType.IMAGE) {
				Registry.addWidget(cImageWidget);
			} else if (widget == WidgetType.LABEL) {
				Registry.addWidget(cLabelWidget);
			} else if (widget == WidgetType.LISTBOX) {
				Registry.addWidget(cListBoxWidget);
			} else if (widget == WidgetType.PROGRESS) {
				Registry.addWidget(cProgressWidget);
			} else if (widget == WidgetType.TRACKBAR) {
				Registry.addWidget(cTrackbarWidget);
			} else if (widget == WidgetType.TEXTBOX) {
				Registry.addWidget(cTextBoxWidget);
			} else if (widget == WidgetType.DROPLIST) {
				Registry.addWidget(cDropListWidget);
			}
			// Both states are cleared, so nothing reaches setPair's targets until a new objtype or
			// WidgetType arrives.
			widget = WidgetType.NONE;
			mode = Mode.NONE;
			return;
		}
		 
		// Reached for every end tag not handled above, including the fall-through cases.
		setPair(localName, curString);
	}  

	@Override  
	public void characters(char[] ch, int start, int length){ 
	    // SAX may split one element's text over several calls, so pieces are appended rather than
	    // replaced.
	    textBuilder.append(ch, start, length);
	}  	
	

	/**
	 * Routes one name/value pair by mode first, then by widget type; if neither matches, the pair
	 * is ignored.
	 */
	public void setPair(String name, String val){
		if (mode == Mode.PROCESS_HSDATA) { 
			data.setProperty(name, val);
		} else if (mode == Mode.PROCESS_SCREEN) { 
			cScreen.setProperty(name, val);
		} else if (mode == Mode.PROCESS_TOUCHACTION) {
			cTouchAction.setProperty(name, val);
		} else if (mode == Mode.PROCESS_STATUSIMAGE) {
			cStatusImage.setProperty(name, val);
		} else if (mode == Mode.PROCESS_STATUSCOLOR){ 
			cStatusColor.setProperty(name, val);
		} else if (mode == Mode.PROCESS_STR_LIST){ 
			// Inside SelectText or SelectValue only string elements become list items; other names
			// are skipped.
			if (name.equals("string")) {
				cItemList.add(val);
			}
		} else if (widget == WidgetType.GROUP) { 
			cGroupWidget.setProperty(name, val);
		} else if (widget == WidgetType.IMAGE) {
			cImageWidget.setProperty(name, val);
		} else if (widget == WidgetType.LABEL) {
			cLabelWidget.setProperty(name, val);
		} else if (widget == WidgetType.LISTBOX) {
			cListBoxWidget.setProperty(name, val);
		} else if (widget == WidgetType.PROGRESS) {
			cProgressWidget.setProperty(name, val);
		} else if (widget == WidgetType.TRACKBAR) {
			cTrackbarWidget.setProperty(name, val);
		} else if (widget == WidgetType.TEXTBOX) {
			cTextBoxWidget.setProperty(name, val);
		} else if (widget == WidgetType.DROPLIST) {
			cDropListWidget.setProperty(name, val);
		}
	}
	
	/**
	 * Maps the widget state to its typed field so list assignments can target BaseWidget.
	 */
	public BaseWidget getCurrentWidget() {
		if (widget == WidgetType.GROUP) { 
			return cGroupWidget;
		} else if (widget == WidgetType.IMAGE) {
			return cImageWidget;
		} else if (widget == WidgetType.LABEL) {
			return cLabelWidget;
		} else if (widget == WidgetType.LISTBOX) {
			return cListBoxWidget;
		} else if (widget == WidgetType.PROGRESS) {
			return cProgressWidget;
		} else if (widget == WidgetType.TRACKBAR) {
			return cTrackbarWidget;
		} else if (widget == WidgetType.DROPLIST) {
			return cDropListWidget;
		} else if (widget == WidgetType.TEXTBOX) {
			return cTextBoxWidget;
		} else {
			// Covers NONE and an unset widget, which the callers check before assigning.
			return null;
		}
	}
	
	
}
