package com.evravan.hstouchhs4.xml;

import android.content.Context;
import android.util.Log;

import com.evravan.hstouchhs4.Preferences;
import com.evravan.hstouchhs4.Registry;
import com.evravan.hstouchhs4.TCP;

import java.io.File;
import java.io.FileReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ConfigParser {
	
	/**
	 * Loads the saved configuration file into Registry. Any failure logs and returns early, so
	 * TCP.xmlLoaded is then left as it was.
	 */
	public static void parseConfig(Context context) {
		Log.d("HSTOUCH", "Start parsing XML file...");

		File file = new File(Preferences.getSavedXMLPath(context));
		
		// A missing file is the only failure also queued on TCP.messageQ. The other failures are
		// only logged.
		if (!file.exists()) {
			Log.d("HSTOUCH", "Configuration file not found: " + file.getName());
			TCP.messageQ.add("Configuration file not found: " + file.getName());
			return;
		}
        /* Open the configuration file. */
		FileReader filereader;
		try {
			filereader = new FileReader(file);
		} catch (Exception e) {
			Log.e("FileRead", "Error reading file:");
			e.printStackTrace();
			return;
		}

		// This is set before parsing, so it names this file even if the parse below fails.
		Registry.LoadedXMLFile = Preferences.getSavedXMLPath(context);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp;
		
		try {
		  sp = spf.newSAXParser();
		} catch (Exception e) {
		  e.printStackTrace();
		  return;
		}
	
	    /* Get the XMLReader of the SAXParser we created. */
	    XMLReader xr;
	    
	    try {
	      xr = sp.getXMLReader();
	    } catch (Exception e) {
	    	Log.e("XMLReader", "Error creating XML Reader:");
	    	e.printStackTrace();
	    	return;
	    }

	    /* Do not resolve external entities; parsing goes on if the parser lacks these features. */
	    try {
	      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    /* Create a new ContentHandler and apply it to the XML-Reader*/
	    XMLHandler myXMLHandler = new XMLHandler();
	    xr.setContentHandler(myXMLHandler);
	    	
	    /* Parse the xml-data from the configuration file. */
	    try {
	      // The handler registers each object as it closes, so a parse error leaves the objects
	      // before it already in Registry.
	      xr.parse(new InputSource(filereader));
	    } catch (Exception e) {
	    	Log.e("XMLParsing", "Error parsing XML:");
	    	e.printStackTrace();
	    	return;
	    } finally {
	    	try { filereader.close(); } catch (Exception e) { }
	    }
	    
	    /* Parsing has finished. */

		TCP.xmlLoaded = true;
		
		Log.d("HSTOUCH", "End parsing XML file..." );
	}

}
