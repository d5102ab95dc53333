/*
 * Runs an Android service that opens a TCP client socket to a given host, reads the replies
 * through an asynchronous stream, XOR-decodes them and notifies other screens of the result. The
 * lifecycle methods set up one shared BA runtime per process and pass create, start and destroy to
 * the _service_* handlers by name. _connecttoserver drives a resumable state machine that waits
 * for client_connected and then wraps the socket streams in _astream. The astream events feed
 * _newdata and _updatestate. All connection state is held in static fields set by
 * _process_globals, so every caller shares one socket and one stream.
 */
package com.HH.IHMSensor;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SocketWrapper;

public class tpl_echange extends  android.app.Service{
	/**
	 * Forwards any broadcast to this service, with the received intent stored under the
	 * "b4a_internal_intent" extra so the start handling can recover it.
	 */
	public static class tpl_echange_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (tpl_echange) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, tpl_echange.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; _newdata and _updatestate reach the main and
     * scan_power modules through it.
     */
    static tpl_echange mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return tpl_echange.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // processBA is static, so the runtime, the process globals and the event-method table are
        // built only by the first service instance in the process.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.tpl_echange");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
		    try {
                // Calls main.initializeProcessGlobals by reflection so the static fields are set
                // before any event is raised; any failure stops creation with a RuntimeException.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // A new helper is made for each service instance, while processBA is shared and only has
        // its service reference updated.
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.tpl_echange", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
		// Raises service_create here only when the starter helper allows it; otherwise
		// onStartCommand raises it later in the deferred runnable.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);BA.LogInfo("*** Service (tpl_echange) Create ***");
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
			// If the helper returns false, the start is queued with addWaitForLayout, and that
			// runnable raises service_create itself before handleStart so create always precedes
			// start.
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
                        BA.LogInfo("** Service (tpl_echange) Create **");
                        processBA.raiseEvent(null, "service_create");
                        handleStart(intent);
                        ServiceHelper.StarterHelper.removeWaitForLayout();
                    }
                });
            }
		processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means Android does not restart the service with a null intent after
		// killing it.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (tpl_echange) Start **");
        // Event methods are looked up by lowercase name in htSubs; if none exists the start is
        // simply logged.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            // _service_start declares an IntentWrapper parameter, so this branch wraps the
            // starting intent for it.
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
        BA.LogInfo("** Service (tpl_echange) Destroy **");
	    // service_destroy is raised before the service and mostCurrent references are cleared, so
	    // _service_destroy can still close the client.
	    processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
	    mostCurrent = null;
	    processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * True only between a successful connect and the next error, termination or close; _senddata
 * writes nothing while it is false.
 */
public static boolean _connected = false;
public static SocketWrapper _client = null;
public static SocketWrapper.ServerSocketWrapper _server = null;
public static anywheresoftware.b4a.randomaccessfile.AsyncStreams _astream = null;
public static int _port = 0;
public static boolean _working = false;
public static boolean _return_data_tplink = false;
public b4a.example.dateutils _dateutils = null;
public com.HH.IHMSensor.main _main = null;
public com.HH.IHMSensor.bluetooth _bluetooth = null;
public com.HH.IHMSensor.param _param = null;
public com.HH.IHMSensor.setup_power_connected _setup_power_connected = null;
public com.HH.IHMSensor.setup _setup = null;
public com.HH.IHMSensor.transfert_server _transfert_server = null;
public static anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bconv = null;
public static boolean _answer_data = false;
public static String _response_data_device = "";
public static boolean _data_loaded = false;
/**
 * Holds one of the three codes below, which _process_globals sets to 0, 1 and 2 and
 * ConnectToServer assigns as the attempt progresses.
 */
public static int _statut_connetion = 0;
public static int _noconnected = 0;
public static int _okconnected = 0;
public static int _failconnected = 0;
public com.HH.IHMSensor.cockpit _cockpit = null;
public com.HH.IHMSensor.scan_power _scan_power = null;
public com.HH.IHMSensor.installation _installation = null;
public com.HH.IHMSensor.starter _starter = null;
public com.HH.IHMSensor.power_interface _power_interface = null;
public com.HH.IHMSensor.scanwifi _scanwifi = null;
public com.HH.IHMSensor.stattistiques _stattistiques = null;
public com.HH.IHMSensor.b4xcollections _b4xcollections = null;
public com.HH.IHMSensor.httputils2service _httputils2service = null;
public com.HH.IHMSensor.xuiviewsutils _xuiviewsutils = null;
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _astream_error() throws Exception{
_updatestate(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Marks that a reply arrived, then decodes and dispatches it.
 */
public static String  _astream_newdata(byte[] _buffer) throws Exception{
_return_data_tplink = anywheresoftware.b4a.keywords.Common.True;
_newdata(_buffer);
return "";
}
public static String  _astream_terminated() throws Exception{
_updatestate(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _closeexistingconnection() throws Exception{
// The IsInitialized checks let this run before any connection exists; it always ends by reporting
// the disconnected state.
if (_astream.IsInitialized()) { 
_astream.Close();};
if (_client.IsInitialized()) { 
_client.Close();};
_updatestate(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Returns as soon as the connect is issued; the rest runs when client_connected is raised.
 */
public static void  _connecttoserver(String _host) throws Exception{
ResumableSub_ConnectToServer rsub = new ResumableSub_ConnectToServer(null,_host);
rsub.resume(processBA, null);
}
public static class ResumableSub_ConnectToServer extends BA.ResumableSub {
public ResumableSub_ConnectToServer(com.HH.IHMSensor.tpl_echange parent,String _host) {
this.parent = parent;
this._host = _host;
}
com.HH.IHMSensor.tpl_echange parent;
String _host;
boolean _successful = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and breaks back into this loop; returning pauses until WaitFor
    // resumes with a new result.
    while (true) {
try {

        switch (state) {
            case -1:
return;

// Resets the status and the answer flag, then starts a connect with a 10000 ms timeout on the port
// from _port.
case 0:
//C
_statut_connetion = _noconnected;
_answer_data = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.LogImpl("113762564","Trying to connect to: "+_host,0);
_client.Initialize("client");
_client.Connect(processBA,_host,_port,10000);
// Resumes in state 13 once client_connected is raised
anywheresoftware.b4a.keywords.Common.WaitFor("client_connected", processBA, this, null);
this.state = 13;
return;
// result[0] carries the success flag passed with client_connected.
case 13:
//C
this.state = 1;
_successful = (Boolean) result[0];
if (true) break;

case 1:
//if
this.state = 12;
// With catchState 11, an exception in this step or while wrapping the streams in state 3 is logged
// in state 11 instead of being thrown.
this.catchState = 11;
if (_successful) { 
this.state = 3;
}else {
this.state = 8;
}if (true) break;

case 3:
//C
this.state = 4;
this.catchState = 11;
_statut_connetion = _okconnected;
// The stream gets the "astream" prefix, so its data, error and terminated events reach the
// _astream_* methods.
_astream.Initialize(processBA,_client.getInputStream(),_client.getOutputStream(),"astream");
_updatestate(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 4:
//C
this.state = 9;
;
 if (true) break;

// Connection failed: records the failure code, logs the last exception and shows a long toast.
case 8:
//C
this.state = 9;
_statut_connetion = _failconnected;
anywheresoftware.b4a.keywords.Common.LogImpl("113762581","Failed to connect: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Echec de connexion"),anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 9:
//C
this.state = 12;
;
 if (true) break;

// Reached only through the catch block; resets catchState so later exceptions are thrown again.
case 11:
//C
this.state = 12;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("113762585",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 if (true) break;

case 12:
//C
this.state = -1;
this.catchState = 0;
;
if (true) break;

			}
		}
catch (Exception e0) {

// catchState 0 means no handler is active, so the exception goes to the caller; otherwise the loop
// jumps to the handler state.
if (catchState == 0)
    throw e0;
else {
    state = catchState;
processBA.setLastException(e0);}
            }
        }
    }
}
public static void  _client_connected(boolean _successful_) throws Exception{
}
public static String  _disconnect() throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("113828097","Disconnect Astream",0);
_closeexistingconnection();
return "";
}
public static String  _listenforconnections() throws Exception{
return "";
}
public static String  _newdata(byte[] _buffer) throws Exception{
int _xor_key = 0;
int _i = 0;
byte _decryptedbyte = (byte)0;
String _decryptedchar = "";
String _decrypted = "";
_xor_key = 171;
_i = 0;
_decryptedbyte = (byte)(0);
_decryptedchar = "";
_decrypted = "";
// Decodes the reply from the 5th byte on: each byte is XORed with the previous raw byte, starting with key 171
{
final int step10 = 1;
// Bytes before index 4 are skipped; a buffer of 4 bytes or fewer yields an empty string.
final int limit10 = _buffer.length-1;
_i = 4 ;
for (;(step10 > 0 && _i <= limit10) || (step10 < 0 && _i >= limit10) ;_i = ((int)(0 + _i + step10))  ) {
// Example: a raw byte 0xD0 (208) with key 171 gives 208 XOR 171 = 123, the character "{".
_decryptedbyte = BA.numberCast(byte.class, anywheresoftware.b4a.keywords.Common.Bit.Xor(anywheresoftware.b4a.keywords.Common.Bit.And(_buffer[_i],0xff),_xor_key));
_decryptedchar = _bconv.StringFromBytes(new byte[]{_decryptedbyte},"ASCII");
// The key is the sign-extended raw byte, for example -48 for 0xD0, but only the low 8 bits survive
// the cast to byte on the next XOR.
_xor_key = (int) (_buffer[_i]);
_decrypted = _decrypted+_decryptedchar;
 }
};
anywheresoftware.b4a.keywords.Common.LogImpl("114221332",_decrypted,0);
_response_data_device = _decrypted;
// A plain substring test for "err_code":0 in the decoded text decides whether the answer counts as
// positive.
if (_decrypted.contains(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+"err_code"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+":0")) { 
_answer_data = anywheresoftware.b4a.keywords.Common.True;
 }else {
_answer_data = anywheresoftware.b4a.keywords.Common.False;
 };
// Without the gateway interface, only the setup screen is notified and only if one is set; with
// it, main is notified only while main_actif is true.
if (mostCurrent._main._gatewayinterface==anywheresoftware.b4a.keywords.Common.False) { 
 if (mostCurrent._main._iu_setup_power_connected!= null) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._main._iu_setup_power_connected,"SetState_Answer_data");
 };
 }else if(mostCurrent._main._main_actif) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._main.getObject(),"SetState_Answer_data");
 };
_data_loaded = anywheresoftware.b4a.keywords.Common.True;
return "";
}
public static String  _process_globals() throws Exception{
_connected = anywheresoftware.b4a.keywords.Common.False;
_client = new SocketWrapper();
_server = new SocketWrapper.ServerSocketWrapper();
_astream = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
// Fixed port used by every connect attempt.
_port = 9999;
_working = anywheresoftware.b4a.keywords.Common.True;
_return_data_tplink = anywheresoftware.b4a.keywords.Common.False;
_bconv = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
_answer_data = false;
_response_data_device = "";
_data_loaded = anywheresoftware.b4a.keywords.Common.False;
_statut_connetion = 0;
_noconnected = 0;
_okconnected = 1;
_failconnected = 2;
return "";
}
public static String  _senddata(byte[] _encrypteddata) throws Exception{
// Data is dropped silently when no connection is up.
if (_connected) { 
_astream.Write(_encrypteddata);};
return "";
}
public static String  _service_create() throws Exception{
_answer_data = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _service_destroy() throws Exception{
// Closes the client socket without resetting _connected or notifying the screens.
_client.Close();
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _updatestate(boolean _newconnected) throws Exception{
_connected = _newconnected;
// Both screens are called through CallSubDelayed, so they handle the state change later on the
// main thread, not inside this call.
if (mostCurrent._main._gatewayinterface==anywheresoftware.b4a.keywords.Common.False && mostCurrent._main._iu_setup_power_connected!= null) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._main._iu_setup_power_connected,"SetState");
 };
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._scan_power.getObject(),"state_connexion");
return "";
}
}
