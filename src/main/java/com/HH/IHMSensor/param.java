/*
 * Saves the app's configuration files in the default external directory and rebuilds main's shared
 * lists and fields from them. Two plain helpers encrypt and decrypt a text file with AES, keyed
 * from the device identifier. Every other public method wraps a resumable state machine: the
 * wrapper runs it at once until its first WaitFor or return, then hands back a wrapper the caller
 * waits on for "complete". Json_Parameters and Json_Setup build maps from main's state and pass
 * pretty-printed JSON to _write_json_file, while read_file_setup, Read_JSONfile and
 * Read_JSONfileMap load files back into main's fields or into the static _readjsonlist and
 * _parammap. _process_globals must run first, because the cipher helpers and Read_JSONfile use
 * objects that only it creates.
 */
package com.HH.IHMSensor;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.agraham.encryption.CipherWrapper;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;

import b4a.example.dateutils;

/**
 * Code module that holds only static state and static methods; the state machines read other
 * modules' values through the fields of mostCurrent.
 */
public class param {
private static param mostCurrent = new param();
/**
 * Result of the latest Read_JSONfile call; it is emptied at the start of each call, so a failed
 * parse leaves it empty.
 */
public static List  _readjsonlist = null;
public static Phone _pi = null;
public static Phone.PhoneId _pi1 = null;
/**
 * UTF8 converter used by both cipher helpers; it is null until _process_globals runs.
 */
public static ByteConverter _bconv = null;
/**
 * Result of the latest Read_JSONfileMap call; a new empty map replaces it at the start of each
 * call.
 */
public static Map _parammap = null;
public Common __c = null;
public dateutils _dateutils = null;
public main _main = null;
public bluetooth _bluetooth = null;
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
 * Always throws, because a code module has no instance object to hand out.
 */
public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}
/**
 * Reads the whole named file from the default external directory and returns its AES/CBC plaintext
 * as UTF8 text. The key and IV are rebuilt from the device identifier exactly as _encryt_file
 * builds them, so decryption only matches when the same identifier branch is taken for both calls.
 */
public static String  _decrypt_file(BA _ba,final int _l,final String _nameinputfile) throws Exception{
String _key;
// From API level 29 (Q) the ANDROID_ID secure setting is used; older versions use the device id
// with "F" appended.
if (Phone.getSdkVersion()>=android.os.Build.VERSION_CODES.Q) {
_key = Phone.GetSettings("android_id");
}else {
_key = Phone.PhoneId.GetDeviceId()+"F";
}
// the device identifier serves both as AES key and as IV
byte[] _keybytes = _bconv.StringToBytes(_key,"UTF8");
CipherWrapper.KeyGeneratorWrapper _kg = new CipherWrapper.KeyGeneratorWrapper();
CipherWrapper _cipher = new CipherWrapper();
// AES accepts only 16, 24 or 32 byte keys and CBC needs a 16 byte IV, so the UTF8 length of the
// identifier string must fit these sizes or the cipher calls throw.
_cipher.Initialize("AES/CBC/PKCS5Padding");
_cipher.setInitialisationVector(_keybytes);
_kg.Initialize("AES");
_kg.KeyFromBytes(_keybytes);
_kg.KeyToBytes();
File.InputStreamWrapper _in = File.OpenInput(File.getDirDefaultExternal(),_nameinputfile);
// The whole file is read into a single buffer sized from BytesAvailable.
byte[] _data = new byte[_in.BytesAvailable()];
_in.ReadBytes(_data,0,_in.BytesAvailable());
_in.Close();
byte[] _decrypted = _cipher.Decrypt(_data,_kg.getKey(),true);
return _bconv.StringFromBytes(_decrypted,"UTF8");
}
/**
 * Encrypts the UTF8 bytes of _text with the same device-derived key and IV as _decrypt_file and
 * writes the ciphertext to the named file. It always returns an empty string; any failure reaches
 * the caller as an exception.
 */
public static String  _encryt_file(BA _ba,final String _text,final String _nameoutputfile) throws Exception{
String _key;
if (Phone.getSdkVersion()>=android.os.Build.VERSION_CODES.Q) {
_key = Phone.GetSettings("android_id");
}else {
_key = Phone.PhoneId.GetDeviceId()+"F";
}
// the device identifier serves both as AES key and as IV
byte[] _keybytes = _bconv.StringToBytes(_key,"UTF8");
CipherWrapper.KeyGeneratorWrapper _kg = new CipherWrapper.KeyGeneratorWrapper();
CipherWrapper _cipher = new CipherWrapper();
_cipher.Initialize("AES/CBC/PKCS5Padding");
_cipher.setInitialisationVector(_keybytes);
_kg.Initialize("AES");
_kg.KeyFromBytes(_keybytes);
_kg.KeyToBytes();
byte[] _encrypted = _cipher.Encrypt(_bconv.StringToBytes(_text,"UTF8"),_kg.getKey(),true);
// The false argument opens without appending, so earlier content of the file is replaced.
File.OutputStreamWrapper _out = File.OpenOutput(File.getDirDefaultExternal(),_nameoutputfile,false);
_out.WriteBytes(_encrypted,0,_encrypted.length);
_out.Close();
return "";
}
/**
 * Starts the Json_Parameters machine, which runs until it waits on the file write, and returns a
 * wrapper whose "complete" event carries the write result, or false on error.
 */
public static Common.ResumableSubWrapper  _json_parameters(BA _ba,final int _cdetype) throws Exception{
ResumableSub_Json_Parameters rsub = new ResumableSub_Json_Parameters(null,_ba,_cdetype);
rsub.resume(_ba.processBA == null ? _ba : _ba.processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Builds the parameter map for command type _cdetype and writes it as main._repaccount + ".json".
 */
public static class ResumableSub_Json_Parameters extends BA.ResumableSub {
public ResumableSub_Json_Parameters(param parent,BA _ba,final int _cdetype) {
this.parent = parent;
this._ba = _ba;
this._cdetype = _cdetype;
}
param parent;
BA _ba;

int _cdetype;
Map _mapparameter = null;
JSONParser.JSONGenerator _jg = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {

try {

    switch (state) {
        case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
_jg = new JSONParser.JSONGenerator();
break;

case 1:
//try
state = 14;
// catchState 13 sends any exception thrown in states 3 to 11 to the logging handler; the state 14
// set just above is immediately replaced by 3.
this.catchState = 13;
state = 3;
break;

case 3:
state = 4;
this.catchState = 13;
_mapparameter = new Map();
_mapparameter.Initialize();
break;

case 4:
//select
this.state = 11;
// switchObjectToInt returns the position of _cdetype among main's _init, _addpower and _addsensor.
// For example, a value equal to _addpower gives 1, which leads to state 8. A value matching none
// keeps state 11, so an empty map is written.
switch (BA.switchObjectToInt(_cdetype,mostCurrent._main._init,mostCurrent._main._addpower,mostCurrent._main._addsensor)) {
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
break;

case 6:
this.state = 11;
// The init command writes every parameter key; all values are empty except the mail account, the
// main MAC address and the app's version code.
_mapparameter.Put("AccessType","");
_mapparameter.Put("SubscriptionType","");
_mapparameter.Put("Duration","");
_mapparameter.Put("FirstDate","");
_mapparameter.Put("LastDate","");
_mapparameter.Put("Status","");
_mapparameter.Put("NumberOfSensor","");
_mapparameter.Put("NumberOfPower","");
_mapparameter.Put("NumberOfBeacon","");
_mapparameter.Put("MailAccount",mostCurrent._main._repaccount);
_mapparameter.Put("MainHHDOneMacAddress",mostCurrent._main._macadd);
_mapparameter.Put("HHDOneMacAddress2","");
_mapparameter.Put("HHDOneMacAddress3","");
_mapparameter.Put("SoftReleaseServer","");
_mapparameter.Put("SoftReleaseCustomer",B4AApplication.getVersionCode());
_mapparameter.Put("SoftReleaseHHDOneServer","");
_mapparameter.Put("SoftReleaseHHDOneCustomer","");
_mapparameter.Put("SoftReleaseHHDOneCustomer2","");
_mapparameter.Put("SoftReleaseHHDOneCustomer3","");
break;

case 8:
this.state = 11;
// Only NumberOfPower is written, so the file holds a single-key object with an empty value.
_mapparameter.Put("NumberOfPower","");
break;

case 10:
this.state = 11;
_mapparameter.Put("NumberOfSensor","");
break;

case 11:
this.state = 14;
_jg.Initialize(_mapparameter);
// The JSON is indented 4 spaces. Control leaves resume here and comes back in state 15 when
// _write_json_file raises "complete".
Common.WaitFor("complete", _ba, this, _write_json_file(_ba,mostCurrent._main._repaccount+".json",_jg.ToPrettyString(4)));
this.state = 15;
return;
case 15:
this.state = 14;
// result[0] is the boolean from _write_json_file, passed on as this sub's result.
Common.ReturnFromResumableSub(this,result[0]);
return;

case 13:
this.state = 14;
this.catchState = 0;
// Logs the stored exception and reports false to the waiting caller.
Common.LogImpl("14587562",BA.ObjectToString(Common.LastException(_ba)),0);
Common.ReturnFromResumableSub(this,false);
return;

case 14:
this.state = -1;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

    }
} 
catch (Exception e30) {
	// With no handler active (catchState 0) the exception leaves resume; otherwise it is recorded
	// as the last exception and the loop continues in the handler state.
	if (catchState == 0)
		 throw e30;
        state = catchState;
	(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e30);
	}
}
}
}
/**
 * Starts the Json_Setup machine; the returned wrapper's "complete" event carries the write result,
 * or false on error.
 */
public static Common.ResumableSubWrapper  _json_setup(BA _ba,final boolean _mode) throws Exception{
ResumableSub_Json_Setup rsub = new ResumableSub_Json_Setup(null,_ba,_mode);
rsub.resume(_ba.processBA == null ? _ba : _ba.processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Turns each line of main._list_read_setup into an object whose single key is "Pilote " plus the
 * line's first field, and writes the list of these objects as main._localisation_home +
 * "_setup.json".
 */
public static class ResumableSub_Json_Setup extends BA.ResumableSub {
public ResumableSub_Json_Setup(param parent,BA _ba,final boolean _mode) {
this.parent = parent;
this._ba = _ba;
this._mode = _mode;
}
param parent;
BA _ba;

boolean _mode;
int _size = 0;
Map[] _info_pilote = null;
Map[] _array_map = null;
List _list_map = null;
Object _value_p = null;
int _index_map = 0;
String[] _array_p = null;
JSONParser.JSONGenerator _jg = null;
BA.IterableList group8;
int groupLen8;
int index8;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {

try {

    switch (state) {
        case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
_jg = new JSONParser.JSONGenerator();
break;

case 1:
//try
state = 18;
this.catchState = 17;
state = 3;
break;

case 3:
state = 4;
this.catchState = 17;
// One pilot map and one wrapper map are allocated per line, and the line's list position indexes
// them.
_size = mostCurrent._main._list_read_setup.getSize();
_info_pilote = new Map[_size];
{
int d0 = _info_pilote.length;
for (int i0 = 0;i0 < d0;i0++) {
_info_pilote[i0] = new Map();
}
}
;
_array_map = new Map[_size];
{
int d0 = _array_map.length;
for (int i0 = 0;i0 < d0;i0++) {
_array_map[i0] = new Map();
}
}
;
_list_map = new List();
_list_map.Initialize();
break;

case 4:
//for
this.state = 15;
// States 19, 6, 7, the field-count branch, 14 and 20 together run one loop pass per line of the
// list.
group8 = mostCurrent._main._list_read_setup;
index8 = 0;
groupLen8 = group8.getSize();
this.state = 19;
break;

case 19:
this.state = 15;
if (index8 < groupLen8) {
this.state = 6;
_value_p = group8.Get(index8);}
break;

case 20:
this.state = 19;
index8++;
break;

case 6:
this.state = 7;
// The slot is the line's position as found by IndexOf on the source list.
_index_map = mostCurrent._main._list_read_setup.IndexOf(_value_p);
_info_pilote[_index_map].Initialize();
_array_map[_index_map].Initialize();
// Fields are split on ';'. For example, "1;Kitchen;AA:BB;25" gives 4 fields: pilot number,
// location, sensor MAC address and maximum temperature.
_array_p = Regex.Split(";",BA.ObjectToString(_value_p));
break;

case 7:
//select on the number of fields in the line
this.state = 14;
// 4 fields describe a sensor only, 10 add one controlled device, and 16 add the "@" second device.
// Any other count goes straight to state 14, so that pilot's map stays empty.
if (_array_p.length == 4) {
this.state = 9;
}else if (_array_p.length == 10) {
this.state = 11;
}else if (_array_p.length == 16) {
this.state = 13;
}
break;

case 9:
this.state = 14;
_info_pilote[_index_map].Put("Localisation",_array_p[1]);
_info_pilote[_index_map].Put("SensorMacAddress",_array_p[2]);
_info_pilote[_index_map].Put("MaxTemp",_array_p[3]);
// With no device data, the device keys are written blank and Pilote is set to "-", so every entry
// carries the same key set.
_info_pilote[_index_map].Put("DeviceMacAddress","");
_info_pilote[_index_map].Put("PowerIP","");
_info_pilote[_index_map].Put("Type","");
_info_pilote[_index_map].Put("Pilote","-");
_info_pilote[_index_map].Put("Control_Type","");
_info_pilote[_index_map].Put("SetTemp","");
_info_pilote[_index_map].Put("@DeviceMacAddress","");
_info_pilote[_index_map].Put("@PowerIP","");
_info_pilote[_index_map].Put("@Type","");
_info_pilote[_index_map].Put("@Pilote","");
_info_pilote[_index_map].Put("@Control_Type","");
_info_pilote[_index_map].Put("@SetTemp","");
break;

case 11:
this.state = 14;
_info_pilote[_index_map].Put("Localisation",_array_p[1]);
_info_pilote[_index_map].Put("SensorMacAddress",_array_p[2]);
_info_pilote[_index_map].Put("MaxTemp",_array_p[3]);
_info_pilote[_index_map].Put("DeviceMacAddress",_array_p[4]);
_info_pilote[_index_map].Put("PowerIP",_array_p[5]);
_info_pilote[_index_map].Put("Type",_array_p[6]);
_info_pilote[_index_map].Put("Pilote",_array_p[7]);
_info_pilote[_index_map].Put("Control_Type",_array_p[8]);
_info_pilote[_index_map].Put("SetTemp",_array_p[9]);
_info_pilote[_index_map].Put("@DeviceMacAddress","");
_info_pilote[_index_map].Put("@PowerIP","");
_info_pilote[_index_map].Put("@Type","");
_info_pilote[_index_map].Put("@Pilote","");
_info_pilote[_index_map].Put("@Control_Type","");
_info_pilote[_index_map].Put("@SetTemp","");
break;

case 13:
this.state = 14;
_info_pilote[_index_map].Put("Localisation",_array_p[1]);
_info_pilote[_index_map].Put("SensorMacAddress",_array_p[2]);
_info_pilote[_index_map].Put("MaxTemp",_array_p[3]);
_info_pilote[_index_map].Put("DeviceMacAddress",_array_p[4]);
_info_pilote[_index_map].Put("PowerIP",_array_p[5]);
_info_pilote[_index_map].Put("Type",_array_p[6]);
_info_pilote[_index_map].Put("Pilote",_array_p[7]);
_info_pilote[_index_map].Put("Control_Type",_array_p[8]);
_info_pilote[_index_map].Put("SetTemp",_array_p[9]);
_info_pilote[_index_map].Put("@DeviceMacAddress",_array_p[10]);
_info_pilote[_index_map].Put("@PowerIP",_array_p[11]);
_info_pilote[_index_map].Put("@Type",_array_p[12]);
_info_pilote[_index_map].Put("@Pilote",_array_p[13]);
_info_pilote[_index_map].Put("@Control_Type",_array_p[14]);
_info_pilote[_index_map].Put("@SetTemp",_array_p[15]);
break;

case 14:
this.state = 20;
// For example, a first field of "1" gives the key "Pilote 1". Each line appends one single-entry
// map to _list_map in source order.
_array_map[_index_map].Put("Pilote "+_array_p[0],_info_pilote[_index_map].getObject());
_list_map.Add(_array_map[_index_map].getObject());
break;

case 15:
this.state = 18;
// Initialize2 takes a list, so the file holds a JSON array of these objects.
_jg.Initialize2(_list_map);
Common.WaitFor("complete", _ba, this, _write_json_file(_ba,mostCurrent._main._localisation_home+"_setup.json",_jg.ToPrettyString(4)));
this.state = 21;
return;
case 21:
this.state = 18;
Common.ReturnFromResumableSub(this,result[0]);
return;

case 17:
this.state = 18;
this.catchState = 0;
// Logs the stored exception and reports false.
Common.LogImpl("14522073",BA.ObjectToString(Common.LastException(_ba)),0);
Common.ReturnFromResumableSub(this,false);
return;

case 18:
this.state = -1;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

    }
} 
catch (Exception e74) {
	// An exception with no active handler leaves resume; otherwise it is recorded and handled in
	// the catch state.
	if (catchState == 0)
		 throw e74;
        state = catchState;
	(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e74);
	}
}
}
}
/**
 * Creates the module's shared objects. It must run before _encryt_file, _decrypt_file and
 * _read_jsonfile, which use these objects without creating them.
 */
public static String  _process_globals() throws Exception{
_readjsonlist = new List();
_pi = new Phone();
_pi1 = new Phone.PhoneId();
_bconv = new ByteConverter();
_parammap = new Map();
return "";
}
/**
 * Starts read_file_setup; the wrapper's "complete" event carries true when the file gave usable
 * content, otherwise false.
 */
public static Common.ResumableSubWrapper  _read_file_setup(BA _ba,final String _file_name) throws Exception{
ResumableSub_read_file_setup rsub = new ResumableSub_read_file_setup(null,_ba,_file_name);
rsub.resume(_ba.processBA == null ? _ba : _ba.processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Reads _file_name from the default external directory into the main field that
 * main._type_transfert selects.
 */
public static class ResumableSub_read_file_setup extends BA.ResumableSub {
public ResumableSub_read_file_setup(param parent,BA _ba,final String _file_name) {
this.parent = parent;
this._ba = _ba;
this._file_name = _file_name;
}
param parent;
BA _ba;

String _file_name;
File.TextReaderWrapper _reader = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {

try {

    switch (state) {
        case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
_reader = new File.TextReaderWrapper();
break;

case 1:
//the file content depends on the current transfer type
this.state = 74;
// Setup, conf and data-sav transfers read every line into a list; account, upload and return
// transfers read only the first line. A type matching none of these goes to state 74 and yields
// false.
if (mostCurrent._main._type_transfert==mostCurrent._transfert_server._download_setup_hh) { 
this.state = 3;
}else if(mostCurrent._main._type_transfert==mostCurrent._transfert_server._download_conf_hh) { 
this.state = 17;
}else if(mostCurrent._main._type_transfert==mostCurrent._cockpit._load_data_sav_hh) { 
this.state = 31;
}else if(mostCurrent._main._type_transfert==mostCurrent._transfert_server._download_account) { 
this.state = 45;
}else if(mostCurrent._main._type_transfert==mostCurrent._transfert_server._uploadaccouthhdone) { 
this.state = 59;
}else if(mostCurrent._main._type_transfert==mostCurrent._transfert_server._download_returnhhdone) { 
this.state = 67;
}
break;

case 3:
this.state = 4;
// The current list is cleared and then replaced by the new list that ReadList returns.
mostCurrent._main._list_read_setup.Clear();
break;

case 4:
//try
this.state = 15;
this.catchState = 14;
this.state = 6;
break;

case 6:
this.state = 7;
this.catchState = 14;
_reader.Initialize(File.OpenInput(File.getDirDefaultExternal(),_file_name).getObject());
mostCurrent._main._list_read_setup = _reader.ReadList();
_reader.Close();
break;

case 7:
this.state = 12;
// An empty file gives false and any line gives true. An exception while opening or reading gives
// false through state 14.
if (mostCurrent._main._list_read_setup.getSize()==0) { 
this.state = 9;
}else {
this.state = 11;
}
break;

case 9:
this.state = 12;
Common.ReturnFromResumableSub(this,false);
return;

case 11:
this.state = 12;
Common.ReturnFromResumableSub(this,true);
return;

case 12:
this.state = 15;
break;

case 14:
this.state = 15;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

case 15:
this.state = 74;
this.catchState = 0;
break;

case 17:
this.state = 18;
mostCurrent._main._list_read_conf.Clear();
break;

case 18:
//try
this.state = 29;
this.catchState = 28;
this.state = 20;
break;

case 20:
this.state = 21;
this.catchState = 28;
_reader.Initialize(File.OpenInput(File.getDirDefaultExternal(),_file_name).getObject());
mostCurrent._main._list_read_conf = _reader.ReadList();
_reader.Close();
break;

case 21:
this.state = 26;
// Same rule as the setup branch: no lines gives false, any line gives true.
if (mostCurrent._main._list_read_conf.getSize()==0) { 
this.state = 23;
}else {
this.state = 25;
}
break;

case 23:
this.state = 26;
Common.ReturnFromResumableSub(this,false);
return;

case 25:
this.state = 26;
Common.ReturnFromResumableSub(this,true);
return;

case 26:
this.state = 29;
break;

case 28:
this.state = 29;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

case 29:
this.state = 74;
this.catchState = 0;
break;

case 31:
this.state = 32;
break;

case 32:
//try
this.state = 43;
this.catchState = 42;
this.state = 34;
break;

case 34:
this.state = 35;
this.catchState = 42;
_reader.Initialize(File.OpenInput(File.getDirDefaultExternal(),_file_name).getObject());
// The data-sav list is replaced directly by ReadList's result.
mostCurrent._main._list_read_data_sav = _reader.ReadList();
_reader.Close();
break;

case 35:
this.state = 40;
if (mostCurrent._main._list_read_data_sav.getSize()==0) { 
this.state = 37;
}else {
this.state = 39;
}
break;

case 37:
this.state = 40;
Common.ReturnFromResumableSub(this,false);
return;

case 39:
this.state = 40;
Common.ReturnFromResumableSub(this,true);
return;

case 40:
this.state = 43;
break;

case 42:
this.state = 43;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

case 43:
this.state = 74;
this.catchState = 0;
break;

case 45:
this.state = 46;
break;

case 46:
//try
this.state = 57;
this.catchState = 56;
this.state = 48;
break;

case 48:
this.state = 49;
this.catchState = 56;
_reader.Initialize(File.OpenInput(File.getDirDefaultExternal(),_file_name).getObject());
mostCurrent._main._autorisation = _reader.ReadLine();
_reader.Close();
break;

case 49:
this.state = 54;
// An empty first line counts as no authorisation and gives false.
if (mostCurrent._main._autorisation.equals("")) { 
this.state = 51;
}else {
this.state = 53;
}
break;

case 51:
this.state = 54;
Common.ReturnFromResumableSub(this,false);
return;

case 53:
this.state = 54;
Common.ReturnFromResumableSub(this,true);
return;

case 54:
this.state = 57;
break;

case 56:
this.state = 57;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

case 57:
this.state = 74;
this.catchState = 0;
break;

case 59:
this.state = 60;
break;

case 60:
//try
this.state = 65;
this.catchState = 64;
this.state = 62;
break;

case 62:
this.state = 65;
this.catchState = 64;
_reader.Initialize(File.OpenInput(File.getDirDefaultExternal(),_file_name).getObject());
// The result is true whatever the line holds, provided opening and reading do not throw.
mostCurrent._main._datatempfilelogin = _reader.ReadLine();
_reader.Close();
Common.ReturnFromResumableSub(this,true);
return;

case 64:
this.state = 65;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

case 65:
this.state = 74;
this.catchState = 0;
break;

case 67:
this.state = 68;
break;

case 68:
//try
this.state = 73;
this.catchState = 72;
this.state = 70;
break;

case 70:
this.state = 73;
this.catchState = 72;
_reader.Initialize(File.OpenInput(File.getDirDefaultExternal(),_file_name).getObject());
// As in the upload branch, only an exception gives false.
mostCurrent._main._responsehhdone = _reader.ReadLine();
_reader.Close();
Common.ReturnFromResumableSub(this,true);
return;

case 72:
this.state = 73;
this.catchState = 0;
Common.ReturnFromResumableSub(this,false);
return;

case 73:
this.state = 74;
this.catchState = 0;
break;

case 74:
// Shared exit that returns false, reached for example when no transfer type matched.
this.state = -1;
Common.ReturnFromResumableSub(this,false);
return;

    }
} 
catch (Exception e155) {
	// An exception with no active handler leaves resume; otherwise it is recorded and handled in
	// the catch state.
	if (catchState == 0)
		 throw e155;
        state = catchState;
	(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e155);
	}
}
}
}
/**
 * Starts Read_JSONfile; the wrapper's "complete" event carries the parsed list, or an empty list
 * on error.
 */
public static Common.ResumableSubWrapper  _read_jsonfile(BA _ba,final String _file_name) throws Exception{
ResumableSub_Read_JSONfile rsub = new ResumableSub_Read_JSONfile(null,_ba,_file_name);
rsub.resume(_ba.processBA == null ? _ba : _ba.processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Parses the named file as a JSON array into the static _readjsonlist and returns it; on error it
 * logs and returns the list emptied in state 0.
 */
public static class ResumableSub_Read_JSONfile extends BA.ResumableSub {
public ResumableSub_Read_JSONfile(param parent,BA _ba,final String _file_name) {
this.parent = parent;
this._ba = _ba;
this._file_name = _file_name;
}
param parent;
BA _ba;

String _file_name;
JSONParser _json = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {

try {

    switch (state) {
        case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
_json = new JSONParser();
// Emptying the shared list first means a failed parse returns an empty list rather than the
// previous file's content.
_readjsonlist.Initialize();
_readjsonlist.Clear();
break;

case 1:
//try
state = 6;
this.catchState = 5;
state = 3;
break;

case 3:
state = 6;
this.catchState = 5;
_json.Initialize(File.ReadString(File.getDirDefaultExternal(),_file_name));
// NextArray needs the text to start with a JSON array; other content throws and goes to the
// handler in state 5.
_readjsonlist = _json.NextArray();
Common.ReturnFromResumableSub(this,_readjsonlist);
return;

case 5:
this.state = 6;
this.catchState = 0;
Common.LogImpl("14325386",BA.ObjectToString(Common.LastException(_ba)),0);
Common.ReturnFromResumableSub(this,_readjsonlist);
return;

case 6:
this.state = -1;
this.catchState = 0;
break;

    }
} 
catch (Exception e14) {
	if (catchState == 0)
		 throw e14;
        state = catchState;
	(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e14);
	}
}
}
}
/**
 * Starts Read_JSONfileMap; the wrapper's "complete" event carries the parsed map, or an empty map
 * on error.
 */
public static Common.ResumableSubWrapper  _read_jsonfilemap(BA _ba,final String _file_name) throws Exception{
ResumableSub_Read_JSONfileMap rsub = new ResumableSub_Read_JSONfileMap(null,_ba,_file_name);
rsub.resume(_ba.processBA == null ? _ba : _ba.processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Parses the named file as a JSON object into the static _parammap and returns it, logging and
 * returning an empty map on error.
 */
public static class ResumableSub_Read_JSONfileMap extends BA.ResumableSub {
public ResumableSub_Read_JSONfileMap(param parent,BA _ba,final String _file_name) {
this.parent = parent;
this._ba = _ba;
this._file_name = _file_name;
}
param parent;
BA _ba;

String _file_name;
JSONParser _json = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {

try {

    switch (state) {
        case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
_json = new JSONParser();
_parammap = new Map();
_parammap.Initialize();
_parammap.Clear();
break;

case 1:
//try
state = 6;
this.catchState = 5;
state = 3;
break;

case 3:
state = 6;
this.catchState = 5;
_json.Initialize(File.ReadString(File.getDirDefaultExternal(),_file_name));
// NextObject needs the text to start with a JSON object; other content throws and goes to the
// handler in state 5.
_parammap = _json.NextObject();
Common.ReturnFromResumableSub(this,_parammap);
return;

case 5:
this.state = 6;
this.catchState = 0;
Common.LogImpl("14653068",BA.ObjectToString(Common.LastException(_ba)),0);
Common.ReturnFromResumableSub(this,_parammap);
return;

case 6:
this.state = -1;
this.catchState = 0;
break;

    }
} 
catch (Exception e14) {
	if (catchState == 0)
		 throw e14;
        state = catchState;
	(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e14);
	}
}
}
}
/**
 * Starts write_file_setup; the wrapper's "complete" event carries true once every line is written.
 */
public static Common.ResumableSubWrapper  _write_file_setup(BA _ba,final List _data,final String _file_name,final boolean _append_data,final boolean _writeconf) throws Exception{
ResumableSub_write_file_setup rsub = new ResumableSub_write_file_setup(null,_ba,_data,_file_name,_append_data,_writeconf);
rsub.resume(_ba.processBA == null ? _ba : _ba.processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Writes each item of _data as one text line to _file_name, either appending or replacing, and
 * returns true after closing the writer. If a write fails, it shows the "Sauvegarde impossible"
 * toast and returns false.
 */
public static class ResumableSub_write_file_setup extends BA.ResumableSub {
public ResumableSub_write_file_setup(param parent,BA _ba,final List _data,final String _file_name,final boolean _append_data,final boolean _writeconf) {
this.parent = parent;
this._ba = _ba;
this._data = _data;
this._file_name = _file_name;
this._append_data = _append_data;
this._writeconf = _writeconf;
}
param parent;
BA _ba;

List _data;
String _file_name;
boolean _append_data;
boolean _writeconf;
File.TextWriterWrapper _writer = null;
String _info = "";
BA.IterableList group9;
int groupLen9;
int index9;
BA.IterableList group25;
int groupLen25;
int index25;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {

try {

    switch (state) {
        case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
_writer = new File.TextWriterWrapper();
break;

case 1:
//if
this.state = 36;
// Both branches chosen by _writeconf carry out the same open, loop and close steps.
if (_writeconf==Common.False) { 
this.state = 3;
}else {
this.state = 20;
}
break;

case 3:
this.state = 4;
break;

case 4:
//if
this.state = 9;
// Append mode adds the lines after the existing content; otherwise the file is truncated first.
if (_append_data) { 
this.state = 8;
}else {
this.state = 6;
}
break;

case 6:
this.state = 9;
// The file is opened before catchState is set to 17, so a failure to open it is not handled by the
// toast branch.
_writer.Initialize(File.OpenOutput(File.getDirDefaultExternal(),_file_name,Common.False).getObject());
break;

case 8:
this.state = 9;
_writer.Initialize(File.OpenOutput(File.getDirDefaultExternal(),_file_name,Common.True).getObject());
break;

case 9:
//try
this.state = 18;
this.catchState = 17;
this.state = 11;
break;

case 11:
this.state = 12;
this.catchState = 17;
break;

case 12:
//for
this.state = 15;
// States 37, 14 and 38 form the loop: test the index, write the line, then increment.
group9 = _data;
index9 = 0;
groupLen9 = group9.getSize();
this.state = 37;
break;

case 14:
this.state = 38;
// Each item passes through ObjectToString, so items that are not strings are written as their text
// form.
_writer.WriteLine(_info);
break;

case 15:
this.state = 18;
// Closing before reporting true flushes the lines to the file before the caller continues.
_writer.Close();
Common.ReturnFromResumableSub(this,true);
return;

case 17:
this.state = 18;
this.catchState = 0;
Common.ToastMessageShow(BA.ObjectToCharSequence("Sauvegarde impossible"),Common.True);
Common.ReturnFromResumableSub(this,false);
return;

case 18:
this.state = 36;
this.catchState = 0;
break;

case 20:
this.state = 21;
break;

case 21:
//if
this.state = 26;
if (_append_data) { 
this.state = 25;
}else {
this.state = 23;
}
break;

case 23:
this.state = 26;
_writer.Initialize(File.OpenOutput(File.getDirDefaultExternal(),_file_name,Common.False).getObject());
break;

case 25:
this.state = 26;
_writer.Initialize(File.OpenOutput(File.getDirDefaultExternal(),_file_name,Common.True).getObject());
break;

case 26:
//try
this.state = 35;
this.catchState = 34;
this.state = 28;
break;

case 28:
this.state = 29;
this.catchState = 34;
break;

case 29:
//for
this.state = 32;
// States 39, 31 and 40 repeat the same loop for this branch.
group25 = _data;
index25 = 0;
groupLen25 = group25.getSize();
this.state = 39;
break;

case 31:
this.state = 40;
_writer.WriteLine(_info);
break;

case 32:
this.state = 35;
_writer.Close();
Common.ReturnFromResumableSub(this,true);
return;

case 34:
this.state = 35;
this.catchState = 0;
Common.ToastMessageShow(BA.ObjectToCharSequence("Sauvegarde impossible"),Common.True);
Common.ReturnFromResumableSub(this,false);
return;

case 35:
this.state = 36;
this.catchState = 0;
break;

case 36:
this.state = -1;
break;

case 37:
this.state = 15;
if (index9 < groupLen9) {
this.state = 14;
_info = BA.ObjectToString(group9.Get(index9));}
break;

case 38:
this.state = 37;
index9++;
break;

case 39:
this.state = 32;
if (index25 < groupLen25) {
this.state = 31;
_info = BA.ObjectToString(group25.Get(index25));}
break;

case 40:
this.state = 39;
index25++;
break;

    }
} 
catch (Exception e48) {
	// An exception with no active handler leaves resume; otherwise it is recorded and handled in
	// the catch state.
	if (catchState == 0)
		 throw e48;
        state = catchState;
	(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e48);
	}
}
}
}
/**
 * Starts Write_Json_File, which both JSON builders wait on; its "complete" event carries true on
 * success, or false after a toast.
 */
public static Common.ResumableSubWrapper  _write_json_file(BA _ba,final String _file_name,final String _jsontext) throws Exception{
ResumableSub_Write_Json_File rsub = new ResumableSub_Write_Json_File(null,_ba,_file_name,_jsontext);
rsub.resume(_ba.processBA == null ? _ba : _ba.processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Writes _jsontext as the whole content of _file_name in the default external directory.
 */
public static class ResumableSub_Write_Json_File extends BA.ResumableSub {
public ResumableSub_Write_Json_File(param parent,BA _ba,final String _file_name,final String _jsontext) {
this.parent = parent;
this._ba = _ba;
this._file_name = _file_name;
this._jsontext = _jsontext;
}
param parent;
BA _ba;

String _file_name;
String _jsontext;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {

try {

    switch (state) {
        case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
break;

case 1:
//try
state = 6;
this.catchState = 5;
state = 3;
break;

case 3:
state = 6;
this.catchState = 5;
// WriteString replaces any existing content, so each call leaves only the new JSON in the file.
File.WriteString(File.getDirDefaultExternal(),_file_name,_jsontext);
Common.ReturnFromResumableSub(this,true);
return;

case 5:
this.state = 6;
this.catchState = 0;
// Any write failure shows the "Sauvegarde impossible" toast and reports false to the waiting
// builder.
Common.ToastMessageShow(BA.ObjectToCharSequence("Sauvegarde impossible"),Common.True);
Common.ReturnFromResumableSub(this,false);
return;

case 6:
this.state = -1;
this.catchState = 0;
break;

    }
} 
catch (Exception e13) {
	// An exception with no active handler leaves resume; otherwise it is recorded and handled in
	// the catch state.
	if (catchState == 0)
		 throw e13;
        state = catchState;
	(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e13);
	}
}
}
}
}
