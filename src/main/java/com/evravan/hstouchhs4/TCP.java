/*
 * Maintains one TCP session to a server picked by serverIndex, with all state held in static
 * fields shared across threads. The connection-manager thread watches tryConnection and, while not
 * Connected, either fetches a systems list over HTTPS (ConnectMyHS) or runs startTCPConnection and
 * then Connect, which sends the CONNECT, VERSIONS and AUTHENTICATEENC handshake. serverCmd frames
 * outgoing commands into outQ and returns a transaction ID. The reader thread writes outQ to the
 * socket and passes incoming text through HandleInput to handleCommand, which stores numbered
 * replies in responseMap for getResponse and sorts other commands into typed queues. startCBThread
 * drains those queues every 50 ms into Handler messages for cbHandler.
 */
package com.evravan.hstouchhs4;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.evravan.hstouchhs4.component.ClientAction;
import com.evravan.hstouchhs4.component.DeviceInfo;
import com.evravan.hstouchhs4.component.MusicPlayer;
import com.evravan.hstouchhs4.component.RSSDataChangeItem;
import com.evravan.utils.Base64;
import com.evravan.utils.FileUtils;
import com.evravan.utils.Utils;
import com.evravan.utils.aes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TCP
{

	public static Activity activity;
	/**
	 * Set by tryConnection() and by the ping logic. The connection manager resets it to false and
	 * then makes one attempt, so each set triggers at most one attempt.
	 */
	public static boolean tryConnection;
	/**
	 * True from the start of an attempt until the reader thread has either opened the socket or
	 * failed. Connect() spins until it clears.
	 */
	public static boolean Connecting;
	/**
	 * The reader loop runs only while this is true, so clearing it from any thread ends the
	 * session. serverCmd and getResponse both check it first.
	 */
	public static boolean Connected;
	public static boolean exitApp;
	public static boolean reloadXML;							// signal to reload XML
	public static boolean refreshWidgets;
	public static boolean startingUp;
	/**
	 * Set to true only by Connect, when the AUTHENTICATEENC reply starts with "ok".
	 */
	public static boolean Authenticated;
	/**
	 * Holds the raw AUTHENTICATEENC reply when authentication is refused.
	 */
	public static String AuthenticationError = "";
	public static boolean xmlLoaded;
    /**
     * Cleared at the start of Connect and ConnectMyHS and set on each of their failure paths.
     */
    public static boolean serverConnectFailed;
    /**
     * Stops a SENDFILE series from queuing a second START busy message. LOADCONFIG clears it.
     */
    private static boolean busyDialogDisplayed;
    /**
     * Milliseconds counted in 100 ms steps by the connection manager while xmlLoaded is true.
     * SENDFILE and the return-to-main check reset it to 0.
     */
    public static int returnToMainScreenTimer;
    public static boolean notConnectedMessageDisplayed;
    public static boolean screenActivityStarted;
	public static Socket socket;
    static Thread sListener;																		
	public static Thread tcpThread; 
	/**
	 * Holds input that has arrived but is not yet terminated by char 2. It is replaced for each
	 * new connection.
	 */
	private static StringBuilder buffer;
	public static Handler cbHandler;							// callback messages to the UI

	/**
	 * 0 selects the systems-list route that uses the myHS fields. Any other value takes host and
	 * port from Preferences.
	 */
	public static int serverIndex = 1;

	public static final String CMD_CLOSE_CONNECTION	= "CLOSE";

	public static final String CMD_PLAYWAV 		 	= "PLAYWAV";
	/**
	 * Used for playerQ entries, which are either a PLAYMP3 name or the cached wav file.
	 */
	public static final int MSG_PLAY_WAV			= 14;
	

	// callback message codes
	public static final int MSG_BROADCAST 		 	= 1;
	/**
	 * Sent as Message.what to cbHandler, so each value must stay distinct from the others.
	 */
	public static final int MSG_NEWCONFIG			= 2;
	public static final int MSG_DEVICECHANGE 		= 3;
	public static final int MSG_RSS					= 4;
	public static final int MSG_DIALOG				= 5;
	public static final int MSG_DIALOG_BUSY			= 10;
	public static final int MSG_REFRESH_WIDGETS		= 6;
	public static final int MSG_MUSIC 				= 7;
	public static final int MSG_EXIT_APP			= 8;
	public static final int MSG_RELOAD_XML			= 11;
	public static final int MSG_SHOW_MAIN_SCREEN 	= 12;
	public static final int MSG_RECONNECT			= 13;
	public static final int MSG_UPDATE_PROGRESS		= 9;
	
	public static final int MSG_IMAGE_UPDATE		= 15;
	
	public static final int MSG_CLIENT_ACTION 	 	= 16;
	public static final int MSG_INTERNAL 			= 17;
	public static final int MSG_INITIAL_SETUP		= 18;
	public static final int MSG_DISPLAY_MENU		= 19;
	
	public static final int MSG_DISPLAY_LICENSES	= 20;
	public static final int MSG_DIALOG_REGISTER		= 21;
	public static final int MSG_DIALOG_LOGINMYHS	= 22;
	
	public static final int MSG_CONNECTION_FAILED	= 23;
	public static final int MSG_ELEMENT_UPDATE		= 24;

	/**
	 * Matched against the first '|'-separated field of an incoming command in handleCommand.
	 */
	public static final String CMD_DEVICECHANGE 	= "DEVICECHANGE";
	public static final String CMD_DEVICECONFIGCHANGE 	= "DEVICECONFIGCHANGE";
	public static final String CMD_EVENTCONFIGCHANGE = "EVENTCONFIGCHANGE";
	public static final String CMD_THERMCHANGE 		= "THERMOSTATCHANGE";
	public static final String CMD_TIMECHANGE 		= "TIMECHANGE";
	public static final String CMD_BROADCAST 		= "BROADCAST";
	
	public static final String CMD_CIDINFO			= "CALLERIDINFO";
	
	public static final String CMD_SENDFILE			= "SENDFILE";
	public static final String CMD_LOADCONFIG		= "LOADCONFIG";
	
	public static final String CMD_CLIENTACTION 	= "CLIENTACTION";
	public static final String CMD_PLAYMP3			= "PLAYMP3";
	public static final String CMD_RSS_CHANGE		= "RSSDATACHANGE";
	public static final String CMD_MUSICCHANGE		= "MUSICCHANGE";
	public static final String CMD_RESTART			= "RESTARTCLIENT";

	/**
	 * Filled by the reader and connection threads. startCBThread takes at most one item from each
	 * queue per 50 ms cycle.
	 */
	public static Queue<String> broadcastMessageQ	= new ConcurrentLinkedQueue<String>();
	public static Queue<String> messageQ			= new ConcurrentLinkedQueue<String>();
	public static Queue<String> messageDialogQ		= new ConcurrentLinkedQueue<String>();
	public static Queue<ClientAction> actionQ		= new ConcurrentLinkedQueue<ClientAction>();
	public static Queue<MusicPlayer.MusicChange> musicQ	= new ConcurrentLinkedQueue<MusicPlayer.MusicChange>();
	public static Queue<String> playerQ				= new ConcurrentLinkedQueue<String>();
	public static Queue<RSSDataChangeItem> rssQ		= new ConcurrentLinkedQueue<RSSDataChangeItem>();
	public static Queue<String[]> fileQ				= new ConcurrentLinkedQueue<String[]>();
	/**
	 * startCBThread only checks the size of this queue; it posts MSG_DEVICECHANGE without removing
	 * entries.
	 */
	public static Queue<Integer> deviceQ		 	= new ConcurrentLinkedQueue<Integer>();
	public static Queue<String> progressQ	 		= new ConcurrentLinkedQueue<String>();
	public static Queue<String> busyDialogQ	 		= new ConcurrentLinkedQueue<String>();
	/**
	 * Framed commands waiting to be written. The reader thread drains it after each read step, and
	 * serverCmd and the drain lock it.
	 */
	public static Queue<String> outQ				= new ConcurrentLinkedQueue<String>();
	
	/**
	 * Maps a transaction ID to the reply text after its first '|'. HashMap is not thread-safe, so
	 * every access locks the map. getResponse removes entries, and a reply that no caller asks for
	 * stays in the map.
	 */
	public static HashMap<Integer, String> responseMap 		= new HashMap<Integer, String>();

	/**
	 * A non-empty value tells startCBThread to post MSG_NEWCONFIG, after which it is reset to "".
	 */
	public static String newConfig					= "";
	public static boolean displayMenu				= false;
	public static boolean deviceQBusy				= false;
	
	// MyHS
	private static Utils.systeminfo2_response systems_list;
	public static Utils.systeminfo2 si_req_lic;
	public static String[] myHSLicensesFriendlyNames;
	public static String myHSErrorMessage 			= "";
	public static String[] myHSLocalIps;
	public static String[] myHSTunnelIps;
	public static String[] myHSLicenses;
	public static String myHSRequestedLicense 		= "";
	public static String myHSLocalIp 				= "";
	public static String myHSSelectedTunnelServer	= "";
	public static String myHSSelectedLicenseID		= "";

	/**
	 * Starts at 1, so the 0 that serverCmd returns for an unsent command never matches a real
	 * transaction.
	 */
	public static int transactionID					= 1;
	

    /**
     * Clears the session flags and requests an attempt, which the connection-manager thread picks
     * up on its next 100 ms tick.
     */
    public static void tryConnection(){
    	Authenticated			= false;
     	tryConnection 			= true;
    	Utils.connectionWithHSOK		= false;
   	}
    
    /**
     * When connected, queues a DISCONNECT frame (type 20 gives the "DISCONNECT" prefix) and waits
     * in 100 ms steps until the reader thread has emptied outQ. It then closes the socket and
     * clears the session flags. Any exception is swallowed.
     */
    public static void disconnect(){
    	try{
			if (Connected){
				serverCmd (20, "DISCONNECT", "");

				// This wait ends only when the reader thread has written every queued frame,
				// including the DISCONNECT just added.
				do {
					Thread.sleep(100);
				} while (outQ.size() != 0) ;
			}
			
			socket.close();

			Connected				= false;
			Authenticated			= false;
			Utils.connectionWithHSOK	= false;
			Thread.sleep(1000);
    	}
    	catch (Exception e){}
    }
	
	/**
	 * Starts the thread that opens the socket and then both reads input and writes outQ for the
	 * life of the session. It also creates the one-second device timer the first time it runs.
	 */
	public static void startTCPConnection(){
		Log.d("HSTOUCH", "Starting startTCPConnection()");
		Connecting		= true;
		tcpThread = new Thread() {
		    public void run() {
		    	BufferedReader in;
       			try{
       				// The host connected to; the myHSSelectedTunnelServer field is left
       				// unchanged.
       				String host = "";
       				// For serverIndex 0, a non-empty myHSLocalIp wins over the tunnel server,
       				// after any ":port" suffix is removed ("myhost:80" becomes "myhost"). The port
       				// always comes from Preferences.getPort(serverIndex).
       				if (serverIndex == 0){
						host = TCP.myHSSelectedTunnelServer;
						if (!myHSLocalIp.equals("")) {
       						if (myHSLocalIp.contains(":")) {
								myHSLocalIp = myHSLocalIp.substring(0, myHSLocalIp.indexOf(":"));
							}
							host = myHSLocalIp;
       						// Busy-dialog entries have the form "KIND|text": START opens the
       						// dialog with the text, and "END|-" closes it.
       						busyDialogQ.add("START|Connecting to " + host);
       					}
	       				else{
							busyDialogQ.add("START|Connecting through MyHS...");
	       				}
       				}
       				else{
       					host = Preferences.getIP(TCP.serverIndex);
						busyDialogQ.add("START|Connecting to " + host +"...");
       				}
       				Log.d("HSTOUCH", "Connecting to host: " + host + " on port " + Preferences.getPort(TCP.serverIndex));
					// A failed connect lands in the catch below, which clears Connecting so that
					// Connect() stops waiting and reports the failure.
					socket = new Socket(host, Preferences.getPort(TCP.serverIndex));
					socket.setKeepAlive(true);
					socket.setTcpNoDelay(true);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
					
					// A fresh builder keeps leftover text from a previous session out of the new
					// stream.
					buffer = new StringBuilder();
       			}
       			catch (Exception e){
					Log.d("HSTOUCH", "Error in proc loop: " + e.getMessage());
					e.printStackTrace();
					Connected 			= false;
					Authenticated		= false;
					Connecting			= false;
					Utils.connectionWithHSOK	= false;
					busyDialogQ.add("END|-");
					return;
       			}
       			try{
    			    // Reads up to 16000 chars per call. A command may span reads or share one, and
    			    // HandleInput reassembles them.
    			    char[] data = new char[16000];
    			    int num;

					// Connected is set before Connecting is cleared, so Connect() already sees
					// Connected true when its wait ends.
					Connected		= true;
					notConnectedMessageDisplayed = false;
					Connecting		= false;
    				while (Connected){
    					try{
    						// Checking ready() keeps read from blocking, so outQ is still written
    						// between reads. While idle the loop sleeps 50 ms, so a queued command
    						// can wait up to about that long.
    						if (in.ready()){
	    						num = in.read(data);
	        					if (num > 0){
	        						HandleInput(data, num);
	    						}	
    						}
    						else{
    							Thread.sleep(50);
    						}
    					}
    					catch (Exception e){
							System.out.println("EXCEPTION in read/send thread");
    						e.printStackTrace();
    						socket.close();
    						Connected 				= false;
    						Authenticated			= false;
    						Utils.connectionWithHSOK	= false;
    						busyDialogQ.add("END|-");
    						return;
    					}
		               while (outQ.size() > 0) {
            				String outCmd;
 		                    synchronized (outQ) {
		                        outCmd = outQ.remove();
		                    }
		                	try{
								// Outgoing frames are encoded as Windows-1252, while input is
								// decoded as UTF-8.
								socket.getOutputStream().write(outCmd.getBytes("Windows-1252"));
		                	}
		                	catch(Exception e) {
		    					Log.d("HSTOUCH", "Error sending to socket: " + e.getMessage());
		                        socket.close();
							   	Connected 			= false;
							    Authenticated		= false;
							    Utils.connectionWithHSOK	= false;
	    						busyDialogQ.add("END|-");
		                	}
		                }    						
    				}
    			}
				catch (Exception e){
					Log.d("HSTOUCH", "ERROR when starting run");
					e.printStackTrace();
					Connected 			= false;
					Authenticated		= false;
					Utils.connectionWithHSOK	= false;
					return;
				}
				// Reached when another thread has cleared Connected and ended the loop normally.
				try{socket.close();}catch (Exception e){}
		    }
		};
		tcpThread.start();
		// There is only one timer for the whole process. Later connections reuse it.
		if (timer == null){
			timer = new Timer();
			timer.schedule(new UpdateTimeTask(), 1000, 1000);
		}
    }
	
	private static Timer timer;
	/**
	 * Once a second, while cbHandler is set, adds device 0 to deviceQ and posts MSG_DEVICECHANGE
	 * with obj 0.
	 */
	static class UpdateTimeTask extends TimerTask {
		public void run() {
			if (cbHandler != null){
				Message msg = Message.obtain();
				msg.what = MSG_DEVICECHANGE;
				msg.obj = 0;
	            deviceQ.add(0);									
				cbHandler.sendMessage(msg);
			}
	   }
	}
	
    /**
     * Appends the chunk to buffer, hands each complete command to handleCommand in order, and
     * deletes it together with its terminator. An unterminated tail waits for the next read. For
     * example, "5|OK" + (char)2 + "DEV" calls handleCommand("5|OK") and leaves "DEV" in the
     * buffer. Any exception, including one thrown from handleCommand, discards the whole buffer.
     */
    private static void HandleInput(char[] data, int num){

    	try{
			if (buffer.length() == 0){
				buffer = new StringBuilder();
			}
    		buffer.append(data, 0, num);
    		// each command is terminated by char 2
    		String sData = buffer.toString();
			while (sData.indexOf(String.valueOf((char)2)) != -1){
				String command = new String(sData.substring(0, sData.indexOf(String.valueOf((char)2))));
				handleCommand(command);
				buffer.delete(0, sData.indexOf(String.valueOf((char)2)) + 1);
	    		sData = buffer.toString();
			}
    	}
    	catch(Exception e){
    		buffer = new StringBuilder();
    	}
    }

    /**
     * Fetches the systems list over HTTPS with URL-encoded credentials and parses it with Gson. It
     * returns false with myHSErrorMessage set when the reply is empty, unparseable or lists no
     * systems, and it queues user messages on IOException. With one system it chooses a host
     * directly. With several it fills the parallel selection arrays, which the caller takes as the
     * cue to show a license picker.
     */
    public static boolean ConnectMyHS(String lic){
    	myHSErrorMessage = "";
    	TCP.systems_list = null;
    	TCP.serverConnectFailed	= false;
		String h_user					= Preferences.getUsername(TCP.serverIndex);
		String h_pass					= Preferences.getPassword(TCP.serverIndex);

    	try{
	    	String data				= "user=" + java.net.URLEncoder.encode(h_user, "utf-8") + "&pass=" + java.net.URLEncoder.encode(h_pass, "utf-8");
			URL url 				= new URL("https://systems.example/getsystems?" + data);
			URLConnection conn 		= url.openConnection();

			BufferedReader rd 		= new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb 		= new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null){
			    sb.append(line);
			}
			rd.close();

			String reply			= sb.toString();

 			// An empty reply leaves systems_list null, which is reported below as a communication
 			// error.
 			if (!reply.equals("")){
	   			try{
	   				TCP.systems_list = new Gson().fromJson(reply, Utils.systeminfo2_response.class);
	   			}
	   			catch (Exception e){
	   				Log.d("HSTOUCH", "Error getting systems list");
	   			}
			}
    	}
    	catch (IOException e){
    		Log.d("HSTOUCH", "Error getting systems list, could not connect to server");
			busyDialogQ.add("END|-");
			messageQ.add("Connection failed with server, check settings.");
			return false;
    	}

		if (TCP.systems_list == null){
			myHSErrorMessage = "Error communicating with MyHS server";
			return false;
		}

		if (TCP.systems_list.systems.size() == 0){
    		myHSErrorMessage = "Bad login or system(s) off line";
    		return false;
		}
		
		int count = TCP.systems_list.systems.size();
		if (count == 1){
			Utils.systeminfo2 si2 = TCP.systems_list.systems.get(0);
			// When the two WAN fields match, the local address is used. Otherwise myHSLocalIp is
			// cleared so that startTCPConnection connects to the tunnel address.
			if (si2.hswanip.equals(si2.detected_wan_ip)){
				// local IP
				myHSLocalIp = si2.hslocalip;
			}
			else{
				myHSLocalIp = "";
				myHSSelectedTunnelServer = si2.tunnelip;
			}
			myHSSelectedLicenseID = si2.license;
			return true;
		}


		// Four parallel arrays in list order. The names array later gains "Cancel" as an extra
		// last entry, so two systems give three names.
		myHSLicensesFriendlyNames = new String[count];
		myHSLocalIps = new String[count];
		myHSTunnelIps = new String[count];
		myHSLicenses = new String[count];

		count = 0;
		for (Utils.systeminfo2 si2 : TCP.systems_list.systems) {
			myHSLicensesFriendlyNames[count] = si2.friendly_name;
			if (si2.hswanip.equals(si2.detected_wan_ip)){
				// local IP
				myHSLocalIps[count] = si2.hslocalip;
			}
			else{
				myHSLocalIps[count] = "";
			}
			myHSTunnelIps[count] = si2.tunnelip;
			myHSLicenses[count] = si2.license;
			count++;
		}
		myHSLicensesFriendlyNames = appendCancel(myHSLicensesFriendlyNames);
    	
    	// With a requested license, si_req_lic records the first system whose license matches and
    	// stays unchanged if none does. Both branches return true.
    	if (lic != ""){
    		for (Utils.systeminfo2 si2 : TCP.systems_list.systems){
    			if (si2.license.equals(lic)){
    				si_req_lic = si2;
    				break;
    			}
    		}
    		return true;
    	}
		Log.d("HSTOUCH", "Connected to MYHS server!");
		return true;
	}

	/**
	 * Returns a new array one element longer, with "Cancel" last: ["A","B"] becomes
	 * ["A","B","Cancel"]. The input array is not modified.
	 */
	static String[] appendCancel(String[] array){
	    int arraySize = array.length;
	    String[] temp = new String[arraySize + 1];
	    for (int i = 0; i < arraySize; i++){
	    	temp[i] = array[i];
	    }
	    temp[array.length] = "Cancel";
	    return temp;
	}

	
	/**
	 * Runs on the connection-manager thread after startTCPConnection. It waits for the socket
	 * attempt to finish, then sends an AUTHENTICATE when a tunnel server is selected, CONNECT with
	 * one retry, VERSIONS, and AUTHENTICATEENC. Every failure path queues a user message and sets
	 * serverConnectFailed.
	 */
	public static void Connect(){
		serverConnectFailed = false;
		Log.d("HSTOUCH", "Waiting for connection...");
		// There is no timeout here. The wait relies on the reader thread clearing Connecting on
		// both success and failure.
		while (Connecting == true){
			try{
				Thread.sleep(100);
			}
			catch (Exception e){}
		}
		if (Connected == false){
			Log.d("HSTOUCH", "Did not connect!");
			busyDialogQ.add("END|-");
			messageQ.add("Connection failed with server, check settings.");
			serverConnectFailed = true;
			return;
		}

		Log.d("HSTOUCH", "Connected!");
		try{
			Thread.sleep(250);
		}
		catch(Exception e){}

		int cmdID;

		String h_user				= Preferences.getUsername(TCP.serverIndex);
		String h_pass				= Preferences.getPassword(TCP.serverIndex);
		if (!myHSSelectedTunnelServer.equals("")){
			// Type 10 gives the "CONNECT" prefix. The reply is awaited for up to 20 s (10 plus the
			// 10 that getResponse adds) but is not checked.
			cmdID = serverCmd(10, "AUTHENTICATE", h_user + ":" + h_pass + ":" + myHSSelectedLicenseID + ":" + Utils.versionString);
			getResponse(cmdID, 10);
		}

		Log.d("HSTOUCH", "Sending CONNECT to server...");
		cmdID = serverCmd(10, "CONNECT", "Android:" + Preferences.clientName + ":2:0.0:7");
		// A reply starting with "WFR" is getResponse's "WFR TIMEOUT". The first try waits up to 15
		// s and the retry up to 18 s.
		String resp = getResponse(cmdID, 5);

		if (resp.startsWith("WFR")){
			// no response, retry once
			resp = getResponse(serverCmd(10, "CONNECT", "Android:" + Preferences.clientName + ":2:0.0:7"), 8);
			if (resp.startsWith("WFR")){
				Log.d("HSTOUCH", "Timeout sending CONNECT message.");
				busyDialogQ.add("END|-");
				messageQ.add("Connected, but unable to communicate, check EvraVan log, is HSTouch running?");
				Authenticated = false;
				Connected = false;
				Utils.connectionWithHSOK = false;
				try{socket.close();}catch (Exception e){}
				serverConnectFailed = true;
			    return;
			}
		}

		resp = getResponse(serverCmd(1, "VERSIONS", ""), 8);
		// Splitting with -1 keeps trailing empty fields. After a timeout, element 0 is the whole
		// "WFR TIMEOUT" text.
		Utils.serverVersion = resp.split("\\|", -1);
		if ((Utils.compareVer(Utils.serverVersion[0], "1.0.0.24") == 1) && !resp.toLowerCase().contains("wfr"))
		{
			try{
				Utils.majorVersion = Integer.parseInt(Utils.serverVersion[0].substring(0, 1));
			}
			catch(Exception e){
				Utils.majorVersion = 2;
			}

			String encUser = "";
			String encPass = "";
			try {
				// If encryption throws, the empty strings are sent, and the server's reply then
				// decides the result.
				encUser = aes.encryptAsBase64(h_user.getBytes("utf-8"));
				encPass = aes.encryptAsBase64(h_pass.getBytes("utf-8"));
			} catch (Exception e) {
				Log.d("HSTOUCH", "Exception with encryption: " + e.getMessage());
			}
			
			resp = getResponse(serverCmd(1, "AUTHENTICATEENC", encUser + "::" + encPass), 8);
			// Case-insensitive: "OK", "ok" or "Ok..." all count as success.
			if (resp.toLowerCase().startsWith("ok")){
				Authenticated = true;
				Connected = true;
				notConnectedMessageDisplayed = false;
			}
			else{
				Authenticated = false;
				TCP.AuthenticationError = resp;
				Connected = false;
				Utils.connectionWithHSOK = false;
				try{ socket.close();}catch (Exception e){}
				serverConnectFailed = true;
				messageQ.add("Connected, but unauthorized, check username and password in settings and in EvraVan Setup. If using MyHS, add MyHS user/pass to EvraVan.");
			}
			busyDialogQ.add("END|-");
			return;
		}
		// Reached when the version check fails, including on a VERSIONS timeout.
		busyDialogQ.add("END|-");
		disconnect();
		messageDialogQ.add("HSTouch Server plug-in is wrong version, please upgrade. Cannot connect.");
		serverConnectFailed = true;
	}
	
	
    /**
     * Splits on '|' with trailing empty fields kept. A numeric first field marks a reply: "7|OK|x"
     * stores "OK|x" under 7. Other commands are dispatched by name, and a missing field throws
     * back into HandleInput. While cbHandler is null every command is dropped, replies included,
     * so getResponse can only time out.
     */
    public static void handleCommand(String cmd){
		if (cbHandler == null) return;
    	String[] cmds	= cmd.split("\\|" ,-1);
    	String type 	= cmds[0];
    	int iID 		= 0;
    	
    	try{
    		// numeric type is a response to a previous serverCmd
    		if (Utils.isNumeric(type)){
    			iID = Integer.parseInt(type);
    			String result = cmd.substring(cmd.indexOf("|") + 1);
    			synchronized(responseMap){
    				responseMap.put(iID, result);
    			}
    			return;
    		}
    		
    	}
    	catch (Exception e){ }
    	
    	if (type.equals(CMD_BROADCAST)){
    		synchronized(broadcastMessageQ){
    			String msg 		= cmds[1];
    			// Joins message and info with char 3: "BROADCAST|hi|x" queues "hi" + (char)3 +
    			// "x".
    			String cmdInfo	= String.valueOf((char)3) + cmds[2];
    			broadcastMessageQ.add(msg + cmdInfo);
    		}
		}
    	else if (type.equals(CMD_CLIENTACTION)){
    		synchronized(actionQ){
        		// The info and action fields are optional and default to "".
        		String info = "";
        		String action = "";
        		if (cmds.length >= 3)
        			info = cmds[2];
        		if (cmds.length >= 4)
        			action = cmds[3];
        		actionQ.add(new ClientAction(cmds[1], info, action));
    		}    		
    		
    	}
    	else if (type.equals(CMD_LOADCONFIG)){
    		// Field 1 is not used. Field 2 is handed to startCBThread through newConfig, and the
    		// busy-dialog flag is cleared so the next SENDFILE series opens a new dialog.
    		newConfig			= cmds[2];
    		busyDialogDisplayed = false;
    		busyDialogQ.add("Done|-");
    	}
    	else if (type.equals(CMD_DEVICECHANGE)) 	{
			int dev = Integer.parseInt(cmds[1]);
	        // Devices are keyed by "K" plus the reference number. Unknown references are ignored.
	        DeviceInfo di = Registry.devMap.get("K" + String.valueOf(dev));
	        if (di != null){
	        	// A comma decimal is accepted: "12,5" becomes 12.5. Field 2 is not used.
	        	di.Value = Double.parseDouble(cmds[3].replace(",", "."));
				di.Status.imagefile = cmds[4];
				di.Status.status = cmds[5];
	        	deviceQ.add(dev);									
			}
    	}
    	else if (type.equals(CMD_MUSICCHANGE)){
    		MusicPlayer.MusicChange mc = new MusicPlayer.MusicChange(cmds[1], Integer.parseInt(cmds[2]), Integer.parseInt(cmds[3]));
    		synchronized(musicQ){
				musicQ.add(mc);
    		}
    	}
    	else if (type.equals(CMD_PLAYMP3)){
    		synchronized(playerQ){
    			playerQ.add(cmds[1]);
    		}
    	}
    	else if (type.equals(CMD_PLAYWAV)){
    		// write the base64 wav data to the cache and queue it for playback
			try{
				// The file name is always the same, so each wav overwrites the previous one. If
				// the write fails, nothing is queued.
				File file = new File(FileUtils.getActualPath("cache/speakwav.wav"));	

				try (FileOutputStream fOut = new FileOutputStream(file)) {
					fOut.write(Base64.decode(cmds[1]));
				}
			}
			catch(Exception e){
				Log.d("HSTOUCH", "Error accessing cache dir for playing wav file:" + e.getMessage());
				return;
			}
			
    		synchronized(playerQ){
    			playerQ.add("speakwav.wav");
    		}
    	}
    	else if (type.equals(CMD_RSS_CHANGE)){
    		try{
    			// Fields are separated by char 3, and at least four are needed. Errors here are
    			// only logged and do not reach HandleInput.
    			String[] fields = cmds[1].split(String.valueOf((char)3), -1);
    			RSSDataChangeItem rdc = new RSSDataChangeItem(fields[0], fields[1], fields[2], fields[3]);
	    		synchronized(rssQ){
					rssQ.add(rdc);
	    		}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	else if (type.equals(CMD_SENDFILE)){
			// Field 1 is the subtype, field 3 the file name and field 4 the content, and field 2
			// is unused. "create" makes the file and appends, "append" adds to it, and any other
			// subtype commits the named file.
			returnToMainScreenTimer	= 0;
    		if (busyDialogDisplayed == false){
    			busyDialogQ.add("START|Deploying Configuration...");
				busyDialogDisplayed = true;
    		}
    		
	    	String localCmdType = cmds[1];
			Log.d("HSTOUCH", "CMD_SENDFILE Command Type: " + localCmdType);
			// A name with a ".." path segment is dropped. This check runs after the busy dialog
			// may already have been opened.
			if (hasParentSegment(cmds[3])){
				Log.d("HSTOUCH", "CMD_SENDFILE rejected file name: " + cmds[3]);
				return;
			}
	    	if (localCmdType.equals("create")){
				Log.d("HSTOUCH", "Create file: " + cmds[3] + "-" + cmds[4]);
				FileUtils.createFile(cmds[3]);
				FileUtils.appendToFile(cmds[3], cmds[4]);
	    	}
	    	else if (localCmdType.equals("append")){
				FileUtils.appendToFile(cmds[3], cmds[4]);
	    	}
	    	else{
	    		FileUtils.commitFile(cmds[3]);
	    	}
    	}
    	else if (type.equals(CMD_THERMCHANGE)){
			// After parsing, every thermostat pseudo-device ID is queued so that anything bound to
			// any of them refreshes.
			Utils.Process_ThermostatStatus_FromEvraVan(cmds[1]);
			// thermostat pseudo-device ids
			deviceQ.add(Constants.Therm_Assoc.Current_Temp);
			deviceQ.add(Constants.Therm_Assoc.Current_Heat_Set);
			deviceQ.add(Constants.Therm_Assoc.Current_Cool_Set);
			deviceQ.add(Constants.Therm_Assoc.Current_Mode_Set);
			deviceQ.add(Constants.Therm_Assoc.Current_Mode);
			deviceQ.add(Constants.Therm_Assoc.Current_Fan_Set);
			deviceQ.add(Constants.Therm_Assoc.Current_Fan);
			deviceQ.add(Constants.Therm_Assoc.Current_Hold_Set);
			deviceQ.add(Constants.Therm_Assoc.Current_Calling);
    	}
    	else if (type.equals(CMD_TIMECHANGE))	{
		}
    }

    /**
     * Splits on both '/' and '\' and trims each part, so "a/ .. /b" is true while "a..b/c" is
     * false.
     */
    private static boolean hasParentSegment(String name){
    	for (String part : name.split("[/\\\\]", -1)){
    		if (part.trim().equals("..")) return true;
    	}
    	return false;
    }

    /**
     * Runs forever in 100 ms ticks. The outer loop logs any exception and re-enters the inner loop
     * with pingElapsed kept.
     */
    public static void startConnectionManager(){
		new Thread() {
		    public void run() {
		    	int pingElapsed = 0;
		    	while (true){
					try{
						while (true){
							if ((Connected == false) && (tryConnection == true)){
								tryConnection = false;
								// The lookup route is taken only when serverIndex is 0 and neither
								// a local nor a tunnel host is chosen yet. Once ConnectMyHS sets
								// one, tryConnection() re-arms and the next pass takes the direct
								// branch.
								boolean myHS = serverIndex == 0 && myHSLocalIp.equals("") && myHSSelectedTunnelServer.equals("");
								if (myHS){
									// MyEvraVan selected
		    						if (ConnectMyHS(TCP.myHSRequestedLicense) == true){
										// Several systems were found: the user picks a license,
										// and no connection is attempted yet.
										if (TCP.myHSLicenses != null){
				    			        	Message msg = Message.obtain();							
				    			        	msg.what = MSG_DISPLAY_LICENSES;
				    			        	cbHandler.sendMessage(msg);
			    				        	continue;
										}
										if (TCP.myHSLocalIp.equals("")){
											// connect to tunnel
		    								TCP.disconnect();
		    								TCP.tryConnection();           								
			    				        	continue;
			    				        }
			    				        else{
			    				        	// connect to local IP
			    				        	TCP.disconnect();
			    				        	TCP.tryConnection();           								
				    				        continue;
										}
				    				}
				    				else{
				    					// Without loaded XML the register dialog is shown.
				    					// Otherwise only an internal message is sent.
				    					serverConnectFailed = true;
				    					Authenticated = false;
				    					if (xmlLoaded == false){
				    						// nothing loaded yet
											Message msg = Message.obtain();							
				    			        	msg.what = MSG_DIALOG_REGISTER;
				    			        	msg.obj = "Unable to connect with MyEvraVan service. Make sure you registered your system and entered login info in settings. Server said: " + TCP.myHSErrorMessage;
				    			        	cbHandler.sendMessage(msg);
				    					}
				    					else{
				    						// already loaded, so just send a message
				    				    	Message msg = Message.obtain();							
				    			        	msg.what = MSG_INTERNAL;
				    			        	msg.obj = "Unable to connect with MyEvraVan service. Make sure you registered your system and entered login info in settings. Server said: " + TCP.myHSErrorMessage;
				    			        	cbHandler.sendMessage(msg);
				    					}
				    				}
								}
								else{
									Connecting = true;
									// Connect then blocks until the new thread has finished
									// opening the socket.
									startTCPConnection();																
									Connect();							
								}
    				    		busyDialogQ.add("END|-");									
								// a direct connection that failed gets the retry dialog too; MyHS has its own
								if (Connected == true || !myHS){
									if (Authenticated == true){
				    					// A successful login refreshes all data and asks for an
				    					// XML load if none is loaded yet.
				    					Utils.RefreshAllDataFromServer();
										if (xmlLoaded == false){
											Message msg = Message.obtain();							
				    			        	msg.what = MSG_RELOAD_XML;
				    			        	TCP.cbHandler.sendMessage(msg);
										}
				        			}
				    				else{
				    					busyDialogQ.add("END|-");
				    					if (xmlLoaded == false){
											Message msg = Message.obtain();							
				    			        	msg.what = MSG_DIALOG_REGISTER;
				    			        	msg.obj = "Unable to connect, click OK to retry.";
				    			        	TCP.cbHandler.sendMessage(msg);
				    					}
				    				}
    							}
							}
							Thread.sleep(100);
			    			if (xmlLoaded == true){
			    				returnToMainScreenTimer	= returnToMainScreenTimer + 100;
			    				// The timeout is in minutes: a mainScreenTimeout of 5 fires at
			    				// 300000 ms, which is 3000 ticks.
			    				if (returnToMainScreenTimer >= Registry.appData.mainScreenTimeout * 1000 * 60){
				    				if (Registry.appData.mainScreenReturn == true){
				    					returnToMainScreenTimer	= 0;
				    					if ((Utils.lastScreenDisplayed != null) && (Utils.lastScreenDisplayed.AllowReturnToMain == true) ){
											Message msg = Message.obtain();							
				    			        	msg.what = MSG_SHOW_MAIN_SCREEN;
				    			        	TCP.cbHandler.sendMessage(msg);
				    					}
				    				}
			    				}
								pingElapsed = pingElapsed + 100;
								// 100 ticks of 100 ms make 10 s. This count advances only while
								// xmlLoaded is true. A NULL command checks the link, and a timeout
								// marks it disconnected.
								if (pingElapsed >= 10000){
									// every 10 seconds: ping the server, or retry connecting
									if(Connected){
										String resp = TCP.getResponse(serverCmd(1, "NULL", ""), 8);
										if (resp == "WFR TIMEOUT")
											Connected = false;
									}
									else{
										// A new attempt is requested only when none is pending or
										// running.
										if ((tryConnection == false) && (Connecting == false)){
											tryConnection = true;
										}	
									}
							    	pingElapsed = 0;
								}
			    			}
		    			}
					}
					catch (Exception e){
						Log.d("HSTOUCH", "Start connection manager ERROR: " + e.getMessage());
					}
		    	}
		    }
		}.start();	
	}

	/**
	 * Every 50 ms, posts at most one message per flag or queue, in the order checked. Each flag is
	 * cleared before its message is sent. exitApp ends the thread after posting MSG_EXIT_APP.
	 */
	public static void startCBThread(){
		new Thread() {
		    public void run() {
		    	while (true){
		    		try{
		    			Thread.sleep(50);
		    			if (cbHandler == null) continue;
			    		if (displayMenu == true){
		    				displayMenu = false;
			    			Message msg = Message.obtain();
							msg.what = MSG_DISPLAY_MENU;
							msg.obj = null;
							cbHandler.sendMessage(msg);
			    		}

			    		if (exitApp == true){
							exitApp = false;
			    			Message msg = Message.obtain();
							msg.what = MSG_EXIT_APP;
							msg.obj = null;
							cbHandler.sendMessage(msg);
							return;
			    		}
			    		if (refreshWidgets == true){
							refreshWidgets = false;
			    			Message msg = Message.obtain();
							msg.what = MSG_REFRESH_WIDGETS;
							msg.obj = null;
							cbHandler.sendMessage(msg);
			    		}
			    		if (reloadXML == true){
							reloadXML = false;
							Message msg = Message.obtain();							
		    			    msg.what = MSG_RELOAD_XML;
		    			    msg.obj = null;
			            	cbHandler.sendMessage(msg);
			    		}
			    		if (actionQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_CLIENT_ACTION;
							msg.obj = actionQ.poll();
							cbHandler.sendMessage(msg);
				       	}
			    		if (broadcastMessageQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_BROADCAST;
							msg.obj = broadcastMessageQ.poll();
							cbHandler.sendMessage(msg);
				       	}
			    		if (messageQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_INTERNAL;
							msg.obj = messageQ.poll();
							cbHandler.sendMessage(msg);
				       	}
			    		if (messageDialogQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_DIALOG;
							msg.obj = messageDialogQ.poll();
							cbHandler.sendMessage(msg);
				       	}
			    		if (newConfig != ""){
			    			Message msg = Message.obtain();
							msg.what = MSG_NEWCONFIG;
							msg.obj = newConfig;
							cbHandler.sendMessage(msg);
							// Cleared after posting, so each config string is delivered once.
							newConfig = "";
				       	}
			    		if (deviceQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_DEVICECHANGE;
							cbHandler.sendMessage(msg);
				       	}
			    		if (rssQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_RSS;
							msg.obj = rssQ.poll();
							cbHandler.sendMessage(msg);
				       	}
			    		if (musicQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_MUSIC;
							msg.obj = musicQ.poll();
							cbHandler.sendMessage(msg);
				       	}

			    		if (progressQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_UPDATE_PROGRESS;
							msg.obj = progressQ.poll();
							cbHandler.sendMessage(msg);
				       	}
			    		if (busyDialogQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_DIALOG_BUSY;
							msg.obj = busyDialogQ.poll();
							cbHandler.sendMessage(msg);
				       	}
			    		// Both mp3 names and "speakwav.wav" are posted as MSG_PLAY_WAV.
			    		if (playerQ.size() > 0){
			    			Message msg = Message.obtain();
							msg.what = MSG_PLAY_WAV;
							msg.obj = playerQ.poll();
							cbHandler.sendMessage(msg);
				       	}
		    		}
		    		catch(Exception e){
		    			Log.d("HSTOUCH", "Error handling queues: " + e.getMessage());
		    		}
		    	}
		    }
		}.start();
	}
	


	
/**
 * Polls responseMap every 50 ms and removes the reply when it arrives. The deadline is
 * timeOutSeconds plus 10 s, so 8 waits up to 18 s. It returns "WFR TIMEOUT" at the deadline, or as
 * soon as Connected is false.
 */
public static String getResponse(int cmdID, int timeOutSeconds){
	long endWait = System.currentTimeMillis() + (timeOutSeconds + 10) * 1000;
	String resp;
	while (true){
		try {
			if (Connected == false){
				return "WFR TIMEOUT";
			}
			
			synchronized(responseMap){
				resp = responseMap.remove(cmdID);
				if (resp != null)
					return resp;
			}
	        Thread.sleep(50);
		}
		catch (Exception e){
			Log.d("HSTOUCH", "Error in GetResponse: " + e.getMessage());
		}
		if (System.currentTimeMillis() > endWait ){
			return "WFR TIMEOUT";
		}
	}
}

/**
 * Queues "TYPE|id|cmd|data" followed by char 2 and returns the ID, then increments it. With ID 42,
 * serverCmd(1,"NULL","") queues "COMMAND|42|NULL|" + (char)2. When not connected it returns 0 and
 * queues "Not Connected" once, except during startup.
 */
public static int serverCmd(int cmdType, String cmd, String data){
	try{
		if (Connected == true){
	        synchronized(outQ)	{
	        	outQ.add(GetCommandString(cmdType) + "|" + transactionID + "|" + cmd + "|" + data + String.valueOf((char)2));  
	        }
			return transactionID ++;
		} else {
			Log.d("HSTOUCH", "Server Cmd-Not Connected");
		    if ((startingUp == false) && (notConnectedMessageDisplayed == false)) {
		        notConnectedMessageDisplayed = true;
        		messageQ.add("Not Connected");
		    }
		    return 0;
		}			
	}
	catch (Exception e) { 		
		return 0;
	}
}


/**
 * Unknown types give "", so the frame then begins with "|".
 */
public static String GetCommandString(int cmdType){
	switch (cmdType){
		case 1:		return "COMMAND";
		case 2:		return "BROADCAST";
		case 3:		return "COMMAND_NOACK";
		case 10:	return "CONNECT";
		case 20:	return "DISCONNECT";
		default:	return "";
	}
}
	
/**
 * Starts a thread that binds a multicast socket on port 1900 and logs each datagram's sender and
 * data. On an IOException it closes the socket, waits 1 s and binds again.
 */
public static void listen() throws IOException {

	Runnable run = new Runnable(){
        public void run(){
			while (true) {
				MulticastSocket socket = null;
				try {
			        socket = new MulticastSocket(1900);
					socket.setTimeToLive(4);
					socket.setReuseAddress(true);

					while (true) {
						byte[] buf = new byte[1024];
						DatagramPacket recv = new DatagramPacket(buf, buf.length);
						socket.receive(recv);
						String msg = new String(recv.getData());
						Log.v("MULTI", "Receiving a Multicast from ["
								+ recv.getAddress().getHostAddress() + ":"
								+ recv.getPort() + "]");
						Log.v("MULTI", "Data: " + msg);
					}
				} catch (IOException ex) {
					Log.v("MULTI", "UPNP network exception", ex);
					if (socket != null) socket.close();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				}
			}

        }
    };
    sListener = new Thread(run);
    sListener.start();
}

}
