/*
 * Runs the process's starter service, the first module of the app process. A nested broadcast
 * receiver wraps the intent it receives and starts this service through StarterHelper. onCreate
 * builds the static processBA once per process, runs main's process-global setup by reflection and
 * loads the event subs, then raises service_create. Start requests go through handleStart, either
 * at once or after the layout wait. Events are dispatched by name to the static _service_*
 * methods, which share _sharedfolder with other modules.
 */
package com.HH.IHMSensor;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends  android.app.Service{
	/**
	 * Forwards any broadcast to the starter service: the received intent travels as the
	 * "b4a_internal_intent" extra, and a null intent simply starts the service without that extra.
	 */
	public static class starter_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (starter) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, starter.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
     * alive.
     */
    static starter mostCurrent;
	/**
	 * Static and built only in onCreate's null branch, so recreating the service after a destroy
	 * reuses it and does not rerun process-global setup.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return starter.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.starter");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
		    try {
                // Calls main.initializeProcessGlobals reflectively; any failure, such as a missing
                // main class, is rethrown as a RuntimeException and aborts service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // A new helper is made for each service instance; handleStart passes it to
        // handleStartIntent when wrapping a start intent.
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
		// The starter is the first module of the process (isStarter = true): it raises service_create
		// at once and releases the activities and services that waited for it.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);BA.LogInfo("*** Service (starter) Create ***");
            processBA.raiseEvent(null, "service_create");
		}
	    processBA.runHook("oncreate", this, null);
    }
		@Override
		public void onStart(android.content.Intent intent, int startId) {
			// The legacy callback forwards to onStartCommand with flags and startId of 0.
			onStartCommand(intent, 0, 0);
		}
		@Override
		public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
			// If StarterHelper.onStartCommand returns true, it has taken the runnable that calls
			// handleStart. Otherwise the start is queued with addWaitForLayout, and that queued
			// runnable raises service_create before handleStart.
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
                        BA.LogInfo("** Service (starter) Create **");
                        processBA.raiseEvent(null, "service_create");
                        handleStart(intent);
                        // Only after the start has been handled is the layout wait released.
                        ServiceHelper.StarterHelper.removeWaitForLayout();
                    }
                });
            }
		processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
		// request arrives.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    /**
     * Looks up service_start among the loaded subs and does nothing when it is absent. A sub that
     * declares a parameter receives the intent wrapped by handleStartIntent; otherwise it is
     * raised with no arguments.
     */
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (starter) Start **");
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
        BA.LogInfo("** Service (starter) Destroy **");
	    // service_destroy runs while processBA.service still points to this instance, before the
	    // references are cleared and the process is marked paused.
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
	}
public anywheresoftware.b4a.keywords.Common __c = null;
public static String _sharedfolder = "";
/**
 * Module references stay null here; each module is reached through its own class.
 */
public b4a.example.dateutils _dateutils = null;
public com.HH.IHMSensor.main _main = null;
public com.HH.IHMSensor.bluetooth _bluetooth = null;
public com.HH.IHMSensor.param _param = null;
public com.HH.IHMSensor.setup_power_connected _setup_power_connected = null;
public com.HH.IHMSensor.setup _setup = null;
public com.HH.IHMSensor.transfert_server _transfert_server = null;
public com.HH.IHMSensor.cockpit _cockpit = null;
public com.HH.IHMSensor.scan_power _scan_power = null;
public com.HH.IHMSensor.tpl_echange _tpl_echange = null;
public com.HH.IHMSensor.installation _installation = null;
public com.HH.IHMSensor.power_interface _power_interface = null;
public com.HH.IHMSensor.scanwifi _scanwifi = null;
public com.HH.IHMSensor.stattistiques _stattistiques = null;
public com.HH.IHMSensor.b4xcollections _b4xcollections = null;
public com.HH.IHMSensor.httputils2service _httputils2service = null;
public com.HH.IHMSensor.xuiviewsutils _xuiviewsutils = null;
public static String  _process_globals() throws Exception{
// Folder of the downloaded APK (main's installer intent reads it); set in Service_Create.
_sharedfolder = "";
return "";
}
public static String  _service_create() throws Exception{
// transfert_server downloads the new APK (type downloadapkversion) into DirDefaultExternal/shared, which main creates.
_sharedfolder = anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"shared");
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
/**
 * The starting intent is accepted but ignored; the sub returns an empty string.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
}
