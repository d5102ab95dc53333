/*
 * Shows a temperature control screen for one sensor, the one whose SensorMacAddress matches
 * cockpit's _macaddress, inside the BA runtime's activity lifecycle. The upper half turns Android
 * lifecycle, menu and key callbacks into named events on processBA. Creation is deferred until the
 * root layout has a width, and then the globals, activity_create and activity_resume events are
 * raised in that order. The lower half loads SetTemp and MaxTemp from cockpit's shared setup list
 * into a circular seek bar and switches between a max mode and a control mode. On save it writes
 * the values back into that list, serializes the list to a JSON file and starts the transfer
 * service if it is paused. The static fields _setmax, _temp_control and _actif_save carry state
 * between these handlers.
 */
package com.HH.IHMSensor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.lang.ref.WeakReference;

public class power_interface extends Activity implements B4AActivity{
	public static final boolean fullScreen = false;
	/**
	 * Because this is false, onCreate always requests FEATURE_NO_TITLE before setContentView is
	 * called.
	 */
	public static final boolean includeTitle = false;
    /**
     * Set in onPause when the activity is not finishing and cleared in onDestroy, so that a later
     * onCreate can finish an older instance that is still alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves the process marked active and
     * keeps mostCurrent set.
     */
    public static boolean dontPause;   
    /**
     * The instance that the static event subs act on. It is set on create and resume and nulled on
     * a real pause; many callbacks return early when they run on an instance that is not this one.
     */
    public static power_interface mostCurrent;
    /**
     * Shared by every instance in the process and built only once, by the first onCreate that
     * finds it null.
     */
    public static BA processBA;
    /**
     * Reset by each onCreate and set by WaitForLayout, so the layout polling stops after it has
     * succeeded once.
     */
    static boolean afterFirstLayout;
    BALayout layout;
    /**
     * True until activity_create has been raised once in this process; its value is passed to
     * activity_create as the FirstTime argument.
     */
    static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
    /**
     * Lazily cached lookup: null means subExists has not been asked yet. The cache avoids a lookup
     * on every key press.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        if (processBA == null) {
            // First creation in the process: the process-wide BA is built, its subs are loaded and
            // the device density is stored as the layout scale.
            processBA = new BA(this.getApplicationContext(), null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.power_interface");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			// On a later creation, an older instance kept in previousOne is finished, unless it
			// has already been collected or is this same instance.
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (power_interface).");
				p.finish();
			}
		}
        // The process is marked paused until afterFirstLayout has raised activity_create; only
        // then is the flag cleared.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        if (!includeTitle) {
        	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
		
        // The weak reference to the old activity BA is dropped here, and afterFirstLayout fills it
        // again with the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The first layout poll is posted from here, 5 ms later, only when startFromActivity
        // returns true.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls the root layout every 5 ms until it has a non-zero width, then pins its size and runs
	 * afterFirstLayout once on the current instance. It stops at once if layout already finished
	 * or no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			// A width of 0 means the layout has not been measured yet, so the runnable posts
			// itself again and returns.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// The layout params are fixed to the measured size before any views are created, so
			// that later content uses these numbers as the layout size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance may have become current while this one waited for layout, and in that
        // case this stale one does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.HH.IHMSensor", "com.HH.IHMSensor.power_interface");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // The static view id counter restarts at 0 before this activity's views are created.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode, SHELL is raised only on the first creation, and CREATE hands the runtime
        // objects over before the activity wrapper is initialized again for the shell.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.power_interface", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // The order matters: main's process globals come first, then this activity's globals
        // event, which builds the view wrappers in _globals, and then activity_create.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (power_interface) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// isFirst is cleared after the first activity_create, and mostCurrent is checked again so
		// that a stale instance does not raise activity_resume.
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (power_interface) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is reached by reflection so that the menu is rebuilt and shows any
        // items added during activity_create.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[])null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
    }
	/**
	 * Items are kept in the order they were added and are only turned into real menu entries in
	 * onCreateOptionsMenu; the list is created on the first add.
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
            // The action bar home button is enabled only when an activity_actionbarhomeclick
            // handler exists. Reflection failures are printed, not thrown.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that returns true takes over menu creation completely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		// With no items added, false is returned and no menu is shown.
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
			// Each item gets a listener for its lower-cased event name, so a click raises that
			// name plus "_click".
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}
	 @Override
	 public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home or up button is turned into the activity_actionbarhomeclick event and consumed;
        // any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        else
            return super.onOptionsItemSelected(item); 
    }
@Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The hook's result is ignored, and true is always returned so the menu can be displayed.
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
       // The event is raised only when the handler exists, with the new focus state as its
       // argument.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Raises the item's click event from the UI thread, passing the item title as the sender, and
	 * always reports the click as handled.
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
		return power_interface.class;
	}
	/**
	 * The hook is checked first, then the activity_keypress handler. When no handler exists, false
	 * is returned and the key goes to the default Android handling.
	 */
	private Boolean onKeyDownHandler(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            // On JELLY_BEAN_MR2 and later, the back key is consumed at once and the handler runs
            // later in a posted runnable. Any later finish() then happens outside the key
            // callback.
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    HandleKeyDelayed hk = new HandleKeyDelayed();hk.kc = keyCode;
                    BA.handler.post(hk);
                    return true;
                }
            else {
                // Every other key runs the handler synchronously, and its answer decides whether
                // the key is consumed.
                if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true; 
            }
            
        }
		return false;
	}
    /**
     * Runs the activity_keypress handler either directly or from a posted run(); kc holds the key
     * code for the posted case.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // A null result counts as handled, the same as true.
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
            
        }
    
    }
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (onKeyDownHandler(keyCode, event))
            return true;
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Same pattern as key down, with the activity_keyup handler, but there is no deferred path.
     */
    private Boolean onKeyUpHandler(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
          Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res == true)
                return true;
        }
        return false;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  {
        if (onKeyUpHandler(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, not the one that started the
		// activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
	@Override 
	public void onPause() {
		super.onPause();
        // _activity is still null before the first layout has finished, and a stale instance is
        // skipped, so neither one raises pause.
        if (_activity == null || this != mostCurrent)
            return;
		// Any open message box is dismissed before the pause event runs.
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (power_interface) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (power_interface) Pause event (activity is not paused). **");
        // activity_pause gets UserClosed, which is true when the activity is finishing.
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // A real pause marks the process paused and clears mostCurrent. Static subs then see no
        // current activity until the next onResume.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Only an instance that is not finishing is remembered, so that a newly created instance
        // can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		// previousOne is cleared on every destroy.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted and not raised inline, so it runs after onResume returns.
        	// ResumeMessage checks again that this instance is still current.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity only weakly, so a queued message does not keep a destroyed activity
     * alive. It raises activity_resume only when that activity is still mostCurrent when the
     * message runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
		        BA.LogInfo("** Activity (power_interface) Resume **");
		    if (mostCurrent != null && mostCurrent == activity.get())
		        processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		    
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// The runtime handles the result first; the hook then gets only the request and result
		// codes, without the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raising "globals" runs _globals, which builds fresh wrapper objects for all view fields.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
         // permissions and grantResults are parallel arrays, and one event is raised per entry.
         for (int i = 0;i < permissions.length;i++) {
             // Each entry is turned into a pair of the permission name and whether it was granted,
             // for example ("CAMERA", false) for a denied entry.
             Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
             processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
         }
            
    }
    public static void initializeProcessGlobals() {
        try {
            // main's initializeProcessGlobals is looked up by name under the application package
            // and invoked statically.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked, so creation fails instead of going on
            // without process globals.
            throw new RuntimeException(e);
        }
    }


public anywheresoftware.b4a.keywords.Common __c = null;
public com.HH.IHMSensor.circularseekbar _circularseekbar1 = null;
public com.HH.IHMSensor.b4xswitch _b4xswitch1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _image_heat = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btn_save_temp = null;
/**
 * True between activity_resume and activity_pause, so other code can tell whether this screen is
 * in front.
 */
public static boolean _power_interface_layout = false;
/**
 * Checked by _activity_keypress to block the back key, and reset in _process_globals.
 */
public static boolean _action_command = false;
/**
 * Target temperature in control mode. _heatpicture rounds it to one decimal and clamps it to
 * _setmax.
 */
public static double _temp_control = 0;
/**
 * Records which mode last updated a value in _heatpicture: true for max, false for control.
 */
public static boolean _modesetmax = false;
/**
 * Maximum temperature. It defaults to 30 in _activity_create unless the sensor's entry supplies
 * MaxTemp.
 */
public static double _setmax = 0;
public anywheresoftware.b4a.objects.CSBuilder _cs = null;
/**
 * Both file paths are built from main._localisation_home plus a fixed suffix.
 */
public static String _file_setup = "";
/**
 * True from a save click until _result_transfert_upload runs; while it is true, the back key is
 * blocked.
 */
public static boolean _actif_save = false;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public com.HH.IHMSensor.roundslider _roundslider1 = null;
public static String _json_file_setup = "";
public anywheresoftware.b4a.objects.Accessibility.Accessibility2 _access = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _pnlcontrol = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_control = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_regul = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbl_tempcontrol = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbltempregul = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _label1 = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lbnotice = null;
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
public com.HH.IHMSensor.starter _starter = null;
public com.HH.IHMSensor.scanwifi _scanwifi = null;
public com.HH.IHMSensor.stattistiques _stattistiques = null;
public com.HH.IHMSensor.b4xcollections _b4xcollections = null;
public com.HH.IHMSensor.httputils2service _httputils2service = null;
public com.HH.IHMSensor.xuiviewsutils _xuiviewsutils = null;
/**
 * Loads the layout and configures the seek bar, then searches cockpit's setup list for this
 * sensor's entry and copies its values into the bar and the labels. It finishes by choosing the
 * heat picture and undoing the user's font scale.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
CanvasWrapper.BitmapWrapper _mybitmap = null;
CanvasWrapper.BitmapWrapper _mybitmap2 = null;
Map _pilote = null;
Map _info = null;
int _j = 0;
// The layout must be loaded first, because the seek bar and the other view fields are configured
// through it below.
mostCurrent._activity.LoadLayout("power_control",mostCurrent.activityBA);
// 30 stays the max only if no matching entry with a non-empty SetTemp overrides it.
_setmax = 30;
mostCurrent._circularseekbar1._setmaxvalue((float) (20));
mostCurrent._circularseekbar1._setoffsets((float) (10));
mostCurrent._circularseekbar1._setsweep_scale((float) (0.5));
mostCurrent._circularseekbar1._settouch_scale((float) (0.1));
_file_setup = mostCurrent._main._localisation_home + "_setup.txt";
_json_file_setup = mostCurrent._main._localisation_home + "_setup.json";
_mybitmap = new CanvasWrapper.BitmapWrapper();
// A live temperature of exactly 100 disables the bar; any other value enables it.
if (mostCurrent._cockpit._livetemp==100) { 
mostCurrent._circularseekbar1._setenable(anywheresoftware.b4a.keywords.Common.False);
 }else {
mostCurrent._circularseekbar1._setenable(anywheresoftware.b4a.keywords.Common.True);
 };
// The idle picture is shown first, scaled to the image view's current size; the heat picture
// chosen at the end of this sub may replace it.
_mybitmap.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"heat1.png");
_mybitmap2 = _mybitmap.Resize(mostCurrent._image_heat.getWidth(),mostCurrent._image_heat.getHeight(),anywheresoftware.b4a.keywords.Common.True);
mostCurrent._image_heat.SetBitmap(_mybitmap2.getObject());
_pilote = new Map();
_info = new Map();
{
final int step17 = 1;
// The loop is inclusive up to size minus 1, so an empty list gives a limit of -1 and skips the
// loop, which leaves the defaults in place.
final int limit17 = mostCurrent._cockpit._setupreadjsonlist.getSize()-1;
_j = 0 ;
for (;_j <= limit17 ;_j = _j + step17 ) {
_pilote = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(mostCurrent._cockpit._setupreadjsonlist.Get(_j))));
// each entry holds the sensor data under its first key
_info = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_pilote.Get(_pilote.GetKeyAt(0)))));
// Matching is by MAC address string. If several entries match, the last one processed decides the
// values.
if ((mostCurrent._cockpit._macaddress).equals(BA.ObjectToString(_info.Get("SensorMacAddress")))) { 
// An empty SetTemp skips all value loading, and the bar keeps its defaults.
if ((_info.Get("SetTemp")).equals("")==false) { 
// The bar receives SetTemp minus the bar's offset. If _getoffsets() returns the 10 set above, a
// SetTemp of 21 is shown as 11.
mostCurrent._circularseekbar1._setvalue((float) (BA.ObjectToNumber(_info.Get("SetTemp"))-mostCurrent._circularseekbar1._getoffsets()));
_setmax = BA.ObjectToNumber(_info.Get("MaxTemp"));
mostCurrent._lbltempregul.setText(BA.ObjectToCharSequence(_setmax));
_temp_control = BA.ObjectToNumber(_info.Get("SetTemp"));
mostCurrent._lbl_tempcontrol.setText(BA.ObjectToCharSequence(_temp_control));
 };
// Control_Type 2 hides the switch and the control labels and forces max mode by calling the switch
// handler directly.
if (2==BA.ObjectToNumber(_info.Get("Control_Type"))) { 
mostCurrent._b4xswitch1._mbase.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbl_control.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbl_tempcontrol.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._label1.setVisible(anywheresoftware.b4a.keywords.Common.False);
_b4xswitch1_valuechanged(anywheresoftware.b4a.keywords.Common.True);
 };
 };
 }
};
// The heating picture is chosen when the bar's value is above cockpit's live temperature, and the
// idle picture otherwise. _heatpicture also stores the bar's value into _setmax or _temp_control.
if (mostCurrent._circularseekbar1._getvalue()>mostCurrent._cockpit._livetemp) { 
_heatpicture(anywheresoftware.b4a.keywords.Common.True);
 }else {
_heatpicture(anywheresoftware.b4a.keywords.Common.False);
 };
// The control panel's views are reset to ignore the user's system font scale.
_resetuserfontscale((PanelWrapper)(AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (ViewGroup)(mostCurrent._pnlcontrol.getObject()))));
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// switchObjectToInt gives the index of the matching key: 0 for volume up, 1 for volume down, 2 for
// back, and -1, which falls to default, for any other key.
switch (BA.switchObjectToInt(_keycode,anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_VOLUME_UP,anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_VOLUME_DOWN,anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK)) {
case 0:
anywheresoftware.b4a.keywords.Common.LogImpl("118546693","Up",0);
 break;
case 1:
anywheresoftware.b4a.keywords.Common.LogImpl("118546697","Down",0);
 break;
case 2:
// block the back key while a save or a command is running
if (_actif_save==anywheresoftware.b4a.keywords.Common.True || _action_command==anywheresoftware.b4a.keywords.Common.True) { 
// While busy, a toast is shown and the code falls through to return True, so the key is consumed
// and the activity stays open.
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Veuillez patienter..."),anywheresoftware.b4a.keywords.Common.True);
 }else {
// Returning False for back makes HandleKeyDelayed.runDirectly finish the activity.
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
 break;
default:
// Any other key returns False and goes to the default Android handling.
if (true) return anywheresoftware.b4a.keywords.Common.False;
 break;
}
;
// Volume up and down only log and then return True, so the key is consumed and the system volume
// is not changed.
if (true) return anywheresoftware.b4a.keywords.Common.True;
return false;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Cleared on pause and set again on resume, so the flag follows whether the screen is in front.
_power_interface_layout = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _activity_resume() throws Exception{
_power_interface_layout = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Sets the switch itself, so it can also be called from code, as _activity_create does. It then
 * restyles the bar and the panel and shows the value for the chosen mode.
 */
public static String  _b4xswitch1_valuechanged(boolean _value) throws Exception{
if (_value) { 
mostCurrent._b4xswitch1._setvalue(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._circularseekbar1._setcolor = 0xff00bcd2;
mostCurrent._lbl_regul.setTextColor(0xff00bcd2);
mostCurrent._lbl_control.setTextColor(0xffe7e7e7);
mostCurrent._pnlcontrol.setColor(0xff001b2e);
// Max mode shows _setmax minus the bar's offset, the same mapping as in _activity_create.
mostCurrent._circularseekbar1._setvalue((float) (_setmax-mostCurrent._circularseekbar1._getoffsets()));
 }else {
mostCurrent._b4xswitch1._setvalue(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._circularseekbar1._setcolor = 0xff06f96b;
mostCurrent._lbl_regul.setTextColor(0xffe7e7e7);
mostCurrent._lbl_control.setTextColor(0xff00d254);
mostCurrent._pnlcontrol.setColor(0xff022900);
// Control mode shows _temp_control minus the offset, using the same mapping.
mostCurrent._circularseekbar1._setvalue((float) (_temp_control-mostCurrent._circularseekbar1._getoffsets()));
 };
return "";
}
/**
 * Starts the save flow as a resumable sub. The call returns once the flow reaches its first
 * WaitFor.
 */
public static void  _btn_save_temp_click() throws Exception{
ResumableSub_Btn_save_Temp_Click rsub = new ResumableSub_Btn_save_Temp_Click(null);
rsub.resume(processBA, null);
}
/**
 * A state machine for the save button. State 0 asks one of two questions, depending on the switch,
 * and suspends. State 1 stores MaxTemp and state 2 stores SetTemp, in every entry or only in the
 * matching one. State 3 writes the whole list as JSON, and state 4 starts the transfer service if
 * it is paused.
 */
public static class ResumableSub_Btn_save_Temp_Click extends BA.ResumableSub {
public ResumableSub_Btn_save_Temp_Click(com.HH.IHMSensor.power_interface parent) {
this.parent = parent;
}
com.HH.IHMSensor.power_interface parent;
Map _info = null;
Object _sf = null;
int _msgboxresult = 0;
Map _pilote = null;
JSONParser.JSONGenerator _jg = null;
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
// Each resume call re-enters the loop at the saved state. A return suspends the flow, and a break
// moves on to the next state within the same call.
switch (state) {
case -1:
return;

case 0:
//C
_actif_save = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._btn_save_temp.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Yellow);
_info = new Map();
// setup_power_connected's command flag is cleared before saving.
mostCurrent._setup_power_connected._action_command = anywheresoftware.b4a.keywords.Common.False;
if (mostCurrent._b4xswitch1._getvalue()) { 
_sf = B4XViewWrapper.XUI.Msgbox2Async(processBA,BA.ObjectToCharSequence("Souhaitez-vous régler la température Max sur l'ensemble des radiateurs ?"),BA.ObjectToCharSequence("Mise à jour Températeur Max"),"Oui","","Non",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(anywheresoftware.b4a.keywords.Common.Null))));
// WaitFor suspends on the dialog. When the user answers, resume runs again in state 1 with the
// response in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", processBA, this, (_sf));
this.state = 1;
return;
}
_sf = B4XViewWrapper.XUI.Msgbox2Async(processBA,BA.ObjectToCharSequence("Souhaitez-vous régler la température Live sur l'ensemble des radiateurs ?"),BA.ObjectToCharSequence("Mise à jour Températeur Live"),"Oui","","Non",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(anywheresoftware.b4a.keywords.Common.Null))));
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", processBA, this, (_sf));
this.state = 2;
return;

case 1:
//C
this.state = 3;
_msgboxresult = (Integer) result[0];
_pilote = new Map();
// A positive answer updates every entry; any other answer updates only entries whose MAC matches
// cockpit's _macaddress.
if (_msgboxresult==mostCurrent._xui.DialogResponse_Positive) { 
// apply the max temperature to every radiator
for (int i = 0; i < mostCurrent._cockpit._setupreadjsonlist.getSize(); i++) {
_pilote = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(mostCurrent._cockpit._setupreadjsonlist.Get(i))));
_info = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_pilote.Get(_pilote.GetKeyAt(0)))));
// The wrapper shares the entry's underlying map, so Put changes cockpit's list itself, and state 3
// serializes that list.
_info.Put("MaxTemp",_setmax);
}
 }else {
// apply it to the current sensor only
for (int i = 0; i < mostCurrent._cockpit._setupreadjsonlist.getSize(); i++) {
_pilote = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(mostCurrent._cockpit._setupreadjsonlist.Get(i))));
_info = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_pilote.Get(_pilote.GetKeyAt(0)))));
if ((mostCurrent._cockpit._macaddress).equals(BA.ObjectToString(_info.Get("SensorMacAddress")))) { 
_info.Put("MaxTemp",_setmax);
}
}
 };
// The break leaves the switch with the state already set to 3, so the loop goes on to writing the
// file in this same call.
if (true) break;

case 2:
//C
this.state = 3;
_msgboxresult = (Integer) result[0];
_pilote = new Map();
if (_msgboxresult==mostCurrent._xui.DialogResponse_Positive) { 
// apply the set temperature to every radiator
for (int i = 0; i < mostCurrent._cockpit._setupreadjsonlist.getSize(); i++) {
_pilote = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(mostCurrent._cockpit._setupreadjsonlist.Get(i))));
_info = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_pilote.Get(_pilote.GetKeyAt(0)))));
_info.Put("SetTemp",_temp_control);
// SetTemp and "@SetTemp" always receive the same value.
_info.Put("@SetTemp",_temp_control);
}
 }else {
// apply it to the current sensor only
for (int i = 0; i < mostCurrent._cockpit._setupreadjsonlist.getSize(); i++) {
_pilote = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(mostCurrent._cockpit._setupreadjsonlist.Get(i))));
_info = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_pilote.Get(_pilote.GetKeyAt(0)))));
if ((mostCurrent._cockpit._macaddress).equals(BA.ObjectToString(_info.Get("SensorMacAddress")))) { 
_info.Put("SetTemp",_temp_control);
_info.Put("@SetTemp",_temp_control);
}
}
 };
if (true) break;

case 3:
//C
_jg = new JSONParser.JSONGenerator();
// The whole shared list is serialized, not only the changed entries, with an indent of 4.
_jg.Initialize2(mostCurrent._cockpit._setupreadjsonlist);
// The flow suspends until the write reports "complete"; resume then runs in state 4 with the write
// result in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, mostCurrent._param._write_json_file(mostCurrent.activityBA,_json_file_setup,_jg.ToPrettyString(4)));
this.state = 4;
return;

case 4:
//C
this.state = -1;
_result = (Boolean) result[0];
// The transfer service is started only when it is paused. main._type_transfert is set first, so
// the service uploads the home file.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._transfert_server.getObject())) { 
mostCurrent._main._type_transfert = mostCurrent._cockpit._upload_file_hh;
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._transfert_server.getObject());
}
if (true) break;

default:
if (true) break;
}
}
}
}
/**
 * Event names awaited by WaitFor in the resumable subs; the awaited value reaches those subs
 * through resume's result array.
 */
public static void  _msgbox_result(int _result) throws Exception{
}
public static void  _complete(boolean _result) throws Exception{
}
/**
 * Runs from the globals event before activity_create, and replaces each view and helper field with
 * a new wrapper. _actif_save is also reset to False here.
 */
public static String  _globals() throws Exception{
mostCurrent._circularseekbar1 = new com.HH.IHMSensor.circularseekbar();
mostCurrent._b4xswitch1 = new com.HH.IHMSensor.b4xswitch();
mostCurrent._image_heat = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._btn_save_temp = new anywheresoftware.b4a.objects.B4XViewWrapper();
_file_setup = "";
mostCurrent._cs = new anywheresoftware.b4a.objects.CSBuilder();
_actif_save = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
mostCurrent._roundslider1 = new com.HH.IHMSensor.roundslider();
_json_file_setup = "";
mostCurrent._access = new anywheresoftware.b4a.objects.Accessibility.Accessibility2();
mostCurrent._pnlcontrol = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_control = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_regul = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbl_tempcontrol = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbltempregul = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._label1 = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._lbnotice = new anywheresoftware.b4a.objects.B4XViewWrapper();
return "";
}
/**
 * Shows the heating or idle picture, then stores the bar's value into _setmax in max mode or into
 * _temp_control in control mode, and updates that mode's label.
 */
public static String  _heatpicture(boolean _heating) throws Exception{
CanvasWrapper.BitmapWrapper _mybitmap = null;
CanvasWrapper.BitmapWrapper _mybitmap2 = null;
_mybitmap = new CanvasWrapper.BitmapWrapper();
if (_heating) { 
_mybitmap.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"heat.png");
 }else {
_mybitmap.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"heat1.png");
 };
_mybitmap2 = _mybitmap.Resize(mostCurrent._image_heat.getWidth(),mostCurrent._image_heat.getHeight(),anywheresoftware.b4a.keywords.Common.True);
mostCurrent._image_heat.SetBitmap(_mybitmap2.getObject());
if (mostCurrent._b4xswitch1._getvalue()) { 
// The bar's value is rounded to one decimal, so 23.46 is stored as 23.5.
_setmax = anywheresoftware.b4a.keywords.Common.Round2(mostCurrent._circularseekbar1._getvalue(),1);
mostCurrent._lbltempregul.setText(BA.ObjectToCharSequence(_setmax));
_modesetmax = anywheresoftware.b4a.keywords.Common.True;
 }else {
_temp_control = anywheresoftware.b4a.keywords.Common.Round2(mostCurrent._circularseekbar1._getvalue(),1);
// The control value never goes above the max: with _setmax 22, a rounded 23.5 is stored and shown
// as 22.
if (_temp_control>_setmax) { 
_temp_control = _setmax;};
mostCurrent._lbl_tempcontrol.setText(BA.ObjectToCharSequence(_temp_control));
_modesetmax = anywheresoftware.b4a.keywords.Common.False;
 };
return "";
}
public static String  _lbnotice_click() throws Exception{
return "";
}
/**
 * Resets the static state that is shared across activity instances.
 */
public static String  _process_globals() throws Exception{
_power_interface_layout = anywheresoftware.b4a.keywords.Common.False;
_action_command = anywheresoftware.b4a.keywords.Common.False;
_temp_control = 0;
_modesetmax = anywheresoftware.b4a.keywords.Common.False;
_setmax = 0;
return "";
}
/**
 * Walks every descendant of the panel and divides each text size by the user's system font scale.
 * TextView covers labels and their subclasses, while spinners are handled in their own branch.
 */
public static String  _resetuserfontscale(anywheresoftware.b4a.objects.PanelWrapper _pan) throws Exception{
ConcreteViewWrapper _cv = null;
LabelWrapper _lb = null;
SpinnerWrapper _sp = null;
_cv = new ConcreteViewWrapper();
// undo the user's system font scale on every label and spinner
{
final anywheresoftware.b4a.BA.IterableList group2 = _pan.GetAllViewsRecursive();
final int groupLen2 = group2.getSize();
for (int index2 = 0;index2 < groupLen2;index2++) {
_cv = (ConcreteViewWrapper)(AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(), (View)(group2.Get(index2))));
if (_cv.getObjectOrNull() instanceof TextView) { 
_lb = new LabelWrapper();
_lb = (LabelWrapper)(AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView)(_cv.getObject())));
// Example: a size of 13 with a user font scale of 1.3 becomes 10, which cancels the system
// enlargement.
_lb.setTextSize((float) (_lb.getTextSize()/(double)mostCurrent._access.GetUserFontScale()));
 }else if(_cv.getObjectOrNull() instanceof SpinnerWrapper.B4ASpinner) { 
_sp = new SpinnerWrapper();
_sp = (SpinnerWrapper)(AbsObjectWrapper.ConvertToWrapper(new SpinnerWrapper(), (SpinnerWrapper.B4ASpinner)(_cv.getObject())));
_sp.setTextSize((float) (_sp.getTextSize()/(double)mostCurrent._access.GetUserFontScale()));
 };
 }
};
return "";
}
/**
 * The save button shows red on failure and green on success. _actif_save is cleared in both cases,
 * which unblocks the back key, and _file_setup is rebuilt from main's home path.
 */
public static String  _result_transfert_upload(boolean _result) throws Exception{
if (_result==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._btn_save_temp.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
 }else {
mostCurrent._btn_save_temp.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
_actif_save = anywheresoftware.b4a.keywords.Common.False;
 };
_actif_save = anywheresoftware.b4a.keywords.Common.False;
_file_setup = mostCurrent._main._localisation_home + "_setup.txt";
return "";
}
/**
 * Starts the parameter save as a resumable sub. The call returns at the first WaitFor.
 */
public static void  _save_power_parameter() throws Exception{
ResumableSub_Save_Power_Parameter rsub = new ResumableSub_Save_Power_Parameter(null);
rsub.resume(processBA, null);
}
/**
 * Writes _temp_control and _setmax into the matching sensor entry, then writes the JSON file, then
 * writes main's setup list to the text file, and finally starts the transfer service if it is
 * paused. Each write waits for "complete" before the next step.
 */
public static class ResumableSub_Save_Power_Parameter extends BA.ResumableSub {
public ResumableSub_Save_Power_Parameter(com.HH.IHMSensor.power_interface parent) {
this.parent = parent;
}
com.HH.IHMSensor.power_interface parent;
Map _l_map = null;
Map _mapdatasensor = null;
JSONParser.JSONGenerator _jg = null;
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
switch (state) {
case -1:
return;

case 0:
//C
_mapdatasensor = new Map();
mostCurrent._setup_power_connected._action_command = anywheresoftware.b4a.keywords.Common.False;
_l_map = new Map();
{
final anywheresoftware.b4a.BA.IterableList group3 = mostCurrent._cockpit._setupreadjsonlist;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_l_map = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(group3.Get(index3))));
_mapdatasensor = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_l_map.Get(_l_map.GetKeyAt(0)))));
// Only entries whose MAC matches are changed, and each one gets SetTemp, "@SetTemp" and MaxTemp.
if ((mostCurrent._cockpit._macaddress).equals(BA.ObjectToString(_mapdatasensor.Get("SensorMacAddress")))) { 
_mapdatasensor.Put("SetTemp",_temp_control);
_mapdatasensor.Put("@SetTemp",_temp_control);
_mapdatasensor.Put("MaxTemp",_setmax);
 };
 }
};
_jg = new JSONParser.JSONGenerator();
_jg.Initialize2(mostCurrent._cockpit._setupreadjsonlist);
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, mostCurrent._param._write_json_file(mostCurrent.activityBA,_json_file_setup,_jg.ToPrettyString(4)));
this.state = 1;
return;

case 1:
//C
_result = (Boolean) result[0];
// The second write starts only after the JSON write has completed. It writes main._list_read_setup
// to _file_setup, with both flags false.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, mostCurrent._param._write_file_setup(mostCurrent.activityBA,mostCurrent._main._list_read_setup,_file_setup,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False));
this.state = 2;
return;

case 2:
//C
this.state = -1;
_result = (Boolean) result[0];
// As in the save click flow, the transfer is started only when the service is paused, with
// main._type_transfert set first.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._transfert_server.getObject())) { 
mostCurrent._main._type_transfert = mostCurrent._cockpit._upload_file_hh;
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._transfert_server.getObject());
}
if (true) break;

default:
if (true) break;
}
}
}
}
}
