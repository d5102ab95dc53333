/*
 * Runs a B4A-style Android service that scans for, connects to and talks with Bluetooth Low Energy
 * devices through one process-wide BleManager2. The Android lifecycle callbacks create a shared BA
 * runtime, initialize process globals and route create, start and destroy into the _service_* subs
 * by name. BleManager2 raises its events under the "manager" prefix, which lands them in the
 * _manager_* handlers. Those handlers parse device frames and report results to other modules
 * through CallSubNew/CallSubNew3, mainly as BLE_return(eventCode, text). All state lives in static
 * fields, and the handlers read module references through mostCurrent, so they need the service to
 * have been created.
 */
package com.HH.IHMSensor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.BleManager2;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.List;

public class bluetooth extends Service {
    /**
     * Wakes the service when a broadcast arrives, passing the broadcast along so the service's
     * start handling can see what triggered it.
     */
    public static class bluetooth_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (bluetooth) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, bluetooth.class);
            // With a null intent the service is still started, only without the wrapped extra.
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
        }

    }
    /**
     * Set in onCreate and cleared in onDestroy; the static handlers reach the other modules
     * through this reference, so they fail if it is null.
     */
    static bluetooth mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
        return bluetooth.class;
    }

    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // The BA runtime is built only once per process, so a recreated service reuses the
        // existing processBA, its loaded subs and its globals.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.bluetooth");
            if (BA.isShellModeRuntimeCheck(processBA)) 
				processBA.raiseEvent2(null, true, "SHELL", false);			
		    try {
                // Calls the main module's initializeProcessGlobals by reflection, which runs every
                // module's _process_globals before any event is raised; any failure stops creation
                // with a RuntimeException.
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
			processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.bluetooth", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When the starter helper returns false here, service_create is not raised now and
        // onStartCommand raises it later instead.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
			BA.LogInfo("*** Service (bluetooth) Create ***");
			processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
	}
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// When the starter helper cannot run the start right away, the create event and the start
    	// handling are queued together, so service_create still comes before service_start.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			public void run() {
				handleStart(intent);
			}}))
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
					processBA.setActivityPaused(false);
					BA.LogInfo("** Service (bluetooth) Create **");
					processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means Android does not restart this service by itself after killing it.
		return android.app.Service.START_NOT_STICKY;
    }
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (bluetooth) Start **");
    	// service_start is looked up among the loaded subs; if none is found, starting raises no
    	// event.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The starting intent is wrapped only when the handler declares a parameter, as
    		// _service_start here does.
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
        BA.LogInfo("** Service (bluetooth) Destroy **");
	    // service_destroy is raised before service and mostCurrent are cleared, so the handler can
	    // still reach both.
	    processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
	    mostCurrent = null;
	    processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Returning null means clients cannot bind to this service; it is only started.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Created in _process_globals and initialized in _service_create; every scan, connect, read, write
 * and notify call goes through this one instance.
 */
public static BleManager2 _manager = null;
public static String _currentstatetext = "";
/**
 * Holds the raw BleManager2 state, while _currentstatetext holds its label.
 */
public static int _currentstate = 0;
public static boolean _connected = false;
public static String _connectedname = "";
public static anywheresoftware.b4a.objects.collections.List _connectedservices = null;
public static anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
public static anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
public static String _sharedfolder = "";
/**
 * MAC address of the selected device; _manager_devicefound sets or clears it, and _connect_ble
 * connects to it.
 */
public static String _macaddress_ble = "";
public static String _service_ble = "";
public static String _send_command_ble = "";
public static String _notify_ble = "";
/**
 * Event code sent with the next search result; _manager_devicefound sets it to _event_search_ble.
 */
public static int _event_type = 0;
public static int _event_search_ble = 0;
public static int _event_connect_ble = 0;
public static int _event_read_temp_ble = 0;
public static int _event_read_mode_ble = 0;
public static int _event_read_boost_ble = 0;
public static int _event_read_statut_key_ble = 0;
public static int _event_read_statut_vanne = 0;
public static String _servicebeewi = "";
public static String _beewisetpoweronoff = "";
public b4a.example.dateutils _dateutils = null;
public com.HH.IHMSensor.main _main = null;
public com.HH.IHMSensor.param _param = null;
public com.HH.IHMSensor.setup_power_connected _setup_power_connected = null;
public com.HH.IHMSensor.setup _setup = null;
public com.HH.IHMSensor.transfert_server _transfert_server = null;
public com.HH.IHMSensor.cockpit _cockpit = null;
public com.HH.IHMSensor.scan_power _scan_power = null;
public com.HH.IHMSensor.tpl_echange _tpl_echange = null;
public com.HH.IHMSensor.installation _installation = null;
public com.HH.IHMSensor.starter _starter = null;
public com.HH.IHMSensor.power_interface _power_interface = null;
public com.HH.IHMSensor.scanwifi _scanwifi = null;
public com.HH.IHMSensor.stattistiques _stattistiques = null;
public com.HH.IHMSensor.b4xcollections _b4xcollections = null;
public com.HH.IHMSensor.httputils2service _httputils2service = null;
public com.HH.IHMSensor.xuiviewsutils _xuiviewsutils = null;

public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
return true;
}
/**
 * Builds a seven-byte clock frame on each call but writes it only for the Synchro_Time command in
 * all mode on a thermo-type power device; notifications on the notify characteristic are turned on
 * for every call.
 */
public static String  _command_ble(String _command,boolean _all) throws Exception{
byte[] _time = null;
_time = new byte[7];
;
// Layout: a fixed first byte, then the year modulo 100, month, day of month, hour, minute and
// second, each read from its own DateTime.getNow() call.
_time[0] = (byte) (3);
_time[1] = (byte) (DateTime.GetYear(DateTime.getNow())%100);
_time[2] = (byte) (DateTime.GetMonth(DateTime.getNow()));
_time[3] = (byte) (DateTime.GetDayOfMonth(DateTime.getNow()));
_time[4] = (byte) (DateTime.GetHour(DateTime.getNow()));
_time[5] = (byte) (DateTime.GetMinute(DateTime.getNow()));
_time[6] = (byte) (DateTime.GetSecond(DateTime.getNow()));
if (mostCurrent._setup_power_connected._type_power==mostCurrent._setup_power_connected._thermo && _all==Common.True && _command.equals("Synchro_Time")) {
_manager.WriteData(_service_ble,_send_command_ble,_time);
 };
_manager.SetNotify(_service_ble,_notify_ble,Common.True);
return "";
}
public static String  _connect_ble() throws Exception{
// The address must already be in _macaddress_ble; the false argument turns off automatic
// reconnection.
_manager.Connect2(_macaddress_ble,Common.False);
return "";
}
public static String  _disconnect() throws Exception{
_manager.Disconnect();
// The disconnected handler is called directly, so connected state and listeners update without
// waiting for the manager's event.
_manager_disconnected();
return "";
}
/**
 * Keeps the service list the manager returns so that _readdata can later read each service.
 */
public static String  _manager_connected(anywheresoftware.b4a.objects.collections.List _services) throws Exception{
Common.LogImpl("13866626","Connected",0);
_connected = Common.True;
_connectedservices = _services;
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"StateChanged");
// Only while the power-setup module is scanning does it receive a connect result, event code 1
// with "ok".
if (mostCurrent._setup_power_connected._scan_power_ble) { 
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_connect_ble,"ok");
 };
return "";
}
/**
 * Handles each map entry in turn; values that do not start with 0x02 0x01 are ignored, and one
 * exception stops the whole loop.
 */
public static String  _manager_dataavailable(String _service,anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
int _i = 0;
byte[] _bt_result = null;
byte[] _bb_retour = null;
String _retour = "";
try {
final BA.IterableList _keys = _data.Keys();
{
final int step2 = 1;
// An empty map gives a limit of -1, so the loop body never runs.
final int limit2 = _keys.getSize()-1;
_i = 0 ;
for (;(step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2);_i = ((int)(0 + _i + step2)) ) {
_bt_result = (byte[])(_data.Get(BA.ObjectToString(_keys.Get(_i))));
// status frame: key/mode flags, valve opening, temperature in half degrees
if ((_bt_result[0]==0x2) && (_bt_result[1]==0x1)) {
_bb_retour = new byte[1];
;
_bb_retour[0] = _bt_result[2];
// One byte becomes two hex characters, and each character is matched separately below.
_retour = _bc.HexFromBytes(_bb_retour);
// For byte 0x8A the first character is "8", not "0", so "Verrouillé" is sent; only a leading "0"
// means unlocked.
switch (BA.switchObjectToInt(_retour.substring(0,1),"0")) {
case 0: {
Common.LogImpl("14063247","Key Unlocked",0);
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_statut_key_ble,"Déverrouillé");
 break; }
default: {
Common.LogImpl("14063250","Key Locked",0);
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_statut_key_ble,"Verrouillé");
 break; }
}
;
// The second character picks the report: 8, 9 and A send a mode name under event 3, C, D and E
// send boost "On" under event 4, and anything else (such as "0") sends nothing.
switch (BA.switchObjectToInt(_retour.substring(1,2),"8","9","A","C","D","E")) {
case 0: {
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_mode_ble,"Auto");
 break; }
case 1: {
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_mode_ble,"Manuel");
 break; }
case 2: {
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_mode_ble,"Vacance");
 break; }
case 3: {
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_boost_ble,"On");
 break; }
case 4: {
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_boost_ble,"On");
 break; }
case 5: {
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_boost_ble,"On");
 break; }
}
;
_bb_retour = new byte[1];
;
_bb_retour[0] = _bt_result[3];
// The byte is sent as a signed decimal with a percent sign, e.g. 50 gives "50%".
_retour = BA.NumberToString(_bb_retour[0])+"%";
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_statut_vanne,_retour);
_bb_retour = new byte[1];
;
_bb_retour[0] = _bt_result[5];
_retour = BA.NumberToString(_bb_retour[0]);
// The sixth byte is halved, so a raw value of 41 is reported as 20.5°C under event 2.
Common.LogImpl("14063287","Temp :"+BA.NumberToString((Double.parseDouble(_retour)/(double)2))+"°C",0);
_retour = BA.NumberToString((Double.parseDouble(_retour)/(double)2))+"°C";
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_read_temp_ble,_retour);
 };
 }
};
 } 
       catch (Exception e457) {
			// A short frame (fewer than six bytes), a failed cast or a failing callee ends up
			// here; it is logged only, and no BLE_return reports it.
			processBA.setLastException(e457);
Common.LogImpl("14063319",BA.ObjectToString(Common.LastException(processBA)),0);
 };
return "";
}
/**
 * MJ_HT_V1 sensors are offered to the setup module unless they already appear in the saved setup
 * list; CC-RT-BLE devices, only while power scanning is on, are reported, the scan is stopped and
 * a connection is started.
 */
public static String  _manager_devicefound(String _name,String _id,anywheresoftware.b4a.objects.collections.Map _advertisingdata,double _rssi) throws Exception{
boolean _exist = false;
String _setupline = "";
String[] _array = null;
// Without the reconnect flag the stored address is wiped, so the next CC-RT-BLE device found gets
// the else branch and becomes the new target.
if (mostCurrent._setup_power_connected._reconnect_ble==Common.False) { 
_macaddress_ble = "";
 };
_event_type = _event_search_ble;
Common.LogImpl("13538954","Found: "+_name+", "+_id+", RSSI = "+BA.NumberToString(_rssi)+", "+BA.ObjectToString(_advertisingdata),0);
// The saved-setup check runs only for an existing location with a non-empty setup list; otherwise
// the unfiltered branch below is used.
if (mostCurrent._main._new_location==Common.False && mostCurrent._main._list_read_setup.getSize()!=0) { 
_exist = Common.False;
try {
final anywheresoftware.b4a.BA.IterableList group20 = mostCurrent._main._list_read_setup;
final int groupLen20 = group20.getSize()
;int index20 = 0;
;
for (; index20 < groupLen20;index20++){
_setupline = BA.ObjectToString(group20.Get(index20));
_array = Regex.Split(";",_setupline);
// Field index 2 of a semicolon-separated setup line is compared with the device id, so a line with
// fewer than three fields throws and ends the check.
if (_name.equals("MJ_HT_V1") && _array[2].equals(_id)) { 
_exist = Common.True;
 };
 }
;
 } 
       catch (Exception e326) {
			processBA.setLastException(e326);
// After a read error _exist stays at its value when the exception hit, and the branching below
// still runs.
Common.ToastMessageShow(BA.ObjectToCharSequence("Impossible de lire le fichier de configuration"),Common.True);
 };
// The setup module receives the name and "id;rssi" as one string, e.g. "AA:BB;-60".
if (_exist==Common.False && _name.equals("MJ_HT_V1")) { 
Common.CallSubNew3(processBA,mostCurrent._setup.getObject(),"add_list_service",_name,_id+";"+BA.NumberToString(_rssi));
 }else if(mostCurrent._setup_power_connected._scan_power_ble && _name.equals("CC-RT-BLE")) { 
// Both branches report, stop scanning and connect; the else branch also records the new id as the
// target address.
if (_macaddress_ble.equals(_id)) { 
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_type,"ok");
_stopscan();
_manager.Connect2(_id,Common.False);
 }else {
_macaddress_ble = _id;
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_type,"ok");
_stopscan();
_manager.Connect2(_id,Common.False);
 };
 };
}
else { 
// Same routing as above, but no known MJ_HT_V1 is filtered out.
if (_name.equals("MJ_HT_V1")) { 
Common.CallSubNew3(processBA,mostCurrent._setup.getObject(),"add_list_service",_name,_id+";"+BA.NumberToString(_rssi));
 }else if(mostCurrent._setup_power_connected._scan_power_ble && _name.equals("CC-RT-BLE")) { 
if (_macaddress_ble.equals(_id)) { 
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_type,"ok");
_stopscan();
_manager.Connect2(_id,Common.False);
 }else {
_macaddress_ble = _id;
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_type,"ok");
_stopscan();
_manager.Connect2(_id,Common.False);
 };
 };
 };
return "";
}
public static String  _manager_disconnected() throws Exception{
Common.LogImpl("13801089","Disconnected",0);
_connected = Common.False;
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"StateChanged");
// Only while power scanning is on is the loss of connection reported, as event code 1 with "ko".
if (mostCurrent._setup_power_connected._scan_power_ble) { 
Common.CallSubNew3(processBA,mostCurrent._setup_power_connected.getObject(),"BLE_return",_event_connect_ble,"ko");
 };
return "";
}
public static String  _manager_statechanged(int _state) throws Exception{
// A state outside the three listed keeps the previous text, while _currentstate below is still
// updated.
switch (BA.switchObjectToInt(_state,BleManager2.STATE_POWERED_OFF,BleManager2.STATE_POWERED_ON,BleManager2.STATE_UNSUPPORTED)) {
case 0: {
_currentstatetext = "POWERED OFF";
 break; }
case 1: {
_currentstatetext = "POWERED ON";
 break; }
case 2: {
_currentstatetext = "UNSUPPORTED";
 break; }
}
;
_currentstate = _state;
Common.CallSubNew(processBA,mostCurrent._setup.getObject(),"StateChanged");
return "";
}
/**
 * Event codes passed as the first BLE_return argument: 0 search, 1 connect, 2 temperature, 3 mode,
 * 4 boost, 5 key status, 6 valve.
 */
public static String  _process_globals() throws Exception{
_manager = new BleManager2();
_currentstatetext = "UNKNOWN";
_currentstate = 0;
_connected = false;
_connectedname = "";
_connectedservices = new anywheresoftware.b4a.objects.collections.List();
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
_sharedfolder = "";
_macaddress_ble = "";
// Service and characteristic UUIDs used by _command_ble for writing and notifications.
_service_ble = "3e135142-654f-9090-134a-a6ff5bb77046";
_send_command_ble = "3fa4585a-ce4a-3bad-db4b-b8df8179ea09";
_notify_ble = "d0e8434d-cd29-0996-af41-6c90f4e0eb2a";
_event_type = 0;
_event_search_ble = 0;
_event_connect_ble = 1;
_event_read_temp_ble = 2;
_event_read_mode_ble = 3;
_event_read_boost_ble = 4;
_event_read_statut_key_ble = 5;
_event_read_statut_vanne = 6;
_servicebeewi = "a8b3ff00-4834-4051-89d0-3de95cddd318";
_beewisetpoweronoff = "a8b3ff04-4834-4051-89d0-3de95cddd318";
return "";
}
/**
 * Requests a read of every service saved at connection; results come back through
 * _manager_dataavailable, and an empty list sends no requests.
 */
public static String  _readdata() throws Exception{
int _i = 0;
String _service = "";
{
final int step2 = 1;
final int limit2 = _connectedservices.getSize()-1;
_i = 0 ;
for (;(step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2);_i = ((int)(0 + _i + step2)) ) {
_service = BA.ObjectToString(_connectedservices.Get(_i));
_manager.ReadData(_service);
 }
};
return "";
}
public static String  _service_create() throws Exception{
// The "manager" prefix routes BleManager2 events to the _manager_* subs in this module.
_manager.Initialize(processBA,"manager");
_sharedfolder = _rp.GetSafeDirDefaultExternal("files");
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _startscan() throws Exception{
// Scanning needs the adapter powered on and coarse location permission; if either is missing, it
// only logs and no scan starts.
if (_manager.getState()!=BleManager2.STATE_POWERED_ON) { 
Common.LogImpl("13735554","Not powered on.",0);
 }else if(_rp.Check("android.permission.ACCESS_COARSE_LOCATION")==Common.False) { 
Common.LogImpl("13735556","No location permission.",0);
 }else {
// No service filter is given (the list wraps null), and the false flag asks for no repeated
// reports of the same device.
_manager.Scan2((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(Common.Null)),Common.False);
 };
return "";
}
public static String  _stopscan() throws Exception{
// Clearing the reconnect flag here makes the next scan choose a device anew.
mostCurrent._setup_power_connected._reconnect_ble = Common.False;
_manager.StopScan();
return "";
}
}
