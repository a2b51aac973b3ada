/*
 * An activity that brings up a mobile data connection through a USB modem by writing shell and
 * chat scripts into the app's data directory and running them as root through su. On creation it
 * restores saved settings into the form, installs and marks executable a bundled usb_modeswitch
 * binary, and starts two 2-second polls: one scans the kernel log for a newly attached USB device
 * and, on a match in the XML device list, writes modeswitch.conf and runs usb_modeswitch; the
 * other shows the route table. Button clicks write ppp.sh and chatscript before connect() runs
 * ppp.sh, so the files must exist first. Settings are saved to the shared preferences file.
 */
package umts.manager.jk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UMTSManagerActivity extends Activity implements View.OnClickListener {
	/**
	 * Line separator written after every line of the generated scripts and the modeswitch config.
	 */
	private static final String CR=System.getProperty("line.separator");
	Context context;
	String TargetVendor; 
	String TargetProduct;
	String devName;
	String apnName;
	String dnsName;
	String userName;
	String passName;
	String DefaultVendor;
	String DefaultProduct;
	private Spinner Device; 
	private Button connectButton;
	private Button disconnectButton;
	private Button PinOkButton;
	private CheckBox CheckSavePin;
	XmlResourceParser xpp;
	String pinName;
	TextView log;
	TextView iplog;
	File file;
	FileWriter writer;
	WifiManager wifi;
	Handler handler;
	Handler iphandler;
	/**
	 * Preferences file name shared by the restore in onCreate and by writeSettings, so both must
	 * use the same keys.
	 */
	public static final String PREFS_NAME = "jkUMTSManager";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);  
        connectButton = findViewById(R.id.connect);
        connectButton.setOnClickListener(this);
        disconnectButton = findViewById(R.id.disconnect);
        disconnectButton.setOnClickListener(this);        
        PinOkButton = findViewById(R.id.PinOk);
        PinOkButton.setOnClickListener(this);       
        CheckSavePin = findViewById(R.id.checkSavePin);
        Device = findViewById(R.id.device);
        // Restore preferences
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// Each default applies only while the key has never been saved, such as on first launch.
    	String apnPref = settings.getString("APN", "web.vodafone.de");
    	String pinPref  = settings.getString("PIN", "");
    	String dnsPref  = settings.getString("DNS", "8.8.8.8");
    	String userPref  = settings.getString("USER", "user");
    	String passPref  = settings.getString("PASS", "pass");
    	int devPref  = settings.getInt("DEVICE", 0);
    	boolean SavePin = settings.getBoolean("SAVEPIN", false);  
		// Interface
		EditText nameField = findViewById(R.id.name_field);
		EditText pin = findViewById(R.id.pin);
		EditText dns = findViewById(R.id.dns);
		EditText user = findViewById(R.id.benutzer);
		EditText pass = findViewById(R.id.passwort);
		log = findViewById(R.id.textLog);
		log.setMovementMethod(new ScrollingMovementMethod());
		iplog = findViewById(R.id.ipLog);
		iplog.setMovementMethod(new ScrollingMovementMethod());		
		nameField.setText(apnPref);
		// The stored PIN is put back only when saving was enabled; otherwise the field keeps its
		// layout default.
		if (SavePin) {pin.setText(pinPref);}
		dns.setText(dnsPref);
		user.setText(userPref);
		pass.setText(passPref);       
		CheckSavePin.setChecked(SavePin);
		Device.setSelection(devPref);
        // Kopiere modeswitch
		copyFile("usb_modeswitch");
		// Erteile Rechte modeswitch
		setPermission("usb_modeswitch");          	
        // Test dmesg         
		    // Both polling runnables run on the UI thread's looper every 2000 ms, so each exec
		    // call holds that thread until its command exits.
		    handler = new Handler();
		    Runnable runnable = new Runnable() {
				@Override
		        public void run() {       
		        	// Verzögerte dmesg Abfrage	        	
				String dmesg = exec("dmesg");	
				String checkstring = "converter now disconnected";
				// Searching backwards from length-30 only finds matches that start at least 30
				// characters before the end; if the log is shorter than 30 characters the start
				// index is negative and the result is -1.
				int posDis = dmesg.lastIndexOf(checkstring, dmesg.length()-30);
				checkstring = "New USB device found";
				int pos = dmesg.lastIndexOf(checkstring, dmesg.length()-30); 	        	
				// A device counts as present only if its message is newer than the last disconnect
				// message; for example pos=800 and posDis=500 takes this branch, while posDis=900
				// shows the not-found text. The pos > 0 test rejects -1.
				if ((pos > posDis) && (pos > 0)) { 
					// Ausgabe des gefundenen dmesg Eintrags
					log.setText(dmesg.substring(pos, pos+51) +"\n");
					// Auswerten dmesg Vendor und Produkt
					 String vendor = dmesg.substring(pos+31, pos+35);
					 String product = dmesg.substring(pos+47, pos+51);
					 // Vergleiche dmesg und XML Auswertung
					try {
						// A successful mode switch returns without reposting, which ends the dmesg
						// polling; a false result or an IOException falls through to the repost.
						if (parser(vendor,product)) return;						
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				else {
					log.setText(getString(R.string.nofound_message) + "\n");
				}
		         handler.postDelayed(this, 2000L);
		        }
		    };
		    handler.postDelayed(runnable, 2000L);	    
		    //  iproute Abfrage
		    iphandler = new Handler();
		    Runnable iprunnable = new Runnable() {
				@Override
		        public void run() {
				String iproute = exec ("iproute");
				// Empty command output is shown as offline.
				if (iproute.length() < 1){
					iplog.setText(R.string.iplog_offline_message);
				} 
				else {					
					// The search starts at index 1 and requires pos > 1, so a "ppp0" at the very
					// start of the output is treated as absent; the display takes the four
					// characters of the interface name and everything after pos+5.
					int pos = iproute.indexOf("ppp0", 1);
					if (pos > 1) {
						iplog.setText("Verbunden: "+ iproute.substring(pos, pos+4)+"\n Remote IP                              Local IP" + iproute.substring(pos+5));
					}
					else {
						iplog.setText("WIFI on !"+ "\n " + iproute);
					} 
				
				}
		         iphandler.postDelayed(this, 2000L);
		        }
		    };
		    // The route poll is first queued through handler and then reposts itself through
		    // iphandler, so both queues end up holding it.
		    handler.postDelayed(iprunnable, 2000L);
    }

	@Override
	protected void onDestroy() {
		// Both queues are cleared because the route runnable can be pending on either one;
		// otherwise the polls would keep running against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		iphandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

//********************************************
    //  XMLParser
    		
	    	public boolean parser(String vendor, String product) throws IOException {
			// Reads the device list one item at a time, remembering the last DefaultVendor and
			// DefaultProduct texts. When both equal the values from the kernel log, the remaining
			// text values of that item become modeswitch.conf and usb_modeswitch is run. Returns
			// true only when that sequence finished without an IOException.
			boolean modeswitchOK = false;
			// These locals shadow the fields of the same name, so the fields are never changed
			// here.
			String DefaultVendor = null;
			String DefaultProduct = null;
			// The resource is opened again on every call, so each poll parses the list from the
			// beginning.
			xpp = this.getResources().getXml(R.xml.devices);
			try {
				// The first event is skipped before the loop reads the current event type, so the
				// START_DOCUMENT branch does nothing.
				xpp.next();
				int eventType = xpp.getEventType();
			    while (eventType != XmlPullParser.END_DOCUMENT) {
			    	 if (eventType == XmlPullParser.START_DOCUMENT) {
			    	 } 
			    	 else if(eventType == XmlPullParser.START_TAG){
			    		 if(xpp.getName().equals("item")){
			    			 eventType = xpp.next();
			    			 // Scans the children of one item until its closing tag or the end of
			    			 // the document.
			    			 while ((eventType != XmlPullParser.END_DOCUMENT) 
			    					 &&
			    			   	!((eventType == XmlPullParser.END_TAG) 
			    			   	&&
			    			   	(xpp.getName().equals("item")))	    						    								    	 
						    	 ){
			    				if((eventType == XmlPullParser.START_TAG) && (xpp.getName().equals("DefaultVendor"))){
			    	    			eventType = xpp.next();
			    	    			if(eventType == XmlPullParser.TEXT){
			    	    				DefaultVendor = xpp.getText();
			    	    				
			    	    				}
			    				}							    				
			    	    		// Thanks to the short-circuit, next() advances the parser only
			    	    		// when the current event is a DefaultProduct start tag.
			    	    		if((eventType == XmlPullParser.START_TAG) && (xpp.getName().equals("DefaultProduct"))&& (xpp.next()) == XmlPullParser.TEXT){
			    	    			DefaultProduct = xpp.getText();
			    	    			
			    	    		}
			    	    		// Prüfe ob dmesg Vendor und dmesg Produkt mit XML Inhalten übereinstimmt
			    	    		// Wenn ja mache weiter mit dem einlesen des Modeswitch Inhaltes
			    	    		// -> erzeuge lokal die Modeswitch Konfiguration
			    	    		if (vendor.equals(DefaultVendor)){
			    	    			if (product.equals(DefaultProduct)){
			    	    				log.append((getString(R.string.found_message))+"\n");
			    	    				// Parse Modeswitch XML Datei
			    	    				DefaultVendor = null;
			    	    				DefaultProduct = null;
			    	    				xpp.next(); //DefaultVendor Name
			    	    				eventType = xpp.next(); // Vendor Wert
			    	    				if (eventType == XmlPullParser.TEXT) { log.append(xpp.getText());}
			    	    				String modeswitch = "##### \n";
			    	    				while ((eventType != XmlPullParser.END_DOCUMENT) 
			    	    						&&
			    	    						!((eventType == XmlPullParser.END_TAG) 
			    	    								&&
			    	    								(xpp.getName().equals("item")))){	  
			    	    					// Only text events are collected, so the config holds
			    	    					// the item's text values in document order, one per
			    	    					// line, without their tag names.
			    	    					if(eventType == XmlPullParser.TEXT){
			    	    					log.append(xpp.getText()+"\n");
			    	    					modeswitch = modeswitch + xpp.getText() + "\n";
											}  
			    	    					eventType = xpp.next();	    	    					
			    	    				}
			    	    				// The config must be written before usb_modeswitch reads
			    	    				// it; if writing throws, modeswitchOK stays false.
			    	    				try {
											schreibeDateimodeswitch(modeswitch);
											log.append("\n"+getString(R.string.starting_message)+"\n");
											modeswitch();
											modeswitchOK = true;
												} catch (IOException e) {
													e.printStackTrace();
													}
			    	    				
			    	    				
											}
			    	    			}	    						  
			    	    		eventType = xpp.next();
		    				  }
			    		 }			    	    			
		    	     }		    	    	
		    	    eventType= xpp.next();		    	     
		    	   }
				} catch (XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				// The parser is closed even when a parse exception was caught.
				xpp.close();
			}
	    	
			return modeswitchOK;
			}

    //*****************************************
    
    public void onClick(View v) {
		// Input APN
		EditText nameField = findViewById(R.id.name_field);
		// The form is read again on every click, so the scripts and the saved settings use the
		// current field values.
		EditText pin = findViewById(R.id.pin);
		EditText dns = findViewById(R.id.dns);
		EditText user = findViewById(R.id.benutzer);
		EditText pass = findViewById(R.id.passwort);		
		//  gewählte Name  speichern
		apnName = nameField.getText().toString();
		dnsName = dns.getText().toString();
		userName = user.getText().toString();
		passName = pass.getText().toString();
		pinName = pin.getText().toString();
		File dir = new File("/data/data/"+this.getPackageName()+"/");
		if(v == PinOkButton){
			 // The PIN must be exactly four characters; otherwise a dialog is shown and no file is
			 // written.
			 if (pinName.length() != 4) {
				 new AlertDialog.Builder(this)
				 .setMessage(R.string.error_pin_length)
				 .setNeutralButton(R.string.error_ok, null)
				 .show();
				 return;
			 }
			 // Erzeuge ppp.sh Script
				File ppp = new File(dir, "ppp.sh");
				// ppp.sh and the PIN chat script are written first; if either fails, an error is
				// printed and connect() is not called.
				try {
					FileOutputStream outs = new FileOutputStream(ppp);
					schreibeDateippp(outs);
					} catch (Exception e) {
						System.out.print(getString(R.string.error_message));
						return;
					}
			 // Erzeuge Chatscript
				File ChatPin = new File(dir, "chatscript");
				try {
					FileOutputStream outs = new FileOutputStream(ChatPin);
					schreibeDateiChatPIN(outs);
					} catch (Exception e) {
						System.out.print(getString(R.string.error_message));
						return;
					}
					connect(); //Stelle die Verbindung her bis zum PIN Aufruf
					writeSettings();
		}
		// Execution continues here after the PIN branch as well, so an empty APN or DNS still
		// shows the missing-name dialog after a PIN connect.
		if(apnName.length() != 0 && dnsName.length() != 0  ){
			if(v == connectButton){
				wifi = (WifiManager)getSystemService(WIFI_SERVICE);
	            // With Wi-Fi enabled the connect is refused before any file is written.
	            if (wifi.isWifiEnabled()){
				 new AlertDialog.Builder(this)
				 .setMessage(R.string.error_wifi)
				 .setNeutralButton(R.string.error_ok, null)
				 .show();
					return;
	            }
		        // Set preferences
				
				writeSettings();
				//Zeige Produktname an
				int stringId;
				if (v == connectButton){
					stringId = R.string.hi_greeting;
				} else {
					stringId = R.string.hello_greeting;
				}
				// The greeting resource is formatted with the APN as its argument.
				String greeting = getResources().getString(stringId, apnName);
				Toast.makeText(this, greeting, Toast.LENGTH_LONG).show();
				TextView greetingField = findViewById(R.id.greeting_field);
				greetingField.setText(greeting);
				// Erzeuge Chatscript
				File ChatPin = new File(dir, "chatscript");
				// The APN chat script replaces any PIN chat script, and both files are rewritten
				// before connect() runs them.
				try {
					FileOutputStream outs = new FileOutputStream(ChatPin);
					schreibeDateiChat(outs);
					} catch (Exception e) {
						System.out.print(getString(R.string.error_message));
						return;
					}
 
				// Erzeuge ppp.sh Script
				File ppp = new File(dir, "ppp.sh");
				try {
					FileOutputStream outs = new FileOutputStream(ppp);
					schreibeDateippp(outs);
					} catch (Exception e) {
						System.out.print(getString(R.string.error_message));
						return;
					}
				// Datenverbindung herstellen ...
				connect();
			}
			if(v == disconnectButton){
					disconnect(); 
					}
		} else{
			 new AlertDialog.Builder(this)
			 .setMessage(R.string.error_name_missing)
			 .setNeutralButton(R.string.error_ok, null)
			 .show();
			return;
		}
    }
    /**
     * Opens a root shell, kills every pppd in the background and exits. The shell is not waited
     * for.
     */
    private void disconnect (){
		// Trenne die Verbindung
    	try {
    		Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(
					process.getOutputStream());
			os.writeBytes("/system/xbin/killall pppd" + " & \n");
			os.writeBytes("exit\n");
			os.flush();
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		
    }
    
    private void connect () {
		// Verbinde
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(
					process.getOutputStream());
			// ppp.sh is started in the background, so the DNS property is set without waiting for
			// pppd.
			os.writeBytes("/system/bin/sh /data/data/" + this.getPackageName() + "/ppp.sh" + " & \n");
			os.writeBytes("setprop net.dns1 ");
			// Single quoting keeps the user's DNS text a single shell argument.
			os.writeBytes(shellQuote(dnsName));
			os.writeBytes("\n");
			os.writeBytes("exit\n");
			os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
    }

    /**
     * Runs usb_modeswitch as root with the config written by schreibeDateimodeswitch.
     */
    private void modeswitch () {
		// Starte usb_modeswitch mit der erzeugten Konfiguration
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(
					process.getOutputStream());
			// The fixed directory matches the files written through getPackageName() only while
			// the package is umts.manager.jk.
			os.writeBytes("/data/data/umts.manager.jk/usb_modeswitch -c /data/data/umts.manager.jk/modeswitch.conf \n");
			os.writeBytes("exit \n");
			os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
    }


	/**
	 * Writes a chat script of expect/send pairs: abort strings, modem reset, a 10-second timeout,
	 * the APN definition and the dial command. The stream is closed when done.
	 */
	private void schreibeDateiChat(FileOutputStream outs) 
		throws IOException {
		OutputStreamWriter wrt = new OutputStreamWriter(outs);
		try {
		wrt.write("ABORT BUSY ABORT 'NO CARRIER' ABORT VOICE ABORT 'NO DIALTONE' ABORT 'NO DIAL TONE' ABORT 'NO ANSWER' ABORT DELAYED");
		wrt.write(CR);
		wrt.write("# SCript fuer die App UMTS Manager von dev_user > Modeminit");
		wrt.write(CR);
		wrt.write("'' 'ATZ'");
		wrt.write(CR);
		wrt.write("TIMEOUT 10");
		wrt.write(CR);
		// The APN text goes between the double quotes of the AT+cgdcont command.
		wrt.write("'OK' 'AT+cgdcont=1,\"IP\",\""+apnName+"\"'");
		wrt.write(CR);
		wrt.write("'OK' 'ATDT*99#'");
		wrt.write(CR);
		// In chat syntax \d waits one second and \c suppresses the trailing newline.
		wrt.write("CONNECT \\d\\c");		
		wrt.write(CR);
		} finally {
			if(wrt!= null) wrt.close();
		}
	}
	
	/**
	 * Chat script for the PIN step, using a 5-second timeout and asking the modem for its PIN
	 * status.
	 */
	private void schreibeDateiChatPIN(FileOutputStream outs) 
	throws IOException {
	OutputStreamWriter wrt = new OutputStreamWriter(outs);
	try {
	wrt.write("ABORT BUSY ABORT 'NO CARRIER' ABORT VOICE ABORT 'NO DIALTONE' ABORT 'NO DIAL TONE' ABORT 'NO ANSWER' ABORT DELAYED");
	wrt.write(CR);
	wrt.write("# SCript fuer die App UMTS Manager von dev_user > Modeminit");
	wrt.write(CR);
	wrt.write("'' 'ATZ'");
	wrt.write(CR);
	wrt.write("TIMEOUT 5");
	wrt.write(CR);
	wrt.write("OK AT+CPIN?");
	wrt.write(CR);
	// Chat sub-expect: if READY does not arrive, it sends AT+CPIN with the PIN and waits again.
	wrt.write("'READY-AT+CPIN="+pinName+"-' ''"); 
	wrt.write(CR);
	} finally {
		if(wrt!= null) wrt.close();
	}
}
	
	/**
	 * Writes ppp.sh, which starts pppd in the background on the selected device at 460800 baud,
	 * with its log on the SD card and chat using the generated chatscript.
	 */
	private void schreibeDateippp(FileOutputStream outs) 
		throws IOException {
		OutputStreamWriter wrt = new OutputStreamWriter(outs);
		try {
			wrt.write("#!/system/bin/sh");
			wrt.write(CR);
			wrt.write("# Script für die app UMTS Manager von dev_user");
			wrt.write(CR);
			// The spinner's selected item is written as the device argument.
			wrt.write("/system/bin/pppd " + Device.getSelectedItem() + " 460800 logfile /sdcard/ppp.log debug defaultroute usepeerdns ");
			// user and password are added only when non-empty, each shell-quoted.
			if (userName.length() >0) {
				wrt.write("user ");
				wrt.write(shellQuote(userName));
				}
			if (passName.length() >0) {
				wrt.write(" password ");
				wrt.write(shellQuote(passName));
				}
			wrt.write(" connect \"/system/bin/chat -f /data/data/" + this.getPackageName() + "/chatscript\" &");
			wrt.write(CR);
		} finally {
			// Closing the writer also closes the given file stream.
			if(wrt!= null) wrt.close();
		}
	}
	
	
	/**
	 * Writes modeswitch.conf in the data directory: a header line, the collected text, then a line
	 * break.
	 */
	private void schreibeDateimodeswitch(String modeswitch) 
			throws IOException {
		
			File file = new File("/data/data/"+this.getPackageName()+"/");
			file = new File(file, "modeswitch.conf");
			OutputStream outs=null;
			try{
			outs = new FileOutputStream(file);
			} catch (Exception e) {
				System.out.print(getString(R.string.error_message));
				// The error is passed on, so parser skips running usb_modeswitch.
				throw e;

			}
			OutputStreamWriter wrt = new OutputStreamWriter(outs);
			try {
				wrt.write("# SCript fuer die App UMTS Manager von dev_user > Modeswitch");
				wrt.write(CR);
				wrt.write(modeswitch);
				wrt.write(CR);
			} finally {
				if(wrt!= null) wrt.close();
			}
		}

		/**
		 * Saves the current form values; commit() writes them before returning.
		 */
		private void writeSettings() {
			
			// We need an Editor object to make preference changes.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("APN", apnName);			
			editor.putString("DNS", dnsName);
		
			// The PIN is kept only when the checkbox is ticked; otherwise an empty string replaces
			// any stored PIN.
			if (CheckSavePin.isChecked()){
					 editor.putString("PIN", pinName);			
					} else {
						 editor.putString("PIN", "");
					}
					editor.putBoolean("SAVEPIN", CheckSavePin.isChecked());					
					editor.putString("USER", userName);					
					editor.putString("PASS", passName);
					editor.putInt("DEVICE", Device.getSelectedItemPosition());			  
					editor.commit();
		}
		

// Utility Methoden
		
	    private void copyFile(String filename) {
	        // Copies an asset into the app's data directory in 1024-byte chunks and logs any
	        // failure instead of throwing.
	        AssetManager assetManager = this.getAssets();

	        InputStream in = null;
	        OutputStream out = null;
	        try {
	          in = assetManager.open(filename);
	          String newFileName = "/data/data/" + this.getPackageName()
	              + "/" + filename;
	          out = new FileOutputStream(newFileName);

	          byte[] buffer = new byte[1024];
	          int read;
	          while ((read = in.read(buffer)) != -1) {
	            out.write(buffer, 0, read);
	          }
	          in.close();
	          in = null;
	          out.flush();
	          out.close();
	          // The streams are set to null after a normal close so the finally block does not
	          // close them twice.
	          out = null;
	        } catch (Exception e) {
	            Log.e("tag", String.valueOf(e.getMessage()));
	        } finally {
	          try {
	            if (in != null) in.close();
	            if (out != null) out.close();
	          } catch (IOException e) {}
	        }
	    }
	    
	    /**
	     * Makes the copied file executable (mode 755) through a root shell. The process is not
	     * waited for.
	     */
	    private void setPermission(String filename){
	    	try {
				Process process = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(
						process.getOutputStream());
				os.writeBytes("/system/bin/chmod 755 " + "/data/data/"+this.getPackageName()+ "/" + filename +"\n");
				os.writeBytes("exit\n");
				os.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    }
	    
	    /**
	     * Wraps the value in single quotes and turns each quote into '\'' ; for example ab'c
	     * becomes 'ab'\''c' and an empty value becomes ''.
	     */
	    private static String shellQuote(String value) {
	    	return "'" + value.replace("'", "'\\''") + "'";
	    }
	    
	    /**
	     * Runs a command without a shell, returns all of its standard output after it exits, and
	     * wraps I/O and interrupt errors in RuntimeException. It runs on the calling thread, here
	     * the UI thread.
	     */
	    private String exec(String command) {
		     try {
		            Process process = Runtime.getRuntime().exec(command);
		            BufferedReader reader = new BufferedReader( new InputStreamReader(process.getInputStream()));
		            int read;
		            char[] buffer = new char[4096];
		            StringBuffer output = new StringBuffer();
		            // Reads until end of stream, when read returns -1.
		            while ((read = reader.read(buffer)) > 0) {
		                output.append(buffer, 0, read);
		            }
		            reader.close();

		            // Waits for the command to finish.
		            process.waitFor();

		            return output.toString();
		        } 
		     catch (IOException e) {
		            throw new RuntimeException(e);
		        } 
		     catch (InterruptedException e) {
		            throw new RuntimeException(e);
		        }
			}
}
