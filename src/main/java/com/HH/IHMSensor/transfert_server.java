/*
 * Runs as an Android service that moves files between the device's default external folder and an
 * HTTPS server, choosing its work from main._type_transfert, which must be set before the service
 * starts. service_create derives file names from main._localisation_home and prepares the shared
 * httpjob. service_start either downloads a known file at once or lists a server folder through
 * read_infoFile and passes the listing to Operation_File, which downloads, uploads or creates
 * folders by transfer type. Download results go to Action_Download and upload results to
 * statut_Upload; both notify the cockpit, main, setup, installation or power screens and usually
 * end with end_service. All steps share one httpjob, the static file, address and credential
 * fields, and _jobstatus, and each step rewrites them; every asynchronous sub is a resumable state
 * machine that returns at each wait and is resumed later by the runtime.
 */
package com.HH.IHMSensor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.SFtpWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import java.lang.reflect.Method;

/**
 * Every field the transfer logic uses is static, so values outlive a single service instance: a
 * later start sees what the previous run left unless service_create or service_start writes them
 * again.
 */
public class transfert_server extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy. The static subs reach other modules as
	 * mostCurrent._main, mostCurrent._cockpit and so on, so they need this to be non-null while
	 * they run.
	 */
	static transfert_server mostCurrent;
	/**
	 * Built once per process by the first onCreate and reused by later instances; every event, sub
	 * call and resumable wait in this class runs on it.
	 */
	public static BA processBA;
    private ServiceHelper _service;
	/**
	 * The class itself is used as the event target for the httpjob and as the service to stop in
	 * end_service.
	 */
	public static Class<?> getObject() {
		return transfert_server.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Only the first creation in the process builds processBA, runs main's
        // initializeProcessGlobals through reflection and loads the event subs. If that reflective
        // call throws, the exception is rethrown unchecked and creation fails.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.HH.IHMSensor", "com.HH.IHMSensor.transfert_server");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // Each instance gets its own ServiceHelper; end_service reaches it later through
        // mostCurrent._service to leave foreground mode.
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.HH.IHMSensor.transfert_server", processBA, _service, Common.Density);
		}
        // When the starter helper says startup is complete, service_create is raised here.
        // Otherwise it is raised later by the runnable queued in onStartCommand, just before
        // service_start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (transfert_server) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// If the starter helper cannot run the start now, the queued runnable raises
    	// service_create and then service_start in that order. This keeps the file-name setup of
    	// service_create ahead of the start logic that reads those names.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (transfert_server) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// With START_NOT_STICKY, Android does not recreate the service after killing it, so an
		// interrupted transfer is not restarted on its own.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
       super.onTaskRemoved(rootIntent);
    }
    /**
     * Raises service_start only if the sub was loaded. When it declares a parameter, the incoming
     * intent is first turned into an IntentWrapper by handleStartIntent.
     */
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (transfert_server) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        // service_destroy is raised while processBA.service and mostCurrent are still set; they
        // are cleared only afterwards and the process BA is marked paused.
        super.onDestroy();
        BA.LogInfo("** Service (transfert_server) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public IBinder onBind(Intent intent) {
		return null;
	}public static class transfert_server_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (transfert_server) OnReceive **");
            Intent in = new Intent(context, transfert_server.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		} 
    }
    public Common __c = null;
/**
 * Only used to read the SDK level in service_create and end_service.
 */
public static Phone _phone1 = null;
public static NotificationWrapper _notif_sensor = null;
public static List _list_data_temp = null;
/**
 * SFTP client used only by _upload_file.
 */
public static SFtpWrapper _s_ftp_transfert = null;
/**
 * The single httpjob behind every HTTPS step. Each step sets credentials and a request on it,
 * waits for its jobdone event, reads _success and releases it, so two steps must not drive it at
 * the same time.
 */
public static httpjob _https_transfert = null;
/**
 * Apart from _https_adressparameters, set in process_globals, and _https_adressdownload, rebuilt
 * before each download, these addresses are never assigned in this class and keep whatever other
 * code stores in them.
 */
public static String _https_adress_createaccess = "";
public static String _https_adress_upload = "";
public static String _https_read_file_php = "";
public static String _https_mkdir_php = "";
public static String _https_adress_delete = "";
public static String _https_adressparameters = "";
public static String _https_adresshhdone = "";
public static String _https_adressdownload = "";
public static String _https_dirsoftver = "";
public static String _https_dircustomersaddress = "";
public static String _https_adress_htaccess = "";
/**
 * _dirreadfile is the server folder listed by read_infoFile and sent as Dirfile when deleting;
 * service_start resets it to an empty string and statut_Upload sets it to HHDOne.
 */
public static String _diruser = "";
public static String _dirreadfile = "";
/**
 * Two credential pairs: the "one" pair serves parameters, account, version, folder and listing
 * requests; the "oneuser" pair serves per-site data downloads and the default upload.
 */
public static String _https_loginone = "";
public static String _https_pwdone = "";
public static String _https_loginoneuser = "";
public static String _https_pwdoneuser = "";
public static String _ftp_adress = "";
public static String _login = "";
public static String _pwd_ftp = "";
/**
 * Name of the file currently being moved. The local copy lives in the default external folder (the
 * APK in its shared subfolder) and the server copy is the same name appended to the download
 * address.
 */
public static String _filetotransfert = "";
public static String _jsonfiletotransfert = "";
/**
 * Filled by service_create from main._localisation_home; for a home of Site1 the live data JSON is
 * Site1_Data_Live_Sensor.json.
 */
public static String _file_data = "";
public static String _json_file_data = "";
public static String _file_setup = "";
public static String _json_file_setup = "";
public static String _json_file_datapower = "";
public static String _file_command = "";
public static String _pathserver = "";
public static String _file_conf = "";
public static String _jsonfileparam = "";
public static String _uploadphp = "";
public static String _fileuploadaccount = "";
public static String _repupload = "";
/**
 * Takes the status values set in process_globals: 1 during an SFTP upload, 2 while an HTTPS
 * request is pending, 3 after a completed transfer, 4 once the service is destroyed, 5 when the
 * server listing comes back empty.
 */
public static int _jobstatus = 0;
/**
 * Declared as zero and given 0 to 5 in process_globals; comparisons and assignments that use them
 * are meaningful only after process_globals has run.
 */
public static int _status_none = 0;
public static int _status_upload_working = 0;
public static int _status_download_working = 0;
public static int _status_done = 0;
public static int _status_destroy = 0;
public static int _statut_error = 0;
/**
 * Transfer codes compared with main._type_transfert; process_globals sets them to 1 to 18 (5 is
 * not used). For example, when main stores 10 the downloadparameters branch of service_start runs.
 */
public static int _download_file_hh = 0;
public static int _upload_file_hh = 0;
public static int _download_setup_hh = 0;
public static int _download_conf_hh = 0;
public static int _upload_conf_hh = 0;
public static int _download_account = 0;
public static int _upload_account = 0;
public static int _uploadaccouthhdone = 0;
public static int _downloadparameters = 0;
public static int _checkfile = 0;
public static int _download_returnhhdone = 0;
public static int _uploadinstalldevice = 0;
public static int _upload_conf_hddone = 0;
public static int _downloadinfoversion = 0;
public static int _downloadapkversion = 0;
public static int _download_localisation = 0;
public static int _downloaddatapowerlive = 0;
public static int _https = 0;
public static int _sftp = 0;
/**
 * These module fields are never assigned in this class; the subs only use them through mostCurrent
 * to name members of other modules.
 */
public dateutils _dateutils = null;
public com.HH.IHMSensor.main _main = null;
public com.HH.IHMSensor.bluetooth _bluetooth = null;
public com.HH.IHMSensor.param _param = null;
public com.HH.IHMSensor.setup_power_connected _setup_power_connected = null;
public com.HH.IHMSensor.setup _setup = null;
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
 * Starts the Action_Download state machine on processBA; like every resumable here it is given a
 * null parent.
 */
public static void  _action_download(boolean _success_download) throws Exception{
new ResumableSub_Action_Download(null,_success_download).resume(processBA, null);
}
/**
 * Each resumable keeps its locals as fields and runs a while/switch on state: "if (true) break"
 * loops with the new state, a WaitFor or Sleep stores the next state and returns, the runtime
 * later calls resume again with the awaited values in result, and state -1 ends it. parent is
 * always null, but every field read through it is static, so Java resolves it on the class.
 */
public static class ResumableSub_Action_Download extends BA.ResumableSub {
public ResumableSub_Action_Download(com.HH.IHMSensor.transfert_server parent,boolean _success_download) {
this.parent = parent;
this._success_download = _success_download;
}
com.HH.IHMSensor.transfert_server parent;
boolean _success_download;
List _listtemp = null;
List _datalistfile = null;
Map _mapconf = null;
boolean _result = false;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
return;
case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 32;
// Dispatches on the transfer type. Types not listed, such as the upload codes, go straight to
// state 32 and return without calling end_service.
if (mostCurrent._main._type_transfert==parent._download_file_hh) { 
this.state = 3;
}else if(mostCurrent._main._type_transfert==parent._download_setup_hh) { 
this.state = 5;
}else if(mostCurrent._main._type_transfert==parent._download_localisation) { 
this.state = 15;
}else if(mostCurrent._main._type_transfert==parent._download_conf_hh) { 
this.state = 17;
}else if(mostCurrent._main._type_transfert==parent._download_account) { 
this.state = 19;
}else if(mostCurrent._main._type_transfert==parent._downloadparameters) { 
this.state = 21;
}else if(mostCurrent._main._type_transfert==parent._downloadinfoversion) { 
this.state = 23;
}else if(mostCurrent._main._type_transfert==parent._downloadapkversion) { 
this.state = 25;
}else if(mostCurrent._main._type_transfert==parent._downloaddatapowerlive) { 
this.state = 27;
}if (true) break;

case 3:
this.state = 32;
// Live sensor data: the cockpit is told whether the download worked and then reloads the file just
// stored.
Common.CallSubNew2(processBA,mostCurrent._cockpit.getObject(),"alerte",_success_download);
Common.CallSubNew2(processBA,mostCurrent._cockpit.getObject(),"Read_JSONfile_Sensor",parent._filetotransfert);
_end_service();
if (true) break;

case 5:
this.state = 6;
Common.CallSubNew2(processBA,mostCurrent._cockpit.getObject(),"alerte",_success_download);
// The setup JSON name is rebuilt from the current home before reading; the WaitFor parks this sub
// until read_jsonfile raises complete, resuming at state 33.
parent._json_file_setup = mostCurrent._main._localisation_home+"_setup.json";
Common.WaitFor("complete", processBA, this, mostCurrent._param._read_jsonfile(processBA,parent._json_file_setup));
this.state = 33;
return;
case 33:
this.state = 6;
_listtemp = (List) result[0];
if (true) break;

case 6:
this.state = 9;
// Only a non-empty list is appended to the cockpit's setup list; an empty one leaves it as it was.
if (_listtemp.getSize()!=0) { 
this.state = 8;
}if (true) break;

case 8:
this.state = 9;
mostCurrent._cockpit._setupreadjsonlist.AddAll(_listtemp);
if (true) break;

case 9:
this.state = 10;
// After the setup file, the type is switched to download_file_hh and the site folder is listed, so
// Operation_File then checks the live data file and downloads it if the server copy is newer. The
// service is stopped from that chained work, not here.
mostCurrent._main._type_transfert = parent._download_file_hh;
parent._dirreadfile = parent._diruser+mostCurrent._main._localisation_home;
Common.WaitFor("complete", processBA, this, _read_infofile());
this.state = 34;
return;
case 34:
this.state = 10;
_datalistfile = (List) result[0];
if (true) break;

case 10:
this.state = 13;
if (_datalistfile.getSize()!=0) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
// Operation_File never reads its files argument, so a null array is passed.
_operation_file((SFtpWrapper.SFTPFileWrapper[])(Common.Null),_datalistfile);
if (true) break;

case 13:
this.state = 32;
if (true) break;

case 15:
this.state = 32;
// Site list: the JSON map read from the downloaded file goes to main's load_conf, then the service
// stops.
Common.WaitFor("complete", processBA, this, mostCurrent._param._read_jsonfilemap(processBA,parent._filetotransfert));
this.state = 35;
return;
case 35:
this.state = 32;
_mapconf = (Map) result[0];
Common.CallSubNew2(processBA,mostCurrent._main.getObject(),"load_conf",_mapconf);
_end_service();
if (true) break;

case 17:
this.state = 32;
Common.WaitFor("complete", processBA, this, mostCurrent._param._read_jsonfilemap(processBA,parent._filetotransfert));
this.state = 36;
return;
case 36:
this.state = 32;
_mapconf = (Map) result[0];
// The configuration map is read, but only InitStart is called on main, without the map.
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"InitStart");
_end_service();
if (true) break;

case 19:
this.state = 32;
// Account file: read_file_setup parses it first, then the file is copied to Customer.acc, the
// downloaded name is deleted locally and the same name is deleted on the server inside
// _dirreadfile.
Common.WaitFor("complete", processBA, this, mostCurrent._param._read_file_setup(processBA,parent._filetotransfert));
this.state = 37;
return;
case 37:
this.state = 32;
_result = (Boolean) result[0];
mostCurrent._main._tempfilelogin = "Customer.acc";
Common.File.Copy(Common.File.getDirDefaultExternal(),parent._filetotransfert,Common.File.getDirDefaultExternal(),mostCurrent._main._tempfilelogin);
Common.File.Delete(Common.File.getDirDefaultExternal(),parent._filetotransfert);
Common.WaitFor("complete", processBA, this, _https_delete_file(parent._https_adress_delete,parent._filetotransfert));
this.state = 38;
return;
case 38:
this.state = 32;
_result = (Boolean) result[0];
// main receives the result of the server delete, not the result of reading the file.
Common.CallSubNew2(processBA,mostCurrent._main.getObject(),"HtaccesshtpasswdFile",_result);
_end_service();
if (true) break;

case 21:
this.state = 32;
// Parameters, version info and APK downloads need no processing here; the file is already stored,
// so the service just stops.
_end_service();
if (true) break;

case 23:
this.state = 32;
_end_service();
if (true) break;

case 25:
this.state = 32;
_end_service();
if (true) break;

case 27:
this.state = 28;
// Live power data: same pattern as the setup file, but entries go to the cockpit's live power list
// before the service stops.
parent._json_file_setup = mostCurrent._main._localisation_home+"_Data_Live_Power.json";
Common.WaitFor("complete", processBA, this, mostCurrent._param._read_jsonfile(processBA,parent._json_file_setup));
this.state = 39;
return;
case 39:
this.state = 28;
_listtemp = (List) result[0];
if (true) break;

case 28:
this.state = 31;
if (_listtemp.getSize()!=0) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
mostCurrent._cockpit._data_livepower_readjsonlist.AddAll(_listtemp);
if (true) break;

case 31:
this.state = 32;
_end_service();
if (true) break;

case 32:
this.state = -1;
if (true) break;
}
        }
}
}
/**
 * Empty subs named after the events awaited with WaitFor; they do nothing when raised.
 */
public static void  _complete(List _datalistfile) throws Exception{
}
public static void  _jobdone() throws Exception{
}
/**
 * Always returns true, whatever the error and stack trace.
 */
public static boolean  _application_error(B4AException _error,String _stacktrace) throws Exception{
return true;
}
/**
 * Builds a content URI for folder/file through androidx FileProvider.getUriForFile with the
 * authority package name + ".provider". FileProvider throws if that authority or path is not
 * configured for the app.
 */
public static Object  _createfileprovideruri(String _folder,String _file) throws Exception{
JavaObject _providerjo = null;
JavaObject _context = null;
JavaObject _fileio = null;
_providerjo = new JavaObject();
_context = new JavaObject();
_context.InitializeContext(processBA);
_providerjo.InitializeStatic("androidx.core.content.FileProvider");
_fileio = new JavaObject();
_fileio.InitializeNewInstance("java.io.File",new Object[]{_folder,_file});
return _providerjo.RunMethod("getUriForFile",new Object[]{_context.getObject(),Common.Application.getPackageName()+".provider",_fileio.getObject()});
}
/**
 * Starts Download_file; its outcome is reported through Action_Download or an alert, not returned.
 */
public static void  _download_file() throws Exception{
new ResumableSub_Download_file(null).resume(processBA, null);
}
public static class ResumableSub_Download_file extends BA.ResumableSub {
public ResumableSub_Download_file(com.HH.IHMSensor.transfert_server parent) {
this.parent = parent;
}
com.HH.IHMSensor.transfert_server parent;
boolean _result = false;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
return;
case 0:
this.state = 1;
// Marks the job as downloading and fetches _https_adressdownload + _filetotransfert, waiting for
// Https_Download_File to raise complete.
parent._jobstatus = parent._status_download_working;
Common.WaitFor("complete", processBA, this, _https_download_file(parent._https_adressdownload+parent._filetotransfert));
this.state = 13;
return;
case 13:
this.state = 1;
_result = (Boolean) result[0];
if (true) break;

case 1:
this.state = 12;
// Branches on the httpjob's _success flag rather than on the Boolean just returned; both come from
// the same request.
if (parent._https_transfert._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 12;
parent._jobstatus = parent._status_done;
// On success the status becomes done and the sub sleeps 500 ms, resuming at state 14, before
// handing over to Action_Download.
Common.Sleep(processBA, this, 500);
this.state = 14;
return;
case 14:
this.state = 12;
_action_download(parent._https_transfert._success);
if (true) break;

case 5:
this.state = 6;
if (true) break;

case 6:
this.state = 11;
// On failure the alert goes to main when its login screen is showing, otherwise to the cockpit;
// the service stops in both cases.
if (mostCurrent._main._screenlogin) { 
this.state = 8;
}else {
this.state = 10;
}if (true) break;

case 8:
this.state = 11;
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"alertelogin");
_end_service();
if (true) break;

case 10:
this.state = 11;
Common.CallSubNew2(processBA,mostCurrent._cockpit.getObject(),"alerte",parent._https_transfert._success);
_end_service();
if (true) break;

case 11:
this.state = 12;
if (true) break;

case 12:
this.state = -1;
if (true) break;
}
        }
}
}
/**
 * On Android O and later the automatic foreground mode set in service_create is left before the
 * service is stopped; on older versions only StopService runs.
 */
public static String  _end_service() throws Exception{
if (_phone1.getSdkVersion()>=android.os.Build.VERSION_CODES.O) { 
mostCurrent._service.StopAutomaticForeground();
 };
Common.StopService(processBA,transfert_server.getObject());
return "";
}
/**
 * Returns a wrapper that raises complete with the Boolean success; callers read it from result[0]
 * after WaitFor.
 */
public static Common.ResumableSubWrapper  _https_createdir(String _link,String _dirname) throws Exception{
ResumableSub_Https_CreateDir rsub = new ResumableSub_Https_CreateDir(null,_link,_dirname);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Asks the server to create a folder: a GET to link?Dir=dirname with the "one" credentials. For
 * link mk.php and dirname Acc1/Site2 the request is mk.php?Dir=Acc1/Site2.
 */
public static class ResumableSub_Https_CreateDir extends BA.ResumableSub {
public ResumableSub_Https_CreateDir(com.HH.IHMSensor.transfert_server parent,String _link,String _dirname) {
this.parent = parent;
this._link = _link;
this._dirname = _dirname;
}
com.HH.IHMSensor.transfert_server parent;
String _link;
String _dirname;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
        try {
		switch (state) {
			case -1:
			{
Common.ReturnFromResumableSub(this,null);
return;
}
case 0:
this.state = 1;
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
if (true) break;

case 1:
//try
this.state = 12;
// catchState 11 routes any exception thrown while in the try states to state 11 instead of out of
// resume.
this.catchState = 11;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 11;
parent._https_transfert._download(_link+"?Dir="+_dirname);
parent._jobstatus = parent._status_download_working;
Common.WaitFor("jobdone", processBA, this, parent._https_transfert);
this.state = 13;
return;
case 13:
this.state = 4;
if (true) break;

case 4:
this.state = 9;
if (parent._https_transfert._success) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
Common.LogImpl("110420239","MKDir https Success ",0);
if (true) break;

case 8:
this.state = 9;
Common.LogImpl("110420241","MKDir https error",0);
// On failure the sub returns false here and skips state 9.
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;

case 9:
this.state = 12;
parent._https_transfert._release();
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;

case 11:
//catch
this.state = 12;
this.catchState = 0;
// The catch logs the recorded exception and still answers with the httpjob's current _success
// flag.
Common.LogImpl("110420249",BA.ObjectToString(Common.LastException(processBA)),0);
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;

case 12:
this.state = -1;
this.catchState = 0;
if (true) break;
}
        } 
       catch (Exception e) {
		// With catchState 0 the exception propagates to the caller; otherwise it is stored as the
		// last exception and the loop continues at the catch state.
		if (this.catchState == 0)
			throw e;
			this.state = this.catchState;
			processBA.setLastException(e);
       }
        }
}
}
/**
 * Same wrapper shape as Https_CreateDir; complete carries the delete's success.
 */
public static Common.ResumableSubWrapper  _https_delete_file(String _link,String _file_name) throws Exception{
ResumableSub_Https_delete_File rsub = new ResumableSub_Https_delete_File(null,_link,_file_name);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Https_delete_File extends BA.ResumableSub {
public ResumableSub_Https_delete_File(com.HH.IHMSensor.transfert_server parent,String _link,String _file_name) {
this.parent = parent;
this._link = _link;
this._file_name = _file_name;
}
com.HH.IHMSensor.transfert_server parent;
String _link;
String _file_name;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
        try {
		switch (state) {
			case -1:
			{
Common.ReturnFromResumableSub(this,null);
return;
}
case 0:
this.state = 1;
parent._jobstatus = parent._status_download_working;
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
if (true) break;

case 1:
//try
this.state = 12;
this.catchState = 11;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 11;
// Deletes a server file: a GET to link?File=name&Dirfile=folder, where the folder is the shared
// _dirreadfile, so callers must set it first; statut_Upload sets HHDOne right before its deletes.
parent._https_transfert._download(_link+"?File="+_file_name+"&Dirfile="+parent._dirreadfile);
parent._jobstatus = parent._status_download_working;
Common.WaitFor("jobdone", processBA, this, parent._https_transfert);
this.state = 13;
return;
case 13:
this.state = 4;
if (true) break;

case 4:
this.state = 9;
if (parent._https_transfert._success) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
Common.LogImpl("110551310","Delete https Success : "+_file_name,0);
if (true) break;

case 8:
this.state = 9;
Common.LogImpl("110551312","Delete https error",0);
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;

case 9:
this.state = 12;
parent._https_transfert._release();
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;

case 11:
//catch
this.state = 12;
this.catchState = 0;
Common.LogImpl("110551320",BA.ObjectToString(Common.LastException(processBA)),0);
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;

case 12:
this.state = -1;
this.catchState = 0;
if (true) break;
}
        } 
       catch (Exception e) {
		if (this.catchState == 0)
			throw e;
			this.state = this.catchState;
			processBA.setLastException(e);
       }
        }
}
}
/**
 * Same wrapper shape; complete carries whether the download succeeded and the file was written.
 */
public static Common.ResumableSubWrapper  _https_download_file(String _link) throws Exception{
ResumableSub_Https_Download_File rsub = new ResumableSub_Https_Download_File(null,_link);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Https_Download_File extends BA.ResumableSub {
public ResumableSub_Https_Download_File(com.HH.IHMSensor.transfert_server parent,String _link) {
this.parent = parent;
this._link = _link;
}
com.HH.IHMSensor.transfert_server parent;
String _link;
String _repdownload = "";
File.OutputStreamWrapper _out = null;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
			{
Common.ReturnFromResumableSub(this,null);
return;
}
case 0:
this.state = 1;
parent._jobstatus = parent._status_download_working;
// Default destination is the app's default external folder.
_repdownload = Common.File.getDirDefaultExternal();
if (true) break;

case 1:
//if
this.state = 10;
// Parameters, account, reply, version info and APK downloads use the "one" credentials; all other
// types, such as live data, setup and site files, use the "oneuser" pair.
if (mostCurrent._main._type_transfert==parent._downloadparameters || mostCurrent._main._type_transfert==parent._download_account || mostCurrent._main._type_transfert==parent._download_returnhhdone || mostCurrent._main._type_transfert==parent._downloadinfoversion || mostCurrent._main._type_transfert==parent._downloadapkversion) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
 if (true) break;

case 4:
//if
this.state = 7;
if (mostCurrent._main._type_transfert==parent._downloadapkversion) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// Only the APK is stored in the shared subfolder of the default external folder.
_repdownload = Common.File.getDirDefaultExternal()+"/shared";
 if (true) break;

case 7:
this.state = 10;
 if (true) break;

case 9:
this.state = 10;
parent._https_transfert._username = parent._https_loginoneuser;
parent._https_transfert._password = parent._https_pwdoneuser;
 if (true) break;

case 10:
this.state = 11;
parent._https_transfert._download(_link);
Common.WaitFor("jobdone", processBA, this, parent._https_transfert);
this.state = 17;
return;
case 17:
this.state = 11;
if (true) break;

case 11:
//if
this.state = 16;
if (parent._https_transfert._success) { 
this.state = 13;
}else {
this.state = 15;
}if (true) break;

case 13:
this.state = 16;
_out = new File.OutputStreamWrapper();
// OpenOutput with append false replaces any existing local copy; the response stream is copied
// into it and the output is closed before logging.
_out = Common.File.OpenOutput(_repdownload,parent._filetotransfert,false);
Common.File.Copy2(parent._https_transfert._getinputstream().getObject(), _out.getObject());
_out.Close();
Common.LogImpl("110223638","Download https Success",0);
if (true) break;

case 15:
this.state = 16;
Common.LogImpl("110223640","Download https error",0);
 if (true) break;

case 16:
this.state = -1;
// Both outcomes release the job before returning its success flag.
parent._https_transfert._release();
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;
}
        }
}
}
/**
 * Same wrapper shape; complete carries the upload's success.
 */
public static Common.ResumableSubWrapper  _https_upload_file(String _link) throws Exception{
ResumableSub_Https_Upload_File rsub = new ResumableSub_Https_Upload_File(null,_link);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Https_Upload_File extends BA.ResumableSub {
public ResumableSub_Https_Upload_File(com.HH.IHMSensor.transfert_server parent,String _link) {
this.parent = parent;
this._link = _link;
}
com.HH.IHMSensor.transfert_server parent;
String _link;
httpjob._multipartfiledata _mfd = null;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
			{
Common.ReturnFromResumableSub(this,null);
return;
}
case 0:
this.state = 1;
// One multipart part built from the local file in the default external folder, sent as an octet
// stream.
_mfd = new httpjob._multipartfiledata();
_mfd.Initialize();
_mfd.Dir = Common.File.getDirDefaultExternal();
_mfd.FileName = parent._filetotransfert;
// form field name expected by the upload script
_mfd.KeyName = "userfile";
_mfd.ContentType = "application/octet-stream";
if (true) break;

case 1:
//if
this.state = 8;
// The target folder and credentials depend on the type: the account-done upload goes to
// main._repaccounthhdone, the account upload to the customers folder + main._repaccount, and any
// other type to main._replocalisation.
if (mostCurrent._main._type_transfert==parent._uploadaccouthhdone) { 
this.state = 3;
}else if(mostCurrent._main._type_transfert==parent._upload_account) { 
this.state = 5;
}else {
this.state = 7;
}if (true) break;

case 3:
this.state = 8;
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
parent._repupload = mostCurrent._main._repaccounthhdone;
 if (true) break;

case 5:
this.state = 8;
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
parent._repupload = parent._https_dircustomersaddress+mostCurrent._main._repaccount;
 if (true) break;

case 7:
this.state = 8;
parent._https_transfert._username = parent._https_loginoneuser;
parent._https_transfert._password = parent._https_pwdoneuser;
parent._repupload = mostCurrent._main._replocalisation;
// In the default branch the passed link is replaced by parameters base + customers folder +
// account folder + "/" + _uploadphp.
_link = parent._https_adressparameters+parent._https_dircustomersaddress+mostCurrent._main._repaccount+"/"+parent._uploadphp;
 if (true) break;

case 8:
this.state = 9;
// POSTs to link?Dirfile=folder with a null field map and the single file part; for folder Acc1 the
// query is ?Dirfile=Acc1.
parent._https_transfert._postmultipart(_link+"?Dirfile="+parent._repupload,(Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(Common.Null)),Common.ArrayToList(new Object[]{_mfd}));
parent._jobstatus = parent._status_download_working;
Common.WaitFor("jobdone", processBA, this, parent._https_transfert);
this.state = 15;
return;
case 15:
this.state = 9;
if (true) break;

case 9:
//if
this.state = 14;
if (parent._https_transfert._success) { 
this.state = 11;
}else {
this.state = 13;
}if (true) break;

case 11:
this.state = 14;
Common.LogImpl("110354723","Upload https Success : "+parent._filetotransfert,0);
 if (true) break;

case 13:
this.state = 14;
Common.LogImpl("110354725","Upload https error",0);
 if (true) break;

case 14:
this.state = -1;
parent._https_transfert._release();
Common.ReturnFromResumableSub(this,parent._https_transfert._success);
return;
}
        }
}
}
/**
 * Starts Operation_File on a listing of "name;ticks" entries produced by read_infoFile.
 */
public static void  _operation_file(SFtpWrapper.SFTPFileWrapper[] _files,List _datalistfile) throws Exception{
new ResumableSub_Operation_File(null,_files,_datalistfile).resume(processBA, null);
}
/**
 * Acts on a server listing according to the transfer type: compares dates and downloads, uploads
 * local files, creates server folders or starts a direct download. Each listing entry is split on
 * ";" into the file name and the server modification time in ticks.
 */
public static class ResumableSub_Operation_File extends BA.ResumableSub {
public ResumableSub_Operation_File(com.HH.IHMSensor.transfert_server parent,SFtpWrapper.SFTPFileWrapper[] _files,List _datalistfile) {
this.parent = parent;
this._files = _files;
this._datalistfile = _datalistfile;
}
com.HH.IHMSensor.transfert_server parent;
SFtpWrapper.SFTPFileWrapper[] _files;
List _datalistfile;
BA.IterableList group9;
int index9;
int groupLen9;
BA.IterableList group33;
int index33;
int groupLen33;
long _time_zone = 0L;
long _date_file = 0L;
long _time_file = 0L;
Object _listing = null;
String[] _proper_file = null;
long _dateoffile = 0L;
boolean _result = false;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
return;
case 0:
this.state = 1;
// Timezone offset in hours converted to milliseconds; an offset of 2 gives 7200000.
_time_zone = (long) (Common.DateTime.getTimeZoneOffset()*3600000);
_date_file = 0;
_time_file = 0;
// Sets the DateTime date format used by the Date calls that log below; the parameters and live
// data branches switch it again.
Common.DateTime.setDateFormat("dd MMM yyyy HH:mm");
if (true) break;

case 1:
//if
this.state = 107;
// Dispatch on the transfer type; a type not listed falls to state 107 and the sub ends.
if (mostCurrent._main._type_transfert==parent._downloadparameters) { 
this.state = 3;
}else if(mostCurrent._main._type_transfert==parent._download_file_hh) { 
this.state = 23;
}else if(mostCurrent._main._type_transfert==parent._upload_file_hh) { 
this.state = 43;
}else if(mostCurrent._main._type_transfert==parent._upload_account) { 
this.state = 54;
}else if(mostCurrent._main._type_transfert==parent._uploadaccouthhdone || mostCurrent._main._type_transfert==parent._uploadinstalldevice) { 
this.state = 84;
}else if(mostCurrent._main._type_transfert==parent._download_setup_hh) { 
this.state = 92;
}else if(mostCurrent._main._type_transfert==parent._downloaddatapowerlive) { 
this.state = 94;
}else if(mostCurrent._main._type_transfert==parent._download_localisation) { 
this.state = 96;
}else if(mostCurrent._main._type_transfert==parent._download_conf_hh) { 
this.state = 98;
}else if(mostCurrent._main._type_transfert==parent._download_account) { 
this.state = 100;
}else if(mostCurrent._main._type_transfert==parent._upload_conf_hh) { 
this.state = 102;
}if (true) break;

case 3:
this.state = 4;
// Parameters branch: the target is Parameters.json at the parameters base address.
parent._filetotransfert = parent._jsonfileparam;
parent._https_adressdownload = parent._https_adressparameters;
Common.DateTime.setDateFormat("dd.MM.yyyy HH:mm:ss");
if (true) break;

case 4:
//for
this.state = 21;
group9 = _datalistfile;
index9 = 0;
groupLen9 = group9.getSize();
this.state = 108;
if (true) break;

case 108:
this.state = 21;
if (index9 < groupLen9) {
this.state = 6;
_listing = group9.Get(index9);
}
if (true) break;

case 109:
this.state = 108;
index9++;
if (true) break;

case 6:
this.state = 7;
// For an entry "Parameters.json;2000", index 0 holds the name and index 1 the server ticks.
_proper_file = Common.Regex.Split(";",BA.ObjectToString(_listing));
 if (true) break;

case 7:
//if
this.state = 20;
if ((_proper_file[0]).equals(parent._filetotransfert)) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
// The server ticks are parsed as a double and truncated to a long.
_date_file = (long) (Double.parseDouble(_proper_file[1]));
_dateoffile = 0;
 if (true) break;

case 10:
//if
this.state = 13;
// A missing local file leaves the local time at 0, so any positive server time leads to a
// download.
if (Common.File.Exists(Common.File.getDirDefaultExternal(),parent._filetotransfert)) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
_dateoffile = Common.File.LastModified(Common.File.getDirDefaultExternal(),parent._filetotransfert);
 if (true) break;

case 13:
this.state = 14;
Common.LogImpl("110027035",Common.DateTime.Date(_dateoffile),0);
Common.LogImpl("110027036",Common.DateTime.Date(_date_file),0);
if (true) break;

case 14:
//if
this.state = 19;
// Only a strictly newer server copy is downloaded: local 1500 against server 2000 downloads; equal
// or newer local copies are kept, main's ReadParamters runs and the service stops.
if (_dateoffile<_date_file) { 
this.state = 16;
}else {
this.state = 18;
}if (true) break;

case 16:
this.state = 19;
Common.LogImpl("110027040","Download",0);
_download_file();
 if (true) break;

case 18:
this.state = 19;
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"ReadParamters");
_end_service();
 if (true) break;

case 19:
// leaves the loop once the file has been found
this.state = 21;
 if (true) break;

case 20:
this.state = 109;
if (true) break;

case 21:
this.state = 107;
 if (true) break;

case 23:
this.state = 24;
// Live data branch: the target is the JSON live data file in the site folder.
parent._filetotransfert = parent._json_file_data;
// With diruser U/ and home Site1, the address becomes parameters base + U/Site1/.
parent._https_adressdownload = parent._https_adressparameters+parent._diruser+mostCurrent._main._localisation_home+"/";
Common.DateTime.setDateFormat("dd.MM.yyyy HH:mm:ss");
if (true) break;

case 24:
//for
this.state = 41;
group33 = _datalistfile;
index33 = 0;
groupLen33 = group33.getSize();
this.state = 110;
if (true) break;

case 110:
this.state = 41;
if (index33 < groupLen33) {
this.state = 26;
_listing = group33.Get(index33);
}else {
// No entry names the live data file (its gateway has not sent it yet): the service stops.
_end_service();
}
if (true) break;

case 111:
this.state = 110;
index33++;
if (true) break;

case 26:
this.state = 27;
_proper_file = Common.Regex.Split(";",BA.ObjectToString(_listing));
 if (true) break;

case 27:
//if
this.state = 40;
if ((_proper_file[0]).equals(parent._filetotransfert)) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 30;
_date_file = (long) (Double.parseDouble(_proper_file[1]));
_dateoffile = 0;
 if (true) break;

case 30:
//if
this.state = 33;
if (Common.File.Exists(Common.File.getDirDefaultExternal(),parent._filetotransfert)) { 
this.state = 32;
}if (true) break;

case 32:
this.state = 33;
_dateoffile = Common.File.LastModified(Common.File.getDirDefaultExternal(),parent._filetotransfert);
 if (true) break;

case 33:
this.state = 34;
Common.LogImpl("110027076",Common.DateTime.Date(_dateoffile),0);
Common.LogImpl("110027077",Common.DateTime.Date(_date_file),0);
if (true) break;

case 34:
//if
this.state = 39;
// Same rule as for parameters: download only when the server time is strictly later than the local
// one.
if (_dateoffile<_date_file) { 
this.state = 36;
}else {
this.state = 38;
}if (true) break;

case 36:
this.state = 39;
Common.LogImpl("110027081","Download",0);
_download_file();
 if (true) break;

case 38:
this.state = 39;
// The local copy is current, so the cockpit reloads it and the service stops.
Common.CallSubNew2(processBA,mostCurrent._cockpit.getObject(),"Read_JSONfile_Sensor",parent._filetotransfert);
_end_service();
 if (true) break;

case 39:
// leaves the loop once the file has been found
this.state = 41;
 if (true) break;

case 40:
this.state = 111;
if (true) break;

case 41:
this.state = 107;
 if (true) break;

case 43:
this.state = 44;
if (true) break;

case 44:
//if
this.state = 49;
// The command file is uploaded when either power screen has an action pending; otherwise the setup
// JSON is uploaded.
if (mostCurrent._setup_power_connected._action_command==Common.False && mostCurrent._power_interface._action_command==Common.False) { 
this.state = 48;
}else {
this.state = 46;
}if (true) break;

case 46:
this.state = 49;
parent._filetotransfert = parent._file_command;
 if (true) break;

case 48:
this.state = 49;
parent._filetotransfert = parent._json_file_setup;
 if (true) break;

case 49:
//if
this.state = 52;
// If the chosen local file is missing, nothing is uploaded and this branch neither reports nor
// calls end_service.
if (Common.File.Exists(Common.File.getDirDefaultExternal(),parent._filetotransfert)) { 
this.state = 51;
}if (true) break;

case 51:
this.state = 52;
Common.WaitFor("complete", processBA, this, _https_upload_file(parent._https_adress_upload));
this.state = 112;
return;
case 112:
this.state = 52;
_result = (Boolean) result[0];
parent._jobstatus = parent._status_done;
_statut_upload(_result);
_end_service();
 if (true) break;

case 52:
this.state = 107;
if (true) break;

case 54:
this.state = 55;
// Account upload: the customer folder is created first, and the files are uploaded only if that
// succeeded.
Common.WaitFor("complete", processBA, this, _https_createdir(parent._https_mkdir_php,parent._https_dircustomersaddress+mostCurrent._main._repaccount));
this.state = 113;
return;
case 113:
this.state = 55;
_result = (Boolean) result[0];
if (true) break;

case 55:
//if
this.state = 82;
if (_result) { 
this.state = 57;
}else {
this.state = 81;
}if (true) break;

case 57:
this.state = 58;
// The first file is the one named by service_create, .htpasswd.
parent._filetotransfert = parent._fileuploadaccount;
if (true) break;

case 58:
//if
this.state = 79;
if (Common.File.Exists(Common.File.getDirDefaultExternal(),parent._filetotransfert)) { 
this.state = 60;
}else {
this.state = 78;
}if (true) break;

case 60:
this.state = 61;
Common.WaitFor("complete", processBA, this, _https_upload_file(parent._https_adress_upload));
this.state = 114;
return;
case 114:
this.state = 61;
_result = (Boolean) result[0];
if (true) break;

case 61:
//if
this.state = 76;
if (_result) { 
this.state = 63;
}else {
this.state = 75;
}if (true) break;

case 63:
this.state = 64;
parent._jobstatus = parent._status_done;
// After the first upload succeeds, _fileuploadaccount is overwritten with .htaccess; it stays so
// until service_create sets .htpasswd again on the next creation.
parent._fileuploadaccount = ".htaccess";
parent._filetotransfert = parent._fileuploadaccount;
if (true) break;

case 64:
//if
this.state = 73;
if (Common.File.Exists(Common.File.getDirDefaultExternal(),parent._filetotransfert)) { 
this.state = 66;
}else {
this.state = 72;
}if (true) break;

case 66:
this.state = 67;
Common.WaitFor("complete", processBA, this, _https_upload_file(parent._https_adress_upload));
this.state = 115;
return;
case 115:
this.state = 67;
_result = (Boolean) result[0];
parent._jobstatus = parent._status_done;
if (true) break;

case 67:
//if
this.state = 70;
if (!_result) { 
this.state = 69;
}if (true) break;

case 69:
this.state = 70;
Common.LogImpl("110027134","Erreur Upload htaccess ",0);
 if (true) break;

case 70:
this.state = 73;
 if (true) break;

case 72:
this.state = 73;
Common.LogImpl("110027137","Erreur  fichier htaccess introuvable",0);
 if (true) break;

case 73:
this.state = 76;
 if (true) break;

case 75:
this.state = 76;
Common.LogImpl("110027140","Erreur Upload htpasswd",0);
 if (true) break;

case 76:
this.state = 79;
 if (true) break;

case 78:
this.state = 79;
Common.LogImpl("110027144","Erreur  fichier htpasswd introuvable",0);
 if (true) break;

case 79:
this.state = 82;
 if (true) break;

case 81:
this.state = 82;
Common.LogImpl("110027147","Erreur lors de la création du répertoire",0);
 if (true) break;

case 82:
this.state = 107;
// statut_Upload gets the outcome of the last step that set _result. For example, folder created,
// .htpasswd uploaded and .htaccess missing gives true; a failed .htaccess upload gives false.
_statut_upload(_result);
_end_service();
if (true) break;

case 84:
this.state = 85;
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
// If this file is missing locally, _result stays false, and statut_Upload still runs its polling
// for the type.
parent._filetotransfert = mostCurrent._main._hhdoneaccountfile;
if (true) break;

case 85:
//if
this.state = 90;
if (Common.File.Exists(Common.File.getDirDefaultExternal(),parent._filetotransfert)) { 
this.state = 87;
}else {
this.state = 89;
}if (true) break;

case 87:
this.state = 90;
Common.WaitFor("complete", processBA, this, _https_upload_file(parent._https_adress_upload));
this.state = 116;
return;
case 116:
this.state = 90;
_result = (Boolean) result[0];
if (true) break;

case 89:
this.state = 90;
Common.LogImpl("110027162","Erreur  fichier "+mostCurrent._main._hhdoneaccountfile+" introuvable",0);
 if (true) break;

case 90:
this.state = 107;
// No end_service here: statut_Upload stops the service itself for both of these types.
_statut_upload(_result);
if (true) break;

// Setup, live power, site list, configuration and account files are downloaded without any date
// comparison.
case 92:
this.state = 107;
parent._filetotransfert = parent._json_file_setup;
parent._https_adressdownload = parent._https_adressparameters+parent._diruser+mostCurrent._main._localisation_home+"/";
_download_file();
if (true) break;

case 94:
this.state = 107;
parent._filetotransfert = parent._json_file_datapower;
parent._https_adressdownload = parent._https_adressparameters+parent._diruser+mostCurrent._main._localisation_home+"/";
_download_file();
if (true) break;

case 96:
this.state = 107;
parent._filetotransfert = mostCurrent._main._filelocalisation;
parent._https_adressdownload = parent._https_adressparameters+parent._diruser;
_download_file();
if (true) break;

case 98:
this.state = 107;
parent._filetotransfert = mostCurrent._main._conflocal;
parent._https_adressdownload = parent._https_adressparameters+mostCurrent._main._diraccount;
_download_file();
if (true) break;

case 100:
this.state = 107;
// The account download keeps the address already held in _https_adressdownload.
parent._filetotransfert = mostCurrent._main._tempfilelogin;
_download_file();
if (true) break;

case 102:
this.state = 103;
// The result of creating the new site folder is stored, but the upload below is tried whatever it
// was.
Common.WaitFor("complete", processBA, this, _https_createdir(parent._https_mkdir_php,parent._https_dircustomersaddress+mostCurrent._main._repaccount+"/"+mostCurrent._main._newlocalisation));
this.state = 117;
return;
case 117:
this.state = 103;
_result = (Boolean) result[0];
parent._filetotransfert = mostCurrent._main._filelocalisation;
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
if (true) break;

case 103:
//if
this.state = 106;
if (Common.File.Exists(Common.File.getDirDefaultExternal(),parent._filetotransfert)) { 
this.state = 105;
}if (true) break;

case 105:
this.state = 106;
Common.WaitFor("complete", processBA, this, _https_upload_file(parent._https_adress_upload));
this.state = 118;
return;
case 118:
this.state = 106;
_result = (Boolean) result[0];
parent._jobstatus = parent._status_done;
_statut_upload(_result);
_end_service();
if (true) break;

case 106:
this.state = 107;
 if (true) break;

case 107:
this.state = -1;
if (true) break;
}
        }
}
}
/**
 * Each status and type field is first zeroed and then given its final value, so callers see only
 * the second set of assignments.
 */
public static String  _process_globals() throws Exception{
_phone1 = new Phone();
_notif_sensor = new NotificationWrapper();
_list_data_temp = new List();
_s_ftp_transfert = new SFtpWrapper();
_https_transfert = new httpjob();
_https_adress_createaccess = "";
_https_adress_upload = "";
_https_read_file_php = "";
_https_mkdir_php = "";
_https_adress_delete = "";
_https_adressparameters = "https://server.example/SystemeHHDONE/Parameters/";
_https_adresshhdone = "";
_https_adressdownload = "";
_https_dirsoftver = "";
_https_dircustomersaddress = "";
_https_adress_htaccess = "";
_diruser = "";
_dirreadfile = "";
_https_loginone = "parameter@server.example";
_https_pwdone = "YOUR_PASSWORD";
_https_loginoneuser = "";
_https_pwdoneuser = "";
_ftp_adress = "";
_login = "";
_pwd_ftp = "";
_filetotransfert = "";
_jsonfiletotransfert = "";
_file_data = "";
_json_file_data = "";
_file_setup = "";
_json_file_setup = "";
_json_file_datapower = "";
_file_command = "";
_pathserver = "";
_file_conf = "setup.txt";
_jsonfileparam = "Parameters.json";
_uploadphp = "";
_fileuploadaccount = "";
_repupload = "";
_jobstatus = 0;
_status_none = 0;
_status_upload_working = 0;
_status_download_working = 0;
_status_done = 0;
_status_destroy = 0;
_statut_error = 0;
_status_none = 0;
_status_upload_working = 1;
_status_download_working = 2;
_status_done = 3;
_status_destroy = 4;
_statut_error = 5;
_download_file_hh = 0;
_upload_file_hh = 0;
_download_setup_hh = 0;
_download_conf_hh = 0;
_upload_conf_hh = 0;
_download_account = 0;
_upload_account = 0;
_uploadaccouthhdone = 0;
_downloadparameters = 0;
_checkfile = 0;
_download_returnhhdone = 0;
_uploadinstalldevice = 0;
_upload_conf_hddone = 0;
_downloadinfoversion = 0;
_downloadapkversion = 0;
_download_localisation = 0;
_downloaddatapowerlive = 0;
_download_file_hh = 1;
_upload_file_hh = 2;
_download_setup_hh = 3;
_download_conf_hh = 4;
_upload_conf_hh = 6;
_download_account = 7;
_upload_account = 8;
_uploadaccouthhdone = 9;
_downloadparameters = 10;
_checkfile = 11;
_download_returnhhdone = 12;
_uploadinstalldevice = 13;
_upload_conf_hddone = 14;
_downloadinfoversion = 15;
_downloadapkversion = 16;
_download_localisation = 17;
_downloaddatapowerlive = 18;
_https = 0;
_sftp = 0;
_https = 1;
_sftp = 2;
return "";
}
/**
 * Returns a wrapper whose complete event carries the listing as a List of "name;ticks" strings.
 */
public static Common.ResumableSubWrapper  _read_infofile() throws Exception{
ResumableSub_read_infoFile rsub = new ResumableSub_read_infoFile(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Lists the server folder _dirreadfile. The server answers with a JSON array of objects holding
 * filename and mtime, and each becomes one "name;ticks" string.
 */
public static class ResumableSub_read_infoFile extends BA.ResumableSub {
public ResumableSub_read_infoFile(com.HH.IHMSensor.transfert_server parent) {
this.parent = parent;
}
com.HH.IHMSensor.transfert_server parent;
List _https_file_listofattributes = null;
List _datalistfile = null;
JSONParser _parser = null;
String _filename = "";
long _filedate = 0L;
int _i = 0;
Map _fileinfo = null;
long _targetdate = 0L;
int step16;
int limit16;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
			{
Common.ReturnFromResumableSub(this,null);
return;
}
case 0:
this.state = 1;
_https_file_listofattributes = new List();
_datalistfile = new List();
_https_file_listofattributes.Initialize();
_datalistfile.Initialize();
parent._https_transfert._username = parent._https_loginone;
parent._https_transfert._password = parent._https_pwdone;
// The request URL is the listing script address followed by _dirreadfile; an empty folder name
// lists the script's own default.
parent._https_transfert._download(parent._https_read_file_php+parent._dirreadfile);
Common.WaitFor("jobdone", processBA, this, parent._https_transfert);
this.state = 9;
return;
case 9:
this.state = 1;
if (true) break;

case 1:
//if
this.state = 8;
// A failed request skips parsing and returns an empty list, which callers treat as "server not
// reached".
if (parent._https_transfert._success==Common.True) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(parent._https_transfert._getstring());
_filename = "";
_filedate = 0;
// Expects a top-level JSON array whose items are objects; a different shape makes the parser or
// the cast throw.
_https_file_listofattributes = _parser.NextArray();
if (true) break;

case 4:
//for
this.state = 7;
step16 = 1;
// Loop bounds are 0 to size-1, so an empty array gives a limit of -1 and no iteration.
limit16 = _https_file_listofattributes.getSize()-1;
_i = 0 ;
this.state = 10;
if (true) break;

case 10:
this.state = 7;
if ((step16 > 0 && _i <= limit16) || (step16 < 0 && _i >= limit16)) this.state = 6;
if (true) break;

case 11:
this.state = 10;
_i = ((int)(0 + _i + step16)) ;
if (true) break;

case 6:
this.state = 11;
_fileinfo = new Map();
_fileinfo = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_https_file_listofattributes.Get(_i)));
_filename = BA.ObjectToString(_fileinfo.Get("filename"));
_filedate = BA.ObjectToLongNumber(_fileinfo.Get("mtime"));
// mtime is converted to ticks with dateutils so it can be compared with File.LastModified in
// Operation_File.
_targetdate = mostCurrent._dateutils._unixtimetoticks(processBA,_filedate);
// These format and timezone settings are applied again on every entry and stay in effect after the
// sub ends.
Common.DateTime.setDateFormat("dd.MM.yyyy");
Common.DateTime.setTimeFormat("HH:mm:ss");
Common.DateTime.SetTimeZone(Common.DateTime.getTimeZoneOffset());
// each entry is "name;ticks"
_datalistfile.Add(_filename+";"+BA.NumberToString(_targetdate));
if (true) break;

case 7:
this.state = 8;
if (true) break;

case 8:
this.state = -1;
Common.ReturnFromResumableSub(this,_datalistfile);
return;
}
        }
}
}
/**
 * Returns a wrapper whose complete event carries true when _filetotransfert is named in the
 * listing of _dirreadfile, and false when it is absent, the listing is empty or the request
 * failed.
 */
public static Common.ResumableSubWrapper  _requeteinfofile() throws Exception{
ResumableSub_RequeteInfoFile rsub = new ResumableSub_RequeteInfoFile(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_RequeteInfoFile extends BA.ResumableSub {
public ResumableSub_RequeteInfoFile(com.HH.IHMSensor.transfert_server parent) {
this.parent = parent;
}
com.HH.IHMSensor.transfert_server parent;
List _datalistfile = null;
Object _listing = null;
String[] _proper_file = null;
BA.IterableList group3;
int index3;
int groupLen3;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
			{
Common.ReturnFromResumableSub(this,null);
return;
}
case 0:
this.state = 1;
Common.WaitFor("complete", processBA, this, _read_infofile());
this.state = 13;
return;
case 13:
this.state = 1;
_datalistfile = (List) result[0];
if (true) break;

case 1:
//if
this.state = 12;
if (_datalistfile.getSize()!=0) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//for
this.state = 11;
group3 = _datalistfile;
index3 = 0;
groupLen3 = group3.getSize();
this.state = 14;
if (true) break;

case 14:
this.state = 11;
if (index3 < groupLen3) {
this.state = 6;
_listing = group3.Get(index3);
}
if (true) break;

case 15:
this.state = 14;
index3++;
if (true) break;

case 6:
this.state = 7;
_proper_file = Common.Regex.Split(";",BA.ObjectToString(_listing));
 if (true) break;

case 7:
//if
this.state = 10;
if ((_proper_file[0]).equals(parent._filetotransfert)) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
Common.ReturnFromResumableSub(this,true);
return;

case 10:
this.state = 15;
 if (true) break;

case 11:
this.state = 12;
 if (true) break;

case 12:
this.state = -1;
Common.ReturnFromResumableSub(this,false);
return;
}
        }
}
}
/**
 * On Android O and later the service is put in an automatic foreground mode, which end_service
 * leaves again.
 */
public static String  _service_create() throws Exception{
if (_phone1.getSdkVersion()>=android.os.Build.VERSION_CODES.O) { 
mostCurrent._service.AutomaticForegroundMode = 3;
 };
// All names derive from the current home; for Site1 they are Site1_setup.txt, Site1_setup.json,
// Site1_command.txt and so on.
_file_setup = mostCurrent._main._localisation_home+"_setup.txt";
_json_file_setup = mostCurrent._main._localisation_home+"_setup.json";
_file_data = mostCurrent._main._localisation_home+"_Data_Live_Sensor.txt";
_json_file_data = mostCurrent._main._localisation_home+"_Data_Live_Sensor.json";
_file_command = mostCurrent._main._localisation_home+"_command.txt";
_json_file_datapower = mostCurrent._main._localisation_home+"_Data_Live_Power.json";
// The account upload starts with .htpasswd, even if a previous run left .htaccess here.
_fileuploadaccount = ".htpasswd";
_list_data_temp.Initialize();
// The httpjob is initialized with this service class as its target and given the "one" credentials
// by default; every later step sets its own.
_https_transfert._initialize(processBA,"",getObject());
_https_transfert._username = _https_loginone;
_https_transfert._password = _https_pwdone;
return "";
}
public static String  _service_destroy() throws Exception{
// Only marks the status; no request is cancelled here.
_jobstatus = _status_destroy;
return "";
}
/**
 * Starts the start logic; the intent is passed in but not read.
 */
public static void  _service_start(IntentWrapper _startingintent) throws Exception{
new ResumableSub_Service_Start(null,_startingintent).resume(processBA, null);
}
public static class ResumableSub_Service_Start extends BA.ResumableSub {
public ResumableSub_Service_Start(com.HH.IHMSensor.transfert_server parent,IntentWrapper _startingintent) {
this.parent = parent;
this._startingintent = _startingintent;
}
com.HH.IHMSensor.transfert_server parent;
IntentWrapper _startingintent;
List _datalistfile = null;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
return;
case 0:
this.state = 1;
// Clears the folder so the listing below targets the listing script's default folder.
parent._dirreadfile = "";
if (true) break;

case 1:
//if
this.state = 24;
// These types need no listing and are downloaded at once; every other type goes through the
// listing and Operation_File.
if (mostCurrent._main._type_transfert==parent._downloadparameters) { 
this.state = 3;
}else if(mostCurrent._main._type_transfert==parent._downloadinfoversion) { 
this.state = 5;
}else if(mostCurrent._main._type_transfert==parent._downloadapkversion) { 
this.state = 7;
}else if(mostCurrent._main._type_transfert==parent._download_account) { 
this.state = 9;
}else {
this.state = 11;
}if (true) break;

case 3:
this.state = 24;
parent._filetotransfert = parent._jsonfileparam;
parent._https_adressdownload = parent._https_adressparameters;
_download_file();
 if (true) break;

case 5:
this.state = 24;
parent._filetotransfert = mostCurrent._main._jsonsoftversion;
parent._https_adressdownload = parent._https_adressparameters+parent._https_dircustomersaddress;
_download_file();
 if (true) break;

case 7:
this.state = 24;
parent._filetotransfert = mostCurrent._main._apkfile;
// The APK address is parameters base + customers folder + software folder, and the file is stored
// in the shared subfolder.
parent._https_adressdownload = parent._https_adressparameters+parent._https_dircustomersaddress+parent._https_dirsoftver;
_download_file();
 if (true) break;

case 9:
this.state = 24;
parent._filetotransfert = mostCurrent._main._tempfilelogin;
parent._https_adressdownload = parent._https_adressparameters;
_download_file();
 if (true) break;

case 11:
this.state = 12;
Common.WaitFor("complete", processBA, this, _read_infofile());
this.state = 25;
return;
case 25:
this.state = 12;
_datalistfile = (List) result[0];
if (true) break;

case 12:
//if
this.state = 23;
// An empty listing covers both a failed request and an empty folder; both set the error status and
// main._noconnexion, alert a screen and stop the service.
if (_datalistfile.getSize()!=0) { 
this.state = 14;
}else {
this.state = 16;
}if (true) break;

case 14:
this.state = 23;
_operation_file((SFtpWrapper.SFTPFileWrapper[])(Common.Null),_datalistfile);
mostCurrent._main._noconnexion = Common.False;
 if (true) break;

case 16:
this.state = 17;
parent._jobstatus = parent._statut_error;
Common.LogImpl("19961512","Impossible d'accéder au serveur",0);
mostCurrent._main._noconnexion = Common.True;
if (true) break;

case 17:
//if
this.state = 22;
// The cockpit is alerted for a setup download, main for any other type.
if (mostCurrent._main._type_transfert==parent._download_setup_hh) { 
this.state = 19;
}else {
this.state = 21;
}if (true) break;

case 19:
this.state = 22;
Common.CallSubNew2(processBA,mostCurrent._cockpit.getObject(),"alerte",Common.False);
 if (true) break;

case 21:
this.state = 22;
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"alerte");
 if (true) break;

case 22:
this.state = 23;
_end_service();
 if (true) break;

case 23:
this.state = 24;
 if (true) break;

case 24:
this.state = -1;
if (true) break;
}
        }
}
}
/**
 * Starts statut_Upload with the outcome of an upload.
 */
public static void  _statut_upload(boolean _success_upload) throws Exception{
new ResumableSub_statut_Upload(null,_success_upload).resume(processBA, null);
}
/**
 * Uploads _filetotransfert over SFTP to _pathserver + name, only if the local file exists;
 * completion is not awaited here.
 */
public static String  _upload_file() throws Exception{
_jobstatus = _status_upload_working;
if (Common.File.Exists(Common.File.getDirDefaultExternal(),_filetotransfert)) { 
_s_ftp_transfert.UploadFile(processBA,Common.File.getDirDefaultExternal(),_filetotransfert,_pathserver+_filetotransfert);
 };
return "";
}
/**
 * Reports an upload's result. For the account-done and install types it runs a handshake through
 * the HHDOne folder: it waits until the server removes the uploaded file, then waits for a reply
 * file named R + that name, downloads it, deletes it on the server and passes its content on.
 */
public static class ResumableSub_statut_Upload extends BA.ResumableSub {
public ResumableSub_statut_Upload(com.HH.IHMSensor.transfert_server parent,boolean _success_upload) {
this.parent = parent;
this._success_upload = _success_upload;
}
com.HH.IHMSensor.transfert_server parent;
boolean _success_upload;
boolean _fileexists = false;
long _time_agent_account = 0L;
boolean _timeout = false;
boolean _result = false;
Map _response = null;
boolean _result1 = false;

public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
		switch (state) {
			case -1:
return;
case 0:
this.state = 1;
if (true) break;

case 1:
//if
this.state = 90;
// Account uploads only notify main; the two handshake types follow; every other type reports to
// the visible screen.
if (mostCurrent._main._type_transfert==parent._upload_account) { 
this.state = 3;
}else if(mostCurrent._main._type_transfert==parent._uploadinstalldevice) { 
this.state = 5;
}else if(mostCurrent._main._type_transfert==parent._uploadaccouthhdone) { 
this.state = 38;
}else {
this.state = 69;
}if (true) break;

case 3:
this.state = 90;
Common.CallSubNew2(processBA,mostCurrent._main.getObject(),"load_Account",_success_upload);
 if (true) break;

case 5:
this.state = 6;
// Install handshake: the uploaded file is assumed present and its name is searched for in the
// HHDOne listing.
_fileexists = Common.True;
parent._filetotransfert = mostCurrent._main._hhdoneaccountfile;
_time_agent_account = Common.DateTime.getNow();
_timeout = Common.False;
parent._dirreadfile = "HHDOne";
if (true) break;

case 6:
// polls the server until the account file has been consumed or 10 s have passed
this.state = 13;
// Polls without pause until the file is gone or more than 10000 ms have passed. If it is still
// listed at 10001 ms, timeout becomes true and the loop exits with both flags true.
if (_fileexists && !_timeout) {
this.state = 8;
}
if (true) break;

case 8:
this.state = 9;
Common.WaitFor("complete", processBA, this, _requeteinfofile());
this.state = 91;
return;
case 91:
this.state = 9;
_fileexists = (Boolean) result[0];
if (true) break;

case 9:
//if
this.state = 12;
if (Common.DateTime.getNow()-_time_agent_account>10000) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
_timeout = Common.True;
 if (true) break;

case 12:
this.state = 6;
if (true) break;

case 13:
this.state = 14;
// The installation screen learns both flags through a delayed call, so it handles them after this
// sub yields.
Common.CallSubDelayed3(processBA,mostCurrent._installation.getObject(),"ReturnHHDOne",_fileexists,_timeout);
_time_agent_account = Common.DateTime.getNow();
if (true) break;

case 14:
//if
this.state = 36;
// Only when the file disappeared in time is the reply awaited; for account file acc.json the reply
// is Racc.json.
if (!_timeout && !_fileexists) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
parent._filetotransfert = "R"+mostCurrent._main._hhdoneaccountfile;
 if (true) break;

case 17:
// waits for the reply file, at most 30 s
this.state = 24;
if (!_fileexists && !_timeout) {
this.state = 19;
}
if (true) break;

case 19:
this.state = 20;
Common.WaitFor("complete", processBA, this, _requeteinfofile());
this.state = 92;
return;
case 92:
this.state = 20;
_fileexists = (Boolean) result[0];
if (true) break;

case 20:
//if
this.state = 23;
// The 30000 ms limit counts from the reset after the first phase, not from the start of the
// handshake.
if (Common.DateTime.getNow()-_time_agent_account>30000) { 
this.state = 22;
}if (true) break;

case 22:
this.state = 23;
_timeout = Common.True;
 if (true) break;

case 23:
this.state = 17;
if (true) break;

case 24:
//if
this.state = 35;
if (_fileexists) { 
this.state = 26;
}else {
this.state = 34;
}if (true) break;

case 26:
this.state = 27;
// Switching the type makes Https_Download_File use the "one" credentials and the default external
// folder.
mostCurrent._main._type_transfert = parent._download_returnhhdone;
Common.WaitFor("complete", processBA, this, _https_download_file(parent._https_adresshhdone+parent._filetotransfert));
this.state = 93;
return;
case 93:
this.state = 27;
_result = (Boolean) result[0];
if (true) break;

case 27:
//if
this.state = 32;
if (_result) { 
this.state = 29;
}else {
this.state = 31;
}if (true) break;

case 29:
this.state = 32;
parent._dirreadfile = "HHDOne";
// The reply is deleted on the server and then read locally by read_file_setup; the installation
// screen receives the delete result, while the read result stays in _result1.
Common.WaitFor("complete", processBA, this, _https_delete_file(parent._https_adress_delete,parent._filetotransfert));
this.state = 94;
return;
case 94:
this.state = 32;
_result = (Boolean) result[0];
Common.WaitFor("complete", processBA, this, mostCurrent._param._read_file_setup(processBA,parent._filetotransfert));
this.state = 95;
return;
case 95:
this.state = 32;
_result1 = (Boolean) result[0];
Common.CallSubDelayed2(processBA,mostCurrent._installation.getObject(),"ReturnHHDOne1",_result);
 if (true) break;

case 31:
this.state = 32;
Common.CallSubDelayed2(processBA,mostCurrent._installation.getObject(),"ReturnHHDOne1",_result);
 if (true) break;

case 32:
this.state = 35;
 if (true) break;

case 34:
this.state = 35;
// The reply never appeared: _result still holds its initial false.
Common.CallSubDelayed2(processBA,mostCurrent._installation.getObject(),"ReturnHHDOne1",_result);
 if (true) break;

case 35:
this.state = 36;
 if (true) break;

case 36:
this.state = 90;
_end_service();
 if (true) break;

case 38:
this.state = 39;
// Same handshake for the account-done upload, with limits of 100000 ms and 20000 ms, reporting to
// main instead of installation.
_fileexists = Common.True;
parent._filetotransfert = mostCurrent._main._hhdoneaccountfile;
_time_agent_account = Common.DateTime.getNow();
_timeout = Common.False;
parent._dirreadfile = "HHDOne";
if (true) break;

case 39:
// polls the server until the account file has been consumed or 100 s have passed
this.state = 46;
if (_fileexists && !_timeout) {
this.state = 41;
}
if (true) break;

case 41:
this.state = 42;
Common.WaitFor("complete", processBA, this, _requeteinfofile());
this.state = 96;
return;
case 96:
this.state = 42;
_fileexists = (Boolean) result[0];
if (true) break;

case 42:
//if
this.state = 45;
if (Common.DateTime.getNow()-_time_agent_account>100000) { 
this.state = 44;
}if (true) break;

case 44:
this.state = 45;
_timeout = Common.True;
 if (true) break;

case 45:
this.state = 39;
if (true) break;

case 46:
this.state = 47;
Common.CallSubDelayed3(processBA,mostCurrent._main.getObject(),"ReturnHHDOne",_fileexists,_timeout);
_time_agent_account = Common.DateTime.getNow();
if (true) break;

case 47:
//if
this.state = 67;
if (!_timeout && !_fileexists) { 
this.state = 49;
}if (true) break;

case 49:
this.state = 50;
parent._filetotransfert = "R"+mostCurrent._main._hhdoneaccountfile;
 if (true) break;

case 50:
// waits for the reply file, at most 20 s
this.state = 57;
if (!_fileexists && !_timeout) {
this.state = 52;
}
if (true) break;

case 52:
this.state = 53;
Common.WaitFor("complete", processBA, this, _requeteinfofile());
this.state = 97;
return;
case 97:
this.state = 53;
_fileexists = (Boolean) result[0];
if (true) break;

case 53:
//if
this.state = 56;
if (Common.DateTime.getNow()-_time_agent_account>20000) { 
this.state = 55;
}if (true) break;

case 55:
this.state = 56;
_timeout = Common.True;
 if (true) break;

case 56:
this.state = 50;
if (true) break;

case 57:
//if
this.state = 66;
if (_fileexists) { 
this.state = 59;
}else {
this.state = 65;
}if (true) break;

case 59:
this.state = 60;
mostCurrent._main._type_transfert = parent._download_returnhhdone;
Common.WaitFor("complete", processBA, this, _https_download_file(parent._https_adresshhdone+parent._filetotransfert));
this.state = 98;
return;
case 98:
this.state = 60;
_result = (Boolean) result[0];
if (true) break;

case 60:
//if
this.state = 63;
if (_result) { 
this.state = 62;
}if (true) break;

case 62:
this.state = 63;
parent._dirreadfile = "HHDOne";
Common.WaitFor("complete", processBA, this, _https_delete_file(parent._https_adress_delete,parent._filetotransfert));
this.state = 99;
return;
case 99:
this.state = 63;
_result = (Boolean) result[0];
// The downloaded reply is read as a JSON map, which becomes the response passed to main.
Common.WaitFor("complete", processBA, this, mostCurrent._param._read_jsonfilemap(processBA,parent._filetotransfert));
this.state = 100;
return;
case 100:
this.state = 63;
_response = (Map) result[0];
if (true) break;

case 63:
this.state = 66;
Common.CallSubDelayed2(processBA,mostCurrent._main.getObject(),"ReturnHHDOne1",_response);
 if (true) break;

case 65:
this.state = 66;
_response = new Map();
_response.Initialize();
// No reply: main receives an empty initialized map. When the reply download fails, the flow skips
// straight to the next delayed call and _response keeps its initial null.
Common.CallSubDelayed2(processBA,mostCurrent._main.getObject(),"ReturnHHDOne1",_response);
 if (true) break;

case 66:
this.state = 67;
 if (true) break;

case 67:
this.state = 90;
_end_service();
 if (true) break;

case 69:
this.state = 70;
if (true) break;

case 70:
//if
this.state = 89;
// Other uploads report to whichever power screen is showing. If that screen has an action command
// pending, the result is not forwarded and the flag is cleared instead.
if (mostCurrent._setup_power_connected._setup_power_layout) { 
this.state = 72;
}else if(mostCurrent._power_interface._power_interface_layout) { 
this.state = 80;
}else {
this.state = 88;
}if (true) break;

case 72:
this.state = 73;
if (true) break;

case 73:
//if
this.state = 78;
if (mostCurrent._setup_power_connected._action_command==Common.False) { 
this.state = 75;
}else {
this.state = 77;
}if (true) break;

case 75:
this.state = 78;
Common.CallSubNew2(processBA,mostCurrent._setup_power_connected.getObject(),"result_transfert_upload",_success_upload);
 if (true) break;

case 77:
this.state = 78;
mostCurrent._setup_power_connected._action_command = Common.False;
 if (true) break;

case 78:
this.state = 89;
 if (true) break;

case 80:
this.state = 81;
if (true) break;

case 81:
//if
this.state = 86;
if (mostCurrent._power_interface._action_command==Common.False) { 
this.state = 83;
}else {
this.state = 85;
}if (true) break;

case 83:
this.state = 86;
Common.CallSubNew2(processBA,mostCurrent._power_interface.getObject(),"result_transfert_upload",_success_upload);
 if (true) break;

case 85:
this.state = 86;
mostCurrent._power_interface._action_command = Common.False;
 if (true) break;

case 86:
this.state = 89;
 if (true) break;

case 88:
this.state = 89;
// When neither power screen is showing, the setup screen receives the result.
Common.CallSubNew2(processBA,mostCurrent._setup.getObject(),"result_transfert_upload",_success_upload);
 if (true) break;

case 89:
this.state = 90;
 if (true) break;

case 90:
this.state = -1;
if (true) break;
}
        }
}
}
}
