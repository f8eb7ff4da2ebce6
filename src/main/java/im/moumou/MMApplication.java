/*
 * Application object holding process-wide state: the communication service, an online flag, a
 * cached list of TCP server addresses and a device UUID generated once. On start it records
 * whether this is the first launch, and on termination it stops the communication service. Address
 * and UUID lookups check memory first and fall back to shared preferences.
 */
package im.moumou;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import im.moumou.protocol.TCPCommunicationService;
import im.moumou.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMApplication extends Application {

	private static final String TAG = "MMApplication";
	
	public MediaPlayer mediaPlayer ;  
	private TCPCommunicationService	communicationService;
	private boolean	online = false;
	private ArrayList tcpArrayList = null;
	private String uuid = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Utils.checkILState(getApplicationContext());

		Config.getInstance().initGobal(getApplicationContext());
		
		// When Config reports the app as not yet initialized, it is marked initialized and this
		// start is flagged as the first; any start where the flag is already set clears the
		// first-start flag.
		if(!Config.getInstance().isInitialized()) {
			Config.getInstance().setInitialized(true);
			Config.getInstance().setAppFirstTimeStart(true);
		} else
			Config.getInstance().setAppFirstTimeStart(false);
		
	}
	
	@Override
	public void onTerminate() {
		Intent intent = new Intent(this,TCPCommunicationService.class);  
        stopService(intent); 
		super.onTerminate();
	}
	public boolean isNoConnection() {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wi == null ? null : wi.getState();
		// Returns true only when Wi-Fi is neither connected nor connecting and mobile data is
		// missing or likewise idle; a connecting link counts as a connection.
		if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
			NetworkInfo ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((ni == null) || ((ni.getState() != NetworkInfo.State.CONNECTED) && (ni.getState() != NetworkInfo.State.CONNECTING))) {
				return true;
			}
		}
		
		return false;
	}
	
	public TCPCommunicationService getCommunicationService() {
		return communicationService;
	}
	
	public void setCommunicationService(TCPCommunicationService svc) {
		communicationService = svc;
	}
	
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	
	public void setTCPArrayList(JSONArray tcpAddrList) throws JSONException {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);  
		SharedPreferences.Editor editor = settings.edit();  
		// The raw array is saved before parsing, so getTCPAddr can rebuild the list from
		// preferences when nothing is cached in memory.
		editor.putString("HTTP_SERVER_ADDR", tcpAddrList.toString());
		editor.commit();
		
		if(tcpArrayList != null) {
			tcpArrayList.clear();
		} else {	
			tcpArrayList = new ArrayList();
		}
		
		for (int i = 0; i < tcpAddrList.length(); i++) {
			JSONObject jsonObject = (JSONObject) tcpAddrList.get(i);
			HashMap map = new HashMap();
			map.put("server", jsonObject.getString("server"));
			// Ports are stored as strings, e.g. port 8080 becomes "8080", the same form getTCPAddr
			// builds.
			map.put("port", String.valueOf(jsonObject.getInt("port")));
			tcpArrayList.add(map);
		}
	}
	
	public HashMap getTCPAddr() throws JSONException {
		
		// The list is loaded from preferences only when nothing is cached; a stored value that
		// fails to parse leaves it null.
		if(tcpArrayList == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			String tcpAddrJson = settings.getString("HTTP_SERVER_ADDR", null);
			if (tcpAddrJson!=null) {
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(tcpAddrJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonArray!=null){
					tcpArrayList = new ArrayList();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						HashMap map = new HashMap();
						map.put("server", jsonObject.getString("server"));
						map.put("port", String.valueOf(jsonObject.getInt("port")));
						tcpArrayList.add(map);
					}
				}
			}	
		}

		if(tcpArrayList != null) {
			int count = tcpArrayList.size();
			// Math.random() is below 1, so r falls in 0..count-1; three servers give 0, 1 or 2.
			// With an empty list, count and r are both 0, the check fails and null is returned.
			int r = (int)(Math.random() * count);
			if (r<tcpArrayList.size()) {
				return (HashMap) tcpArrayList.get(r);
			}
		}

		return null;
	}
	
	public String getUUID() {
		// The lookup order is memory, then preferences, then a new random UUID. The new UUID is
		// stored, so later calls and launches return the same value.
		if(uuid != null){
			return uuid;
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		uuid = settings.getString("UUID", null);
		if(uuid != null){
			return uuid;
		}
		
		uuid = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = settings.edit();  
		editor.putString("UUID", uuid);
		editor.commit();
		
		return uuid;
	}
}
