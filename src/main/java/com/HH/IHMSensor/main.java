/*
 * Drives the app's main screen on the BA runtime: Android callbacks are forwarded as BA events,
 * and the static subs that handle those events share state through static fields. Start-up
 * requests location permissions, loads the layouts and has the transfert_server service fetch
 * parameters. It then chains _readparamters, _initvar, _controlnewversion, _initstart and
 * _controlinstall to show the login panel, an update offer, the home list or a numbered setup
 * wizard. Long flows are ResumableSub state machines that stop at Sleep or WaitFor and continue on
 * the awaited event. Each server exchange stores a code in _type_transfert, starts
 * transfert_server if it is idle, then polls until the service stops.
 */
package com.HH.IHMSensor;

import adr.stringfunctions.stringfunctions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.objects.Accessibility;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.WebViewWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;
import b4a.example3.customlistview;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;

import uk.co.martinpearman.b4a.webkit.WebViewExtras;

/**
 * One class bridges Activity and BA: the instance methods turn Android callbacks into BA events,
 * and the static _-prefixed subs handle those events and reach the live instance only through
 * mostCurrent.
 */
public class main extends Activity implements B4AActivity {
    /**
     * True once WaitForLayout has seen a measured width and handed off to afterFirstLayout;
     * onCreate resets it for every new instance so the poll runs again.
     */
    static boolean afterFirstLayout;
    /**
     * When true, onPause still raises activity_pause but keeps the activity marked as running and
     * keeps mostCurrent; this class only reads it.
     */
    public static boolean dontPause;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = false;
    /**
     * Instance currently shown, or null from onPause until the next onResume or onCreate; the
     * static subs reach every view through it, so a sub that runs while it is null fails on its
     * first view access.
     */
    public static main mostCurrent;
    /**
     * Weak reference to an instance that paused without finishing, so the next onCreate can finish
     * it; onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Process-wide BA built by the first onCreate and kept for later instances; it looks up subs,
     * raises events, runs hooks and holds the paused flag.
     */
    public static BA processBA;
    /**
     * True until the first activity_create of the process has been raised; its value is passed to
     * that event as the first-time argument.
     */
    static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so each module's process globals are set once per process.
     */
    private static boolean processGlobalsRun = false;
    public static Phone _phone1 = null;
    /**
     * Transfer request code; each flow here stores one of the codes assigned in _globals before it
     * starts transfert_server.
     */
    public static int _type_transfert = 0;
    public static String _localisation_home = "";
    public static boolean _new_location = false;
    public static boolean _screenlogin = false;
    public static List _list_read_data_sensor = null;
    public static List _list_read_data_sav = null;
    public static List _list_read_setup = null;
    public static List _list_read_conf = null;
    public static List _list_read_cde = null;
    public static Object _iu_setup_power_connected = null;
    public static boolean _main_actif = false;
    public static boolean _gatewayinterface = false;
    public static String _autorisation = "";
    public static String _repaccount = "";
    public static String _replocalisation = "";
    public static String _repaccounthhdone = "";
    public static String _tempfilelogin = "";
    public static String _datatempfilelogin = "";
    public static String _hhdoneaccountfile = "";
    public static String _responsehhdone = "";
    public static String _macadd = "";
    public static int _init = 0;
    public static int _addsensor = 0;
    public static int _addpower = 0;
    public static boolean _filelocalparameters = false;
    /**
     * Holds the Parameters.json map from _readparamters until _initvar copies its addresses into
     * transfert_server and clears it.
     */
    public static Map _parammap = null;
    /**
     * In-memory copy of HHDOne.json: _controlinstall replaces it with the file's map, and
     * _load_account, the Wi-Fi item handler and _returnhhdone1 add keys before writing it back.
     */
    public static Map _accoutmap = null;
    /**
     * When true, the next activity_resume writes ConfLocal.json through CreateConfLocal, clears
     * the flag and finishes this activity.
     */
    public static boolean _modeinstall = false;
    public static String _newlocalisation = "";
    public static String _filelocalisation = "";
    public static String _filehddone = "";
    public static String _json_file_setup = "";
    public static String _jsonsoftversion = "";
    public static String _apkfile = "";
    public static int _nbreoflocalisation = 0;
    /**
     * Setup wizard step. _lblnext_click adds 1 and _lblback_click subtracts 1 before picking the
     * screen for 1 to 4, _timeranim_tick animates steps 1, 2 and 4, and a valid address in
     * _btnsendparam1_click sets it to 3.
     */
    public static int _stepconf = 0;
    /**
     * Set by _alerte and cleared at create; when true, _initstart reads the home list from
     * Localisation.json on the phone instead of starting a download.
     */
    public static boolean _noconnexion = false;
    public static String _diraccount = "";
    public static String _conflocal = "";
    public static int _nbrehome = 0;
    /**
     * Transfer request codes: each is 0 until _globals assigns the values 1 to 18, leaving 6 and
     * 14 unused.
     */
    public static int _download_file_hh = 0;
    public static int _upload_file_hh = 0;
    public static int _download_setup_hh = 0;
    public static int _download_conf_hh = 0;
    public static int _load_data_sav_hh = 0;
    public static int _download_account = 0;
    public static int _upload_account = 0;
    public static int _uploadaccouthhdone = 0;
    public static int _downloadparameters = 0;
    public static int _checkfile = 0;
    public static int _download_returnhhdone = 0;
    public static int _uploadinstalldevice = 0;
    public static int _downloadinfoversion = 0;
    public static int _downloadapkversion = 0;
    public static int _download_localisation = 0;
    public static int _downloaddatapowerlive = 0;
    /**
     * Wi-Fi SSID and password chosen in the Wi-Fi flow; _createconflocal saves them to
     * ConfLocal.json.
     */
    public static String _ssidwifi = "";
    public static String _pwdwifi = "";
    public static String _file_setup = "";
    /**
     * True once an account exists, either after a successful creation in _load_account or after
     * _initstart finds stored credentials; _btnokaccount_click and _controlinstall branch on it.
     */
    public static boolean _accountcreated = false;
    public static String _localisation = "";
    public static String _jsonfileparam = "";
    /**
     * Activity wrapper and activity BA, both created in afterFirstLayout; they are null before
     * that, which onPause and onResume test.
     */
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Cached result of the activity_keypress lookup: null until the first key press, so the lookup
     * runs once per instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    public Common __c = null;
    public customlistview _clv_sensor = null;
    public CSBuilder _cs = null;
    public B4XViewWrapper _btn_setup_sensor = null;
    public B4XViewWrapper _lbl_icone_sensor = null;
    public B4XViewWrapper _lbl_name = null;
    public B4XViewWrapper _lbl_t_consigne = null;
    public B4XViewWrapper _lbl_t_live = null;
    public LabelWrapper _lbl_info_transfert = null;
    public customlistview _clv_menu = null;
    public B4XViewWrapper _edittext_location = null;
    public B4XViewWrapper _panel_local = null;
    public B4XViewWrapper _pnl_alerte = null;
    public B4XViewWrapper _listview_power = null;
    public B4XViewWrapper.XUI _xui = null;
    public B4XViewWrapper _pnlaccount = null;
    public B4XViewWrapper _pnlmain = null;
    public WebViewWrapper _webview1 = null;
    public WebViewExtras _extraweb = null;
    public B4XViewWrapper _lblresultaccount = null;
    public B4XViewWrapper _imageviewaccoutready = null;
    public B4XViewWrapper _btnokaccount = null;
    public B4XViewWrapper _pnlfirstconf = null;
    public B4XViewWrapper _lbletape1 = null;
    public B4XViewWrapper _lblcxbox = null;
    public B4XViewWrapper _lblcxgate = null;
    public B4XViewWrapper _lblpower = null;
    public B4XViewWrapper _lblstep2 = null;
    public B4XViewWrapper _lblstep1 = null;
    public B4XViewWrapper _lblstep = null;
    public B4XViewWrapper _pnlstep2 = null;
    /**
     * Both timers are initialized at create: timerAnim ticks every 500 ms (100 ms at step 4), and
     * TimerCommunication ticks after 60000 ms, its handler turning both timers off so it fires
     * once.
     */
    public Timer _timeranim = null;
    public Timer _timercommunication = null;
    public b4ximageview _b4ximageviewnetwork = null;
    public B4XViewWrapper _lblstep2r = null;
    public B4XViewWrapper _lblstep4 = null;
    public B4XViewWrapper _lblfindhhdone = null;
    public B4XViewWrapper _lblstep3r = null;
    public B4XViewWrapper _lbletape2 = null;
    public B4XViewWrapper _btnsendparam1 = null;
    public B4XViewWrapper _lblback = null;
    public B4XViewWrapper _lblnext = null;
    public B4XViewWrapper _lblsteptext = null;
    public B4XViewWrapper _pnlconnexion = null;
    public B4XViewWrapper _lblsearchwifi = null;
    public B4XViewWrapper _pnlwifi = null;
    public customlistview _clvwifi = null;
    public B4XViewWrapper _listview1 = null;
    public B4XViewWrapper _lblmesswarning = null;
    public B4XViewWrapper _lblwarning = null;
    public B4XViewWrapper _edittextmacaddress = null;
    public B4XViewWrapper _lblctltext = null;
    public b4xdialog _dialogalerte = null;
    public B4XViewWrapper _lbl_waithhdone = null;
    public B4XViewWrapper _pnlwifiok = null;
    public B4XViewWrapper _btninstequip = null;
    public B4XViewWrapper _imagemacaddress = null;
    public B4XViewWrapper _btnconnect = null;
    public B4XViewWrapper _edtlogin = null;
    public B4XViewWrapper _edtpassword = null;
    public B4XViewWrapper _pnl_connect = null;
    public b4xfloattextfield _editpassword = null;
    public B4XViewWrapper _btncreateaccount = null;
    public B4XViewWrapper _btninitpassword = null;
    public b4xfloattextfield _editlogin = null;
    public B4XViewWrapper _btnlocal = null;
    public B4XViewWrapper _lbl_loadprogress = null;
    public B4XViewWrapper _btndownload = null;
    public B4XViewWrapper _btnreportdownload = null;
    public B4XViewWrapper _pnlinfoversion = null;
    public B4XViewWrapper _listviewinfoversion = null;
    public customlistview _customlistview_infover = null;
    public anotherprogressbar _progressdownload = null;
    public B4XViewWrapper _pnllogo = null;
    public B4XViewWrapper _pnlnavig = null;
    public Accessibility.Accessibility2 _access = null;
    public b4ximageview _b4ximage = null;
    public b4ximageview _b4ximage1 = null;
    public B4XViewWrapper _pnl_type_installation = null;
    public B4XViewWrapper _pnllogoclient = null;
    public b4ximageview _b4ximagelogoclient = null;
    public dateutils _dateutils = null;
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
    public scanwifi _scanwifi = null;
    public stattistiques _stattistiques = null;
    public b4xcollections _b4xcollections = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    /**
     * Sets up the root layout and defers all BA work until the layout has a real size; the create
     * and resume events are raised later from afterFirstLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The first instance in the process builds processBA, loads its sub table and records the
        // display density; a later instance keeps processBA and finishes any earlier instance
        // still alive, so only one main remains.
        if (processBA == null) {
            processBA = new BA(this.getApplicationContext(), null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.main");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity previous = previousOne.get();
            if (previous != null && previous != this) {
                BA.LogInfo("Killing previous instance (main).");
                previous.finish();
            }
        }
        // The paused flag stays set until afterFirstLayout clears it after raising the create
        // event.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Android requires requestFeature before any content is set, so this call comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Drops the shared reference to the old activity BA; afterFirstLayout stores the new one.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // Reset so the layout poll below runs for this instance even if an earlier one had already
        // finished its first layout.
        afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout poll is scheduled here, 5 ms after creation, only when the starter helper
        // returns true.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
            BA.handler.postDelayed(wl, 5);
    }

    /**
     * Runnable that re-posts itself every 5 ms until the root layout has a non-zero width, then
     * pins the layout params to the measured size and calls afterFirstLayout once.
     */
    static class WaitForLayout implements Runnable {
        public void run() {
            // Stops if the layout was already handled or if the activity has paused and cleared
            // mostCurrent.
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;

            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            // Copying the measured height and width into the layout params fixes the root at the
            // size of the first layout pass.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }

    /**
     * Second half of creation, run once the root has a size: builds the activity BA, initializes
     * the globals, then raises activity_create and activity_resume.
     */
    private void afterFirstLayout() {
        // A newer instance may have become current while the poll waited; only the current
        // instance continues.
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "com.HH.IHMSensor", "com.HH.IHMSensor.main");
        // Stored weakly on the shared BA, so the reference does not keep a finished activity
        // alive.
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // View ids restart from 0 for the layouts this instance loads.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // In shell mode the create event is raised with the BA objects and the activity wrapper is
        // reinitialized; SHELL is raised only on the first creation.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
                processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.main", processBA, activityBA, _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals must be set before _globals and activity_create, because the create sub
        // reads the lists and maps they allocate.
        initializeProcessGlobals();
        initializeGlobals();

        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        // Raises activity_create with isFirst, then clears isFirst so later instances get false.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // activity_create may finish or replace this instance; resume is raised only if this
        // instance is still current.
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On Honeycomb and later the options menu is invalidated through reflection, so items
        // added during create appear; a failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects menu items created by code; onCreateOptionsMenu turns them into Android menu items.
     */
    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled through reflection only when an
            // activity_actionbarhomeclick sub exists; errors are printed and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that returns true takes over the menu, and the stored items are skipped.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
        // With no stored items, false is returned and no menu is shown.
        if (menuItems == null)
            return false;
        for (B4AMenuItem item : menuItems) {
            MenuItem mi = menu.add(item.title);
            if (item.drawable != null)
                mi.setIcon(item.drawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    // Items flagged addToBar are shown in the action bar if there is room; the
                    // call is made by reflection on Honeycomb and later.
                    if (item.addToBar) {
                        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Event names are lowercased with the BA locale, so an item whose event name is Save
            // raises save_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(item.eventName.toLowerCase(BA.cul)));
        }
        return true;
    }

    /**
     * The action bar home button raises activity_actionbarhomeclick; other items fall back to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the prepare hook but always returns true, so the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
    }

    /**
     * onStart and onStop only run hooks; they raise no BA events.
     */
    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    /**
     * Raises activity_windowfocuschanged with the focus flag only when that sub exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (processBA.subExists("activity_windowfocuschanged"))
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }

    /**
     * Listener bound to one menu item; a click raises the item's event name plus _click, with the
     * item title as sender.
     */
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;
        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    /**
     * Class object used to name this activity, in the same way setup_power_connected.getObject()
     * is used in the create sub.
     */
    public static Class<?> getObject() {
        return main.class;
    }

    /**
     * Key order: the onkeydown hook first, then activity_keypress when it exists, then the default
     * Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        // Looked up once per instance; later presses use the cached answer.
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            // On Jelly Bean MR2 and later a Back press is handled by a posted HandleKeyDelayed and
            // reported as consumed at once.
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            else {
                // Other keys are handled inline; when the sub returns false the key falls through
                // to the default handler.
                if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same pattern as onKeyDown but for activity_keyup and with no delayed path; a null or true
     * result from the sub consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res.booleanValue())
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The new intent replaces the stored one so that getIntent returns it; only the hook sees it,
     * and no BA event is raised.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }

    /**
     * Raises activity_pause with whether the user closed the activity, and clears mostCurrent
     * unless dontPause is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Returns early when creation has not reached afterFirstLayout yet or a newer instance is
        // current, so the pause event is raised only for an activity that got its create event.
        if (_activity == null)
            return;
        if (this != mostCurrent)
            return;
        // Any open message box is dismissed before the pause event.
        Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        // Cleared only after activity_pause has run, so _activity_pause can still reach the timers
        // through mostCurrent.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance that is not finishing is remembered, so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    /**
     * Forgets the previous instance, so a later onCreate has nothing left to finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }

    /**
     * Makes this instance current again; the resume event is posted rather than raised inline.
     */
    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }

    /**
     * Posted from onResume; it raises activity_resume only if the instance that posted it is still
     * current when it runs.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;
        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }
        public void run() {
            main mc = mostCurrent;
            // The weak reference lets a destroyed instance be collected; a null or a mismatch
            // means a newer instance or a pause got in first.
            if (mc == null || mc != activity.get())
                return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            // Checked again after the paused flag is cleared, in case that step changed the
            // current instance.
            if (mc != mostCurrent)
                return;
            processBA.raiseEvent(mc._activity, "activity_resume", (Object[]) null);
        }
    }

    /**
     * Runs activity_keypress for one key, either posted (Back) or inline (other keys).
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // A null result is treated like true: the key is consumed.
            if (res == null || res.booleanValue()) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }

    /**
     * Forwards the result to processBA; the hook gets only the request and result codes, not the
     * data intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
    }

    /**
     * Raises the globals event, which runs _globals to create this instance's view wrappers and
     * set the transfer codes.
     */
    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    /**
     * Raises one activity_permissionresult per permission, with its name and whether it was
     * granted; the create flow waits on this event.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android gives the two arrays the same length, pairing each permission with its grant
        // result.
        for (int i = 0; i < permissions.length; i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

    /**
     * Reports whether main or any of six other activities has a current instance; the
     * non-short-circuit | evaluates every term.
     */
    public static boolean isAnyActivityVisible() {
        boolean vis = false;
        vis = vis | (mostCurrent != null);
        vis = vis | (setup_power_connected.mostCurrent != null);
        vis = vis | (setup.mostCurrent != null);
        vis = vis | (cockpit.mostCurrent != null);
        vis = vis | (installation.mostCurrent != null);
        vis = vis | (power_interface.mostCurrent != null);
        vis = vis | (stattistiques.mostCurrent != null);
        return vis;
    }

    /**
     * Runs each module's _process_globals once, with dateutils first and main second.
     */
    public static void initializeProcessGlobals() {
        if (processGlobalsRun == false) {
            // The flag is set before the calls, so a failure is not retried; the exception is
            // rethrown unchecked.
            processGlobalsRun = true;
            try {
                dateutils._process_globals();
                _process_globals();
                bluetooth._process_globals();
                param._process_globals();
                setup_power_connected._process_globals();
                setup._process_globals();
                transfert_server._process_globals();
                cockpit._process_globals();
                scan_power._process_globals();
                tpl_echange._process_globals();
                installation._process_globals();
                starter._process_globals();
                power_interface._process_globals();
                scanwifi._process_globals();
                stattistiques._process_globals();
                b4xcollections._process_globals();
                httputils2service._process_globals();
                xuiviewsutils._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Entry point for activity_create: starts the resumable create flow, which runs up to its
     * first wait before this method returns.
     */
    public static void _activity_create(boolean _firsttime) throws Exception {
        ResumableSub_Activity_Create rsub = new ResumableSub_Activity_Create(null, _firsttime);
        rsub.resume(processBA, null);
    }

    /**
     * Create flow: permissions, folder, layouts, timers and a parameters download, then
     * _readparamters and _controlinstall decide which panel shows. Each case number is a resume
     * point; WaitFor and Sleep store the next state and return, and resume continues there with
     * the event's values in result.
     */
    public static class ResumableSub_Activity_Create extends BA.ResumableSub {
        public ResumableSub_Activity_Create(main parent, boolean _firsttime) {
            this.parent = parent;
            this._firsttime = _firsttime;
        }
        main parent;
        boolean _firsttime;
        String _permission = "";
        boolean _result = false;
        boolean _resultinstall = false;
        CanvasWrapper.BitmapWrapper _bitmap = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    // State -1 marks the flow as finished; any later resume returns at once.
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        // The lists and the map were allocated in _process_globals; Initialize and
                        // Clear empty them for this run.
                        main._list_read_data_sav.Initialize();
                        main._list_read_setup.Initialize();
                        main._list_read_conf.Initialize();
                        main._list_read_cde.Initialize();
                        main._list_read_data_sav.Clear();
                        main._list_read_setup.Clear();
                        main._list_read_cde.Clear();
                        main._parammap.Initialize();
                        main._parammap.Clear();
                        // Keeps the class object of setup_power_connected in a shared field.
                        main._iu_setup_power_connected = setup_power_connected.getObject();
                        main._screenlogin = false;
                        // Coarse location is asked first; the flow waits for the
                        // activity_permissionresult that onRequestPermissionsResult raises.
                        bluetooth._rp.CheckAndRequest(main.processBA, "android.permission.ACCESS_COARSE_LOCATION");
                        Common.WaitFor("activity_permissionresult", main.processBA, this, null);
                        this.state = 39;
                        return;
                    case 39:
                        this.state = 1;
                        // result holds the permission name and whether it was granted.
                        _permission = (String) result[0];
                        _result = (Boolean) result[1];
                        break;

                    case 1:
                        this.state = 6;
                        // A refusal jumps to case 3, which returns without a pending wait, so
                        // nothing resumes the flow and no layout is loaded.
                        if (!_result) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        // coarse location refused: stop here
                        this.state = 6;
                        return;

                    case 6:
                        this.state = 7;
                        // Fine location is asked only after coarse location was granted, with the
                        // same wait and the same stop on refusal in case 9.
                        bluetooth._rp.CheckAndRequest(main.processBA, "android.permission.ACCESS_FINE_LOCATION");
                        Common.WaitFor("activity_permissionresult", main.processBA, this, null);
                        this.state = 40;
                        return;
                    case 40:
                        this.state = 7;
                        _permission = (String) result[0];
                        _result = (Boolean) result[1];
                        break;

                    case 7:
                        this.state = 12;
                        if (!_result) {
                            this.state = 9;
                        }
                        break;

                    case 9:
                        // fine location refused: stop here
                        this.state = 12;
                        return;

                    case 12:
                        this.state = 13;
                        break;

                    case 13:
                        this.state = 16;
                        // _accoutmap is emptied only on the first creation in the process; later
                        // creations keep whatever it already holds.
                        if (_firsttime) {
                            this.state = 15;
                        }
                        break;

                    case 15:
                        this.state = 16;
                        main._accoutmap.Initialize();
                        main._accoutmap.Clear();
                        break;

                    case 16:
                        this.state = 19;
                        // The shared folder under the default external directory is created when
                        // it is missing.
                        if (!File.IsDirectory(File.getDirDefaultExternal(), "shared")) {
                            this.state = 18;
                        }
                        break;

                    case 18:
                        this.state = 19;
                        File.MakeDir(File.getDirDefaultExternal(), "shared");
                        break;

                    case 19:
                        this.state = 20;
                        main._noconnexion = false;
                        // Views are removed before Main and then Navigation are loaded, so a
                        // recreation does not stack layouts; the font scale is reset after both
                        // are loaded.
                        main.mostCurrent._activity.RemoveAllViews();
                        main.mostCurrent._activity.LoadLayout("Main", main.mostCurrent.activityBA);
                        main.mostCurrent._activity.LoadLayout("Navigation", main.mostCurrent.activityBA);
                        main._resetuserfontscale();
                        main.mostCurrent._pnl_alerte.setVisible(false);
                        main.mostCurrent._lbl_loadprogress.setVisible(true);
                        // The alert dialog is attached to the activity's root view before its
                        // colour fields are set.
                        main.mostCurrent._dialogalerte._initialize(main.mostCurrent.activityBA, (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), main.mostCurrent._activity.getObject()));
                        main.mostCurrent._dialogalerte._bordercolor = -1962225;
                        main.mostCurrent._dialogalerte._titlebarcolor = -6422528;
                        main.mostCurrent._dialogalerte._buttonstextcolor = -3092272;
                        main.mostCurrent._dialogalerte._bodytextcolor = -3092272;
                        main.mostCurrent._dialogalerte._titlebartextcolor = -3092272;
                        // Initialize does not start either timer; the names select the
                        // TimerCommunication_tick and timerAnim_tick handlers.
                        main.mostCurrent._timercommunication.Initialize(main.processBA, "TimerCommunication", 60000L);
                        main.mostCurrent._timeranim.Initialize(main.processBA, "timerAnim", 500L);
                        break;

                    case 20:
                        this.state = 23;
                        // Starts the parameters download only if transfert_server is idle;
                        // _type_transfert gets 10 here because _globals ran before this event.
                        if (Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 22;
                        }
                        break;

                    case 22:
                        this.state = 23;
                        main._type_transfert = main._downloadparameters;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 23:
                        this.state = 24;
                        // The 500 ms pause gives the service time to start before the loop below
                        // tests whether it has stopped.
                        Common.Sleep(main.mostCurrent.activityBA, this, 500);
                        this.state = 41;
                        return;
                    case 41:
                        this.state = 24;
                        break;

                    case 24:
                        // wait until the transfer service has stopped
                        this.state = 27;
                        if (!Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 26;
                        }
                        break;

                    case 26:
                        this.state = 24;
                        // Sleep(0) yields to the message loop between checks, so the UI stays
                        // responsive while the service runs.
                        Common.Sleep(main.mostCurrent.activityBA, this, 0);
                        this.state = 42;
                        return;
                    case 42:
                        this.state = 24;
                        break;

                    case 27:
                        this.state = 28;
                        // _readparamters returns a wrapper whose complete event carries a Boolean,
                        // read from result[0] in state 43.
                        Common.WaitFor("complete", main.processBA, this, main._readparamters());
                        this.state = 43;
                        return;
                    case 43:
                        this.state = 28;
                        _result = (Boolean) result[0];
                        break;

                    case 28:
                        this.state = 31;
                        // Navigation is shown only when _readparamters returned true and the
                        // account panel is hidden.
                        if (_result && !main.mostCurrent._pnlaccount.getVisible()) {
                            this.state = 30;
                        }
                        break;

                    case 30:
                        this.state = 31;
                        main.mostCurrent._pnlnavig.setVisible(true);
                        break;

                    case 31:
                        this.state = 38;
                        // The install check is skipped while the version panel is shown, so an
                        // offered update takes precedence.
                        if (!main.mostCurrent._pnlinfoversion.getVisible()) {
                            this.state = 33;
                        }
                        break;

                    case 33:
                        this.state = 34;
                        // _controlinstall completes with true when HHDOne.json was found and acted
                        // on; navigation is then shown.
                        Common.WaitFor("complete", main.processBA, this, main._controlinstall());
                        this.state = 44;
                        return;
                    case 44:
                        this.state = 34;
                        _resultinstall = (Boolean) result[0];
                        break;

                    case 34:
                        this.state = 37;
                        if (_resultinstall) {
                            this.state = 36;
                        }
                        break;

                    case 36:
                        this.state = 37;
                        main.mostCurrent._pnlnavig.setVisible(true);
                        break;

                    case 37:
                        this.state = 38;
                        break;

                    case 38:
                        this.state = -1;
                        _bitmap = new CanvasWrapper.BitmapWrapper();
                        // Every path through the flow that gets past the permissions ends here,
                        // loading the logo from assets into the logo view.
                        _bitmap.Initialize(File.getDirAssets(), "mariepopin.png");
                        main.mostCurrent._b4ximagelogoclient._setbitmap((B4XViewWrapper.B4XBitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), _bitmap.getObject()));
                        main.mostCurrent._b4ximagelogoclient._mbase.setVisible(true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Empty handlers for events that resumable subs receive through WaitFor; the values reach the
     * waiting sub through its result array.
     */
    public static void _activity_permissionresult(String _permission, boolean _result) throws Exception {
    }

    public static void _complete(boolean _success) throws Exception {
    }

    public static void _msgbox_result(int _result) throws Exception {
    }

    /**
     * Volume keys are logged and consumed, Back is refused while transfert_server runs, and any
     * other key returns false and reaches the default handler.
     */
    public static boolean _activity_keypress(int _keycode) throws Exception {
        // switchObjectToInt returns the index of the matching constant, or -1 when none matches,
        // so volume up is case 0, volume down case 1 and Back case 2.
        switch (BA.switchObjectToInt(_keycode, KeyCodes.KEYCODE_VOLUME_UP, KeyCodes.KEYCODE_VOLUME_DOWN, KeyCodes.KEYCODE_BACK)) {
            case 0: {
                Common.LogImpl("1589830", "Up", 0);
                return true;
            }
            case 1: {
                Common.LogImpl("1589834", "Down", 0);
                return true;
            }
            case 2: {
                // With the service idle, Back returns false and HandleKeyDelayed then finishes the
                // activity; during a transfer a toast asks the user to wait and the key is
                // consumed.
                if (Common.IsPaused(processBA, transfert_server.getObject())) {
                    return false;
                }
                Common.ToastMessageShow(BA.ObjectToCharSequence("Veuillez patienter..."), false);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Both timers stop on every pause, whether or not the user closed the activity.
     */
    public static String _activity_pause(boolean _userclosed) throws Exception {
        mostCurrent._timercommunication.setEnabled(false);
        mostCurrent._timeranim.setEnabled(false);
        return "";
    }

    /**
     * Entry point for activity_resume, raised after create and on every later resume.
     */
    public static void _activity_resume() throws Exception {
        ResumableSub_Activity_Resume rsub = new ResumableSub_Activity_Resume(null);
        rsub.resume(processBA, null);
    }

    /**
     * Resume flow: refreshes the home menu and resets the sensor count kept in cockpit; in install
     * mode it also saves ConfLocal.json before finishing the activity.
     */
    public static class ResumableSub_Activity_Resume extends BA.ResumableSub {
        public ResumableSub_Activity_Resume(main parent) {
            this.parent = parent;
        }
        main parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        // cockpit._nb_sensor is set back to 0 on every resume of this screen.
                        main.mostCurrent._clv_menu._refresh();
                        cockpit._nb_sensor = 0;
                        break;

                    case 1:
                        this.state = 4;
                        if (main._modeinstall) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        // CreateConfLocal is called by name with true, and its complete event is
                        // awaited before the flag is cleared and the activity finished.
                        Common.WaitFor("complete", main.processBA, this, Common.CallSubNew2(main.processBA, main.getObject(), "CreateConfLocal", true));
                        this.state = 5;
                        return;
                    case 5:
                        this.state = 4;
                        main._modeinstall = false;
                        main.mostCurrent._activity.Finish();
                        break;

                    case 4:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the main and alert panels and sets _noconnexion, so a following _initstart reads the
     * local home list instead of downloading it.
     */
    public static String _alerte() throws Exception {
        mostCurrent._pnlmain.setVisible(true);
        mostCurrent._pnl_alerte.setVisible(true);
        _noconnexion = true;
        return "";
    }

    public static String _alertelogin() throws Exception {
        Common.ToastMessageShow(BA.ObjectToCharSequence("Login ou mot de passe incorrect"), true);
        return "";
    }

    /**
     * Login button: requires both fields filled, then stores the credentials for transfert_server
     * and runs a configuration download.
     */
    public static void _btnconnect_click() throws Exception {
        ResumableSub_BtnConnect_Click rsub = new ResumableSub_BtnConnect_Click(null);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_BtnConnect_Click extends BA.ResumableSub {
        public ResumableSub_BtnConnect_Click(main parent) {
            this.parent = parent;
        }
        main parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        this.state = 14;
                        // Both fields must be non-empty; otherwise a toast reports a wrong login
                        // and the flow ends.
                        if (!main.mostCurrent._editlogin._gettext().equals("") && !main.mostCurrent._editpassword._gettext().equals("")) {
                            this.state = 5;
                        } else {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 14;
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Identification incorrecte"), true);
                        break;

                    case 5:
                        this.state = 6;
                        // The credentials go into transfert_server's static fields, where
                        // _createconflocal later reads them for ConfLocal.json.
                        transfert_server._https_loginoneuser = main.mostCurrent._editlogin._gettext();
                        transfert_server._https_pwdoneuser = main.mostCurrent._editpassword._gettext();
                        // The account folder is the customers address plus the login plus a slash:
                        // login abc under base B/ gives B/abc/.
                        main._diraccount = transfert_server._https_dircustomersaddress + transfert_server._https_loginoneuser + "/";
                        break;

                    case 6:
                        this.state = 9;
                        if (Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 8;
                        }
                        break;

                    case 8:
                        this.state = 9;
                        // Code 4 is stored before the service starts; if the service is already
                        // running nothing is started, and the flow only waits for it to stop.
                        main._type_transfert = main._download_conf_hh;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 9:
                        this.state = 10;
                        Common.Sleep(main.mostCurrent.activityBA, this, 500);
                        this.state = 15;
                        return;
                    case 15:
                        this.state = 10;
                        break;

                    case 10:
                        // wait until the transfer service has stopped
                        this.state = 13;
                        if (!Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 12;
                        }
                        break;

                    case 12:
                        this.state = 10;
                        Common.Sleep(main.mostCurrent.activityBA, this, 0);
                        this.state = 16;
                        return;
                    case 16:
                        this.state = 10;
                        break;

                    case 13:
                        this.state = 14;
                        Common.LogImpl("12621459", "finish", 0);
                        break;

                    case 14:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Create-account button: after confirmation, loads the account creation page in the web view
     * under a fresh temporary file name.
     */
    public static void _btncreateaccount_click() throws Exception {
        ResumableSub_btnCreateAccount_Click rsub = new ResumableSub_btnCreateAccount_Click(null);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_btnCreateAccount_Click extends BA.ResumableSub {
        public ResumableSub_btnCreateAccount_Click(main parent) {
            this.parent = parent;
        }
        main parent;
        Object _sf = null;
        int _result = 0;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        // The login panel is hidden while the dialog is open, and case 5 restores
                        // it when the user does not confirm.
                        main.mostCurrent._pnl_connect.setVisible(false);
                        main._screenlogin = false;
                        // The dialog has Confirmez and Annuler buttons and no third button; the
                        // returned sender is what WaitFor matches against msgbox_result.
                        _sf = B4XViewWrapper.XUI.Msgbox2Async(main.processBA, BA.ObjectToCharSequence("Vous \u00eates sur le point de cr\u00e9er un compte"), BA.ObjectToCharSequence("Avertissement"), "Confirmez", "Annuler", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
                        Common.WaitFor("msgbox_result", main.processBA, this, _sf);
                        this.state = 7;
                        return;
                    case 7:
                        this.state = 1;
                        _result = (Integer) result[0];
                        break;

                    case 1:
                        this.state = 6;
                        // Only the positive response opens the web view; any other response
                        // restores the login panel.
                        if (_result == main.mostCurrent._xui.DialogResponse_Positive) {
                            this.state = 3;
                        } else {
                            this.state = 5;
                        }
                        break;

                    case 3:
                        this.state = 6;
                        // Cache, form data and history are cleared, so no earlier account page or
                        // entry is reused.
                        main.mostCurrent._extraweb.Initialize(main.mostCurrent._webview1.getObject());
                        main.mostCurrent._extraweb.ClearCache(true);
                        main.mostCurrent._extraweb.ClearFormData();
                        main.mostCurrent._extraweb.ClearHistory();
                        // Temporary name: the current time in milliseconds, then a number from
                        // 1000 to 99998 (nextInt(98999) gives 0 to 98998, plus 1000), then .acc; a
                        // draw of 0 appends 1000.
                        main._tempfilelogin = BA.NumberToString(DateTime.getNow()) + BA.NumberToString(1000 + new SecureRandom().nextInt(99999 - 1000)) + ".acc";
                        main.mostCurrent._extraweb.LoadUrl(transfert_server._https_adress_createaccess + main._tempfilelogin);
                        main.mostCurrent._extraweb.setColor(-10127714);
                        main.mostCurrent._pnlaccount.setVisible(true);
                        main.mostCurrent._pnlmain.setVisible(false);
                        // Waits 5 seconds with the account panel shown before the flow ends; page
                        // loads are handled by _webview1_pagefinished.
                        Common.Sleep(main.mostCurrent.activityBA, this, 5000);
                        this.state = 8;
                        return;
                    case 8:
                        this.state = 6;
                        break;

                    case 5:
                        this.state = 6;
                        main.mostCurrent._pnl_connect.setVisible(true);
                        main._screenlogin = true;
                        break;

                    case 6:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Update download button: fetches the APK through transfert_server, checks the install
     * prerequisites and, if they pass, sends the install intent.
     */
    public static void _btndownload_click() throws Exception {
        ResumableSub_btnDownload_Click rsub = new ResumableSub_btnDownload_Click(null);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_btnDownload_Click extends BA.ResumableSub {
        public ResumableSub_btnDownload_Click(main parent) {
            this.parent = parent;
        }
        main parent;
        boolean _result = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        // The button is disabled and the version list cleared for the whole run,
                        // so a second tap cannot start another download.
                        main.mostCurrent._btndownload.setEnabled(false);
                        main.mostCurrent._progressdownload._setvisible(true);
                        main.mostCurrent._customlistview_infover._clear();
                        break;

                    case 1:
                        this.state = 4;
                        if (Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        // Code 16 is stored before the service starts.
                        main._type_transfert = main._downloadapkversion;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 4:
                        this.state = 5;
                        Common.Sleep(main.mostCurrent.activityBA, this, 500);
                        this.state = 13;
                        return;
                    case 13:
                        this.state = 5;
                        break;

                    case 5:
                        // wait until the transfer service has stopped
                        this.state = 8;
                        if (!Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 7;
                        }
                        break;

                    case 7:
                        this.state = 5;
                        Common.Sleep(main.mostCurrent.activityBA, this, 0);
                        this.state = 14;
                        return;
                    case 14:
                        this.state = 5;
                        break;

                    case 8:
                        this.state = 9;
                        // The install prerequisites are checked only after the download has
                        // stopped; their Boolean comes back in result[0].
                        Common.WaitFor("complete", main.processBA, this, main._checkinstallationrequirements());
                        this.state = 15;
                        return;
                    case 15:
                        this.state = 9;
                        _result = (Boolean) result[0];
                        break;

                    case 9:
                        this.state = 12;
                        if (_result) {
                            this.state = 11;
                        }
                        break;

                    case 11:
                        this.state = 12;
                        Common.LogImpl("13014673", "Lancement installation", 0);
                        // Waits 1 second after logging before the install intent is sent.
                        Common.Sleep(main.mostCurrent.activityBA, this, 1000);
                        this.state = 16;
                        return;
                    case 16:
                        this.state = 12;
                        Common.WaitFor("complete", main.processBA, this, main._sendinstallintent());
                        this.state = 17;
                        return;
                    case 17:
                        this.state = 12;
                        break;

                    case 12:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * A long click on the password reset button does nothing.
     */
    public static String _btninitpassword_longclick() throws Exception {
        return "";
    }

    /**
     * Starts the installation activity only when it has no running instance.
     */
    public static String _btninstequip_click() throws Exception {
        if (Common.IsPaused(processBA, installation.getObject())) {
            Common.StartActivity(processBA, "installation");
        }
        return "";
    }

    /**
     * Button on the alert panel: hides the panel and reruns _initstart; the returned value is not
     * used.
     */
    public static void _btnlocal_click() throws Exception {
        ResumableSub_btnLocal_Click rsub = new ResumableSub_btnLocal_Click(null);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_btnLocal_Click extends BA.ResumableSub {
        public ResumableSub_btnLocal_Click(main parent) {
            this.parent = parent;
        }
        main parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = -1;
                        main.mostCurrent._pnl_alerte.setVisible(false);
                        Common.WaitFor("complete", main.processBA, this, main._initstart());
                        this.state = 1;
                        return;
                    case 1:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * OK button on the account panel: after a successful creation it shows the installation type
     * choice; otherwise it reloads the creation page under a new temporary name.
     */
    public static String _btnokaccount_click() throws Exception {
        CanvasWrapper.BitmapWrapper _bitmap = null;
        if (_accountcreated) {
            _bitmap = new CanvasWrapper.BitmapWrapper();
            // The same bitmap wrapper is reinitialized for the second image after the first image
            // has been handed to its view.
            _bitmap.Initialize(File.getDirAssets(), "bricoleurHF.png");
            mostCurrent._b4ximage._setbitmap((B4XViewWrapper.B4XBitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), _bitmap.getObject()));
            _bitmap.Initialize(File.getDirAssets(), "pro.png");
            mostCurrent._b4ximage1._setbitmap((B4XViewWrapper.B4XBitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), _bitmap.getObject()));
            mostCurrent._pnlaccount.setVisible(false);
            mostCurrent._pnl_type_installation.setVisible(true);
        } else {
            mostCurrent._btnokaccount.setVisible(false);
            mostCurrent._webview1.setVisible(true);
            // Same naming rule as in the create-account flow: milliseconds, then a number from
            // 1000 to 99998, then .acc.
            _tempfilelogin = BA.NumberToString(DateTime.getNow()) + BA.NumberToString(1000 + new SecureRandom().nextInt(99999 - 1000)) + ".acc";
            mostCurrent._extraweb.LoadUrl(transfert_server._https_adress_createaccess + _tempfilelogin);
            mostCurrent._imageviewaccoutready.setVisible(false);
            mostCurrent._lblresultaccount.setVisible(false);
        }
        return "";
    }

    /**
     * Later button on the update panel: hides the panel, reruns _initstart, then starts
     * _controlinstall without waiting for it.
     */
    public static void _btnreportdownload_click() throws Exception {
        ResumableSub_btnReportDownload_Click rsub = new ResumableSub_btnReportDownload_Click(null);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_btnReportDownload_Click extends BA.ResumableSub {
        public ResumableSub_btnReportDownload_Click(main parent) {
            this.parent = parent;
        }
        main parent;
        boolean _result = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = -1;
                        // The button is disabled before _initstart runs, so a second tap does
                        // nothing.
                        main.mostCurrent._btnreportdownload.setEnabled(false);
                        main.mostCurrent._pnlinfoversion.setVisible(false);
                        Common.WaitFor("complete", main.processBA, this, main._initstart());
                        this.state = 1;
                        return;
                    case 1:
                        this.state = -1;
                        _result = (Boolean) result[0];
                        // _controlinstall is started but not awaited; this flow ends right after.
                        main._controlinstall();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks the address typed at step 2 and, when it is valid, starts the Wi-Fi scan whose
     * results arrive in _callbackwifi.
     */
    public static String _btnsendparam1_click() throws Exception {
        _macadd = mostCurrent._edittextmacaddress.getText();
        stringfunctions _stringfunctions = new stringfunctions();
        _stringfunctions._initialize(processBA);
        // The text goes through stringfunctions._vvvvvvv5 before the check, and the check works on
        // its result.
        _macadd = _stringfunctions._vvvvvvv5(_macadd);
        mostCurrent._lbl_waithhdone.setVisible(false);
        // the address must be 12 hexadecimal characters (0-9, A-F)
        boolean _invalid = false;
        // Each position from 1 to the length is checked, taking one character through _vvvv5;
        // codes 65 to 70 and 48 to 57 pass, so 0A1B2C3D4E5F is accepted and a character such as a
        // (code 97) is rejected.
        final int limit = _macadd.length();
        for (int _i = 1; _i <= limit; _i++) {
            // A string that IsNumber accepts skips the character test, so 123456789012 passes on
            // its length alone.
            if (!Common.IsNumber(_macadd)) {
                if (!((Common.Asc(BA.ObjectToChar(_stringfunctions._vvvv5(_macadd, _i, 1))) >= 65 && Common.Asc(BA.ObjectToChar(_stringfunctions._vvvv5(_macadd, _i, 1))) <= 70)
                        || (Common.Asc(BA.ObjectToChar(_stringfunctions._vvvv5(_macadd, _i, 1))) >= 48 && Common.Asc(BA.ObjectToChar(_stringfunctions._vvvv5(_macadd, _i, 1))) <= 57))) {
                    _invalid = true;
                }
            }
        }
        // Any length other than 12 is invalid, including an empty entry.
        if (_macadd.length() != 12) {
            _invalid = true;
        }
        // A valid entry moves the wizard to step 3, stops the animation and empties the Wi-Fi list
        // before the scanwifi service starts.
        if (!_invalid) {
            mostCurrent._clvwifi._asview().setVisible(true);
            mostCurrent._imagemacaddress.setVisible(false);
            mostCurrent._lblctltext.setVisible(false);
            _stepconf = 3;
            mostCurrent._timeranim.setEnabled(false);
            mostCurrent._lblsearchwifi.setVisible(true);
            mostCurrent._pnlwifi.setVisible(false);
            mostCurrent._clvwifi._clear();
            mostCurrent._lblsearchwifi.setText(BA.ObjectToCharSequence("Recherche de r\u00e9seaux wifi en cours..."));
            Common.StartService(processBA, scanwifi.getObject());
        } else {
            // An invalid entry only shows the error label, which _edittextmacaddress_textchanged
            // hides again on the next edit.
            mostCurrent._lblctltext.setVisible(true);
        }
        return "";
    }

    /**
     * Fills the Wi-Fi list from the scan results, using each entry as both text and value, and
     * sets the label for an empty or a non-empty result.
     */
    public static String _callbackwifi(List _dataresult) throws Exception {
        mostCurrent._clvwifi._clear();
        final int limit = _dataresult.getSize();
        for (int _i = 0; _i < limit; _i++) {
            mostCurrent._clvwifi._addtextitem(_dataresult.Get(_i), _dataresult.Get(_i));
        }
        // With no network found the list panel stays hidden and only the label changes.
        if (_dataresult.getSize() == 0) {
            mostCurrent._lblsearchwifi.setText(BA.ObjectToCharSequence("Aucun r\u00e9seau wifi d\u00e9tect\u00e9."));
        } else {
            mostCurrent._lblsearchwifi.setText(BA.ObjectToCharSequence("Liste des r\u00e9seaux disponibles"));
            mostCurrent._pnlwifi.setVisible(true);
        }
        return "";
    }

    /**
     * Calls getPackageManager().canRequestPackageInstalls() on the app context through reflection;
     * it is only called on Android O and later, where that method exists.
     */
    public static boolean _canrequestpackageinstalls() throws Exception {
        JavaObject _jo = new JavaObject();
        _jo.InitializeContext(processBA);
        JavaObject _packagemanager = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _jo.RunMethod("getPackageManager", (Object[]) Common.Null));
        return BA.ObjectToBoolean(_packagemanager.RunMethod("canRequestPackageInstalls", (Object[]) Common.Null));
    }

    /**
     * Returns a wrapper for the prerequisite check; the caller waits for its complete event, which
     * carries true or false.
     */
    public static Common.ResumableSubWrapper _checkinstallationrequirements() throws Exception {
        ResumableSub_CheckInstallationRequirements rsub = new ResumableSub_CheckInstallationRequirements(null);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * Install prerequisite check, in this order: writable external storage, then on Android O and
     * later the per-app install permission, then the unknown sources setting. The first failing
     * test decides the result.
     */
    public static class ResumableSub_CheckInstallationRequirements extends BA.ResumableSub {
        public ResumableSub_CheckInstallationRequirements(main parent) {
            this.parent = parent;
        }
        main parent;
        int _result = 0;
        IntentWrapper _in = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        this.state = 10;
                        // Worked case: on Android 9 with writable storage and the install
                        // permission granted, the unknown sources test runs,
                        // _checknonmarketappsenabled returns true there, and the result is true.
                        if (!File.getExternalWritable()) {
                            this.state = 3;
                        } else if (Phone.getSdkVersion() >= Build.VERSION_CODES.O && !main._canrequestpackageinstalls()) {
                            this.state = 5;
                        } else if (!main._checknonmarketappsenabled()) {
                            this.state = 7;
                        } else {
                            this.state = 9;
                        }
                        break;

                    case 3:
                        this.state = 10;
                        // Without writable storage the user is told, and the result is false at
                        // once, without waiting for the dialog.
                        B4XViewWrapper.XUI.MsgboxAsync(main.processBA, BA.ObjectToCharSequence("Carte de stockage non disponible. Assurez-vous que votre appareil n'est pas connect\u00e9 en mode de stockage USB."), BA.ObjectToCharSequence(""));
                        Common.ReturnFromResumableSub(this, false);
                        return;

                    case 5:
                        this.state = 10;
                        B4XViewWrapper.XUI.MsgboxAsync(main.processBA, BA.ObjectToCharSequence("Autorisez l'installation des applications."), BA.ObjectToCharSequence(""));
                        // Waits for the dialog to close before opening the settings screen.
                        Common.WaitFor("msgbox_result", main.processBA, this, null);
                        this.state = 11;
                        return;
                    case 11:
                        this.state = 10;
                        _result = (Integer) result[0];
                        _in = new IntentWrapper();
                        // Opens the per-app unknown sources screen for this package, with a data
                        // string such as package:com.HH.IHMSensor.
                        _in.Initialize("android.settings.MANAGE_UNKNOWN_APP_SOURCES", "package:" + B4AApplication.getPackageName());
                        Common.StartActivity(main.processBA, _in.getObject());
                        // Resumes when this activity is resumed on return from the settings
                        // screen, then reports whether the permission is now granted.
                        Common.WaitFor("activity_resume", main.processBA, this, null);
                        this.state = 12;
                        return;
                    case 12:
                        this.state = 10;
                        Common.ReturnFromResumableSub(this, main._canrequestpackageinstalls());
                        return;

                    case 7:
                        this.state = 10;
                        // On older systems with unknown sources turned off, the user is told where
                        // to enable them and the result is false.
                        B4XViewWrapper.XUI.MsgboxAsync(main.processBA, BA.ObjectToCharSequence("Activez les sources inconnues.\nAllez dans Param\u00e8tres - S\u00e9curit\u00e9 - Sources inconnues\nou Param\u00e8tres - Applications - Sources inconnues"), BA.ObjectToCharSequence(""));
                        Common.ReturnFromResumableSub(this, false);
                        return;

                    case 9:
                        this.state = 10;
                        Common.ReturnFromResumableSub(this, true);
                        return;

                    case 10:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Tells whether apps from outside the store may be installed, reading the setting in a way
     * that depends on the system version.
     */
    public static boolean _checknonmarketappsenabled() throws Exception {
        boolean _nonmarketallowed = false;
        // From Android O on this is always true; the per-app permission is tested separately in
        // the prerequisite check.
        if (Phone.getSdkVersion() >= Build.VERSION_CODES.O) {
            _nonmarketallowed = true;
        } else {
            // On API 17 to 20 the value is read from Settings.Global through the content resolver,
            // and 1 means allowed; API 19 takes this path, API 23 the one below.
            if (Phone.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Phone.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
                JavaObject _jo = new JavaObject();
                _jo.InitializeContext(processBA);
                JavaObject _cr = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _jo.RunMethod("getContentResolver", (Object[]) Common.Null));
                JavaObject _settings = new JavaObject();
                _settings.InitializeStatic("android.provider.Settings.Global");
                return _settings.RunMethod("getString", new Object[]{_cr.getObject(), "install_non_market_apps"}).equals("1");
            }
            // Below API 17 and from API 21 to 25 the value comes from Phone.GetSettings; only 1
            // counts as allowed.
            _nonmarketallowed = Phone.GetSettings("install_non_market_apps").equals("1");
        }
        return _nonmarketallowed;
    }

    /**
     * Home menu click: the new entry opens the panel for naming a home, and any other entry opens
     * cockpit for that home.
     */
    public static String _clv_menu_itemclick(int _index, Object _value) throws Exception {
        if ("new".equals(BA.ObjectToString(_value))) {
            mostCurrent._panel_local.setVisible(true);
            mostCurrent._clv_menu._asview().setVisible(false);
            mostCurrent._edittext_location.setText(BA.ObjectToCharSequence(""));
        } else {
            // The cached data and setup lists are cleared before the selected home name is stored
            // in both fields and cockpit starts.
            _list_read_data_sav.Clear();
            _list_read_setup.Clear();
            _localisation_home = BA.ObjectToString(_value);
            _replocalisation = BA.ObjectToString(_value);
            Common.StartActivity(processBA, cockpit.getObject());
        }
        return "";
    }

    /**
     * Wi-Fi list click: confirm the network, enter and confirm its password, then build the HHDOne
     * account file and start the transfer.
     */
    public static void _clvwifi_itemclick(int _index, Object _value) throws Exception {
        ResumableSub_CLVWifi_ItemClick rsub = new ResumableSub_CLVWifi_ItemClick(null, _index, _value);
        rsub.resume(processBA, null);
    }

    /**
     * State machine for the Wi-Fi choice. Dialog results arrive in result[0] as an Integer, and at
     * each step only the positive response moves forward.
     */
    public static class ResumableSub_CLVWifi_ItemClick extends BA.ResumableSub {
        public ResumableSub_CLVWifi_ItemClick(main parent, int _index, Object _value) {
            this.parent = parent;
            this._index = _index;
            this._value = _value;
        }
        main parent;
        int _index;
        Object _value;
        String[] _dataselect = null;
        b4xdialog _dialog = null;
        int _result = 0;
        b4xinputtemplate _input = null;
        String _passwordone = "";
        boolean _result1 = false;
        String[] _datasplit = null;
        JSONParser.JSONGenerator _jg = null;
        boolean _result3 = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        // List values are split on --, and the first part is the network name
                        // shown and saved: a value Home--x gives Home.
                        _dataselect = Regex.Split("--", BA.ObjectToString(main.mostCurrent._clvwifi._getvalue(_index)));
                        Common.LogImpl("12162691", _dataselect[0], 0);
                        _dialog = new b4xdialog();
                        _dialog._initialize(main.mostCurrent.activityBA, (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), main.mostCurrent._activity.getObject()));
                        _dialog._title = "Choix du r\u00e9seau WIFI";
                        Common.WaitFor("complete", main.processBA, this, _dialog._show("Vous avez selectionn\u00e9 " + _dataselect[0], "Confirmez", "Autre choix", ""));
                        this.state = 25;
                        return;
                    case 25:
                        this.state = 1;
                        _result = (Integer) result[0];
                        break;

                    case 1:
                        this.state = 24;
                        if (_result == main.mostCurrent._xui.DialogResponse_Positive) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        // The same dialog object is reused with a new title for the password
                        // template.
                        _dialog._title = "Mot de passe WIFI (" + _dataselect[0] + ")";
                        _input = new b4xinputtemplate();
                        _input._initialize(main.mostCurrent.activityBA);
                        _input._lbltitle.setText(BA.ObjectToCharSequence("Saisir le mot de passe de votre r\u00e9seau"));
                        Common.WaitFor("complete", main.processBA, this, _dialog._showtemplate(_input, "OK", "", "CANCEL"));
                        this.state = 26;
                        return;
                    case 26:
                        this.state = 4;
                        _result = (Integer) result[0];
                        // The first password is kept and the field blanked, so the confirmation
                        // entry starts empty.
                        _passwordone = _input._text;
                        _input._text = "";
                        break;

                    case 4:
                        this.state = 7;
                        if (_result == main.mostCurrent._xui.DialogResponse_Positive) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        // The confirmation uses the same template, so _input._text then holds the
                        // second entry.
                        _input._lbltitle.setText(BA.ObjectToCharSequence("Confirmez le mot de passe"));
                        Common.WaitFor("complete", main.processBA, this, _dialog._showtemplate(_input, "OK", "", "CANCEL"));
                        this.state = 27;
                        return;
                    case 27:
                        this.state = 7;
                        _result = (Integer) result[0];
                        break;

                    case 7:
                        this.state = 23;
                        // -3: cancel
                        if (_input._text.equals(_passwordone) && _result != -3) {
                            if (_result == main.mostCurrent._xui.DialogResponse_Positive) {
                                this.state = 11;
                            }
                        } else {
                            this.state = 9;
                        }
                        break;

                    case 9:
                        this.state = 23;
                        // The mismatch message ends the flow; the user has to tap the network
                        // again to retry.
                        _dialog._title = "Mot de passe incorrect";
                        Common.WaitFor("complete", main.processBA, this, _dialog._show("Les mots de passe ne sont pas identiques", "Ok", "", ""));
                        this.state = 28;
                        return;
                    case 28:
                        this.state = 23;
                        _result = (Integer) result[0];
                        break;

                    case 11:
                        this.state = 12;
                        // Code 9 is stored here and is the one in place when the service starts in
                        // case 20.
                        main._type_transfert = main._uploadaccouthhdone;
                        // Reads the temporary login file named at account creation; case 14 then
                        // splits _datatempfilelogin.
                        Common.WaitFor("complete", main.processBA, this, param._read_file_setup(main.mostCurrent.activityBA, main._tempfilelogin));
                        this.state = 29;
                        return;
                    case 29:
                        this.state = 12;
                        _result1 = (Boolean) result[0];
                        break;

                    case 12:
                        this.state = 22;
                        if (_result1) {
                            this.state = 14;
                        }
                        break;

                    case 14:
                        this.state = 15;
                        // The text is split on colons: part 0 is the login and part 2 the
                        // password, and part 1 is not used, so a:b:c gives login a and password c.
                        // Fewer than three parts throws an index error.
                        _datasplit = Regex.Split(":", main._datatempfilelogin);
                        // Cleared right after the split, so the credentials are not left in that
                        // field.
                        main._datatempfilelogin = "";
                        // Per-device file name made of HHDOne, the checked address and .json, for
                        // example HHDOne0A1B2C3D4E5F.json.
                        main._hhdoneaccountfile = "HHDOne" + main._macadd + ".json";
                        transfert_server._https_loginoneuser = _datasplit[0];
                        main._repaccount = _datasplit[0];
                        transfert_server._https_pwdoneuser = _datasplit[2];
                        main._ssidwifi = _dataselect[0].trim();
                        main._pwdwifi = _input._text;
                        _jg = new JSONParser.JSONGenerator();
                        // CreateAccount false with CreateWifiConnect true is the combination that
                        // makes _controlinstall resume the wizard instead of opening installation.
                        main._accoutmap.Put("CreateAccount", false);
                        main._accoutmap.Put("CreateWifiConnect", true);
                        // The current _stepconf, which is 3 after a valid address, is saved as the
                        // step; _controlinstall subtracts 1 when it reloads it.
                        main._accoutmap.Put("ConfigurationStep", main._stepconf);
                        main._accoutmap.Put("AddDevice", "False");
                        main._accoutmap.Put("ModifDevice", "False");
                        main._accoutmap.Put("DeleteDevice", "False");
                        main._accoutmap.Put("AddSensor", "False");
                        main._accoutmap.Put("ModifSensor", "False");
                        main._accoutmap.Put("DeleteSensor", "False");
                        main._accoutmap.Put("AddBeacon", "False");
                        main._accoutmap.Put("ModifBeacon", "False");
                        main._accoutmap.Put("DeleteBeacon", "False");
                        main._accoutmap.Put("AccountLogin", _datasplit[0]);
                        main._accoutmap.Put("AccountPassword", _datasplit[2]);
                        main._accoutmap.Put("WifiSSID", _dataselect[0].trim());
                        main._accoutmap.Put("WifiPassword", _input._text);
                        main._accoutmap.Put("HHDONE", main._macadd);
                        main._accoutmap.Put("ProgDeviceType", "");
                        main._accoutmap.Put("ProgSensorType", "");
                        main._accoutmap.Put("ProgBeaconType", "");
                        main._accoutmap.Put("Location", "");
                        _jg.Initialize(main._accoutmap);
                        main.mostCurrent._lbl_waithhdone.setVisible(true);
                        main.mostCurrent._lbl_waithhdone.setText(BA.ObjectToCharSequence("Param\u00e9trage en cours de la HHDOne..."));
                        // The map is written with 4-space indentation, and the Boolean result
                        // decides whether the copy is made.
                        Common.WaitFor("complete", main.processBA, this, param._write_json_file(main.mostCurrent.activityBA, main._hhdoneaccountfile, _jg.ToPrettyString(4)));
                        this.state = 30;
                        return;
                    case 30:
                        this.state = 15;
                        _result3 = (Boolean) result[0];
                        break;

                    case 15:
                        this.state = 18;
                        if (_result3) {
                            this.state = 17;
                        }
                        break;

                    case 17:
                        this.state = 18;
                        // On success the per-device file is copied to HHDOne.json, the name
                        // _controlinstall looks for.
                        File.Copy(File.getDirDefaultExternal(), main._hhdoneaccountfile, File.getDirDefaultExternal(), "HHDOne.json");
                        break;

                    case 18:
                        this.state = 21;
                        // The service is started only if it is idle; a transfer already running is
                        // not interrupted.
                        if (Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 20;
                        }
                        break;

                    case 20:
                        this.state = 21;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 21:
                        this.state = 22;
                        break;

                    case 22:
                        this.state = 23;
                        break;

                    case 23:
                        this.state = 24;
                        break;

                    case 24:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns a wrapper for the install state check; complete carries true when HHDOne.json was
     * found and acted on, and false otherwise.
     */
    public static Common.ResumableSubWrapper _controlinstall() throws Exception {
        ResumableSub_ControlInstall rsub = new ResumableSub_ControlInstall(null);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_ControlInstall extends BA.ResumableSub {
        public ResumableSub_ControlInstall(main parent) {
            this.parent = parent;
        }
        main parent;
        Map _datamap = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        this.state = 18;
                        // Three outcomes: a saved HHDOne.json, no file and no account (the login
                        // panel is shown), or no file but an account (false with no UI change).
                        if (File.Exists(File.getDirDefaultExternal(), "HHDOne.json")) {
                            this.state = 3;
                        } else if (!main._accountcreated) {
                            this.state = 15;
                        } else {
                            this.state = 17;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        Common.WaitFor("complete", main.processBA, this, param._read_jsonfilemap(main.mostCurrent.activityBA, "HHDOne.json"));
                        this.state = 19;
                        return;
                    case 19:
                        this.state = 4;
                        _datamap = (Map) result[0];
                        main._accoutmap = _datamap;
                        // The saved step minus 1, because _lblnext_click adds 1 before choosing a
                        // screen: a saved 2 gives 1, and _lblnext_click then shows Etape 2.
                        main._stepconf = (int) (BA.ObjectToNumber(main._accoutmap.Get("ConfigurationStep")) - 1.0);
                        // The location, the HHDONE address and the per-device file name are
                        // restored from the saved map.
                        main._newlocalisation = BA.ObjectToString(main._accoutmap.Get("Localisation"));
                        main._macadd = BA.ObjectToString(main._accoutmap.Get("HHDONE"));
                        main._hhdoneaccountfile = "HHDOne" + main._macadd + ".json";
                        main.mostCurrent._pnlaccount.setVisible(false);
                        main._replocalisation = main._newlocalisation;
                        break;

                    case 4:
                        this.state = 13;
                        // Both flags false means setup has finished, so installation opens; any
                        // other combination resumes the wizard through _lblnext_click.
                        if (main._accoutmap.Get("CreateAccount").equals(false) && main._accoutmap.Get("CreateWifiConnect").equals(false)) {
                            this.state = 6;
                        } else {
                            this.state = 12;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        break;

                    case 7:
                        this.state = 10;
                        if (Common.IsPaused(main.processBA, installation.getObject())) {
                            this.state = 9;
                        }
                        break;

                    case 9:
                        this.state = 10;
                        Common.StartActivity(main.processBA, "installation");
                        break;

                    case 10:
                        this.state = 13;
                        break;

                    case 12:
                        this.state = 13;
                        // Called directly, not through a click, to advance from the restored step.
                        main._lblnext_click();
                        break;

                    case 13:
                        this.state = 18;
                        Common.ReturnFromResumableSub(this, true);
                        return;

                    case 15:
                        this.state = 18;
                        // With no file and no account, the map is emptied and the login panels are
                        // shown.
                        main._accoutmap.Initialize();
                        main._accoutmap.Clear();
                        main.mostCurrent._pnlaccount.setVisible(true);
                        main.mostCurrent._pnl_connect.setVisible(true);
                        main._screenlogin = true;
                        Common.ReturnFromResumableSub(this, false);
                        return;

                    case 17:
                        this.state = 18;
                        Common.ReturnFromResumableSub(this, false);
                        return;

                    case 18:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns a wrapper for the update check; its complete event carries null once the check has
     * finished.
     */
    public static Common.ResumableSubWrapper _controlnewversion() throws Exception {
        ResumableSub_ControlNewVersion rsub = new ResumableSub_ControlNewVersion(null);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_ControlNewVersion extends BA.ResumableSub {
        public ResumableSub_ControlNewVersion(main parent) {
            this.parent = parent;
        }
        main parent;
        Map _mapsoft = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        this.state = 4;
                        // Code 15 asks for the version file, and the check continues only after
                        // the service has stopped.
                        if (Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        main._type_transfert = main._downloadinfoversion;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 4:
                        this.state = 5;
                        Common.Sleep(main.mostCurrent.activityBA, this, 500);
                        this.state = 22;
                        return;
                    case 22:
                        this.state = 5;
                        break;

                    case 5:
                        // wait until the transfer service has stopped
                        this.state = 8;
                        if (!Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 7;
                        }
                        break;

                    case 7:
                        this.state = 5;
                        Common.Sleep(main.mostCurrent.activityBA, this, 0);
                        this.state = 23;
                        return;
                    case 23:
                        this.state = 5;
                        break;

                    case 8:
                        this.state = 21;
                        // With no SoftVersion.json on the phone nothing is shown.
                        if (File.Exists(File.getDirDefaultExternal(), main._jsonsoftversion)) {
                            this.state = 10;
                        }
                        break;

                    case 10:
                        this.state = 11;
                        Common.WaitFor("complete", main.processBA, this, param._read_jsonfilemap(main.mostCurrent.activityBA, main._jsonsoftversion));
                        this.state = 24;
                        return;
                    case 24:
                        this.state = 11;
                        _mapsoft = (Map) result[0];
                        break;

                    case 11:
                        this.state = 20;
                        // An update is offered only when Version is greater than the installed
                        // version code and Name equals the installed version name: installed code
                        // 5 with Version 6 shows the panel, while Version 5 does not.
                        if (BA.ObjectToNumber(_mapsoft.Get("Version")) > B4AApplication.getVersionCode() && _mapsoft.Get("Name").equals(B4AApplication.getVersionName())) {
                            this.state = 13;
                        }
                        break;

                    case 13:
                        this.state = 14;
                        // The APK name and two information lines are taken from the file.
                        main._apkfile = BA.ObjectToString(_mapsoft.Get("APK"));
                        Common.LogImpl("1524308", "Version appli " + BA.NumberToString(B4AApplication.getVersionCode()), 0);
                        main.mostCurrent._customlistview_infover._addtextitem(_mapsoft.Get("Information1"), _mapsoft.Get("Information1"));
                        main.mostCurrent._customlistview_infover._addtextitem(_mapsoft.Get("Information2"), _mapsoft.Get("Information2"));
                        break;

                    case 14:
                        this.state = 19;
                        // ImportantUpdate true hides the Later button, leaving only the download;
                        // otherwise both buttons are offered.
                        if (_mapsoft.Get("ImportantUpdate").equals(true)) {
                            this.state = 16;
                        } else {
                            this.state = 18;
                        }
                        break;

                    case 16:
                        this.state = 19;
                        main.mostCurrent._btnreportdownload.setVisible(false);
                        break;

                    case 18:
                        this.state = 19;
                        main.mostCurrent._btnreportdownload.setVisible(true);
                        break;

                    case 19:
                        this.state = 20;
                        main.mostCurrent._pnlinfoversion.setVisible(true);
                        break;

                    case 20:
                        this.state = 21;
                        break;

                    case 21:
                        this.state = -1;
                        // A last 500 ms pause before the flow completes.
                        Common.Sleep(main.mostCurrent.activityBA, this, 500);
                        this.state = 25;
                        return;
                    case 25:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Saves the login and Wi-Fi settings to ConfLocal.json when the upload succeeded, and
     * completes with true in every case.
     */
    public static Common.ResumableSubWrapper _createconflocal(boolean _success_upload) throws Exception {
        ResumableSub_CreateConfLocal rsub = new ResumableSub_CreateConfLocal(null, _success_upload);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_CreateConfLocal extends BA.ResumableSub {
        public ResumableSub_CreateConfLocal(main parent, boolean _success_upload) {
            this.parent = parent;
            this._success_upload = _success_upload;
        }
        main parent;
        boolean _success_upload;
        JSONParser.JSONGenerator _jg = null;
        Map _mapparameter = null;
        boolean _result3 = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        this.state = 8;
                        // False skips the write and still completes with true.
                        if (_success_upload) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        _jg = new JSONParser.JSONGenerator();
                        _mapparameter = new Map();
                        _mapparameter.Initialize();
                        _mapparameter.Put("LoginUser", transfert_server._https_loginoneuser);
                        _mapparameter.Put("PasswordUser", transfert_server._https_pwdoneuser);
                        _mapparameter.Put("SSIDuser", main._ssidwifi);
                        _mapparameter.Put("PasswordWifi", main._pwdwifi);
                        _jg.Initialize(_mapparameter);
                        // Writes LoginUser, PasswordUser, SSIDuser and PasswordWifi; _initstart
                        // reads the first two back.
                        Common.WaitFor("complete", main.processBA, this, param._write_json_file(main.mostCurrent.activityBA, main._conflocal, _jg.ToPrettyString(4)));
                        this.state = 9;
                        return;
                    case 9:
                        this.state = 4;
                        _result3 = (Boolean) result[0];
                        break;

                    case 4:
                        this.state = 7;
                        if (!_result3) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        // A failed write only shows a toast, and the result is still true.
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Impossible de sauvegarder la configuration sur le t\u00e9l\u00e9phone"), true);
                        break;

                    case 7:
                        this.state = 8;
                        break;

                    case 8:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, true);
                        return;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a content URI for the file through FileProvider.getUriForFile with the authority
     * package name plus .provider, such as com.HH.IHMSensor.provider; that authority must match a
     * provider declared for the app.
     */
    public static Object _createfileprovideruri(String _folder, String _filename) throws Exception {
        JavaObject _provider = new JavaObject();
        JavaObject _contexto = new JavaObject();
        _contexto.InitializeContext(processBA);
        _provider.InitializeStatic("androidx.core.content.FileProvider");
        JavaObject _file1 = new JavaObject();
        _file1.InitializeNewInstance("java.io.File", new Object[]{_folder, _filename});
        return _provider.RunMethod("getUriForFile", new Object[]{_contexto.getObject(), B4AApplication.getPackageName() + ".provider", _file1.getObject()});
    }

    /**
     * Writes Localisation.json with one home entry and completes with true, even when the write
     * fails.
     */
    public static Common.ResumableSubWrapper _createlocalisation(boolean _succes_upload) throws Exception {
        ResumableSub_CreateLocalisation rsub = new ResumableSub_CreateLocalisation(null, _succes_upload);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_CreateLocalisation extends BA.ResumableSub {
        public ResumableSub_CreateLocalisation(main parent, boolean _succes_upload) {
            this.parent = parent;
            this._succes_upload = _succes_upload;
        }
        main parent;
        boolean _succes_upload;
        JSONParser.JSONGenerator _jg = null;
        Map _mapparameter = null;
        boolean _result3 = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        _jg = new JSONParser.JSONGenerator();
                        _mapparameter = new Map();
                        _mapparameter.Initialize();
                        // The count is _nbrehome plus 1, and the entry key uses the same number:
                        // with _nbrehome 0, address 0A1B2C3D4E5F and home SALON the file holds
                        // NberOfHome 1 and Home1 0A1B2C3D4E5F/SALON, the format _load_conf splits.
                        _mapparameter.Put("NberOfHome", main._nbrehome + 1);
                        _mapparameter.Put("Home" + BA.NumberToString(main._nbrehome + 1), main._macadd + "/" + main._newlocalisation);
                        _jg.Initialize(_mapparameter);
                        Common.WaitFor("complete", main.processBA, this, param._write_json_file(main.mostCurrent.activityBA, main._filelocalisation, _jg.ToPrettyString(4)));
                        this.state = 5;
                        return;
                    case 5:
                        this.state = 1;
                        _result3 = (Boolean) result[0];
                        break;

                    case 1:
                        this.state = 4;
                        if (!_result3) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Impossible de sauvegarder la configuration sur le t\u00e9l\u00e9phone"), true);
                        break;

                    case 4:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, true);
                        return;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Enter on the new-home field: an empty name only clears _new_location; otherwise the name is
     * normalized and added to the menu, and cockpit and the bluetooth service start.
     */
    public static String _edittext_location_enterpressed() throws Exception {
        if (mostCurrent._edittext_location.getText().equals("")) {
            _new_location = false;
        } else {
            mostCurrent._panel_local.setVisible(false);
            // Accents are removed, the name upper-cased and spaces dropped: Salle à manger becomes
            // SALLEAMANGER.
            _localisation_home = _removeaccents(mostCurrent._edittext_location.getText()).toUpperCase();
            _localisation_home = _localisation_home.replace(" ", "");
            // The menu grows by one 55 dip row, and the item is inserted at the last visible
            // index.
            mostCurrent._clv_menu._asview().setHeight(mostCurrent._clv_menu._asview().getHeight() + Common.DipToCurrent(55));
            mostCurrent._clv_menu._insertattextitem(mostCurrent._clv_menu._getlastvisibleindex(), _localisation_home, _localisation_home);
            mostCurrent._clv_menu._asview().setVisible(true);
            _new_location = true;
            Common.StartActivity(processBA, cockpit.getObject());
            Common.StartService(processBA, bluetooth.getObject());
        }
        return "";
    }

    /**
     * Hides the invalid-address label on any edit.
     */
    public static String _edittextmacaddress_textchanged(String _old, String _new) throws Exception {
        mostCurrent._lblctltext.setVisible(false);
        return "";
    }

    /**
     * Per-instance globals: a new wrapper for each view field before the layouts are loaded, plus
     * the transfer codes and file names.
     */
    public static String _globals() throws Exception {
        mostCurrent._clv_sensor = new customlistview();
        mostCurrent._cs = new CSBuilder();
        // The codes are zeroed and then assigned, so they always end as 1 to 18 with 6 and 14
        // unused; being static, they are reset on every activity creation.
        _nbrehome = 0;
        _download_file_hh = 0;
        _upload_file_hh = 0;
        _download_setup_hh = 0;
        _download_conf_hh = 0;
        _load_data_sav_hh = 0;
        _download_account = 0;
        _upload_account = 0;
        _uploadaccouthhdone = 0;
        _downloadparameters = 0;
        _checkfile = 0;
        _download_returnhhdone = 0;
        _uploadinstalldevice = 0;
        _downloadinfoversion = 0;
        _downloadapkversion = 0;
        _download_localisation = 0;
        _downloaddatapowerlive = 0;
        _download_file_hh = 1;
        _upload_file_hh = 2;
        _download_setup_hh = 3;
        _download_conf_hh = 4;
        _load_data_sav_hh = 5;
        _download_account = 7;
        _upload_account = 8;
        _uploadaccouthhdone = 9;
        _downloadparameters = 10;
        _checkfile = 11;
        _download_returnhhdone = 12;
        _uploadinstalldevice = 13;
        _downloadinfoversion = 15;
        _downloadapkversion = 16;
        _download_localisation = 17;
        _downloaddatapowerlive = 18;
        mostCurrent._btn_setup_sensor = new B4XViewWrapper();
        mostCurrent._lbl_icone_sensor = new B4XViewWrapper();
        mostCurrent._lbl_name = new B4XViewWrapper();
        mostCurrent._lbl_t_consigne = new B4XViewWrapper();
        mostCurrent._lbl_t_live = new B4XViewWrapper();
        mostCurrent._lbl_info_transfert = new LabelWrapper();
        mostCurrent._clv_menu = new customlistview();
        _ssidwifi = "";
        _pwdwifi = "";
        // File names used by the setup and home flows.
        _file_setup = "setup.txt";
        mostCurrent._edittext_location = new B4XViewWrapper();
        mostCurrent._panel_local = new B4XViewWrapper();
        mostCurrent._pnl_alerte = new B4XViewWrapper();
        mostCurrent._listview_power = new B4XViewWrapper();
        mostCurrent._xui = new B4XViewWrapper.XUI();
        mostCurrent._pnlaccount = new B4XViewWrapper();
        mostCurrent._pnlmain = new B4XViewWrapper();
        mostCurrent._webview1 = new WebViewWrapper();
        mostCurrent._extraweb = new WebViewExtras();
        mostCurrent._lblresultaccount = new B4XViewWrapper();
        mostCurrent._imageviewaccoutready = new B4XViewWrapper();
        mostCurrent._btnokaccount = new B4XViewWrapper();
        _accountcreated = false;
        mostCurrent._pnlfirstconf = new B4XViewWrapper();
        mostCurrent._lbletape1 = new B4XViewWrapper();
        mostCurrent._lblcxbox = new B4XViewWrapper();
        mostCurrent._lblcxgate = new B4XViewWrapper();
        mostCurrent._lblpower = new B4XViewWrapper();
        mostCurrent._lblstep2 = new B4XViewWrapper();
        mostCurrent._lblstep1 = new B4XViewWrapper();
        mostCurrent._lblstep = new B4XViewWrapper();
        mostCurrent._pnlstep2 = new B4XViewWrapper();
        mostCurrent._timeranim = new Timer();
        mostCurrent._timercommunication = new Timer();
        mostCurrent._b4ximageviewnetwork = new b4ximageview();
        mostCurrent._lblstep2r = new B4XViewWrapper();
        mostCurrent._lblstep4 = new B4XViewWrapper();
        mostCurrent._lblfindhhdone = new B4XViewWrapper();
        mostCurrent._lblstep3r = new B4XViewWrapper();
        mostCurrent._lbletape2 = new B4XViewWrapper();
        mostCurrent._btnsendparam1 = new B4XViewWrapper();
        mostCurrent._lblback = new B4XViewWrapper();
        mostCurrent._lblnext = new B4XViewWrapper();
        mostCurrent._lblsteptext = new B4XViewWrapper();
        mostCurrent._pnlconnexion = new B4XViewWrapper();
        mostCurrent._lblsearchwifi = new B4XViewWrapper();
        mostCurrent._pnlwifi = new B4XViewWrapper();
        mostCurrent._clvwifi = new customlistview();
        mostCurrent._listview1 = new B4XViewWrapper();
        mostCurrent._lblmesswarning = new B4XViewWrapper();
        mostCurrent._lblwarning = new B4XViewWrapper();
        mostCurrent._edittextmacaddress = new B4XViewWrapper();
        mostCurrent._lblctltext = new B4XViewWrapper();
        mostCurrent._dialogalerte = new b4xdialog();
        mostCurrent._lbl_waithhdone = new B4XViewWrapper();
        mostCurrent._pnlwifiok = new B4XViewWrapper();
        mostCurrent._btninstequip = new B4XViewWrapper();
        _localisation = "Localisation.json";
        _jsonfileparam = "Parameters.json";
        mostCurrent._imagemacaddress = new B4XViewWrapper();
        mostCurrent._btnconnect = new B4XViewWrapper();
        mostCurrent._edtlogin = new B4XViewWrapper();
        mostCurrent._edtpassword = new B4XViewWrapper();
        mostCurrent._pnl_connect = new B4XViewWrapper();
        mostCurrent._editpassword = new b4xfloattextfield();
        mostCurrent._btncreateaccount = new B4XViewWrapper();
        mostCurrent._btninitpassword = new B4XViewWrapper();
        mostCurrent._editlogin = new b4xfloattextfield();
        mostCurrent._btnlocal = new B4XViewWrapper();
        mostCurrent._lbl_loadprogress = new B4XViewWrapper();
        mostCurrent._btndownload = new B4XViewWrapper();
        mostCurrent._btnreportdownload = new B4XViewWrapper();
        mostCurrent._pnlinfoversion = new B4XViewWrapper();
        mostCurrent._listviewinfoversion = new B4XViewWrapper();
        mostCurrent._customlistview_infover = new customlistview();
        mostCurrent._progressdownload = new anotherprogressbar();
        mostCurrent._pnllogo = new B4XViewWrapper();
        mostCurrent._pnlnavig = new B4XViewWrapper();
        mostCurrent._access = new Accessibility.Accessibility2();
        mostCurrent._b4ximage = new b4ximageview();
        mostCurrent._b4ximage1 = new b4ximageview();
        mostCurrent._pnl_type_installation = new B4XViewWrapper();
        mostCurrent._pnllogoclient = new B4XViewWrapper();
        mostCurrent._b4ximagelogoclient = new b4ximageview();
        return "";
    }

    /**
     * Called with the outcome of account creation; on success it writes .htaccess and .htpasswd
     * for the account and starts their upload.
     */
    public static void _htaccesshtpasswdfile(boolean _success) throws Exception {
        ResumableSub_HtaccesshtpasswdFile rsub = new ResumableSub_HtaccesshtpasswdFile(null, _success);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_HtaccesshtpasswdFile extends BA.ResumableSub {
        public ResumableSub_HtaccesshtpasswdFile(main parent, boolean _success) {
            this.parent = parent;
            this._success = _success;
        }
        main parent;
        boolean _success;
        List _strlist = null;
        String[] _identifiant = null;
        boolean _result = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        _strlist = new List();
                        // Waits 1 second before building the files.
                        Common.Sleep(main.mostCurrent.activityBA, this, 1000);
                        this.state = 11;
                        return;
                    case 11:
                        this.state = 1;
                        _strlist.Initialize();
                        _strlist.Clear();
                        break;

                    case 1:
                        this.state = 10;
                        if (_success) {
                            this.state = 3;
                        } else {
                            this.state = 9;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        // _autorisation is split on a colon: part 0 is the account folder and
                        // login, part 1 the password, so acc1:pw1 gives acc1 and pw1.
                        _identifiant = Regex.Split(":", main._autorisation);
                        main._repaccount = _identifiant[0];
                        // Each .htaccess line ends with a carriage return (Chr 13).
                        _strlist.Add("SSLRequireSSL" + BA.ObjectToString(Common.Chr(13)));
                        _strlist.Add("" + BA.ObjectToString(Common.Chr(13)));
                        _strlist.Add("AuthName \"Page d'administration prot\u00e9g\u00e9e\"" + BA.ObjectToString(Common.Chr(13)));
                        _strlist.Add("AuthType Basic" + BA.ObjectToString(Common.Chr(13)));
                        // AuthUserFile points to the htaccess directory plus the account plus
                        // /.htpasswd.
                        _strlist.Add("AuthUserFile \"" + transfert_server._https_adress_htaccess + main._repaccount + "/.htpasswd\"" + BA.ObjectToString(Common.Chr(13)));
                        _strlist.Add("<Limit GET POST>" + BA.ObjectToString(Common.Chr(13)));
                        _strlist.Add("Require valid-user" + BA.ObjectToString(Common.Chr(13)));
                        _strlist.Add("</Limit>" + BA.ObjectToString(Common.Chr(13)));
                        Common.WaitFor("complete", main.processBA, this, param._write_file_setup(main.mostCurrent.activityBA, _strlist, ".htaccess", false, false));
                        this.state = 12;
                        return;
                    case 12:
                        this.state = 4;
                        _result = (Boolean) result[0];
                        _strlist.Clear();
                        // The .htpasswd line is login:password, exactly as split.
                        _strlist.Add(_identifiant[0] + ":" + _identifiant[1]);
                        Common.WaitFor("complete", main.processBA, this, param._write_file_setup(main.mostCurrent.activityBA, _strlist, ".htpasswd", false, false));
                        this.state = 13;
                        return;
                    case 13:
                        this.state = 4;
                        _result = (Boolean) result[0];
                        _strlist.Clear();
                        break;

                    case 4:
                        this.state = 7;
                        // Code 8 uploads the files only if the service is idle; on a failure
                        // outcome this whole branch is skipped.
                        if (Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        main._type_transfert = main._upload_account;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 7:
                        this.state = 10;
                        break;

                    case 9:
                        this.state = 10;
                        break;

                    case 10:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns a wrapper for start-up account loading; complete carries true when the login screen
     * is needed or no local configuration exists, and false once a logged-in start has finished.
     */
    public static Common.ResumableSubWrapper _initstart() throws Exception {
        ResumableSub_InitStart rsub = new ResumableSub_InitStart(null);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * Account start-up: reads ConfLocal.json and, with stored credentials, shows the main panel
     * and loads the homes, online through transfert_server or offline from Localisation.json.
     */
    public static class ResumableSub_InitStart extends BA.ResumableSub {
        public ResumableSub_InitStart(main parent) {
            this.parent = parent;
        }
        main parent;
        Map _datamap = null;
        Map _mapconf = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        this.state = 32;
                        // Without ConfLocal.json the flow goes straight to case 31 and completes
                        // with true.
                        if (File.Exists(File.getDirDefaultExternal(), main._conflocal)) {
                            this.state = 3;
                        } else {
                            this.state = 31;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        Common.WaitFor("complete", main.processBA, this, param._read_jsonfilemap(main.mostCurrent.activityBA, main._conflocal));
                        this.state = 33;
                        return;
                    case 33:
                        this.state = 4;
                        _datamap = (Map) result[0];
                        break;

                    case 4:
                        this.state = 31;
                        // An empty map also completes with true through case 31.
                        if (_datamap.getSize() != 0) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        transfert_server._https_loginoneuser = BA.ObjectToString(_datamap.Get("LoginUser"));
                        transfert_server._https_pwdoneuser = BA.ObjectToString(_datamap.Get("PasswordUser"));
                        break;

                    case 7:
                        this.state = 28;
                        // If either credential is empty, the login panels are shown and the flow
                        // completes with true.
                        if (!transfert_server._https_loginoneuser.equals("") && !transfert_server._https_pwdoneuser.equals("")) {
                            this.state = 11;
                        } else {
                            this.state = 9;
                        }
                        break;

                    case 9:
                        this.state = 28;
                        main.mostCurrent._pnlaccount.setVisible(true);
                        main.mostCurrent._pnl_connect.setVisible(true);
                        main._screenlogin = true;
                        Common.ReturnFromResumableSub(this, true);
                        return;

                    case 11:
                        this.state = 12;
                        // The user folder is the customers address plus the login plus a slash,
                        // and the account counts as created.
                        transfert_server._diruser = transfert_server._https_dircustomersaddress + transfert_server._https_loginoneuser + "/";
                        main._repaccount = transfert_server._https_loginoneuser;
                        main._accountcreated = true;
                        main.mostCurrent._pnlaccount.setVisible(false);
                        main.mostCurrent._pnlmain.setVisible(true);
                        break;

                    case 12:
                        this.state = 23;
                        // Online, the home list is downloaded with code 17; offline, after
                        // _alerte, it is read from the phone.
                        if (!main._noconnexion) {
                            this.state = 14;
                        } else {
                            this.state = 22;
                        }
                        break;

                    case 14:
                        this.state = 15;
                        break;

                    case 15:
                        this.state = 20;
                        // Case 17 starts an idle service; case 19 handles a service that is still
                        // running.
                        if (Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 17;
                        } else {
                            this.state = 19;
                        }
                        break;

                    case 17:
                        this.state = 20;
                        main._type_transfert = main._download_localisation;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 19:
                        // service still running: restart it
                        this.state = 20;
                        // A running service is stopped, given 500 ms, then started again with code
                        // 17.
                        Common.StopService(main.processBA, transfert_server.getObject());
                        Common.Sleep(main.mostCurrent.activityBA, this, 500);
                        this.state = 34;
                        return;
                    case 34:
                        this.state = 20;
                        main._type_transfert = main._download_localisation;
                        Common.StartService(main.processBA, transfert_server.getObject());
                        break;

                    case 20:
                        this.state = 23;
                        break;

                    case 22:
                        this.state = 23;
                        // Offline home list, read from Localisation.json.
                        Common.WaitFor("complete", main.processBA, this, param._read_jsonfilemap(main.mostCurrent.activityBA, main._filelocalisation));
                        this.state = 35;
                        return;
                    case 35:
                        this.state = 23;
                        _mapconf = (Map) result[0];
                        // No Localisation.json on the phone yet (no home installed) gives an empty map: no home to list.
                        if (_mapconf.getSize() != 0) {
                            main._load_conf(_mapconf);
                        }
                        break;

                    case 23:
                        this.state = 24;
                        Common.Sleep(main.mostCurrent.activityBA, this, 500);
                        this.state = 36;
                        return;
                    case 36:
                        this.state = 24;
                        break;

                    case 24:
                        // wait until the transfer service has stopped
                        this.state = 27;
                        if (!Common.IsPaused(main.processBA, transfert_server.getObject())) {
                            this.state = 26;
                        }
                        break;

                    case 26:
                        this.state = 24;
                        Common.Sleep(main.mostCurrent.activityBA, this, 0);
                        this.state = 37;
                        return;
                    case 37:
                        this.state = 24;
                        break;

                    case 27:
                        this.state = 28;
                        // After the service stops, the home count is logged and the flow completes
                        // with false.
                        Common.LogImpl("1852030", BA.NumberToString(main._nbreoflocalisation), 0);
                        Common.ReturnFromResumableSub(this, false);
                        return;

                    case 28:
                        this.state = 29;
                        break;

                    case 29:
                        this.state = 32;
                        break;

                    case 31:
                        this.state = 32;
                        Common.ReturnFromResumableSub(this, true);
                        return;

                    case 32:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns a wrapper that copies the server addresses from _parammap and completes with true.
     */
    public static Common.ResumableSubWrapper _initvar() throws Exception {
        ResumableSub_InitVar rsub = new ResumableSub_InitVar(null);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_InitVar extends BA.ResumableSub {
        public ResumableSub_InitVar(main parent) {
            this.parent = parent;
        }
        main parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = -1;
                        // Several addresses are the HHDOneParamAddress base plus a script name:
                        // base A/ with PHPUploadFile u.php gives A/u.php.
                        transfert_server._https_adressparameters = BA.ObjectToString(main._parammap.Get("HHDOneParamAddress"));
                        transfert_server._https_adress_upload = transfert_server._https_adressparameters + BA.ObjectToString(main._parammap.Get("PHPUploadFile"));
                        transfert_server._https_adresshhdone = BA.ObjectToString(main._parammap.Get("HHDOneAddress"));
                        transfert_server._https_read_file_php = transfert_server._https_adressparameters + BA.ObjectToString(main._parammap.Get("PHPInfoFile"));
                        transfert_server._https_mkdir_php = transfert_server._https_adressparameters + BA.ObjectToString(main._parammap.Get("PHPCreateDir"));
                        transfert_server._https_adress_delete = transfert_server._https_adressparameters + BA.ObjectToString(main._parammap.Get("PHPDeleteFile"));
                        transfert_server._https_dircustomersaddress = BA.ObjectToString(main._parammap.Get("DirCustomersAddress"));
                        transfert_server._https_dirsoftver = BA.ObjectToString(main._parammap.Get("DirSoftVer"));
                        transfert_server._https_adress_htaccess = BA.ObjectToString(main._parammap.Get("DirHtaccess"));
                        transfert_server._https_adress_createaccess = transfert_server._https_adressparameters + BA.ObjectToString(main._parammap.Get("PHPCreateAccess"));
                        // _uploadphp keeps the bare script name.
                        transfert_server._uploadphp = BA.ObjectToString(main._parammap.Get("PHPUploadFile"));
                        // The map is cleared after copying, so it holds nothing until the next
                        // _readparamters.
                        main._parammap.Clear();
                        Common.ReturnFromResumableSub(this, true);
                        return;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Tapping the wait label hides it.
     */
    public static String _lbl_waithhdone_click() throws Exception {
        mostCurrent._lbl_waithhdone.setVisible(false);
        return "";
    }

    /**
     * Wizard Back: subtracts 1 from _stepconf, then shows the screen for 1 to 4; other values
     * change nothing on screen but keep the new count.
     */
    public static String _lblback_click() throws Exception {
        _stepconf = _stepconf - 1;
        switch (BA.switchObjectToInt(_stepconf, 1, 2, 3, 4)) {
            case 0: {
                // Step 1 hides Back, since there is no earlier step, and restarts the animation.
                mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 1"));
                mostCurrent._pnlfirstconf.setVisible(true);
                mostCurrent._pnlconnexion.setVisible(false);
                mostCurrent._lblback.setVisible(false);
                mostCurrent._timeranim.setEnabled(true);
                mostCurrent._imagemacaddress.setVisible(true);
                break;
            }
            case 1: {
                // Returning to step 2 clears the typed address, so it must be entered again.
                mostCurrent._edittextmacaddress.setText(BA.ObjectToCharSequence(""));
                mostCurrent._pnlstep2.setVisible(true);
                mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 2"));
                mostCurrent._pnlfirstconf.setVisible(false);
                mostCurrent._pnlconnexion.setVisible(false);
                mostCurrent._timeranim.setEnabled(true);
                mostCurrent._imagemacaddress.setVisible(true);
                mostCurrent._lblnext.setEnabled(true);
                break;
            }
            case 2: {
                // stay on the same step while the animation is running
                _stepconf = 2;
                // Worked case: from 4, Back gives 3 and lands here; with the animation on,
                // _stepconf is set to 2 and a toast is shown, otherwise it is set back to 3 and
                // the step 3 screen is shown.
                if (mostCurrent._timeranim.getEnabled()) {
                    Common.ToastMessageShow(BA.ObjectToCharSequence("Veuillez attendre la fin de la configuration"), true);
                } else {
                    _stepconf = 3;
                    mostCurrent._edittextmacaddress.setText(BA.ObjectToCharSequence(""));
                    mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 3"));
                    mostCurrent._lblpower.setVisible(false);
                    mostCurrent._pnlconnexion.setVisible(true);
                    mostCurrent._timeranim.setInterval(500L);
                    mostCurrent._lblfindhhdone.setVisible(false);
                    mostCurrent._pnlwifi.setVisible(false);
                    mostCurrent._lblsearchwifi.setVisible(false);
                }
                break;
            }
            case 3: {
                // Reached from 5; the step is held at 4 and the search label is shown.
                _stepconf = 4;
                mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 4"));
                mostCurrent._lblpower.setVisible(false);
                mostCurrent._pnlstep2.setVisible(false);
                mostCurrent._timeranim.setInterval(500L);
                mostCurrent._lblfindhhdone.setVisible(false);
                mostCurrent._lblsearchwifi.setVisible(true);
                mostCurrent._pnlwifi.setVisible(false);
                break;
            }
        }
        return "";
    }

    /**
     * Wizard Next: adds 1 to _stepconf, then shows the screen for 1 to 4; other values change
     * nothing on screen. _controlinstall also calls it to resume the wizard.
     */
    public static String _lblnext_click() throws Exception {
        _stepconf = _stepconf + 1;
        switch (BA.switchObjectToInt(_stepconf, 1, 2, 3, 4)) {
            case 0: {
                mostCurrent._pnlconnexion.setVisible(false);
                mostCurrent._pnlaccount.setVisible(false);
                mostCurrent._pnlfirstconf.setVisible(true);
                mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 1"));
                // Step 1 starts the animation that alternates the two connection labels.
                mostCurrent._timeranim.setEnabled(true);
                break;
            }
            case 1: {
                mostCurrent._pnlstep2.setVisible(true);
                mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 2"));
                mostCurrent._pnlfirstconf.setVisible(false);
                mostCurrent._timeranim.setEnabled(true);
                mostCurrent._lblback.setVisible(true);
                break;
            }
            case 2: {
                // Next is disabled at step 3; _returnhhdone1 enables it again when the device
                // reports ConnectedToWifi, and so does Back to step 2.
                mostCurrent._lblnext.setEnabled(false);
                mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 3"));
                mostCurrent._lblpower.setVisible(false);
                mostCurrent._pnlconnexion.setVisible(true);
                mostCurrent._timeranim.setInterval(500L);
                mostCurrent._pnlwifi.setVisible(false);
                mostCurrent._lblsearchwifi.setVisible(false);
                mostCurrent._imagemacaddress.setVisible(true);
                break;
            }
            case 3: {
                // At step 4 the label changes only when the animation timer is off; _stepconf
                // stays 4 either way.
                if (mostCurrent._timeranim.getEnabled()) {
                    Common.ToastMessageShow(BA.ObjectToCharSequence("Veuillez attendre la fin de la configuration"), true);
                } else {
                    mostCurrent._lblsteptext.setText(BA.ObjectToCharSequence("Etape 4"));
                }
                break;
            }
        }
        return "";
    }

    /**
     * Called with the outcome of account creation: shows the result, deletes the local .htaccess
     * and .htpasswd, and rewrites HHDOne.json with reset flags.
     */
    public static void _load_account(boolean _success) throws Exception {
        ResumableSub_load_Account rsub = new ResumableSub_load_Account(null, _success);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_load_Account extends BA.ResumableSub {
        public ResumableSub_load_Account(main parent, boolean _success) {
            this.parent = parent;
            this._success = _success;
        }
        main parent;
        boolean _success;
        CanvasWrapper.BitmapWrapper _bitmap = null;
        JSONParser.JSONGenerator _jg = null;
        boolean _result3 = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        _bitmap = new CanvasWrapper.BitmapWrapper();
                        main.mostCurrent._imageviewaccoutready.setVisible(true);
                        main.mostCurrent._btnokaccount.setVisible(true);
                        _jg = new JSONParser.JSONGenerator();
                        break;

                    case 1:
                        this.state = 4;
                        // The two credential files are deleted here when present.
                        if (File.Exists(File.getDirDefaultExternal(), ".htaccess")) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        File.Delete(File.getDirDefaultExternal(), ".htaccess");
                        break;

                    case 4:
                        this.state = 7;
                        if (File.Exists(File.getDirDefaultExternal(), ".htpasswd")) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        File.Delete(File.getDirDefaultExternal(), ".htpasswd");
                        break;

                    case 7:
                        this.state = 8;
                        // CreateAccount true marks the file as being at the account stage, so
                        // _controlinstall resumes the wizard instead of opening installation.
                        main._accoutmap.Put("Localisation", "");
                        main._accoutmap.Put("CreateAccount", true);
                        main._accoutmap.Put("CreateWifiConnect", false);
                        main._accoutmap.Put("HHDONE", "");
                        main._accoutmap.Put("StartNewInstallation", true);
                        break;

                    case 8:
                        this.state = 13;
                        if (_success) {
                            this.state = 10;
                        } else {
                            this.state = 12;
                        }
                        break;

                    case 10:
                        this.state = 13;
                        main.mostCurrent._lblresultaccount.setVisible(true);
                        main.mostCurrent._webview1.setVisible(false);
                        main.mostCurrent._lblresultaccount.setText(BA.ObjectToCharSequence("F\u00e9licitation\nVotre compte a bien \u00e9t\u00e9 cr\u00e9e."));
                        _bitmap.Initialize(File.getDirAssets(), "OK1.png");
                        main.mostCurrent._imageviewaccoutready.SetBitmap(_bitmap.getObject());
                        main._accountcreated = true;
                        main.mostCurrent._btnokaccount.setText(BA.ObjectToCharSequence("Poursuivre"));
                        // Success saves step 1; on reload _controlinstall turns it into 0, and
                        // _lblnext_click then shows Etape 1. Failure saves 0.
                        main._accoutmap.Put("ConfigurationStep", 1);
                        break;

                    case 12:
                        this.state = 13;
                        main.mostCurrent._lblresultaccount.setVisible(true);
                        main.mostCurrent._webview1.setVisible(false);
                        main.mostCurrent._lblresultaccount.setText(BA.ObjectToCharSequence("Echec lors de la cr\u00e9ation de votre compte"));
                        _bitmap.Initialize(File.getDirAssets(), "KO1.png");
                        main.mostCurrent._imageviewaccoutready.SetBitmap(_bitmap.getObject());
                        main._accountcreated = false;
                        main.mostCurrent._btnokaccount.setText(BA.ObjectToCharSequence("Recommencez"));
                        main._accoutmap.Put("ConfigurationStep", 0);
                        break;

                    case 13:
                        this.state = -1;
                        // All device, sensor and beacon flags become false, and the credential and
                        // Wi-Fi fields empty, before the write.
                        main._accoutmap.Put("AddDevice", false);
                        main._accoutmap.Put("ModifDevice", false);
                        main._accoutmap.Put("DeleteDevice", false);
                        main._accoutmap.Put("AddSensor", false);
                        main._accoutmap.Put("ModifSensor", false);
                        main._accoutmap.Put("DeleteSensor", false);
                        main._accoutmap.Put("AddBeacon", false);
                        main._accoutmap.Put("ModifBeacon", false);
                        main._accoutmap.Put("DeleteBeacon", false);
                        main._accoutmap.Put("AccountLogin", "");
                        main._accoutmap.Put("AccountPassword", "");
                        main._accoutmap.Put("WifiSSID", "");
                        main._accoutmap.Put("WifiPassword", "");
                        main._accoutmap.Put("ProgDeviceType", "");
                        main._accoutmap.Put("ProgSensorType", "");
                        main._accoutmap.Put("ProgBeaconType", "");
                        main._accoutmap.Put("Location", "");
                        _jg.Initialize(main._accoutmap);
                        // Written to HHDOne.json with 4-space indentation.
                        Common.WaitFor("complete", main.processBA, this, param._write_json_file(main.mostCurrent.activityBA, "HHDOne.json", _jg.ToPrettyString(4)));
                        this.state = 14;
                        return;
                    case 14:
                        this.state = -1;
                        _result3 = (Boolean) result[0];
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fills the home menu from a Localisation.json map with NberOfHome entries Home1 to HomeN,
     * showing the part of each entry after the first slash.
     */
    public static String _load_conf(Map _mapconf) throws Exception {
        String[] _datasplit = null;
        mostCurrent._pnlmain.setVisible(true);
        // NberOfHome gives the count; 0 leaves the menu at its starting height.
        _nbreoflocalisation = (int) BA.ObjectToNumber(_mapconf.Get("NberOfHome"));
        // The height starts at one 55 dip row and grows by one row per home: 3 homes give 4 rows,
        // 220 dip.
        mostCurrent._clv_menu._asview().setHeight(Common.DipToCurrent(55));
        final int limit = _nbreoflocalisation;
        for (int _i = 1; _i <= limit; _i++) {
            // Home1 holding 0A1B2C3D4E5F/SALON shows SALON with value SALON; a value without a
            // slash throws on index 1.
            _datasplit = Regex.Split("/", BA.ObjectToString(_mapconf.Get("Home" + BA.NumberToString(_i))));
            mostCurrent._clv_menu._addtextitem(_datasplit[1], _datasplit[1]);
            mostCurrent._clv_menu._asview().setHeight(mostCurrent._clv_menu._asview().getHeight() + Common.DipToCurrent(55));
        }
        return "";
    }

    /**
     * Process globals: shared objects and default file names, set once per process before
     * _globals.
     */
    public static String _process_globals() throws Exception {
        _phone1 = new Phone();
        _type_transfert = 0;
        _localisation_home = "";
        _new_location = false;
        _type_transfert = 0;
        _screenlogin = false;
        _list_read_data_sensor = new List();
        _list_read_data_sav = new List();
        _list_read_setup = new List();
        _list_read_conf = new List();
        _list_read_cde = new List();
        _iu_setup_power_connected = new Object();
        _main_actif = false;
        _gatewayinterface = false;
        _autorisation = "";
        _repaccount = "";
        _replocalisation = "";
        _repaccounthhdone = "HHDOne";
        // Default temporary login file name; account creation replaces it with a generated name.
        _tempfilelogin = "Customer.acc";
        _datatempfilelogin = "";
        _hhdoneaccountfile = "";
        _responsehhdone = "";
        _macadd = "";
        _init = 0;
        _addsensor = 0;
        _addpower = 0;
        _filelocalparameters = false;
        _parammap = new Map();
        _accoutmap = new Map();
        _modeinstall = false;
        _newlocalisation = "";
        _filelocalisation = "Localisation.json";
        _filehddone = "HDDONE.json";
        _json_file_setup = "_setup.json";
        _jsonsoftversion = "SoftVersion.json";
        _apkfile = "";
        _nbreoflocalisation = 0;
        _stepconf = 0;
        _noconnexion = false;
        _diraccount = "";
        _conflocal = "ConfLocal.json";
        _init = 0;
        // After the zeroing above, _init, _addsensor and _addpower end as 0, 1 and 2.
        _addsensor = 1;
        _addpower = 2;
        return "";
    }

    /**
     * Returns a wrapper for parameter loading; complete carries the result of _initstart, or false
     * when Parameters.json gives an empty map or the update panel is shown.
     */
    public static Common.ResumableSubWrapper _readparamters() throws Exception {
        ResumableSub_ReadParamters rsub = new ResumableSub_ReadParamters(null);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_ReadParamters extends BA.ResumableSub {
        public ResumableSub_ReadParamters(main parent) {
            this.parent = parent;
        }
        main parent;
        Map _datamap = null;
        boolean _result10 = false;
        boolean _resultinitstart = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        // Reads Parameters.json after the download started at create with code 10
                        // has stopped.
                        Common.WaitFor("complete", main.processBA, this, param._read_jsonfilemap(main.mostCurrent.activityBA, main._jsonfileparam));
                        this.state = 9;
                        return;
                    case 9:
                        this.state = 1;
                        _datamap = (Map) result[0];
                        break;

                    case 1:
                        this.state = 8;
                        if (_datamap.getSize() != 0) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        main._parammap = _datamap;
                        // _initvar runs before _controlnewversion, so the transfer addresses are
                        // set when the version download starts.
                        Common.WaitFor("complete", main.processBA, this, main._initvar());
                        this.state = 10;
                        return;
                    case 10:
                        this.state = 4;
                        _result10 = (Boolean) result[0];
                        Common.LogImpl("1786442", "param " + BA.ObjectToString(_result10), 0);
                        Common.WaitFor("complete", main.processBA, this, main._controlnewversion());
                        this.state = 11;
                        return;
                    case 11:
                        this.state = 4;
                        break;

                    case 4:
                        this.state = 7;
                        // When the version check has opened the update panel, _initstart is
                        // skipped and the result stays false.
                        if (!main.mostCurrent._pnlinfoversion.getVisible()) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        Common.WaitFor("complete", main.processBA, this, main._initstart());
                        this.state = 12;
                        return;
                    case 12:
                        this.state = 7;
                        _resultinitstart = (Boolean) result[0];
                        break;

                    case 7:
                        this.state = 8;
                        break;

                    case 8:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, _resultinitstart);
                        return;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Strips accents by NFD decomposition and then drops every combining mark: é becomes e plus a
     * combining acute, which is removed, leaving e.
     */
    public static String _removeaccents(String _strtoformat) throws Exception {
        JavaObject _normalizer = new JavaObject();
        _normalizer.InitializeStatic("java.text.Normalizer");
        String _normalized = BA.ObjectToString(_normalizer.RunMethod("normalize", new Object[]{_strtoformat, "NFD"}));
        StringBuilderWrapper _result2 = new StringBuilderWrapper();
        _result2.Initialize();
        final int limit = _normalized.length() - 1;
        for (int _i = 0; _i <= limit; _i++) {
            // keep every character that is not a combining diacritical mark
            if (!Regex.IsMatch("\\p{InCombiningDiacriticalMarks}", BA.ObjectToString(_normalized.charAt(_i)))) {
                _result2.Append(BA.ObjectToString(_normalized.charAt(_i)));
            }
        }
        return _result2.ToString();
    }

    /**
     * Divides the text size of every text view and spinner by the system font scale, so the user's
     * font setting does not enlarge the layouts: with scale 1.25, a size of 20 becomes 16.
     */
    public static String _resetuserfontscale() throws Exception {
        // Only views present at call time are adjusted; create calls this after loading both
        // layouts.
        BA.IterableList _views = mostCurrent._activity.GetAllViewsRecursive();
        final int count = _views.getSize();
        for (int _i = 0; _i < count; _i++) {
            ConcreteViewWrapper _vw = (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(), (View) _views.Get(_i));
            // Buttons and edit fields are TextView subclasses, so this branch covers them; other
            // views are left alone.
            if (_vw.getObjectOrNull() instanceof TextView) {
                LabelWrapper _lbl = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _vw.getObject());
                _lbl.setTextSize(_lbl.getTextSize() / Accessibility.Accessibility2.GetUserFontScale());
            } else if (_vw.getObjectOrNull() instanceof SpinnerWrapper.B4ASpinner) {
                SpinnerWrapper _spn = (SpinnerWrapper) AbsObjectWrapper.ConvertToWrapper(new SpinnerWrapper(), (SpinnerWrapper.B4ASpinner) _vw.getObject());
                _spn.setTextSize(_spn.getTextSize() / Accessibility.Accessibility2.GetUserFontScale());
            }
        }
        return "";
    }

    /**
     * Device contact callback: hides the Wi-Fi list and shows a timeout message, or a connecting
     * message when no file has come back; with a file and no timeout the text is left as it is.
     */
    public static String _returnhhdone(boolean _fileexists, boolean _timeout) throws Exception {
        mostCurrent._clvwifi._asview().setVisible(false);
        if (_timeout) {
            mostCurrent._lbl_waithhdone.setText(BA.ObjectToCharSequence("La HHDOne ne r\u00e9pond pas.\nAssurez-vous que les param\u00e8tres du r\u00e9seau wifi sont corrects"));
        } else if (!_fileexists) {
            mostCurrent._lbl_waithhdone.setText(BA.ObjectToCharSequence("Connexion en cours de la HHDone..."));
        }
        return "";
    }

    /**
     * Handles the status map returned by the device after the Wi-Fi settings were sent.
     */
    public static void _returnhhdone1(Map _response) throws Exception {
        ResumableSub_ReturnHHDOne1 rsub = new ResumableSub_ReturnHHDOne1(null, _response);
        rsub.resume(processBA, null);
    }

    /**
     * Walks statuses 1 to NbreStatus: ConnectedToWifi completes the step, NoConnectedToWifi shows
     * a failure, and other statuses are ignored. Exceptions go to catchState when it is non-zero.
     */
    public static class ResumableSub_ReturnHHDOne1 extends BA.ResumableSub {
        public ResumableSub_ReturnHHDOne1(main parent, Map _response) {
            this.parent = parent;
            this._response = _response;
        }
        main parent;
        Map _response;
        int _nbre_response = 0;
        int _nb = 0;
        JSONParser.JSONGenerator _jg = null;
        boolean _result3 = false;
        int step4;
        int limit4;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    switch (state) {
                        case -1:
                            return;

                        case 0:
                            this.state = 1;
                            main.mostCurrent._clvwifi._asview().setVisible(false);
                            break;

                        case 1:
                            this.state = 25;
                            // An empty map means no answer, and the not-responding message is
                            // shown.
                            if (_response.getSize() != 0) {
                                this.state = 3;
                            } else {
                                this.state = 24;
                            }
                            break;

                        case 3:
                            this.state = 4;
                            _nbre_response = (int) BA.ObjectToNumber(_response.Get("NbreStatus"));
                            break;

                        case 4:
                            // loop over every status returned by the HHDOne
                            this.state = 19;
                            // Cases 26 and 27 form the loop from 1 to NbreStatus: 26 tests the
                            // bound, the body runs, and 27 adds the step; NbreStatus 0 skips the
                            // body.
                            step4 = 1;
                            limit4 = _nbre_response;
                            _nb = 1;
                            this.state = 26;
                            break;

                        case 26:
                            this.state = 19;
                            if ((step4 > 0 && _nb <= limit4) || (step4 < 0 && _nb >= limit4)) this.state = 6;
                            break;

                        case 27:
                            this.state = 26;
                            _nb = _nb + step4;
                            break;

                        case 6:
                            this.state = 7;
                            // Statuses are keyed by their number as text: 1, 2 and so on.
                            main._responsehhdone = BA.ObjectToString(_response.Get("" + BA.NumberToString(_nb)));
                            break;

                        case 7:
                            this.state = 18;
                            if (main._responsehhdone.equals("ConnectedToWifi")) {
                                this.state = 9;
                            } else if (main._responsehhdone.equals("NoConnectedToWifi")) {
                                this.state = 17;
                            }
                            break;

                        case 9:
                            this.state = 10;
                            // A successful connection enables Next again.
                            main.mostCurrent._lblnext.setEnabled(true);
                            break;

                        case 10:
                            this.state = 15;
                            // Deleting the temporary login file runs under catchState 14, so a
                            // failed delete is recorded with setLastException and the flow
                            // continues at case 15.
                            this.catchState = 14;
                            this.state = 12;
                            break;

                        case 12:
                            this.state = 15;
                            this.catchState = 14;
                            File.Delete(File.getDirDefaultExternal(), main._tempfilelogin);
                            break;

                        case 14:
                            this.state = 15;
                            this.catchState = 0;
                            break;

                        case 15:
                            this.state = 18;
                            this.catchState = 0;
                            main.mostCurrent._lbl_waithhdone.setVisible(false);
                            // ConfLocal.json is written without waiting for it to finish.
                            main._createconflocal(true);
                            main.mostCurrent._pnlwifiok.setVisible(true);
                            _jg = new JSONParser.JSONGenerator();
                            main._accoutmap.Put("CreateAccount", false);
                            main._accoutmap.Put("CreateWifiConnect", false);
                            // Saves step 4 with both flags false, which makes _controlinstall open
                            // installation on a later start.
                            main._accoutmap.Put("ConfigurationStep", 4);
                            _jg.Initialize(main._accoutmap);
                            Common.WaitFor("complete", main.processBA, this, param._write_json_file(main.mostCurrent.activityBA, "HHDOne.json", _jg.ToPrettyString(4)));
                            this.state = 28;
                            return;
                        case 28:
                            this.state = 18;
                            _result3 = (Boolean) result[0];
                            break;

                        case 17:
                            this.state = 18;
                            main.mostCurrent._lbl_waithhdone.setText(BA.ObjectToCharSequence("La HHDOne n'a pas r\u00e9ussi \u00e0 se connecter.\nAssurez-vous que les param\u00e8tres du r\u00e9seau wifi sont corrects"));
                            break;

                        case 18:
                            this.state = 27;
                            break;

                        case 19:
                            this.state = 22;
                            if (_nb == 0) {
                                this.state = 21;
                            }
                            break;

                        case 21:
                            this.state = 22;
                            main.mostCurrent._lbl_waithhdone.setText(BA.ObjectToCharSequence("La HHDOne ne r\u00e9pond pas.\nAssurez-vous que le Num\u00e9ro de la HHDOne est correct"));
                            break;

                        case 22:
                            this.state = 25;
                            break;

                        case 24:
                            this.state = 25;
                            main.mostCurrent._lbl_waithhdone.setText(BA.ObjectToCharSequence("La HHDOne ne r\u00e9pond pas.\nAssurez-vous que le Num\u00e9ro de la HHDOne est correct"));
                            break;

                        case 25:
                            this.state = -1;
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // With catchState 0 the exception propagates; otherwise the flow resumes at
                    // the catch state.
                    if (this.catchState == 0)
                        throw e;
                    this.state = this.catchState;
                    main.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Starts the APK install: a content URI with read permission on Android N and later, a file
     * URI with the APK MIME type before that.
     */
    public static String _sendinstallintent() throws Exception {
        IntentWrapper _install = new IntentWrapper();
        if (Phone.getSdkVersion() >= Build.VERSION_CODES.N) {
            _install.Initialize("android.intent.action.INSTALL_PACKAGE", BA.ObjectToString(_createfileprovideruri(starter._sharedfolder, _apkfile)));
            // The read grant lets the installer open the content URI.
            _install.setFlags(Bit.Or(_install.getFlags(), Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } else {
            // Before N a plain file path built from starter._sharedfolder and _apkfile is used.
            _install.Initialize("android.intent.action.VIEW", "file://" + File.Combine(starter._sharedfolder, _apkfile));
            _install.SetType("application/vnd.android.package-archive");
        }
        Common.StartActivity(processBA, _install.getObject());
        return "";
    }

    /**
     * Animation tick for the wizard: step 1 alternates two labels, step 2 blinks the power label,
     * and step 4 cycles the border of the search label; step 3 does nothing.
     */
    public static String _timeranim_tick() throws Exception {
        if (_stepconf == 1) {
            mostCurrent._lblpower.setVisible(false);
            // Each tick swaps which of the two connection labels is visible, one change per 500
            // ms.
            if (mostCurrent._lblcxgate.getVisible()) {
                mostCurrent._lblcxgate.setVisible(false);
                mostCurrent._lblcxbox.setVisible(true);
            } else {
                mostCurrent._lblcxgate.setVisible(true);
                mostCurrent._lblcxbox.setVisible(false);
            }
        } else if (_stepconf == 2) {
            mostCurrent._lblcxgate.setVisible(false);
            mostCurrent._lblcxbox.setVisible(false);
            if (!mostCurrent._lblpower.getVisible()) {
                mostCurrent._lblpower.setVisible(true);
            } else {
                mostCurrent._lblpower.setVisible(false);
            }
        } else if (_stepconf == 4) {
            // Step 4 speeds the timer up to 100 ms; Back and Next set it back to 500 ms.
            mostCurrent._timeranim.setInterval(100L);
            // cycle the border color through three states held in the tag
            if (0 == BA.ObjectToNumber(mostCurrent._lblfindhhdone.getTag())) {
                mostCurrent._lblfindhhdone.setTag(1);
                mostCurrent._lblfindhhdone.SetColorAndBorder(-10786686, Common.DipToCurrent(2), -2766534, Common.DipToCurrent(10));
            } else if (1 == BA.ObjectToNumber(mostCurrent._lblfindhhdone.getTag())) {
                mostCurrent._lblfindhhdone.setTag(2);
                mostCurrent._lblfindhhdone.SetColorAndBorder(-10786686, Common.DipToCurrent(2), -6105798, Common.DipToCurrent(10));
            } else if (2 == BA.ObjectToNumber(mostCurrent._lblfindhhdone.getTag())) {
                mostCurrent._lblfindhhdone.setTag(0);
                mostCurrent._lblfindhhdone.SetColorAndBorder(-10786686, Common.DipToCurrent(2), -2778052, Common.DipToCurrent(10));
            }
        }
        return "";
    }

    /**
     * Fires once, 60000 ms after being enabled: stops both timers and shows the communication
     * failure on the search label.
     */
    public static String _timercommunication_tick() throws Exception {
        mostCurrent._timercommunication.setEnabled(false);
        mostCurrent._timeranim.setEnabled(false);
        mostCurrent._lblfindhhdone.SetColorAndBorder(-2818048, Common.DipToCurrent(2), -2818048, Common.DipToCurrent(10));
        mostCurrent._lblfindhhdone.setText(BA.ObjectToCharSequence("La communication n'a pas abouti"));
        return "";
    }

    /**
     * Each finished page load in the account web view starts the account download (code 7) if
     * transfert_server is idle.
     */
    public static String _webview1_pagefinished(String _url) throws Exception {
        if (Common.IsPaused(processBA, transfert_server.getObject())) {
            _type_transfert = _download_account;
            Common.StartService(processBA, transfert_server.getObject());
        }
        return "";
    }

    /**
     * Answers the web view's HTTP authentication request with the login and password held in
     * transfert_server; the host and realm are not checked.
     */
    public static String[] _webview1_userandpasswordrequired(String _host, String _realm) throws Exception {
        String[] _logininfo = new String[2];
        _logininfo[0] = transfert_server._https_loginone;
        _logininfo[1] = transfert_server._https_pwdone;
        return _logininfo;
    }
}
