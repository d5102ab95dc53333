package com.HH.IHMSensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.Accessibility;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.ref.WeakReference;

public class cockpit extends Activity implements B4AActivity{
	/**
	 * Instance the static event handlers act on; set in onCreate and onResume, and cleared in
	 * onPause unless dontPause is set.
	 */
	public static cockpit mostCurrent;
	/**
	 * Becomes true once WaitForLayout has seen a nonzero layout width; every onCreate resets it to
	 * false, so creation finishes once per instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create event has been raised in this process; that value is
	 * passed to the event as its first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
    BALayout layout;
	/**
	 * Process-wide event dispatcher, created by the first onCreate that finds it null and kept for
	 * later instances; lifecycle hooks and events all go through it.
	 */
	public static BA processBA;
	/**
	 * Per-instance dispatcher built in afterFirstLayout; it stays null until then, which onResume
	 * uses to tell whether creation has finished.
	 */
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;

    /**
     * Weak reference to an instance that paused without finishing; a later onCreate finishes it if
     * it is still alive and is not the new instance.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but neither marks the process paused nor
     * clears mostCurrent.
     */
    public static boolean dontPause;
    public static anywheresoftware.b4a.phone.Phone _phone1 = null;
/**
 * Battery level copied from the tapped row before another activity starts; the row tag 1000 is
 * stored here as 100.
 */
public static int _level_battery = 0;
public static String _local_sensor = "";
public static String _t_consigne = "";
public static int _nb_sensor = 0;
/**
 * Transfer job codes; _process_globals sets them to 1, 2, 3, 5, 6 and 18, and one of them is
 * written to main._type_transfert just before the transfer service is started.
 */
public static int _download_file_hh = 0;
public static int _upload_file_hh = 0;
public static int _download_setup_hh = 0;
public static int _load_data_sav_hh = 0;
public static int _save_data_sav_hh = 0;
public static int _downloaddatapowerlive = 0;
public static String _macaddress = "";
/**
 * Timer1 is initialized in Activity_Create with a 15000 ms interval and timer2 with 300 ms; their
 * tick handlers are _timer1_tick and _timer2_tick.
 */
public static anywheresoftware.b4a.objects.Timer _timer1 = null;
public static anywheresoftware.b4a.objects.Timer _timer2 = null;
/**
 * Temperature copied from the tapped row; 100 stands for no reading, which _btn_conso1_click
 * checks before opening the power interface.
 */
public static double _livetemp = 0;
/**
 * Setup entries; _load_setup appends to this list and _read_jsonfile_sensor matches sensors
 * against it by SensorMacAddress.
 */
public static anywheresoftware.b4a.objects.collections.List _setupreadjsonlist = null;
/**
 * Live-sensor entries; _read_jsonfile_sensor clears and refills this list from the JSON file on
 * every reload.
 */
public static anywheresoftware.b4a.objects.collections.List _sensorreadjsonlist = null;
/**
 * Live-power entries searched by _read_jsonfile_sensor for a "Power n" or "Power Sensor n" key to
 * obtain each sensor's power status.
 */
public static anywheresoftware.b4a.objects.collections.List _data_livepower_readjsonlist = null;
public static String _filetotransfert = "";
/**
 * When true, each row's update label is drawn in red instead of black.
 */
public static boolean _old_data = false;
/**
 * While true, the Back key is held with a wait toast instead of closing the activity.
 */
public static boolean _save_data_sav = false;
/**
 * Index of the row replaced by the option panel, or -1 when no row is selected; reloading the list
 * resets it to -1.
 */
public static int _selectindexsensor = 0;
public anywheresoftware.b4a.keywords.Common __c = null;
public b4a.example3.customlistview _clv_sensor = null;
/**
 * One styled-text builder reused for every icon; each use calls Initialize first so earlier text
 * is discarded.
 */
public anywheresoftware.b4a.objects.CSBuilder _cs = null;
/**
 * These view fields are bound by LoadLayout to the views of the same name in the loaded layout, so
 * each List_sensor load in _createlistitem rebinds the row fields to the newest row.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_setup_sensor = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_icone_sensor = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_name = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_t_consigne = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_t_live = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_alerte = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_alerte1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_icone_humidity = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_h_live = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_update = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_save_sensor = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_trash = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_verif_data_cloud = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_conso = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_conso = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_graphe = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_alert = null;
public roundslider _var_temp = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_conso1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_graphe1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_setup_sensor1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblbatlevel = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblfire = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btnback = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblbataff = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblsett = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblinfomess = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblinfomode = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblinfopilotage = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblinfotmax = null;
/**
 * Alert dialog set up with its colours in Activity_Create and shown by _btn_conso1_click when the
 * sensor has no temperature reading.
 */
public b4xdialog _dialogalerte = null;
public Accessibility.Accessibility2 _access = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _labelgraph = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblfireoff = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbaddsensor = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbnotice = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _pnlnotice = null;
/**
 * Module references used for their getObject() class when starting services or activities and for
 * their public fields such as main._type_transfert.
 */
public b4a.example.dateutils _dateutils = null;
public main _main = null;
public bluetooth _bluetooth = null;
public param _param = null;
public setup_power_connected _setup_power_connected = null;
public setup _setup = null;
public transfert_server _transfert_server = null;
public scan_power _scan_power = null;
public tpl_echange _tpl_echange = null;
public installation _installation = null;
public starter _starter = null;
public power_interface _power_interface = null;
public scanwifi _scanwifi = null;
public stattistiques _stattistiques = null;
public b4xcollections _b4xcollections = null;
public httputils2service _httputils2service = null;
public xuiviewsutils _xuiviewsutils = null;

/**
 * Calls the static initializeProcessGlobals of the package's main class by reflection; any failure
 * is rethrown unchecked, which aborts creation in afterFirstLayout.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        mostCurrent = this;
		// Only the first instance in the process builds processBA, loads its handler table and
		// records the display density; later instances finish a stale previous instance instead.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.cockpit");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (cockpit).");
				p.finish();
			}
		}
        // The process counts as paused until afterFirstLayout raises activity_create and
        // activity_resume.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		
        // Drops the reference to the previous instance's dispatcher, so nothing uses it before
        // afterFirstLayout publishes the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The layout runnable is handed to the starter helper; when the call returns true it is
        // also posted here after 5 ms.
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Reposts itself every 5 ms until the layout has a nonzero width, then runs afterFirstLayout
	 * once; it stops early if creation already ran or no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout || mostCurrent == null)
				return;
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
			// Fixes the layout params to the measured height and width before any layout file is
			// loaded into it.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Finishes creation once the layout has a size: builds the activity dispatcher, runs process
	 * and activity globals, then raises activity_create and activity_resume in that order.
	 */
	private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout runnable waited; the stale
        // one stops here.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.HH.IHMSensor", "com.HH.IHMSensor.cockpit");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode the instance is first announced through SHELL and CREATE events and the
        // activity wrapper is re-initialized.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.cockpit", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Globals must run before activity_create, because _globals creates the view wrappers that
        // LoadLayout then fills.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (cockpit) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have started another activity or been replaced, so the resume step
		// is skipped unless this instance is still current.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (cockpit) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Invalidating the options menu by reflection rebuilds it, so items added during
        // activity_create appear.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Collects items before the menu exists; onCreateOptionsMenu turns each one into a platform
	 * menu item.
	 */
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
                    Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                        getClass().getMethod("getActionBar").invoke(this), true);
                }
            } catch (Exception e) {
                   e.printStackTrace();
            }
		if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
			return true;		
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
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
			// Each item's click raises its event name lowercased plus "_click", with the item
			// title as sender.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		
		return true;
	}	
	 @Override
	 public boolean onOptionsItemSelected(android.view.MenuItem item) {
            // The home button is mapped to activity_actionbarhomeclick; every other item goes to
            // the platform handler.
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
		@SuppressWarnings("deprecation")
	    @Override
		 protected void onStart() {
	        super.onStart();
            processBA.runHook("onstart", this, null);
		}
		@SuppressWarnings("deprecation")
	    @Override
		 protected void onStop() {
	        super.onStop();
            processBA.runHook("onstop", this, null);
		}
        /**
         * The focus event is raised only when a handler for it exists.
         */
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
		return cockpit.class;
	}
    /**
     * Cached handler lookups, null until the first key event asks processBA whether the handler
     * exists.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
            if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Raises activity_keypress; a null or true result consumes the key, and a false result for
	 * Back finishes the activity, as when _activity_keypress lets Back through.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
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
		public boolean onKeyUp(int keyCode, KeyEvent event) {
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
		public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
			// Stores the new intent so later getIntent calls return it rather than the one that
			// started the activity.
			this.setIntent(intent);
            processBA.runHook("onnewintent", this, new Object[] {intent});
		}
		@Override 
		public void onPause() {
			super.onPause();
			if (_activity == null)
				return;
            if (this != mostCurrent)
				return;
		    anywheresoftware.b4a.Msgbox.dismiss(true);
            if (!dontPause)
                BA.LogInfo("** Activity (cockpit) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
            else
                BA.LogInfo("** Activity (cockpit) Pause event (activity is not paused). **");
            if (mostCurrent != null)
                processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
            // A real pause marks the process paused and clears mostCurrent; an instance that is
            // not finishing is remembered so the next onCreate can finish it.
            if (!dontPause) {
                processBA.setActivityPaused(true);
                mostCurrent = null;
            }

            if (!activityBA.activity.isFinishing())
					previousOne = new WeakReference<Activity>(this);
            anywheresoftware.b4a.Msgbox.isDismissing = false;
            processBA.runHook("onpause", this, null);
		}

		@Override
		public void onDestroy() {
            super.onDestroy();
			// Forgetting the instance here stops a later onCreate from finishing a destroyed
			// activity.
			previousOne = null;
            processBA.runHook("ondestroy", this, null);
		}
        @Override 
		public void onResume() {
			// During first creation activityBA is still null and afterFirstLayout raises the
			// resume event itself; afterwards the event is posted through ResumeMessage.
			super.onResume();
            mostCurrent = this;
            anywheresoftware.b4a.Msgbox.isDismissing = false;
            if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            	ResumeMessage rm = new ResumeMessage(mostCurrent);
            	BA.handler.post(rm);
            }
            processBA.runHook("onresume", this, null);
		}
        /**
         * Posted resume that is dropped when no instance is current or a different one has become
         * current before it runs.
         */
        private static class ResumeMessage implements Runnable {
        	private final WeakReference<Activity> activity;
        	public ResumeMessage(Activity activity) {
        		this.activity = new WeakReference<Activity>(activity);
        	}
			public void run() {
				cockpit mc = mostCurrent;
				if (mc == null || mc != activity.get())
					return;
				processBA.setActivityPaused(false);
                BA.LogInfo("** Activity (cockpit) Resume **");
		        if (mc != mostCurrent)
                    return;
				processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
			}
        }
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
			// Results go to the dispatcher; the hook receives only the request and result codes,
			// not the intent.
			processBA.onActivityResult(requestCode, resultCode, data);
            processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
		}
		/**
		 * Raises the globals event, which runs _globals for this instance.
		 */
		private static void initializeGlobals() {
			processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
		}
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			for (int i = 0; i < permissions.length; i++) {
				// One event is raised for each permission.
				Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
				processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
			}
		}

/**
 * Starts the create state machine, which runs until its first Sleep and resumes later; the
 * resumable subs here receive a null parent and reach state through static fields.
 */
public static void _activity_create(boolean _firsttime) throws Exception{
ResumableSub_Activity_Create rsub = new ResumableSub_Activity_Create(null,_firsttime);
rsub.resume(processBA, null);
}
public static class ResumableSub_Activity_Create extends BA.ResumableSub {
public ResumableSub_Activity_Create(cockpit parent,boolean _firsttime) {
this.parent = parent;
this._firsttime = _firsttime;
}
cockpit parent;
boolean _firsttime;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case does one step and sets the next state; break loops back into the switch, return
    // suspends until Sleep or WaitFor calls resume again, and state -1 ends the sub.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// Both layouts are loaded onto the activity, with notice after HomeControl1.
parent.mostCurrent._activity.LoadLayout("HomeControl1",mostCurrent.activityBA);
parent.mostCurrent._activity.LoadLayout("notice",mostCurrent.activityBA);
_timer1.Initialize(processBA,"timer1",15000);
_timer2.Initialize(processBA,"timer2",300);
// The three lists must be initialized before _load_setup, _read_jsonfile_sensor and their callers
// add to or clear them.
_sensorreadjsonlist.Initialize();
_setupreadjsonlist.Initialize();
_data_livepower_readjsonlist.Initialize();
if (true) break;

case 1:
this.state = 15;
// The transfers run only when main._new_location is False; otherwise control goes straight to the
// dialog setup in state 15.
if (parent.mostCurrent._main._new_location==parent.mostCurrent.__c.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
// The live-power job (code 18) is started only when the transfer service is not already running;
// the code written to main._type_transfert before StartService selects the job.
if (parent.mostCurrent.__c.IsPaused(processBA,parent.mostCurrent._transfert_server.getObject())) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent.mostCurrent._main._type_transfert = _downloaddatapowerlive;
parent.mostCurrent.__c.StartService(processBA,parent.mostCurrent._transfert_server.getObject());
 if (true) break;

case 7:
this.state = 8;
// Waits 500 ms after a possible start before polling, because the poll below ends as soon as the
// service counts as paused.
parent.mostCurrent.__c.Sleep(mostCurrent.activityBA,this,500);
this.state = 16;
return;
case 16:
this.state = 8;
if (true) break;

case 8:
// wait until the transfer service has stopped
this.state = 11;
// Sleep(0) yields to the message loop each pass, so this polls until the transfer service is
// paused.
if (!Common.IsPaused(processBA,parent.mostCurrent._transfert_server.getObject())) {
this.state = 10;
}
if (true) break;

case 10:
this.state = 8;
parent.mostCurrent.__c.Sleep(mostCurrent.activityBA,this,0);
this.state = 17;
return;
case 17:
this.state = 8;
 if (true) break;

case 11:
this.state = 14;
// Once the service has stopped, the cloud-check label is shown and the setup job (code 3) is
// started.
if (parent.mostCurrent.__c.IsPaused(processBA,parent.mostCurrent._transfert_server.getObject())) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
parent.mostCurrent._lbl_verif_data_cloud.setVisible(parent.mostCurrent.__c.True);
parent.mostCurrent._main._type_transfert = _download_setup_hh;
parent.mostCurrent.__c.StartService(processBA,parent.mostCurrent._transfert_server.getObject());
 if (true) break;

case 14:
this.state = 15;
 if (true) break;

case 15:
this.state = -1;
// The alert dialog is attached to the activity view, then given its border, title bar and text
// colours.
parent.mostCurrent._dialogalerte._initialize(mostCurrent.activityBA,(anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), parent.mostCurrent._activity.getObject())));
parent.mostCurrent._dialogalerte._bordercolor = 0xffe20f0f;
parent.mostCurrent._dialogalerte._titlebarcolor = 0xff9e0000;
parent.mostCurrent._dialogalerte._buttonstextcolor = 0xffd0d0d0;
parent.mostCurrent._dialogalerte._bodytextcolor = 0xffd0d0d0;
parent.mostCurrent._dialogalerte._titlebartextcolor = 0xffd0d0d0;
// Removes the user font scale from every view on the activity, including both loaded layouts.
_resetuserfontscale((PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), parent.mostCurrent._activity.getObject()));
parent.mostCurrent._lbaddsensor.setVisible(parent.mostCurrent.__c.False);
if (true) break;

            }
        }
    }
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// switchObjectToInt maps the key to 0, 1 or 2 by its position among volume up, volume down and
// Back; any other key returns false.
switch (BA.switchObjectToInt(_keycode,anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_VOLUME_UP,anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_VOLUME_DOWN,anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK)) {
case 0: {
anywheresoftware.b4a.keywords.Common.LogImpl("111599878","Up",0);
// Volume keys are logged and consumed, so they never change the volume while this screen has them.
if (true) return anywheresoftware.b4a.keywords.Common.True;
 break; }
case 1: {
anywheresoftware.b4a.keywords.Common.LogImpl("111599882","Down",0);
if (true) return anywheresoftware.b4a.keywords.Common.True;
 break; }
case 2: {
// Back is let through, returning false so the delayed key handler finishes the activity, only when
// no save is running and the transfer service is paused; otherwise a wait toast is shown and the
// key is consumed.
if (_save_data_sav==anywheresoftware.b4a.keywords.Common.False && anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._transfert_server.getObject())) {
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Veuillez patienter..."),anywheresoftware.b4a.keywords.Common.False);
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
 break; }
}
return false;
}
/**
 * Every pause stops the scan, exchange and transfer services, so a transfer started by this screen
 * does not outlive it.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
anywheresoftware.b4a.keywords.Common.StopService(processBA,mostCurrent._scan_power.getObject());
anywheresoftware.b4a.keywords.Common.StopService(processBA,mostCurrent._tpl_echange.getObject());
anywheresoftware.b4a.keywords.Common.StopService(processBA,mostCurrent._transfert_server.getObject());
return "";
}
/**
 * Shows the cloud-check label while sensor updates are enabled and stops the scan and exchange
 * services, leaving the transfer service running.
 */
public static String  _activity_resume() throws Exception{
if (mostCurrent._setup_power_connected._update_data_sensor_enable==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._lbl_verif_data_cloud.setVisible(anywheresoftware.b4a.keywords.Common.True);
 }
anywheresoftware.b4a.keywords.Common.StopService(processBA,mostCurrent._scan_power.getObject());
anywheresoftware.b4a.keywords.Common.StopService(processBA,mostCurrent._tpl_echange.getObject());
return "";
}
/**
 * A failed result shows both alert labels; a successful one hides them.
 */
public static String  _alerte(boolean _success) throws Exception{
if (_success==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._lbl_alerte.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lbl_alerte1.setVisible(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._lbl_alerte.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbl_alerte1.setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Finds the row holding the clicked button through the sender, then reads the row's child views by
 * position: view 1 tag for battery, view 5 tag for temperature, view 3 text and tag for name and
 * MAC address, view 2 tag for the set point.
 */
public static String  _btn_conso_click() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _label = null;
anywheresoftware.b4a.objects.LabelWrapper _templabel = null;
anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
int _index_sensor = 0;
_label = new anywheresoftware.b4a.objects.LabelWrapper();
_templabel = new anywheresoftware.b4a.objects.LabelWrapper();
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_index_sensor = mostCurrent._clv_sensor._getitemfromview((anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA))));
_pnl = (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup) mostCurrent._clv_sensor._getpanel(_index_sensor).getObject());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(1).getObject());
_templabel = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(5).getObject());
// The no-reading battery tag 1000 is taken as 100.
if (_label.getTag().equals(1000)) { 
_level_battery = 100;
 }else {
_level_battery = (int) (BA.ObjectToNumber(_label.getTag()));
 };
// Unlike the row click, a "-" temperature tag is not turned into 100 here.
_livetemp = BA.ObjectToNumber(_templabel.getTag());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(3).getObject());
_local_sensor = _label.getText();
_macaddress = BA.ObjectToString(_label.getTag());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(2).getObject());
_t_consigne = BA.ObjectToString(_label.getTag());
// The power interface starts only after all the shared fields above are filled from the row.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._power_interface.getObject());
return "";
}
public static void  _btn_conso1_click() throws Exception{
ResumableSub_Btn_conso1_Click rsub = new ResumableSub_Btn_conso1_Click(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_Btn_conso1_Click extends BA.ResumableSub {
public ResumableSub_Btn_conso1_Click(cockpit parent) {
this.parent = parent;
}
cockpit parent;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 6;
// A temperature of 100 means no reading, as set by the row click when view 5's tag is "-", so the
// dialog is shown instead of the power interface.
if (parent._livetemp!=100) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._power_interface.getObject());
 if (true) break;

case 5:
this.state = 6;
parent.mostCurrent._dialogalerte._title = "Impossible d'acceder à l'interface";
// Waits for the dialog to close; the button result is read but not used.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, parent.mostCurrent._dialogalerte._show("La sonde de température ne répond pas.","Ok","",""));
this.state = 7;
return;
case 7:
this.state = 6;
_result = (Integer) result[0];
 if (true) break;

case 6:
this.state = -1;
if (true) break;

            }
        }
    }
}
/**
 * Empty handler for the sub named complete.
 */
public static void  _complete(int _id) throws Exception{
}
/**
 * Same row lookup as _btn_conso_click without the temperature, then opens the statistics activity.
 */
public static String  _btn_graphe_click() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _label = null;
anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
int _index_sensor = 0;
_label = new anywheresoftware.b4a.objects.LabelWrapper();
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_index_sensor = mostCurrent._clv_sensor._getitemfromview((anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA))));
_pnl = (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup) mostCurrent._clv_sensor._getpanel(_index_sensor).getObject());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(1).getObject());
if (_label.getTag().equals(1000)) { 
_level_battery = 100;
 }else {
_level_battery = (int) (BA.ObjectToNumber(_label.getTag()));
 };
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(3).getObject());
_local_sensor = _label.getText();
_macaddress = BA.ObjectToString(_label.getTag());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(2).getObject());
_t_consigne = BA.ObjectToString(_label.getTag());
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._stattistiques.getObject());
return "";
}
/**
 * Button from the option panel; it relies on the shared fields filled by the last row click.
 */
public static String  _btn_graphe1_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._stattistiques.getObject());
return "";
}
/**
 * Same row lookup as _btn_graphe_click, then opens the connected-power setup activity.
 */
public static String  _btn_setup_sensor_click() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _label = null;
anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
int _index_sensor = 0;
_label = new anywheresoftware.b4a.objects.LabelWrapper();
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_index_sensor = mostCurrent._clv_sensor._getitemfromview((anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA))));
_pnl = (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup) mostCurrent._clv_sensor._getpanel(_index_sensor).getObject());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(1).getObject());
if (_label.getTag().equals(1000)) { 
_level_battery = 100;
 }else {
_level_battery = (int) (BA.ObjectToNumber(_label.getTag()));
 };
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(3).getObject());
_local_sensor = _label.getText();
_macaddress = BA.ObjectToString(_label.getTag());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(2).getObject());
_t_consigne = BA.ObjectToString(_label.getTag());
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._setup_power_connected.getObject());
return "";
}
/**
 * Option-panel variant that opens the setup activity with the values from the last row click.
 */
public static String  _btn_setup_sensor1_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._setup_power_connected.getObject());
return "";
}
/**
 * Waits for the list reload, which also clears any selected row.
 */
public static void  _btnback_click() throws Exception{
ResumableSub_BtnBack_Click rsub = new ResumableSub_BtnBack_Click(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_BtnBack_Click extends BA.ResumableSub {
public ResumableSub_BtnBack_Click(cockpit parent) {
this.parent = parent;
}
cockpit parent;
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, _reloadlistsensor());
this.state = 1;
return;
case 1:
this.state = -1;
_result = (Boolean) result[0];
if (true) break;

            }
        }
    }
}
/**
 * Starts the row-click state machine with the clicked index and value.
 */
public static void  _clv_sensor_itemclick(int _index,Object _value) throws Exception{
ResumableSub_clv_sensor_ItemClick rsub = new ResumableSub_clv_sensor_ItemClick(null,_index,_value);
rsub.resume(processBA, null);
}
public static class ResumableSub_clv_sensor_ItemClick extends BA.ResumableSub {
public ResumableSub_clv_sensor_ItemClick(cockpit parent,int _index,Object _value) {
this.parent = parent;
this._index = _index;
this._value = _value;
}
cockpit parent;
int _index;
Object _value;
int _index_sensor = 0;
anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
anywheresoftware.b4a.objects.LabelWrapper _label = null;
anywheresoftware.b4a.objects.LabelWrapper _templabel = null;
boolean _result = false;
B4XViewWrapper.XUI _xui = null;
anywheresoftware.b4a.objects.B4XViewWrapper _newpanel = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_index_sensor = _index;
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_pnl = (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup) mostCurrent._clv_sensor._getpanel(_index_sensor).getObject());
_label = new anywheresoftware.b4a.objects.LabelWrapper();
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(1).getObject());
_templabel = new anywheresoftware.b4a.objects.LabelWrapper();
_templabel = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(5).getObject());
if (true) break;

case 1:
this.state = 15;
// A row whose view 1 tag is empty skips the copy, for example one built from fewer than eight
// fields, which keeps the empty tag set in _createlistitem; the selection logic still runs.
if ((_label.getTag()).equals("")==false) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 9;
// The no-reading battery tag 1000 is taken as 100.
if (_label.getTag().equals(1000)) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
parent._level_battery = 100;
 if (true) break;

case 8:
this.state = 9;
parent._level_battery = (int) (BA.ObjectToNumber(_label.getTag()));
 if (true) break;

case 9:
this.state = 14;
// A "-" temperature tag is stored as 100, the no-reading value checked by _btn_conso1_click.
if (_templabel.getTag().equals("-")) { 
this.state = 11;
}else {
this.state = 13;
}if (true) break;

case 11:
this.state = 14;
parent._livetemp = 100;
 if (true) break;

case 13:
this.state = 14;
parent._livetemp = BA.ObjectToNumber(_templabel.getTag());
 if (true) break;

case 14:
this.state = 15;
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(3).getObject());
parent._local_sensor = _label.getText();
parent._macaddress = BA.ObjectToString(_label.getTag());
_label = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _pnl.GetView(2).getObject());
parent._t_consigne = BA.ObjectToString(_label.getTag());
 if (true) break;

case 15:
this.state = 20;
// Clicking a new row reloads the list and puts the option panel in its place; clicking the
// selected row again only sets the selection to -1.
if (parent._selectindexsensor!=_index) { 
this.state = 17;
}else {
this.state = 19;
}if (true) break;

case 17:
this.state = 20;
// The reload resets _selectindexsensor to -1 before it is set to the clicked index below.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, _reloadlistsensor());
this.state = 21;
return;
case 21:
// show the option panel in place of the selected item
this.state = 20;
_result = (Boolean) result[0];
_xui = new B4XViewWrapper.XUI();
_newpanel = new anywheresoftware.b4a.objects.B4XViewWrapper();
_newpanel = _xui.CreatePanel(processBA,"");
// The panel gets the list width and 10 dip of height while the OptionCockpit layout loads, is
// shrunk to 1 dip, and ReplaceAt then gives it 120 dip.
_newpanel.SetLayoutAnimated(0,0,0,parent.mostCurrent._clv_sensor._asview().getWidth(),parent.mostCurrent.__c.DipToCurrent(10));
_newpanel.LoadLayout("OptionCockpit",mostCurrent.activityBA);
_newpanel.setHeight(parent.mostCurrent.__c.DipToCurrent(1));
_newpanel.setColor(0xff343434);
_newpanel.setVisible(parent.mostCurrent.__c.True);
// Centres the graph button: for a 360 px panel at density 1 its left is 180 - 20 = 160 px, and the
// graph label sits 15 dip further left.
parent.mostCurrent._btn_graphe1.setLeft((int) ((_newpanel.getWidth()/(double)2)-parent.mostCurrent.__c.DipToCurrent(20)));
parent.mostCurrent._labelgraph.setLeft((int) (parent.mostCurrent._btn_graphe1.getLeft()-parent.mostCurrent.__c.DipToCurrent(15)));
parent.mostCurrent._clv_sensor._replaceat(_index,_newpanel,parent.mostCurrent.__c.DipToCurrent(120),"");
parent._selectindexsensor = _index;
// The option panel gets the same font-scale reset as the other rows.
_resetuserfontscale((PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup) _newpanel.getObject()));
 if (true) break;

case 19:
this.state = 20;
parent._selectindexsensor = -1;
 if (true) break;

case 20:
this.state = -1;
if (true) break;

            }
        }
    }
}
/**
 * Builds one 120-dip row panel from a ten-field string: localisation, MAC address, live
 * temperature, humidity, T Max, battery, timestamp, control type, set point and power status.
 * Values are written to the views and tags that the click handlers read back.
 */
public static anywheresoftware.b4a.objects.PanelWrapper  _createlistitem(String _text,int _width,int _height) throws Exception{
B4XViewWrapper.XUI _xui = null;
anywheresoftware.b4a.objects.B4XViewWrapper _p = null;
String[] _templist = null;
double _tempin = 0;
int _powerises = 0;
double _setpointin = 0;
int _modeise = 0;
int _level_battery_aff = 0;
_xui = new B4XViewWrapper.XUI();
_p = new anywheresoftware.b4a.objects.B4XViewWrapper();
_templist = Regex.Split(";",_text);
_p = _xui.CreatePanel(processBA,"");
_p.SetLayoutAnimated(0,0,0,_width,_height);
// LoadLayout rebinds the row view fields to this new panel, so everything below writes into this
// row only.
_p.LoadLayout("List_sensor",mostCurrent.activityBA);
mostCurrent._lbl_name.setText(BA.ObjectToCharSequence(""));
mostCurrent._lbl_t_live.setText(BA.ObjectToCharSequence(""));
mostCurrent._lbl_h_live.setText(BA.ObjectToCharSequence(""));
mostCurrent._lbl_t_consigne.setText(BA.ObjectToCharSequence(""));
mostCurrent._lbl_t_live.setTag("");
mostCurrent._lbl_h_live.setTag("");
mostCurrent._lblbataff.setText(BA.ObjectToCharSequence(""));
if (_old_data==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._lbl_update.setTextColor(Colors.Red);
 }else {
mostCurrent._lbl_update.setTextColor(Colors.Black);
 };
try {
mostCurrent._lbl_icone_sensor.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(0xff01ff20).Size(40).Append(BA.ObjectToCharSequence(Common.Chr(62153))).PopAll().getObject()));
mostCurrent._lbl_icone_humidity.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Size(30).Append(BA.ObjectToCharSequence(Common.Chr(61507))).PopAll().getObject()));
// Strings with fewer than eight fields leave the row blank apart from a red sensor icon.
if (_templist.length>=8) { 
mostCurrent._lbl_update.setText(BA.ObjectToCharSequence(_templist[6]));
mostCurrent._lbl_name.setText(BA.ObjectToCharSequence(_templist[0]));
mostCurrent._lbl_name.setTag(_templist[1]);
_powerises = (int)(Double.parseDouble(_templist[9]));
// "T=100" marks a sensor with no reading; otherwise the two-character prefix is stripped, so
// "T=21.5" shows "21.5°C" and sets tempin to 21.5, while no reading shows error icons and sets
// tempin to 100.
if ((_templist[2]).equals("T=100") == false) { 
mostCurrent._lbl_t_live.setText(BA.ObjectToCharSequence(_templist[2].substring(2)+"°C"));
mostCurrent._lbl_h_live.setTag(_templist[2].substring(2));
mostCurrent._lbl_h_live.setText(BA.ObjectToCharSequence(_templist[3].substring(2)+"%"));
_tempin = Double.parseDouble(Regex.Split("=",_templist[2])[1]);
 }else {
mostCurrent._lbl_t_live.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(Colors.Red).Size(20).Append(BA.ObjectToCharSequence(Common.Chr(61553))).PopAll().getObject()));
mostCurrent._lbl_h_live.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(Colors.Red).Size(20).Append(BA.ObjectToCharSequence(Common.Chr(61553))).PopAll().getObject()));
mostCurrent._lbl_h_live.setTag(_templist[2].substring(2));
_tempin = 100;
 };
// Field 4 is shown and tagged as the maximum temperature.
mostCurrent._lbl_t_consigne.setTag(_templist[4]);
mostCurrent._lbl_t_consigne.setText(BA.ObjectToCharSequence("T Max: "+_templist[4]+"°C"));
// Battery text loses its percent sign, so "80%" becomes 80; a "-" value is tagged 1000 to mark no
// reading.
if (_templist[5].replace("%","").equals("-")) { 
mostCurrent._lbl_t_live.setTag(1000);
 }else {
mostCurrent._lbl_t_live.setTag(_templist[5].replace("%",""));
 };
_level_battery_aff = (int) (BA.ObjectToNumber(mostCurrent._lbl_t_live.getTag()));
_setpointin = Double.parseDouble(_templist[8]);
_modeise = (int)(Double.parseDouble(_templist[7]));
mostCurrent._lblsett.setText(BA.ObjectToCharSequence(_templist[8]+"°c"));
mostCurrent._lblbataff.setText(BA.ObjectToCharSequence(BA.NumberToString(_level_battery_aff)+"%"));
mostCurrent._lblbataff.setTextSize((float) (11));
mostCurrent._lblbataff.setTextColor(0xff414141);
// The 1000 marker is tested first so it never falls into the above-75 band; a level of 60, for
// example, takes the 51 to 75 icon, and levels below 26 get white text and a red icon.
if (_level_battery_aff==1000) { 
mostCurrent._lblbataff.setText(BA.ObjectToCharSequence(""));
mostCurrent._lblbatlevel.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getMATERIALICONS()).Color(Colors.Red).Size(30).Append(BA.ObjectToCharSequence(Common.Chr(57766))).PopAll().getObject()));
 }else if(_level_battery_aff>75) { 
if (_level_battery_aff==100) { 
// A full battery shows its three-digit text at size 9 instead of 11.
mostCurrent._lblbataff.setTextSize((float) (9));
 };
mostCurrent._lblbatlevel.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(0xff29df00).Size(25).Append(BA.ObjectToCharSequence(Common.Chr(62016))).PopAll().getObject()));
 }else if(_level_battery_aff>50 && _level_battery_aff<=75) { 
mostCurrent._lblbatlevel.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(0xff29df00).Size(25).Append(BA.ObjectToCharSequence(Common.Chr(62017))).PopAll().getObject()));
 }else if(_level_battery_aff>25 && _level_battery_aff<=50) { 
mostCurrent._lblbatlevel.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(0xff29df00).Size(25).Append(BA.ObjectToCharSequence(Common.Chr(62018))).PopAll().getObject()));
 }else if(_level_battery_aff>=5 && _level_battery_aff<=25) { 
mostCurrent._lblbataff.setTextColor(Colors.White);
mostCurrent._lblbatlevel.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(Colors.Red).Size(25).Append(BA.ObjectToCharSequence(Common.Chr(62019))).PopAll().getObject()));
 }else if(_level_battery_aff<5) { 
mostCurrent._lblbataff.setTextColor(Colors.White);
mostCurrent._lblbatlevel.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(Colors.Red).Size(25).Append(BA.ObjectToCharSequence(Common.Chr(62020))).PopAll().getObject()));
 };
// In mode 1 the coloured icon needs the set point (field 8) above the live temperature, in mode 2
// the T Max (field 4); both also need a real reading and a hidden alert button. For example set
// point 22 and temperature 21.5 in mode 1 give the coloured icon.
if (_modeise==1) { 
if (_setpointin>_tempin && _tempin!=100 && mostCurrent._btn_alert.getVisible()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._lblfire.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(0xffffbd00).Size(30).Append(BA.ObjectToCharSequence(Common.Chr(61549))).PopAll().getObject()));
mostCurrent._lblfireoff.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
mostCurrent._lblfire.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Size(30).Append(BA.ObjectToCharSequence(Common.Chr(61549))).PopAll().getObject()));
mostCurrent._lblfireoff.setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
 }else if(_modeise==2) { 
if (Double.parseDouble(_templist[4])>_tempin && _tempin!=100 && mostCurrent._btn_alert.getVisible()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._lblfire.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(0xff3478bd).Size(30).Append(BA.ObjectToCharSequence(Common.Chr(61549))).PopAll().getObject()));
mostCurrent._lblfireoff.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
mostCurrent._lblfire.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(0xffe7e7e7).Size(30).Append(BA.ObjectToCharSequence(Common.Chr(61549))).PopAll().getObject()));
// Only mode 2 shows the off marker, and only when its heating condition fails.
mostCurrent._lblfireoff.setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
 };
// A power status of -1 replaces whatever icon the mode chose with the red error icon.
if (_powerises==-1) { 
mostCurrent._lblfire.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(Colors.Red).Size(20).Append(BA.ObjectToCharSequence(Common.Chr(61553))).PopAll().getObject()));
mostCurrent._lblfireoff.setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
 }else {
mostCurrent._lbl_icone_sensor.setText(BA.ObjectToCharSequence(mostCurrent._cs.Initialize().Typeface(TypefaceWrapper.getFONTAWESOME()).Color(Colors.Red).Size(40).Append(BA.ObjectToCharSequence(Common.Chr(61553))).PopAll().getObject()));
 };
 } 
       catch (Exception e81) {
			processBA.setLastException(e81);
anywheresoftware.b4a.keywords.Common.LogImpl("111862173",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA)),0);
 };
_resetuserfontscale((PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup) _p.getObject()));
return (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup) _p.getObject());
}
/**
 * Returns the stored setup line whose third field equals the given MAC address, or "" when none
 * matches.
 */
public static Common.ResumableSubWrapper  _get_data_setup(String _mac_sensor) throws Exception{
ResumableSub_Get_Data_Setup rsub = new ResumableSub_Get_Data_Setup(null,_mac_sensor);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Get_Data_Setup extends BA.ResumableSub {
public ResumableSub_Get_Data_Setup(cockpit parent,String _mac_sensor) {
this.parent = parent;
this._mac_sensor = _mac_sensor;
}
cockpit parent;
String _mac_sensor;
String _data_sensor_setup = "";
int _i = 0;
String[] _data = null;
int step1;
int limit1;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
{
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);return;}
case 0:
this.state = 1;
_data_sensor_setup = "";
if (true) break;

case 1:
this.state = 8;
step1 = 1;
// For an empty list the limit is -1 and no pass runs, so the result stays "".
limit1 = parent.mostCurrent._main._list_read_setup.getSize()-1;
_i = 0 ;
this.state = 9;
if (true) break;

case 3:
this.state = 4;
_data = Regex.Split(";",BA.ObjectToString(parent.mostCurrent._main._list_read_setup.Get(_i)));
if (true) break;

case 4:
this.state = 7;
// The loop does not stop at a match, so when several lines share the MAC address the last one
// wins.
if ((_data[2]).equals(_mac_sensor)) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_data_sensor_setup = BA.ObjectToString(parent.mostCurrent._main._list_read_setup.Get(_i));
 if (true) break;

case 7:
this.state = 10;
if (true) break;

case 8:
this.state = -1;
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_data_sensor_setup);return;};
if (true) break;

case 9:
this.state = 8;
if ((step1 > 0 && _i <= limit1) || (step1 < 0 && _i >= limit1)) this.state = 3;
if (true) break;

case 10:
this.state = 9;
_i = _i + step1 ;
if (true) break;
}
        }
    }
}
/**
 * Creates fresh view wrappers for this instance and resets the save flag, old-data flag and
 * selection index to -1.
 */
public static String  _globals() throws Exception{
mostCurrent._clv_sensor = new b4a.example3.customlistview();
mostCurrent._cs = new anywheresoftware.b4a.objects.CSBuilder();
mostCurrent._btn_setup_sensor = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_icone_sensor = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_name = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_t_consigne = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_t_live = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_alerte = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_alerte1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
_filetotransfert = "";
mostCurrent._lbl_icone_humidity = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_h_live = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_update = new anywheresoftware.b4a.objects.B4XViewWrapper();
_old_data = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._btn_save_sensor = new anywheresoftware.b4a.objects.B4XViewWrapper();
_save_data_sav = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._btn_trash = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_verif_data_cloud = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btn_conso = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_conso = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btn_graphe = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btn_alert = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._var_temp = new roundslider();
mostCurrent._btn_conso1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btn_graphe1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btn_setup_sensor1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
_selectindexsensor = -1;
mostCurrent._lblbatlevel = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblfire = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btnback = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblbataff = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblsett = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblinfomess = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblinfomode = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblinfopilotage = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblinfotmax = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._dialogalerte = new b4xdialog();
mostCurrent._access = new Accessibility.Accessibility2();
mostCurrent._labelgraph = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblfireoff = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbaddsensor = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbnotice = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._pnlnotice = new anywheresoftware.b4a.objects.B4XViewWrapper();
return "";
}
/**
 * Opens the setup activity to add a sensor.
 */
public static String  _lbaddsensor_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._setup.getObject());
return "";
}
public static String  _lblinfomess_click() throws Exception{
return "";
}
public static String  _lblinfomode_click() throws Exception{
return "";
}
public static String  _lblinfopilotage_click() throws Exception{
return "";
}
public static String  _lblinfotmax_click() throws Exception{
return "";
}
/**
 * Shows the notice panel loaded from the notice layout.
 */
public static String  _lbnotice_click() throws Exception{
mostCurrent._pnlnotice.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Starts the setup-loading state machine; a false result does nothing.
 */
public static void  _load_setup(boolean _success) throws Exception{
ResumableSub_load_setup rsub = new ResumableSub_load_setup(null,_success);
rsub.resume(processBA, null);
}
public static class ResumableSub_load_setup extends BA.ResumableSub {
public ResumableSub_load_setup(cockpit parent,boolean _success) {
this.parent = parent;
this._success = _success;
}
cockpit parent;
boolean _success;
String _json_file_setup = "";
anywheresoftware.b4a.objects.collections.List _listtemp = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 8;
if (_success) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
// The setup file name is the home name plus "_setup.json", for example "Home1_setup.json".
_json_file_setup = parent.mostCurrent._main._localisation_home+"_setup.json";
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, parent.mostCurrent._param._read_jsonfile(mostCurrent.activityBA,_json_file_setup));
this.state = 9;
return;
case 9:
this.state = 4;
_listtemp = (anywheresoftware.b4a.objects.collections.List) result[0];
if (true) break;

case 4:
this.state = 7;
// Non-empty results are appended without clearing, so each successful call adds another copy of
// the entries.
if (_listtemp.getSize()!=0) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._setupreadjsonlist.AddAll(_listtemp);
 if (true) break;

case 7:
this.state = 8;
 if (true) break;

case 8:
this.state = -1;
if (true) break;

            }
        }
    }
}
/**
 * Resets the shared values to zero or empty, then sets the transfer job codes and creates the
 * three lists, which Activity_Create initializes.
 */
public static String  _process_globals() throws Exception{
_phone1 = new anywheresoftware.b4a.phone.Phone();
_level_battery = 0;
_local_sensor = "";
_t_consigne = "";
_nb_sensor = 0;
_download_file_hh = 0;
_upload_file_hh = 0;
_download_setup_hh = 0;
_load_data_sav_hh = 0;
_save_data_sav_hh = 0;
_downloaddatapowerlive = 0;
_macaddress = "";
_timer1 = new anywheresoftware.b4a.objects.Timer();
_timer2 = new anywheresoftware.b4a.objects.Timer();
_livetemp = 0;
_download_file_hh = 1;
_upload_file_hh = 2;
_download_setup_hh = 3;
_load_data_sav_hh = 5;
_save_data_sav_hh = 6;
_downloaddatapowerlive = 18;
_setupreadjsonlist = new anywheresoftware.b4a.objects.collections.List();
_sensorreadjsonlist = new anywheresoftware.b4a.objects.collections.List();
_data_livepower_readjsonlist = new anywheresoftware.b4a.objects.collections.List();
return "";
}
/**
 * Reads the live-sensor file, rebuilds the list and completes with True once every entry has been
 * found.
 */
public static Common.ResumableSubWrapper  _read_jsonfile_sensor(String _file_name) throws Exception{
ResumableSub_Read_JSONfile_Sensor rsub = new ResumableSub_Read_JSONfile_Sensor(null,_file_name);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Read_JSONfile_Sensor extends BA.ResumableSub {
public ResumableSub_Read_JSONfile_Sensor(cockpit parent,String _file_name) {
this.parent = parent;
this._file_name = _file_name;
}
cockpit parent;
String _file_name;
anywheresoftware.b4a.objects.collections.List _listtemp = null;
anywheresoftware.b4a.objects.collections.Map _mapdatasensor = null;
anywheresoftware.b4a.objects.collections.Map _setupmapdatasensor = null;
anywheresoftware.b4a.objects.collections.Map _datapowermapdatasensor = null;
int _num = 0;
int _foundcount = 0;
String _powerstatus = "";
anywheresoftware.b4a.objects.collections.Map _l_map = null;
String _info_sensor = "";
anywheresoftware.b4a.BA.IterableList group10;
int index10;
int groupLen10;
anywheresoftware.b4a.BA.IterableList group15;
int index15;
int groupLen15;
anywheresoftware.b4a.BA.IterableList group21;
int index21;
int groupLen21;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
{
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);return;}
case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, parent.mostCurrent._param._read_jsonfile(mostCurrent.activityBA,_file_name));
this.state = 32;
return;
case 32:
this.state = 1;
_listtemp = (List) result[0];
// The sensor list and the on-screen list are both emptied before the rebuild.
parent._sensorreadjsonlist.Clear();
parent._sensorreadjsonlist.AddAll(_listtemp);
_mapdatasensor = new Map();
_setupmapdatasensor = new Map();
_datapowermapdatasensor = new Map();
_num = 1;
_foundcount = 0;
parent.mostCurrent._clv_sensor._clear();
if (true) break;

case 1:
// scan the sensor list again until every sensor has been added
this.state = 31;
// Items are added in order of the sensor number n ("Sensor 1", "Sensor 2", ...), not in list
// order, and _num rises by one per full pass over the list. The loop ends when _foundcount, which
// counts the entries found, reaches the number of entries. Each entry therefore needs a "Sensor n"
// key; one with no setup entry of the same SensorMacAddress is not added.
if (_foundcount < parent._sensorreadjsonlist.getSize()) {
this.state = 3;
}
if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 30;
_l_map = new Map();
group10 = parent._sensorreadjsonlist;
index10 = 0;
groupLen10 = group10.getSize();
this.state = 33;
if (true) break;

case 33:
this.state = 30;
if (index10 < groupLen10) {
this.state = 6;
_l_map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group10.Get(index10));}
if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 29;
// With two entries keyed "Sensor 2" and "Sensor 1", the first pass adds Sensor 1 and raises
// _foundcount to 1, the second adds Sensor 2 and raises it to 2, and the loop then ends.
if (_l_map.ContainsKey("Sensor "+BA.NumberToString(_num))) { 
this.state = 9;
}else {
this.state = 28;
}if (true) break;

case 9:
this.state = 10;
_mapdatasensor = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _l_map.Get("Sensor "+BA.NumberToString(_num)));
// The power status stays "0" when no live-power entry matches this sensor number.
_powerstatus = "0";
_foundcount = _foundcount+1;
if (true) break;

case 10:
this.state = 19;
_l_map = new Map();
group15 = parent._data_livepower_readjsonlist;
index15 = 0;
groupLen15 = group15.getSize();
this.state = 35;
if (true) break;

case 35:
this.state = 19;
if (index15 < groupLen15) {
this.state = 12;
_l_map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group15.Get(index15));}
if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 18;
// A live-power entry keyed "Power n" or "Power Sensor n" supplies the Status of the value under
// its first key; a later matching entry overwrites an earlier one.
if (_l_map.ContainsKey("Power "+BA.NumberToString(_num))) { 
this.state = 15;
}else if(_l_map.ContainsKey("Power Sensor "+BA.NumberToString(_num))) { 
this.state = 17;
}if (true) break;

case 15:
this.state = 18;
_datapowermapdatasensor = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _l_map.Get(_l_map.GetKeyAt(0)));
_powerstatus = BA.ObjectToString(_datapowermapdatasensor.Get("Status"));
 if (true) break;

case 17:
this.state = 18;
_datapowermapdatasensor = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _l_map.Get(_l_map.GetKeyAt(0)));
_powerstatus = BA.ObjectToString(_datapowermapdatasensor.Get("Status"));
 if (true) break;

case 18:
this.state = 36;
if (true) break;

case 36:
this.state = 35;
index15++;
if (true) break;

case 19:
this.state = 26;
_l_map = new Map();
group21 = parent._setupreadjsonlist;
index21 = 0;
groupLen21 = group21.getSize();
this.state = 37;
if (true) break;

case 37:
this.state = 26;
if (index21 < groupLen21) {
this.state = 21;
_l_map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group21.Get(index21));}
if (true) break;

case 21:
this.state = 22;
// Each setup entry's data is the map stored under its first key.
_setupmapdatasensor = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _l_map.Get(_l_map.GetKeyAt(0)));
 if (true) break;

case 22:
this.state = 25;
if (_mapdatasensor.Get("SensorMacAddress").equals(_setupmapdatasensor.Get("SensorMacAddress"))) { 
this.state = 24;
}if (true) break;

case 24:
// matching setup found: add the sensor and leave the setup loop
this.state = 26;
// The ten fields are joined in the order _createlistitem splits them, taking the control type and
// set point from the setup entry.
_info_sensor = BA.ObjectToString(_mapdatasensor.Get("Localisation"))+";"+BA.ObjectToString(_mapdatasensor.Get("SensorMacAddress"))+";"+BA.ObjectToString(_mapdatasensor.Get("TLive"))+";"+BA.ObjectToString(_mapdatasensor.Get("Hydro"))+";"+BA.ObjectToString(_mapdatasensor.Get("SetTemp"))+";"+BA.ObjectToString(_mapdatasensor.Get("Battery"))+";"+BA.ObjectToString(_mapdatasensor.Get("TimeStamp"))+";"+BA.ObjectToString(_setupmapdatasensor.Get("Control_Type"))+";"+BA.ObjectToString(_setupmapdatasensor.Get("SetTemp"))+";"+_powerstatus;
// Each row is sized to the list width and 120 dip, the same height the option panel is given.
parent.mostCurrent._clv_sensor._add((anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _createlistitem(_info_sensor,parent.mostCurrent._clv_sensor._asview().getWidth(),parent.mostCurrent.__c.DipToCurrent(120)).getObject())),"");
 if (true) break;

case 25:
this.state = 38;
if (true) break;

case 38:
this.state = 37;
index21++;
if (true) break;

case 26:
this.state = 29;
 if (true) break;

case 28:
this.state = 29;
 if (true) break;

case 29:
this.state = 34;
 if (true) break;

case 34:
this.state = 33;
index10++;
 if (true) break;

case 30:
this.state = 1;
_num = _num+1;
if (true) break;

case 31:
this.state = -1;
// The cloud-check label is hidden once the list is rebuilt, then the sub completes with True.
parent.mostCurrent._lbl_verif_data_cloud.setVisible(anywheresoftware.b4a.keywords.Common.False);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);return;};
if (true) break;

            }
        }
    }
}
/**
 * Starts the sensor read without waiting for it, clears the selection and completes with True, so
 * callers may resume while rows are still being added.
 */
public static Common.ResumableSubWrapper  _reloadlistsensor() throws Exception{
ResumableSub_ReloadListSensor rsub = new ResumableSub_ReloadListSensor(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_ReloadListSensor extends BA.ResumableSub {
public ResumableSub_ReloadListSensor(cockpit parent) {
this.parent = parent;
}
cockpit parent;
String _filesensor = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
{
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);return;}
case 0:
this.state = -1;
// The live-sensor file name is the home name plus "_Data_Live_Sensor.json".
_filesensor = parent.mostCurrent._main._localisation_home+"_Data_Live_Sensor.json";
_read_jsonfile_sensor(_filesensor);
parent._selectindexsensor = -1;
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);return;};
if (true) break;

            }
        }
    }
}
/**
 * Divides every label and spinner text size under the panel by the user font scale, so a size of
 * 20 with a scale of 1.25 becomes 16 and the text keeps its designed size.
 */
public static String  _resetuserfontscale(anywheresoftware.b4a.objects.PanelWrapper _panel1) throws Exception{
anywheresoftware.b4a.objects.ConcreteViewWrapper _vw = null;
anywheresoftware.b4a.objects.LabelWrapper _l = null;
anywheresoftware.b4a.objects.SpinnerWrapper _s = null;
_vw = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
{
final anywheresoftware.b4a.BA.IterableList group3 = _panel1.GetAllViewsRecursive();
final int groupLen3 = group3.getSize()
;int index3 = 0;
for (; index3 < groupLen3;index3++){
_vw.setObject((android.view.View)(group3.Get(index3)));
if (_vw.getObjectOrNull() instanceof android.widget.TextView) { 
_l = new anywheresoftware.b4a.objects.LabelWrapper();
_l.setObject((android.widget.TextView)(_vw.getObject()));
_l.setTextSize((float) (_l.getTextSize()/(double)Accessibility.Accessibility2.GetUserFontScale()));
 }else if(_vw.getObjectOrNull() instanceof SpinnerWrapper.B4ASpinner) { 
_s = new anywheresoftware.b4a.objects.SpinnerWrapper();
_s.setObject((SpinnerWrapper.B4ASpinner)(_vw.getObject()));
_s.setTextSize((float) (_s.getTextSize()/(double)Accessibility.Accessibility2.GetUserFontScale()));
 };
 }
};
return "";
}
/**
 * When sensor updates are disabled both timers are stopped; otherwise a setup download (code 3) is
 * started if the transfer service is paused, with the cloud-check label shown.
 */
public static String  _timer1_tick() throws Exception{
if (mostCurrent._setup_power_connected._update_data_sensor_enable==anywheresoftware.b4a.keywords.Common.False) { 
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_timer2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._transfert_server.getObject())) { 
mostCurrent._lbl_verif_data_cloud.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._main._type_transfert = _download_setup_hh;
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._transfert_server.getObject());
 };
 };
return "";
}
public static String  _timer2_tick() throws Exception{
// makes the cloud check label blink
if (mostCurrent._lbl_verif_data_cloud.getVisible()) { 
mostCurrent._lbl_verif_data_cloud.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbl_verif_data_cloud.RequestFocus();
 }else {
mostCurrent._lbl_verif_data_cloud.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lbl_verif_data_cloud.RequestFocus();
 };
return "";
}
}
