/*
 * Scans nearby Wi-Fi networks as an Android service and hands main's CallBackWifi sub a list of
 * "SSID -- Qualité du Signal: label" lines, then stops itself. A broadcast through scanwifi_BR, or
 * any start command, reaches onStartCommand, which runs handleStart either at once or after a
 * layout wait. handleStart raises service_start, whose resumable sub initializes _wificonnect1,
 * turns Wi-Fi on and waits if it is off, and then calls _scan. The static processBA, mostCurrent
 * and _wificonnect1 carry state between these steps, so onCreate must run before any other
 * callback uses processBA.
 */
package com.HH.IHMSensor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.jalle007.wificonnect.WiFiConnect;
import anywheresoftware.b4a.objects.ServiceHelper;

public class scanwifi extends Service{
    /**
     * Forwards any broadcast to the service, with the received intent attached under the
     * "b4a_internal_intent" extra so the original broadcast travels with the start request.
     */
    public static class scanwifi_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (scanwifi) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, scanwifi.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
        }

    }
    /**
     * Set in onCreate and cleared in onDestroy; _scan reaches main through it.
     */
    static scanwifi mostCurrent;
	/**
	 * Created by _process_globals and initialized by the service_start resumable sub before _scan
	 * uses it.
	 */
	public static WiFiConnect _wificonnect1 = null;
    public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
  return scanwifi.class;
	}
    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // processBA is built only once per process, so a later re-creation of the service reuses
        // it and skips the globals and sub-table setup.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.scanwifi");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Runs main.initializeProcessGlobals by reflection; any failure is rethrown
                // unchecked, so creation fails instead of continuing with uninitialized globals.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.scanwifi", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When this returns false, service_create is not raised here; the deferred runnable in
        // onStartCommand raises it later instead.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (scanwifi) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// Routes the legacy start callback through onStartCommand with flags and startId of 0.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the helper accepts the runnable, handleStart runs through it; otherwise the start is
    	// queued, and the queued runnable raises service_create before handleStart and then
    	// removes the wait.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (scanwifi) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The service is not restarted by the system if its process is killed.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (scanwifi) Start **");
    	// Subs are looked up by lowercase name in the table loaded in onCreate; with no
    	// service_start sub, nothing runs. _service_start takes an IntentWrapper, so the first
    	// branch applies.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (scanwifi) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Runs during process-globals setup and gives _wificonnect1 a fresh instance.
 */
public static String  _process_globals() throws Exception{
_wificonnect1 = new anywheresoftware.b4a.jalle007.wificonnect.WiFiConnect();
return "";
}
public b4a.example.dateutils _dateutils = null;
public main _main = null;
public bluetooth _bluetooth = null;
public param _param = null;
public setup_power_connected _setup_power_connected = null;
public setup _setup = null;
public transfert_server _transfert_server = null;
public cockpit _cockpit = null;
public scan_power _scan_power = null;
public tpl_echange _tpl_echange = null;
public installation _installation = null;
public starter _starter = null;
public power_interface _power_interface = null;
public stattistiques _stattistiques = null;
public b4xcollections _b4xcollections = null;
public httputils2service _httputils2service = null;
public xuiviewsutils _xuiviewsutils = null;
/**
 * On any exception, the error is logged and main still gets CallBackWifi with whatever lines were
 * added so far, and the service is stopped on both paths.
 */
public static String  _scan() throws Exception{
int _i = 0;
String[] _pairs = null;
String[] _key_value = null;
int _ipair = 0;
anywheresoftware.b4a.objects.collections.List _scan_results = null;
anywheresoftware.b4a.objects.collections.List _list_info = null;
anywheresoftware.b4a.objects.collections.List _configured_networks = null;
String _ssid = "";
String _bssid = "";
String _capabilities = "";
String _level = "";
String _str_qualite = "";
String _configured_network = "";
String _network_id = "";
int _j = 0;
boolean _security_wifi = false;
_i = 0;
_pairs = new String[0];
java.util.Arrays.fill(_pairs,"");
_key_value = new String[0];
java.util.Arrays.fill(_key_value,"");
_ipair = 0;
_ssid = "";
_bssid = "";
_capabilities = "";
_level = "";
_str_qualite = "";
_configured_network = "";
_network_id = "";
_j = 0;
_scan_results = new anywheresoftware.b4a.objects.collections.List();
_list_info = new anywheresoftware.b4a.objects.collections.List();
_configured_networks = new anywheresoftware.b4a.objects.collections.List();
_scan_results.Initialize();
_list_info.Initialize();
_configured_networks.Initialize();
try { 
if (_wificonnect1.getWifiState(processBA)==android.net.wifi.WifiManager.WIFI_STATE_ENABLED) { 
 }else {
_wificonnect1.setWifiEnabled(processBA,anywheresoftware.b4a.keywords.Common.True);
 };
_wificonnect1.startScan(processBA);
_scan_results.setObject((java.util.List)(_wificonnect1.getScanResults(processBA)));
_configured_networks = new anywheresoftware.b4a.objects.collections.List();
_configured_networks.setObject((java.util.List)(_wificonnect1.getConfiguredNetworks(processBA)));
{
final int step18 = 1;
// An empty result list gives a limit of -1, so the loop never runs and an empty list is sent back.
final int limit18 = _scan_results.getSize()-1;
for (_i = 0; (step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18); _i = ((int)(0 + _i + step18))) {
 // Each scan result is a comma separated list of "key: value" pairs
_pairs = anywheresoftware.b4a.keywords.Common.Regex.Split(",",BA.ObjectToString(_scan_results.Get(_i)));
// The SSID, BSSID, capabilities and quality are reset for each result, so a result lacking one of
// them does not inherit the previous network's value. The level is not reset.
_ssid = "";
_bssid = "";
_capabilities = "";
_str_qualite = "";
{
final int step25 = 1;
final int limit25 = _pairs.length-1;
for (_ipair = 0; (step25 > 0 && _ipair <= limit25) || (step25 < 0 && _ipair >= limit25); _ipair = ((int)(0 + _ipair + step25))) {
// Only pairs holding exactly one ": " are used, e.g. " level: -65" splits into " level" and "-65";
// other pairs are ignored.
_key_value = anywheresoftware.b4a.keywords.Common.Regex.Split(": ",_pairs[_ipair]);
if (_key_value.length==2) { 
// BSSID must be tested before SSID, since "BSSID" also contains "SSID"; reversing the order would
// put the BSSID value into _ssid.
if (_key_value[0].contains("BSSID")) { 
_bssid = _key_value[1].trim();
 }else if (_key_value[0].contains("SSID")) { 
_ssid = _key_value[1].trim();
 }else if (_key_value[0].contains("capabilities")) { 
_capabilities = _key_value[1].trim();
 }else if (_key_value[0].contains("level")) { 
_level = _key_value[1].trim();
 }else if (_key_value[0].contains("frequency")) { 
_key_value[1].trim();
 };
 };
}
};
if (_capabilities.contains("WPA2") || _capabilities.contains("WPA") || _capabilities.contains("WEP")) { 
_security_wifi = anywheresoftware.b4a.keywords.Common.True;
 }else {
_security_wifi = anywheresoftware.b4a.keywords.Common.False;
 };
 // Signal level in dBm mapped to a quality label
if (Double.parseDouble(_level)>=-30) { 
_str_qualite = "Excellent";
 }else if(Double.parseDouble(_level)>=-67) { 
_str_qualite = "Très Bon";
 }else if(Double.parseDouble(_level)>=-70) { 
_str_qualite = "Bon";
 }else if(Double.parseDouble(_level)>=-80) { 
_str_qualite = "Mauvais";
 }else {
_str_qualite = "Très Mauvais";
 };
// Stays "0" when no configured network matches the SSID.
_network_id = BA.NumberToString(0);
 // Look up the network id among the configured networks
{
final int step52 = 1;
final int limit52 = _configured_networks.getSize()-1;
for (_j = 0; (step52 > 0 && _j <= limit52) || (step52 < 0 && _j >= limit52); _j = ((int)(0 + _j + step52))) {
_configured_network = BA.ObjectToString(_configured_networks.Get(_j));
// Chr(34) is a double quote, so for an SSID of Home the text "Home" in quotes is searched for;
// when several configured networks match, the last one sets the id.
if (_configured_network.contains(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+_ssid+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34)))) { 
// The id is the text between "ID: " and "SSID: "; a non-numeric value or a network marked DSBLE
// falls back to "0".
_network_id = _configured_network.substring(_configured_network.indexOf("ID: ")+4,_configured_network.indexOf("SSID: "));
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsNumber(_network_id))) { 
_network_id = BA.NumberToString(0);};
if (_configured_network.contains("DSBLE")) { 
_network_id = BA.NumberToString(0);};
 }else {
 };
 }
};
// Results with an empty SSID add no line, e.g. a kept one reads "Home -- Qualité du Signal: Bon".
if ((_ssid).equals("") == false) { 
_list_info.Add(_ssid+" -- Qualité du Signal: "+_str_qualite);
 };
 }
};
// getObject is static, so this returns the main class to call on; the catch path names main
// directly.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,mostCurrent._main.getObject(),"CallBackWifi",_list_info);
anywheresoftware.b4a.keywords.Common.StopService(processBA,scanwifi.getObject());
 } 
       catch (Exception e) {
			processBA.setLastException(e);
// Writes the exception stored just above to the log before the fallback callback.
anywheresoftware.b4a.keywords.Common.LogImpl("121102738",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,main.getObject(),"CallBackWifi",_list_info);
anywheresoftware.b4a.keywords.Common.StopService(processBA,scanwifi.getObject());
 };
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static void  _service_start(final anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// The parent is null, but every parent member used in resume is static, so Java reaches them
// without dereferencing it.
ResumableSub_Service_Start rsub = new ResumableSub_Service_Start(null,_startingintent);
rsub.resume(processBA, null);
}
public static class ResumableSub_Service_Start extends BA.ResumableSub {
public ResumableSub_Service_Start(scanwifi parent,anywheresoftware.b4a.objects.IntentWrapper _startingintent) {
this.parent = parent;
this._startingintent = _startingintent;
}
scanwifi parent;
anywheresoftware.b4a.objects.IntentWrapper _startingintent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        // States: 0 initializes, 1 checks Wi-Fi, 3 enables it and sleeps, 5 resumes after the
        // sleep, 4 scans, and -1 ends.
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// Takes the service out of automatic foreground mode before the scan starts.
parent.mostCurrent._service.StopAutomaticForeground();
parent._wificonnect1.Initialize(processBA);
if (true) break;

case 1:
this.state = 4;
if (parent._wificonnect1.getWifiState(processBA)!=android.net.wifi.WifiManager.WIFI_STATE_ENABLED) { 
this.state = 3;
}else {
this.state = 4;
}if (true) break;

case 3:
this.state = 4;
parent._wificonnect1.setWifiEnabled(processBA,anywheresoftware.b4a.keywords.Common.True);
 // Give the Wi-Fi time to come up before scanning
anywheresoftware.b4a.keywords.Common.Sleep(processBA,this,10000);
this.state = 5;
// Returning here yields, and the sleep later calls resume again in state 5.
return;
case 5:
this.state = 4;
;
 if (true) break;

case 4:
this.state = -1;
;
// _scan checks the Wi-Fi state again and enables it if it is still off.
parent._scan();
if (true) break;

            }
        }
    }
}
}
