/*
 * Runs an Android service that opens the link to the Wi-Fi plug through tpl_echange, or skips it.
 * A broadcast receiver forwards any intent to the starter helper. onCreate builds the static
 * processBA on the first creation in a process and raises service_create, and onStartCommand leads
 * to handleStart, which raises service_start. The static _powerip decides whether start connects
 * or stops the service at once, and destroy disconnects only while it is non-empty. Once
 * tpl_echange reports back, _state_connexion sends a status request that _encrypt has framed and
 * encoded.
 */
package com.HH.IHMSensor;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class scan_power extends  android.app.Service{
	public static class scan_power_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (scan_power) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, scan_power.class);
            // The received broadcast rides along as an extra, so handleStart can later wrap it for
            // service_start.
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
		}

	}
    static scan_power mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return scan_power.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // processBA is static and outlives each service instance, so process globals, the sub
        // table and ServiceHelper are set up only on the first creation in the process.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.scan_power");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
		    try {
                // Process globals are run through main by reflection; any failure is rethrown
                // unchecked and ends the create.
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
            processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.scan_power", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
		// When the starter helper lets the create go ahead here, service_create is raised now;
		// otherwise onStartCommand raises it just before the start event.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);BA.LogInfo("*** Service (scan_power) Create ***");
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
			// If the helper takes the runnable, only the start event runs; if not, create and
			// start run together later from the wait-for-layout queue, create first, and the queue
			// entry is then removed.
			if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
				public void run() {
                    handleStart(intent);
                }
            }))
            ;
            else {
                ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
                    public void run() {
                        processBA.setActivityPaused(false);
                        BA.LogInfo("** Service (scan_power) Create **");
                        processBA.raiseEvent(null, "service_create");
                        handleStart(intent);
                        ServiceHelper.StarterHelper.removeWaitForLayout();
                    }
                });
            }
		processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY: once the system kills the service it is not restarted, so the plug
		// link comes back only through a new StartService.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (scan_power) Start **");
        // htSubs maps event names to the module's methods; without a service_start entry no start
        // event is raised.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            // _service_start takes one IntentWrapper parameter, so this branch is the one that
            // runs, and it wraps the intent first.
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
        BA.LogInfo("** Service (scan_power) Destroy **");
	    // service_destroy is raised before mostCurrent is cleared, because _service_destroy
	    // reaches tpl_echange through mostCurrent.
	    processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
	    mostCurrent = null;
	    processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
public anywheresoftware.b4a.keywords.Common __c = null;
public static String _powerip = "";
public b4a.example.dateutils _dateutils = null;
public com.HH.IHMSensor.main _main = null;
public com.HH.IHMSensor.bluetooth _bluetooth = null;
public com.HH.IHMSensor.param _param = null;
public com.HH.IHMSensor.setup_power_connected _setup_power_connected = null;
public com.HH.IHMSensor.setup _setup = null;
public com.HH.IHMSensor.transfert_server _transfert_server = null;
public com.HH.IHMSensor.cockpit _cockpit = null;
public com.HH.IHMSensor.tpl_echange _tpl_echange = null;
public com.HH.IHMSensor.installation _installation = null;
public com.HH.IHMSensor.starter _starter = null;
public com.HH.IHMSensor.power_interface _power_interface = null;
public com.HH.IHMSensor.scanwifi _scanwifi = null;
public com.HH.IHMSensor.stattistiques _stattistiques = null;
public com.HH.IHMSensor.b4xcollections _b4xcollections = null;
public com.HH.IHMSensor.httputils2service _httputils2service = null;
public com.HH.IHMSensor.xuiviewsutils _xuiviewsutils = null;
/**
 * Frames a request for the plug as tpl_echange's decoder expects a reply: 4 bytes of big-endian
 * length, then each byte c = p XOR key, the key starting at 171 and becoming c.
 */
public static byte[]  _encrypt(String _text) throws Exception{
byte[] _data = null;
byte[] _result = null;
int _key = 0;
int _i = 0;
// The header counts UTF-8 bytes, not characters: text holding one "é" adds two bytes.
_data = _text.getBytes("UTF8");
_result = new byte[_data.length+4];
;
// Dividing by 2^24, 2^16 and 2^8 and masking with 0xff takes the length bytes from most to least
// significant: 300 bytes give the header 0, 0, 1, 44.
_result[0] = (byte) (anywheresoftware.b4a.keywords.Common.Bit.And((int) (_data.length/(double)16777216),0xff));
_result[1] = (byte) (anywheresoftware.b4a.keywords.Common.Bit.And((int) (_data.length/(double)65536),0xff));
_result[2] = (byte) (anywheresoftware.b4a.keywords.Common.Bit.And((int) (_data.length/(double)256),0xff));
_result[3] = (byte) (anywheresoftware.b4a.keywords.Common.Bit.And(_data.length,0xff));
_key = 171;
{
final int step9 = 1;
final int limit9 = _data.length-1;
_i = 0 ;
// Runs once per data byte; empty text gives a limit of -1, no pass, and a result of only the four
// zero header bytes.
for (;(step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9) ;_i = ((int)(0 + _i + step9))  ) {
// For a first byte of "{" (123) the output is 123 XOR 171 = 208, and 208 is the key for the second
// byte, so each output byte depends on every earlier one.
_key = anywheresoftware.b4a.keywords.Common.Bit.Xor(anywheresoftware.b4a.keywords.Common.Bit.And(_data[_i],0xff),_key);
_result[_i+4] = (byte) (_key);
 }
};
return _result;
}
public static String  _process_globals() throws Exception{
// IP of the plug, set by setup_power_connected before it starts this service.
_powerip = "";
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
// tpl_echange's UpdateState queues state_connexion here after the disconnect, which starts this
// service again: the IP is cleared so that start only stops it, and that stop disconnects nothing.
if ((_powerip).equals("")==false) { 
// CallSubNew runs Disconnect at once instead of queuing it, so it completes while this destroy is
// still running.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._tpl_echange.getObject(),"Disconnect");
 };
_powerip = "";
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// With no IP there is nothing to reach, so the service stops itself right after starting.
if ((_powerip).equals("")) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,scan_power.getObject());
 }else {
// ConnectToServer is queued and runs after this start event returns; the outcome comes back later
// through tpl_echange, not as a result here.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,mostCurrent._tpl_echange.getObject(),"ConnectToServer",_powerip);
 };
return "";
}
/**
 * Called by tpl_echange.UpdateState: once connected, asks the plug for its status.
 */
public static String  _state_connexion() throws Exception{
// When tpl_echange reports no connection, no request is sent.
if (mostCurrent._tpl_echange._connected) { 
// The JSON is passed through _encrypt first, so tpl_echange sends the length-prefixed, XOR-chained
// bytes.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,mostCurrent._tpl_echange.getObject(),"SendData",_encrypt("{\"system\":{\"get_sysinfo\":{}}}"));
 };
return "";
}
}
