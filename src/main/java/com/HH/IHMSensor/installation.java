/*
 * Runs a sensor installation wizard inside an Android activity whose lifecycle callbacks are
 * relayed into the B4A runtime. A process-wide BA and a per-instance BA raise named events such as
 * activity_create, activity_resume and activity_pause, which correspond to the underscore methods
 * further down. onCreate installs an empty layout and polls through WaitForLayout until it has a
 * size; afterFirstLayout then builds the instance BA, initializes globals and raises create and
 * resume. Wizard steps move through the static _stepinstall counter via _lblnext_click and
 * _lblback_click, while _btnstartpair_click stores a request in main's account map, writes it to a
 * JSON file and starts the transfert_server service. State is shared through static fields and the
 * mostCurrent instance, which the static handlers use to reach views.
 */
package com.HH.IHMSensor;

import android.app.Activity;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;

import java.lang.ref.WeakReference;

public class installation extends Activity implements B4AActivity{
	/**
	 * Instance currently in front. Set in onCreate and onResume, and cleared in onPause unless
	 * dontPause is set. The static event handlers reach every view through it.
	 */
	public static installation mostCurrent;
	/**
	 * Becomes true once WaitForLayout has seen a non-zero width. Each onCreate resets it, so the
	 * layout wait runs again for every new instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until activity_create has been raised once in this process. It is passed to that
	 * handler as the first-time flag and then cleared.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Built on the first onCreate of the process and reused by every later instance.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing. The next onCreate finishes it,
     * and onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves the process BA unpaused and keeps
     * mostCurrent.
     */
    public static boolean dontPause;
    /**
     * Cached result of the activity_keypress lookup; null until the first key press reaches this
     * instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

public installation() {
}
@Override
 public void onCreate(android.os.Bundle savedInstanceState) {

		
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// The first creation in the process builds processBA and loads the handler subs from this
		// class. Any later creation instead finishes a paused earlier instance still held in
		// previousOne, so only one stays alive.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.installation");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (installation).");
				p.finish();
			}
		}
		// Stays marked paused until afterFirstLayout raises resume, so no event treats the
		// half-built activity as running.
		processBA.setActivityPaused(true);
		processBA.runHook("oncreate", this, null);
		// requestFeature has to run before setContentView, because Android rejects window features
		// once content is set.
		if (!includeTitle) {
        	this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        
		
		
        // Drops the previous instance's BA from the shared process BA until afterFirstLayout
        // publishes the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The 5 ms layout poll is scheduled here only when startFromActivity returns true;
        // otherwise wl has been handed to that helper along with processBA.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Reposts itself every 5 ms while the layout width is still 0, then runs afterFirstLayout
	 * exactly once for the current instance. A set flag or a null mostCurrent, for example after a
	 * pause in the meantime, stops the polling.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
            if (mostCurrent == null)
                return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Copies the measured height and width into the layout params, so the root keeps those
			// fixed dimensions from here on.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the per-instance BA on the laid-out root, then raises globals, create and resume in
	 * that order. The check at the start drops a stale call when another instance has already
	 * become current.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.HH.IHMSensor", "com.HH.IHMSensor.installation");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids start again from 0 for every instance.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Shell mode only: SHELL is raised for the first instance, and CREATE is raised for every
        // instance before the wrapper is reinitialized.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.installation", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals go through main by reflection before this activity's globals are reset.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (installation) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Code run by activity_create can change mostCurrent, for example when a pause clears it.
		// In that case resume is not raised for this instance.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (installation) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and above the menu is rebuilt through reflection, so items added during
        // activity_create reach onCreateOptionsMenu.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Creates the list on first use. Items are only read by onCreateOptionsMenu, and the same item
	 * added twice appears twice.
	 */
	@Override
	 public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new java.util.ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	/**
	 * Enables the action bar home button only when activity_actionbarhomeclick exists. A hook
	 * returning true takes over the menu completely. With no items it returns false, so no menu is
	 * shown.
	 */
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
			// Each item raises its event name lowercased with BA.cul plus "_click". For example,
			// an event name of "Save" raises save_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	 
 /**
  * Only the home button is handled here and mapped to activity_actionbarhomeclick. Other items go
  * to their own click listeners, and a listener that returns true stops Android from calling this
  * method.
  */
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
/**
 * Always returns true, so the menu is shown whatever the hook returns.
 */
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
    /**
     * The event is raised only when its handler exists, so the lookup saves a dispatch on every
     * focus change.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Raises the item's click event with the item title as sender and always consumes the click.
	 */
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
		return installation.class;
	}
    /**
     * A hook returning true claims the key first. When activity_keypress exists, Back on API 18
     * and above is posted for later handling and always consumed. Other keys are handled at once
     * and fall through to super only when the handler returns false.
     */
    @Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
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
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * In runDirectly, a null or true result consumes the key. A false result for Back finishes the
	 * activity here. Any other false result returns false so onKeyDown passes the key on. When run
	 * from the handler post, the result is ignored.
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
    /**
     * Same pattern as onKeyDown but without special handling for Back. A null or true result from
     * activity_keyup consumes the key.
     */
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
		// Replaces the stored intent, so getIntent returns the newest one.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
        
	}
    /**
     * Does nothing before afterFirstLayout has built _activity, or for an instance that is no
     * longer current. UserClosed passed to activity_pause is isFinishing.
     */
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (installation) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (installation) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // A paused instance that is not finishing is remembered, so a fresh instance created later
        // can finish it.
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
    /**
     * Resume is posted rather than raised directly. While activityBA is still null, the first
     * resume comes from afterFirstLayout instead.
     */
    @Override 
	public void onResume() {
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
     * Holds its activity weakly. When it runs, it does nothing if mostCurrent is null or now
     * refers to a different instance.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            installation mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
		    processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (installation) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	 protected void onActivityResult(int requestCode, int resultCode,
	     android.content.Intent data) {
		// The runtime gets the full result first. The hook receives only the two codes and not the
		// intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals event, which resets the view wrappers and constants in _globals.
	 */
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
    /**
     * Calls main's static initializeProcessGlobals through reflection. Any failure, whether a
     * missing class or method or an exception inside, is rethrown unchecked and aborts creation.
     */
    public static void initializeProcessGlobals() {
        try {
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.objects.collections.Map _testmap = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _imageviewxiaomi1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _imageviewxiaomi2 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblcheck1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblcheck2 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _pnlsensor1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblretourhhdone = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblnext = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblback = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _pnlsensor2 = null;
/**
 * Current wizard step, reset to 0 by _globals. Next increments it before validating, and every
 * rejected path decrements it again.
 */
public static int _stepinstall = 0;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblsteptext = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblmessagepile = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btnstartpair = null;
/**
 * Device type codes that _globals sets to 1, 2 and 3. TypeInstallation compares against them.
 */
public static int _typesensor = 0;
public static int _typepower = 0;
public static int _typebeacon = 0;
/**
 * Action codes that _globals sets to 1, 2 and 3, used to select the Add, Modif or Delete key.
 */
public static int _actionadd = 0;
public static int _actionmodif = 0;
public static int _actionsupp = 0;
/**
 * Model string picked by tapping one of the two images; empty until a pick is made.
 */
public static String _nameofdevice = "";
public static String _refsensor = "";
public static String _refsensormini = "";
public static String _refthermo = "";
public anywheresoftware.b4a.objects.B4XViewWrapper _edittxt_lieu = null;
public anotherprogressbar _anotherprogressbar1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _edittextlocalisation = null;
/**
 * Transfer codes that _globals sets. One of them is stored in main._type_transfert before
 * transfert_server is started.
 */
public static int _download_returnhhdone = 0;
public static int _uploadinstalldevice = 0;
public static int _download_conf_hh = 0;
public static int _upload_conf_hh = 0;
public static int _upload_conf_hddone = 0;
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
public starter _starter = null;
public com.HH.IHMSensor.power_interface _power_interface = null;
public scanwifi _scanwifi = null;
public stattistiques _stattistiques = null;
public b4xcollections _b4xcollections = null;
public httputils2service _httputils2service = null;
public xuiviewsutils _xuiviewsutils = null;
/**
 * When the account map's StartNewInstallation equals False, a home name is already saved, so it is
 * shown from main._newlocalisation and the field is locked. Otherwise the field stays editable.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("InstallationDevice",mostCurrent.activityBA);
if ((mostCurrent._main._accoutmap.Get("StartNewInstallation")).equals(anywheresoftware.b4a.keywords.Common.False)) { 
mostCurrent._edittextlocalisation.setText(BA.ObjectToCharSequence(mostCurrent._main._newlocalisation));
mostCurrent._edittextlocalisation.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
mostCurrent._edittextlocalisation.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Every pause sets main's _modeinstall to true, whether or not the user closed the activity.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
mostCurrent._main._modeinstall = anywheresoftware.b4a.keywords.Common.True;
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
/**
 * Refuses to pair while the room field is empty. Otherwise it shows the progress bar and requests
 * adding a sensor of the picked model in that room.
 */
public static String  _btnstartpair_click() throws Exception{
if ((mostCurrent._edittxt_lieu.getText()).equals("")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Précisez la localisation"),anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._anotherprogressbar1._setvisible(anywheresoftware.b4a.keywords.Common.True);
_typeinstallation(_typesensor,_actionadd,mostCurrent._edittxt_lieu.getText(),_nameofdevice);
 };
return "";
}
/**
 * Runs for every new instance, so the step returns to 0 and the picked model is cleared. Each
 * constant is first zeroed and then given its final value.
 */
public static String  _globals() throws Exception{
mostCurrent._imageviewxiaomi1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._imageviewxiaomi2 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblcheck1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblcheck2 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._pnlsensor1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblretourhhdone = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblnext = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblback = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._pnlsensor2 = new anywheresoftware.b4a.objects.B4XViewWrapper();
_stepinstall = 0;
mostCurrent._lblsteptext = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lblmessagepile = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btnstartpair = new anywheresoftware.b4a.objects.B4XViewWrapper();
_typesensor = 0;
_typepower = 0;
_typebeacon = 0;
_typesensor = 1;
_typepower = 2;
_typebeacon = 3;
_actionadd = 0;
_actionmodif = 0;
_actionsupp = 0;
_actionadd = 1;
_actionmodif = 2;
_actionsupp = 3;
mostCurrent._nameofdevice = "";
mostCurrent._refsensor = "MJ_HT_V1";
mostCurrent._refsensormini = "LYWSD03MMC";
mostCurrent._refthermo = "CC-RT-BLE";
mostCurrent._edittxt_lieu = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._anotherprogressbar1 = new anotherprogressbar();
mostCurrent._edittextlocalisation = new anywheresoftware.b4a.objects.B4XViewWrapper();
_download_returnhhdone = 0;
_uploadinstalldevice = 0;
_download_conf_hh = 0;
_upload_conf_hh = 0;
_upload_conf_hddone = 0;
_download_conf_hh = 4;
_upload_conf_hh = 6;
_download_returnhhdone = 12;
_uploadinstalldevice = 13;
_upload_conf_hddone = 14;
return "";
}
/**
 * The two image handlers act like radio buttons: each shows its own check mark, hides the other
 * and stores its model string. Step 1 validation reads the check marks.
 */
public static String  _imageviewxiaomi1_click() throws Exception{
mostCurrent._lblcheck1.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblcheck2.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._nameofdevice = mostCurrent._refsensor;
return "";
}
public static String  _imageviewxiaomi2_click() throws Exception{
mostCurrent._lblcheck1.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblcheck2.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._nameofdevice = mostCurrent._refsensormini;
return "";
}
/**
 * Next is re-enabled on every step back. Only landing on step 1 restores the step-1 title and
 * hides the back and result labels.
 */
public static String  _lblback_click() throws Exception{
_stepinstall = _stepinstall-1;
mostCurrent._lblnext.setEnabled(anywheresoftware.b4a.keywords.Common.True);
switch (_stepinstall) {
case 1: {
mostCurrent._pnlsensor1.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._pnlsensor2.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 1"));
mostCurrent._lblback.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblretourhhdone.setVisible(anywheresoftware.b4a.keywords.Common.False);
 break; }
}
;
mostCurrent._pnlsensor2.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._pnlsensor1.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * The sub gets a null parent. Every member it reaches through parent is static, so it works
 * without an instance.
 */
public static void  _lblnext_click() throws Exception{
ResumableSub_LblNext_Click rsub = new ResumableSub_LblNext_Click(null);
rsub.resume(processBA, null);
}
// Advances the installation wizard by one step; stepinstall holds the current step.
public static class ResumableSub_LblNext_Click extends BA.ResumableSub {
public ResumableSub_LblNext_Click(com.HH.IHMSensor.installation parent) {
this.parent = parent;
}
com.HH.IHMSensor.installation parent;
boolean _resultsend = false;

/**
 * Each case sets the next state and breaks back into the loop, and state -1 ends the sub. A return
 * right after WaitFor suspends it until resume is called again with the awaited result in
 * result[0].
 */
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The counter moves first; rejected inputs move it back, so it matches the step shown.
parent._stepinstall = parent._stepinstall+1;
if (true) break;

case 1:
//select
this.state = 42;
// switchObjectToInt returns the index of the first matching value. Step 1 gives 0 and goes to
// state 3, step 2 gives 1 and goes to 29, step 3 gives 2 and goes to 37. Any other step goes
// straight to 42.
switch (BA.switchObjectToInt(parent._stepinstall,1,2,3)) {
case 0: {
this.state = 3;
break;
}
case 1: {
this.state = 29;
break;
}
case 2: {
this.state = 37;
break;
}
}
if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//if
this.state = 27;
// Step 1 passes only when a model check mark is visible and the home name field is not empty.
if ((parent.mostCurrent._lblcheck1.getVisible()==anywheresoftware.b4a.keywords.Common.True || parent.mostCurrent._lblcheck2.getVisible()==anywheresoftware.b4a.keywords.Common.True) && (parent.mostCurrent._edittextlocalisation.getText()).equals("") == false) { 
this.state = 6;
}else {
this.state = 20;
}if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
//if
this.state = 18;
// An empty saved localisation means no home has been written yet, so the file is saved and awaited
// before going on.
if ((parent.mostCurrent._main._newlocalisation).equals("")) { 
this.state = 9;
}else {
this.state = 17;
}if (true) break;

case 9:
this.state = 10;
// Resumes at state 43 with _sendlocalisationfile's Boolean, which reports only whether the
// localisation file was written.
Common.WaitFor("complete", processBA, this, _sendlocalisationfile());
this.state = 43;
return;
case 43:
this.state = 10;
_resultsend = (Boolean) result[0];
;
if (true) break;

case 10:
//if
this.state = 15;
if (_resultsend) { 
this.state = 12;
}else {
this.state = 14;
}if (true) break;

// After a successful save the step stays at 1 with Next enabled. Because _sendlocalisationfile set
// main._newlocalisation, the next press takes state 17. For example, step 1 becomes 2 in the new
// sub and the step-2 panel opens.
case 12:
this.state = 15;
parent.mostCurrent._lblnext.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

// Failure undoes the increment, so the wizard stays on step 1 with Next disabled.
case 14:
this.state = 15;
parent.mostCurrent._lblnext.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Impossible de joindre le serveur"),anywheresoftware.b4a.keywords.Common.True);
parent._stepinstall = parent._stepinstall-1;
 if (true) break;

case 15:
this.state = 18;
;
 if (true) break;

case 17:
this.state = 18;
// localisation already known: go straight on to the next step
parent._lblnext_click();
 if (true) break;

case 18:
this.state = 27;
;
 if (true) break;

case 20:
this.state = 21;
// The empty-name message takes priority, so it is shown even when no model is picked either.
parent._stepinstall = parent._stepinstall-1;
if (true) break;

case 21:
//if
this.state = 26;
if ((parent.mostCurrent._edittextlocalisation.getText()).equals("") == false) { 
this.state = 23;
}else {
this.state = 25;
}if (true) break;

case 23:
this.state = 26;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Vous devez selectionner un modèle de sonde"),anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 25:
this.state = 26;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Vous devez donner un nom à votre résidence"),anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 26:
this.state = 27;
;
 if (true) break;

case 27:
this.state = 42;
;
 if (true) break;

case 29:
this.state = 30;
parent.mostCurrent._pnlsensor2.setVisible(anywheresoftware.b4a.keywords.Common.True);
parent.mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 2"));
parent.mostCurrent._lblback.setVisible(anywheresoftware.b4a.keywords.Common.True);
parent.mostCurrent._lblnext.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (true) break;

case 30:
//select
this.state = 35;
// Matches True against the two check marks. The first one visible gives the insert-battery text,
// the second gives the pull-tab text, and neither leaves the label unchanged.
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.True,(parent.mostCurrent._lblcheck1.getVisible()),(parent.mostCurrent._lblcheck2.getVisible()))) {
case 0: {
this.state = 32;
break;
}
case 1: {
this.state = 34;
break;
}
}
if (true) break;

case 32:
this.state = 35;
parent.mostCurrent._lblmessagepile.setText(BA.ObjectToCharSequence("Insérez la pile dans votre sonde de température."));
 if (true) break;

case 34:
this.state = 35;
parent.mostCurrent._lblmessagepile.setText(BA.ObjectToCharSequence("Tirez la languette pour activer votre sonde de température."));
 if (true) break;

case 35:
this.state = 42;
;
 if (true) break;

case 37:
this.state = 38;
if (true) break;

case 38:
//select
this.state = 41;
// Step 3 only acts on an empty room field: it undoes the increment and shows a toast. A filled
// field leaves the step at 3 with nothing else done here.
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.True,(parent.mostCurrent._edittxt_lieu.getText().equals("")))) {
case 0: {
this.state = 40;
break;
}
}
if (true) break;

case 40:
this.state = 41;
parent._stepinstall = parent._stepinstall-1;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Veuillez préciser la pièce concernée"),anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 41:
this.state = 42;
;
 if (true) break;

case 42:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public static void  _complete(boolean _result) throws Exception{
}
public static String  _process_globals() throws Exception{
_testmap = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
/**
 * The result label is always shown. A timeout hides the progress bar and shows a no-response
 * message. With no timeout and no file, an in-progress style and text are set and the progress bar
 * stays visible. If the file exists without a timeout, the label is left as it was.
 */
public static String  _returnhhdone(boolean _fileexists,boolean _timeout) throws Exception{
mostCurrent._lblretourhhdone.setVisible(anywheresoftware.b4a.keywords.Common.True);
if (_timeout) { 
mostCurrent._anotherprogressbar1._setvisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblretourhhdone.SetColorAndBorder(0xff5b6882,anywheresoftware.b4a.keywords.Common.DipToCurrent(4),0xffff0800,anywheresoftware.b4a.keywords.Common.DipToCurrent(10));
mostCurrent._lblretourhhdone.setText(BA.ObjectToCharSequence("La HHDOne ne répond pas.\nRecommencez l'appairage"));
 }else {
if (_fileexists==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._lblretourhhdone.SetColorAndBorder(0xff5b6882,anywheresoftware.b4a.keywords.Common.DipToCurrent(4),0xfff6ff00,anywheresoftware.b4a.keywords.Common.DipToCurrent(10));
mostCurrent._lblretourhhdone.setText(BA.ObjectToCharSequence("Paramétrage en cours..."));
 };
 };
return "";
}
/**
 * The progress bar is always hidden. When a reply was received, only the exact strings
 * InstallationSensorOK and InstallationSensorKO change the text, and only the OK case restyles the
 * border. Any other reply leaves the label untouched.
 */
public static String  _returnhhdone1(boolean _received) throws Exception{
mostCurrent._anotherprogressbar1._setvisible(anywheresoftware.b4a.keywords.Common.False);
if (_received) { 
if (mostCurrent._main._responsehhdone.equals("InstallationSensorOK")) { 
mostCurrent._lblretourhhdone.SetColorAndBorder(0xff5b6882,anywheresoftware.b4a.keywords.Common.DipToCurrent(4),0xff66d53a,anywheresoftware.b4a.keywords.Common.DipToCurrent(10));
mostCurrent._lblretourhhdone.setText(BA.ObjectToCharSequence("La sonde est maintenant associée à la HHDOne.\nPositionnez là dans la pièce définie"));
 }else if((mostCurrent._main._responsehhdone.equals("InstallationSensorKO"))) { 
mostCurrent._lblretourhhdone.setText(BA.ObjectToCharSequence("L'apparaige de la sonde a échoué.\nRelancez l'appairage"));
 };
 }else {
mostCurrent._lblretourhhdone.setText(BA.ObjectToCharSequence("La HHDOne ne répond pas.\nAssurez-vous que la HHDOne est alimentée"));
 };
return "";
}
/**
 * The sub runs synchronously up to its first WaitFor. The wrapper is then returned, so callers can
 * wait for its completion value.
 */
public static Common.ResumableSubWrapper  _sendlocalisationfile() throws Exception{
ResumableSub_SendLocalisationFile rsub = new ResumableSub_SendLocalisationFile(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Writes the localisation JSON and records its result, sets the upload code and starts
 * transfert_server if it is paused. It then marks the account as installed, writes the account
 * file, copies it to HHDOne.json when that write succeeds, and finally returns the localisation
 * result.
 */
public static class ResumableSub_SendLocalisationFile extends BA.ResumableSub {
public ResumableSub_SendLocalisationFile(com.HH.IHMSensor.installation parent) {
this.parent = parent;
}
com.HH.IHMSensor.installation parent;
JSONParser.JSONGenerator _jg = null;
anywheresoftware.b4a.objects.collections.Map _mapparameter = null;
JSONParser _json = null;
boolean _localisationwritten = false;
boolean _accountwritten = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_jg = new JSONParser.JSONGenerator();
_mapparameter = new anywheresoftware.b4a.objects.collections.Map();
_mapparameter.Initialize();
// The map starts from the phone's Localisation.json, so the existing homes are kept. NberOfHome is
// one more than the current count, and the new entry is keyed by that number. For example, with 2
// homes the file keeps Home1 and Home2 and gets NberOfHome 3 and Home3 set to macadd + "/" + the
// typed text.
if (anywheresoftware.b4a.objects.streams.File.Exists(anywheresoftware.b4a.objects.streams.File.getDirDefaultExternal(),parent.mostCurrent._main._filelocalisation)) { 
_json = new JSONParser();
_json.Initialize(anywheresoftware.b4a.objects.streams.File.ReadString(anywheresoftware.b4a.objects.streams.File.getDirDefaultExternal(),parent.mostCurrent._main._filelocalisation));
_mapparameter = _json.NextObject();
 };
_mapparameter.Put("NberOfHome",parent.mostCurrent._main._nbreoflocalisation+1);
_mapparameter.Put("Home"+BA.NumberToString((parent.mostCurrent._main._nbreoflocalisation+1)),parent.mostCurrent._main._macadd+"/"+parent.mostCurrent._edittextlocalisation.getText());
// Saving the typed name here is what makes the next step-1 Next skip this sub.
parent.mostCurrent._main._newlocalisation = parent.mostCurrent._edittextlocalisation.getText();
_jg.Initialize(_mapparameter);
Common.WaitFor("complete", processBA, this, parent.mostCurrent._param._write_json_file(parent.mostCurrent.activityBA,parent.mostCurrent._main._filelocalisation,_jg.ToPrettyString(4)));
this.state = 9;
return;
case 9:
this.state = 1;
_localisationwritten = (Boolean) result[0];
;
parent.mostCurrent._main._type_transfert = _upload_conf_hh;
if (true) break;

case 1:
//if
this.state = 4;
// The service is started only when paused; a running one is not restarted.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,parent.mostCurrent._transfert_server.getObject())) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
anywheresoftware.b4a.keywords.Common.StartService(processBA,parent.mostCurrent._transfert_server.getObject());
 if (true) break;

case 4:
this.state = 5;
;
// With StartNewInstallation set to False, later creations of this activity show the saved name in
// a locked field.
parent.mostCurrent._main._accoutmap.Put("StartNewInstallation",anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._main._accoutmap.Put("Localisation",parent.mostCurrent._edittextlocalisation.getText());
_jg.Initialize(parent.mostCurrent._main._accoutmap);
Common.WaitFor("complete", processBA, this, parent.mostCurrent._param._write_json_file(parent.mostCurrent.activityBA,parent.mostCurrent._main._hhdoneaccountfile,_jg.ToPrettyString(4)));
this.state = 10;
return;
case 10:
this.state = 5;
_accountwritten = (Boolean) result[0];
;
if (true) break;

case 5:
//if
this.state = 8;
if (_accountwritten) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 8;
// The copy depends on the account write, but the value returned depends only on the localisation
// write. An account-file failure therefore still returns true when the localisation file was
// saved.
anywheresoftware.b4a.objects.streams.File.Copy(anywheresoftware.b4a.objects.streams.File.getDirDefaultExternal(),parent.mostCurrent._main._hhdoneaccountfile,anywheresoftware.b4a.objects.streams.File.getDirDefaultExternal(),"HHDOne.json");
 if (true) break;

case 8:
this.state = -1;
;
if (true) {
    Common.ReturnFromResumableSub(this,_localisationwritten);return;}

            }
        }
    }
}
public static void  _typeinstallation(int _typedevice,int _typeaction,String _localisation,String _namedevice) throws Exception{
ResumableSub_TypeInstallation rsub = new ResumableSub_TypeInstallation(null,_typedevice,_typeaction,_localisation,_namedevice);
rsub.resume(processBA, null);
}
/**
 * The device type picks the key family (Sensor, Device or Beacon) and the action picks Add, Modif
 * or Delete. For example, type 1 with action 1 stores ProgSensorType as the model and AddSensor as
 * True. These keys are only set to True here and never cleared. An unmatched type skips to state
 * 32, which still stores Location and writes the file.
 */
public static class ResumableSub_TypeInstallation extends BA.ResumableSub {
public ResumableSub_TypeInstallation(com.HH.IHMSensor.installation parent,int _typedevice,int _typeaction,String _localisation,String _namedevice) {
this.parent = parent;
this._typedevice = _typedevice;
this._typeaction = _typeaction;
this._localisation = _localisation;
this._namedevice = _namedevice;
}
com.HH.IHMSensor.installation parent;
int _typedevice;
int _typeaction;
String _localisation;
String _namedevice;
JSONParser.JSONGenerator _jg = null;
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_jg = new JSONParser.JSONGenerator();
// These account entries are updated before any type-specific key, so every request carries them.
parent.mostCurrent._main._accoutmap.Put("CreateWifiConnect",anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._main._accoutmap.Put("ConfigurationStep",parent.mostCurrent._main._stepconf);
if (true) break;

case 1:
//select
this.state = 32;
switch (BA.switchObjectToInt(_typedevice,parent._typesensor,parent._typepower,parent._typebeacon)) {
case 0: {
this.state = 3;
break;
}
case 1: {
this.state = 13;
break;
}
case 2: {
this.state = 23;
break;
}
}
if (true) break;

case 3:
this.state = 4;
parent.mostCurrent._main._accoutmap.Put("ProgSensorType",_namedevice);
if (true) break;

case 4:
//select
this.state = 11;
switch (BA.switchObjectToInt(_typeaction,parent._actionadd,parent._actionmodif,parent._actionsupp)) {
case 0: {
this.state = 6;
break;
}
case 1: {
this.state = 8;
break;
}
case 2: {
this.state = 10;
break;
}
}
if (true) break;

case 6:
this.state = 11;
parent.mostCurrent._main._accoutmap.Put("AddSensor",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 8:
this.state = 11;
parent.mostCurrent._main._accoutmap.Put("ModifSensor",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 10:
this.state = 11;
parent.mostCurrent._main._accoutmap.Put("DeleteSensor",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 11:
this.state = 32;
;
 if (true) break;

case 13:
this.state = 14;
parent.mostCurrent._main._accoutmap.Put("ProgDeviceType",_namedevice);
if (true) break;

case 14:
//select
this.state = 21;
switch (BA.switchObjectToInt(_typeaction,parent._actionadd,parent._actionmodif,parent._actionsupp)) {
case 0: {
this.state = 16;
break;
}
case 1: {
this.state = 18;
break;
}
case 2: {
this.state = 20;
break;
}
}
if (true) break;

case 16:
this.state = 21;
parent.mostCurrent._main._accoutmap.Put("AddDevice",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 18:
this.state = 21;
parent.mostCurrent._main._accoutmap.Put("ModifDevice",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 20:
this.state = 21;
parent.mostCurrent._main._accoutmap.Put("DeleteDevice",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 21:
this.state = 32;
;
 if (true) break;

case 23:
this.state = 24;
parent.mostCurrent._main._accoutmap.Put("ProgBeaconType",_namedevice);
if (true) break;

case 24:
//select
this.state = 31;
switch (BA.switchObjectToInt(_typeaction,parent._actionadd,parent._actionmodif,parent._actionsupp)) {
case 0: {
this.state = 26;
break;
}
case 1: {
this.state = 28;
break;
}
case 2: {
this.state = 30;
break;
}
}
if (true) break;

case 26:
this.state = 31;
parent.mostCurrent._main._accoutmap.Put("AddBeacon",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 28:
this.state = 31;
parent.mostCurrent._main._accoutmap.Put("ModifBeacon",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 30:
this.state = 31;
parent.mostCurrent._main._accoutmap.Put("DeleteBeacon",anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 31:
this.state = 32;
;
 if (true) break;

case 32:
this.state = 33;
parent.mostCurrent._main._accoutmap.Put("Location",_localisation);
_jg.Initialize(parent.mostCurrent._main._accoutmap);
// Waits for the account file write. The upload code below is set whatever that write returned.
Common.WaitFor("complete", processBA, this, parent.mostCurrent._param._write_json_file(parent.mostCurrent.activityBA,parent.mostCurrent._main._hhdoneaccountfile,_jg.ToPrettyString(4)));
this.state = 37;
return;
case 37:
this.state = 33;
_result = (Boolean) result[0];
;
parent.mostCurrent._main._type_transfert = parent._uploadinstalldevice;
if (true) break;

case 33:
//if
this.state = 36;
// As in SendLocalisationFile, transfert_server is started only when it is paused.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,parent.mostCurrent._transfert_server.getObject())) { 
this.state = 35;
}if (true) break;

case 35:
this.state = 36;
anywheresoftware.b4a.keywords.Common.StartService(processBA,parent.mostCurrent._transfert_server.getObject());
 if (true) break;

case 36:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
}
