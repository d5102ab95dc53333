/*
 * Shows the link state of the power device tied to the sensor chosen in cockpit. After the same
 * wait for a first layout as other screens, activity_create finds that sensor's setup entry and
 * reads its Type and PowerIP. It then either starts the bluetooth scan for a thermostat or hands
 * the IP to scan_power for a plug. Results come back as calls: bluetooth through _ble_return,
 * tpl_echange's state through _setstate and _setstate_answer_data, and uploads through
 * _result_transfert_upload. The static flags _setup_power_layout and _scan_power_ble tell those
 * modules whether this screen is open and waiting, and a user close clears them and stops the
 * links.
 */
package com.HH.IHMSensor;

import android.app.Activity;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;

public class setup_power_connected extends Activity implements B4AActivity{
	/**
	 * The instance showing the screen; _activity_create and the label updates reach the views only
	 * through it.
	 */
	public static setup_power_connected mostCurrent;
	/**
	 * Static and reset in each onCreate; WaitForLayout stops polling once it is true.
	 */
	static boolean afterFirstLayout;
	/**
	 * True for the first activity_create in the process only, then cleared.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Holds an instance that paused without finishing, so a later onCreate can finish it if it
     * still lives.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, a pause raises activity_pause but keeps the activity counted as running and
     * mostCurrent set.
     */
    public static boolean dontPause;
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

public setup_power_connected() {
}
@Override
 public void onCreate(android.os.Bundle savedInstanceState) {

		
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// Created once per process from the application context; later instances reuse it along
		// with its sub table.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.setup_power_connected");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (setup_power_connected).");
				p.finish();
			}
		}
		processBA.setActivityPaused(true);
		processBA.runHook("oncreate", this, null);
		if (!includeTitle) {
        	// Must run before setContentView, or Android throws.
        	this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        
		
		
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // Layout polling starts here only when startFromActivity returns true.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
            if (mostCurrent == null)
                return;
            
			// No width yet means no layout pass; check again in 5 ms.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance may have replaced this one while it waited.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.HH.IHMSensor", "com.HH.IHMSensor.setup_power_connected");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.setup_power_connected", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process and activity globals run before activity_create, which sets text on the labels
        // that _globals creates.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (setup_power_connected) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// The create event may have left this instance non-current; resume is then skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (setup_power_connected) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	@Override
	 public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new java.util.ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	 public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", 
                    boolean.class).invoke(
                    this.getClass().getMethod("getActionBar").invoke(this), 
                    true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (final B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					try {
                        if (bmi.addToBar) {
				            android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
            }
			// BA.cul lower-cases the event name, e.g. an item named "Refresh" raises
			// refresh_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	 
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
}
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return setup_power_connected.class;
	}
    @Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// From API 18, back is consumed at once and handled in a posted runnable, which
			// finishes the activity only if activity_keypress returns false.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// null or true consumes the key; false on back finishes the activity, false on other
			// keys falls through to Android.
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
        
	}
    @Override 
	public void onPause() {
		super.onPause();
        // No event before the first layout, since _activity does not exist yet.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (setup_power_connected) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (setup_power_connected) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // activity_pause has already run by now, so _activity_pause sees mostCurrent still set.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // A non-finishing instance is kept weakly for the next onCreate to finish.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Posted so resume runs after onResume returns, and only if this instance is still
        	// current then.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            setup_power_connected mc = mostCurrent;
			// A stale message, from an instance that is gone or replaced, is dropped.
			if (mc == null || mc != activity.get())
				return;
		    processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (setup_power_connected) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	 protected void onActivityResult(int requestCode, int resultCode,
	     android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // One event is raised per permission. Both arrays are indexed together.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }
    public static void initializeProcessGlobals() {
        try {
            // A failure in main's process globals becomes a RuntimeException and ends the create.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


public anywheresoftware.b4a.keywords.Common __c = null;
public static boolean _action_command = false;
public static boolean _reconnect_ble = false;
/**
 * True while this screen has started a thermostat link; _activity_pause clears it when the user
 * closes the screen.
 */
public static boolean _scan_power_ble = false;
/**
 * True while the screen is visible: set by create and resume, cleared by every pause.
 */
public static boolean _setup_power_layout = false;
/**
 * Type codes compared with _type_power; their values are set in _process_globals.
 */
public static int _thermo = 0;
public static int _plug = 0;
/**
 * Type of the chosen sensor's power device, 0 until activity_create finds a numeric Type.
 */
public static int _type_power = 0;
public static boolean _update_data_sensor_enable = false;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_name = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_state = null;
/**
 * Shows whether tpl_echange's last answer was accepted, through _setstate_answer_data.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_answer = null;
/**
 * Labels for bluetooth's events, each filled by one case of _ble_return.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_ble_search = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_ble_connect = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_ble_temp = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_ble_mode = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_ble_boost = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_ble_key = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_ble_valve = null;
/**
 * Shows the upload outcome from _result_transfert_upload.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_result = null;
public b4a.example.dateutils _dateutils = null;
public com.HH.IHMSensor.main _main = null;
public com.HH.IHMSensor.bluetooth _bluetooth = null;
public com.HH.IHMSensor.param _param = null;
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
/**
 * Finds the setup entry of the sensor chosen in cockpit (first key of each element, matched on
 * SensorMacAddress) and starts the link to its power device: the BLE thermostat through bluetooth,
 * or the plug through scan_power / tpl_echange.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.collections.Map _pilote = null;
anywheresoftware.b4a.objects.collections.Map _info = null;
String _powerip = "";
int _j = 0;
// LoadLayout binds the labels that _globals created, so the setText calls below reach real views.
mostCurrent._activity.LoadLayout("setuppower",mostCurrent.activityBA);
// transfert_server sends its upload result here while this flag is set.
_setup_power_layout = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._lbl_name.setText(BA.ObjectToCharSequence(mostCurrent._cockpit._local_sensor));
// Reset on every create, so a sensor without a power entry starts nothing.
_type_power = 0;
_scan_power_ble = anywheresoftware.b4a.keywords.Common.False;
_powerip = "";
_pilote = new anywheresoftware.b4a.objects.collections.Map();
_info = new anywheresoftware.b4a.objects.collections.Map();
{
final int step9 = 1;
// For an empty setup list the limit is -1, nothing matches and no device is started.
final int limit9 = mostCurrent._cockpit._setupreadjsonlist.getSize()-1;
_j = 0 ;
for (;(step9 > 0 && _j <= limit9) || (step9 < 0 && _j >= limit9) ;_j = ((int)(0 + _j + step9))  ) {
_pilote = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(mostCurrent._cockpit._setupreadjsonlist.Get(_j))));
// The first key of each element, such as "Pilote 3", holds that pilot's field map.
_info = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_pilote.Get(_pilote.GetKeyAt(0)))));
// Matches cockpit's chosen MAC address; the first match ends the loop, so a later entry with the
// same address is never read.
if ((mostCurrent._cockpit._macaddress).equals(BA.ObjectToString(_info.Get("SensorMacAddress")))) { 
// Type is "" in a setup line without a power device: _type_power then stays 0.
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_info.Get("Type")))) { 
// E.g. Type "2" gives 2, which equals _thermo.
_type_power = (int) (BA.ObjectToNumber(_info.Get("Type")));
 };
// An entry without PowerIP leaves _powerip empty, which blocks the plug branch below.
if (_info.ContainsKey("PowerIP")) { 
_powerip = BA.ObjectToString(_info.Get("PowerIP"));
 };
if (true) break;
 };
 }
};
// Type 2 starts a BLE scan whatever the IP; type 1 needs a non-empty IP; 0, any other value, or
// type 1 without an IP starts neither link.
if (_type_power==_thermo) { 
// Set before the scan starts; _activity_pause clears it when the user closes the screen.
_scan_power_ble = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._bluetooth.getObject());
// StartScan is queued and runs after this create returns.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._bluetooth.getObject(),"StartScan");
 }else if(_type_power==_plug && (_powerip).equals("")==anywheresoftware.b4a.keywords.Common.False) { 
// The IP must be in place before StartService: scan_power's start event stops the service when it
// finds the field empty.
mostCurrent._scan_power._powerip = _powerip;
// Shows tpl_echange's connection flag as it is now, before the service tries to connect.
_setstate();
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._scan_power.getObject());
 };
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Cleared on every pause, even when the screen is only covered; activity_resume sets it again.
_setup_power_layout = anywheresoftware.b4a.keywords.Common.False;
// Only a close by the user tears down the links; a covered screen keeps them.
if (_userclosed) { 
// Stopped whatever the type; a running scan_power then runs its destroy, which disconnects the
// plug only when an IP is set.
anywheresoftware.b4a.keywords.Common.StopService(processBA,mostCurrent._scan_power.getObject());
if (_type_power==_thermo) { 
// Cleared first so that bluetooth's disconnect reports nothing back to this closed screen.
_scan_power_ble = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._bluetooth.getObject(),"Disconnect");
 };
 };
return "";
}
public static String  _activity_resume() throws Exception{
_setup_power_layout = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Called by bluetooth with one of its event codes (bluetooth._event_*): each value goes to its
 * label. Once connected, the thermostat's clock is set and its status read.
 */
public static String  _ble_return(int _code,String _value) throws Exception{
// switchObjectToInt gives the position of _code among the seven event codes, 0 for search up to 6
// for valve; a code not in the list matches no case and nothing changes.
switch (BA.switchObjectToInt(_code,mostCurrent._bluetooth._event_search_ble,mostCurrent._bluetooth._event_connect_ble,mostCurrent._bluetooth._event_read_temp_ble,mostCurrent._bluetooth._event_read_mode_ble,mostCurrent._bluetooth._event_read_boost_ble,mostCurrent._bluetooth._event_read_statut_key_ble,mostCurrent._bluetooth._event_read_statut_vanne)) {
case 0: {
mostCurrent._lbl_ble_search.setText(BA.ObjectToCharSequence(_value));
 break; }
case 1: {
mostCurrent._lbl_ble_connect.setText(BA.ObjectToCharSequence(_value));
// Only the exact text "ok" starts the follow-up; any other connect text is just shown.
if ((_value).equals("ok")) { 
// Both calls run at once and in order, so the clock is set with Synchro_Time before ReadData asks
// for the status.
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._bluetooth.getObject(),"Command_BLE","Synchro_Time",anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._bluetooth.getObject(),"ReadData");
 };
 break; }
case 2: {
mostCurrent._lbl_ble_temp.setText(BA.ObjectToCharSequence(_value));
 break; }
case 3: {
mostCurrent._lbl_ble_mode.setText(BA.ObjectToCharSequence(_value));
 break; }
case 4: {
mostCurrent._lbl_ble_boost.setText(BA.ObjectToCharSequence(_value));
 break; }
case 5: {
mostCurrent._lbl_ble_key.setText(BA.ObjectToCharSequence(_value));
 break; }
case 6: {
mostCurrent._lbl_ble_valve.setText(BA.ObjectToCharSequence(_value));
 break; }
}
;
return "";
}
public static String  _globals() throws Exception{
// Run before activity_create so LoadLayout has wrappers to bind.
mostCurrent._lbl_name = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_state = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_answer = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_ble_search = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_ble_connect = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_ble_temp = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_ble_mode = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_ble_boost = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_ble_key = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_ble_valve = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_result = new anywheresoftware.b4a.objects.B4XViewWrapper();
return "";
}
public static String  _process_globals() throws Exception{
// All flags start false in each process; of them, only _scan_power_ble and _setup_power_layout are
// changed in this file, by create, resume and pause.
_action_command = anywheresoftware.b4a.keywords.Common.False;
_reconnect_ble = anywheresoftware.b4a.keywords.Common.False;
_scan_power_ble = anywheresoftware.b4a.keywords.Common.False;
_setup_power_layout = anywheresoftware.b4a.keywords.Common.False;
// Values of the setup "Type" field (setup line field 6) for the power device of a radiator:
// 1 = Wi-Fi plug on port 9999 (PowerIP set; tpl_echange), 2 = CC-RT-BLE thermostat (installation's
// refthermo; bluetooth only writes its clock when _type_power == _thermo).
_plug = 1;
_thermo = 2;
// 0 matches neither code, so no device starts until a setup entry supplies a type.
_type_power = 0;
_update_data_sensor_enable = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _result_transfert_upload(boolean _result) throws Exception{
// Only the label changes; the result is not kept.
if (_result) { 
mostCurrent._lbl_result.setText(BA.ObjectToCharSequence("Transfert réussi"));
 }else {
mostCurrent._lbl_result.setText(BA.ObjectToCharSequence("Echec du transfert"));
 };
return "";
}
public static String  _setstate() throws Exception{
// Reads tpl_echange's connected flag at the time of the call, so the label shows that moment's
// state until the next call.
if (mostCurrent._tpl_echange._connected) { 
mostCurrent._lbl_state.setText(BA.ObjectToCharSequence("Connecté"));
 }else {
mostCurrent._lbl_state.setText(BA.ObjectToCharSequence("Non connecté"));
 };
return "";
}
public static String  _setstate_answer_data() throws Exception{
// Reads tpl_echange's _answer_data flag at the time of the call; nothing is stored here.
if (mostCurrent._tpl_echange._answer_data) { 
mostCurrent._lbl_answer.setText(BA.ObjectToCharSequence("Réponse OK"));
 }else {
mostCurrent._lbl_answer.setText(BA.ObjectToCharSequence("Réponse incorrecte"));
 };
return "";
}
}
