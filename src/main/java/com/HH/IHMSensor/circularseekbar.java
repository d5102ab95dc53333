/*
 * A round gauge draws a ring whose filled arc shows a temperature value, with a centred label
 * giving that value in °C. Callers run _initialize first, which stores the callback and hooks up
 * the touch-event manager, and then _designercreateview, which wraps the base view, reads the
 * designer properties and sets up the canvas and label. Touches on the base move _current_pos one
 * step toward the touched angle through _rtoangle, and _drawvalue repaints the ring. _drawvalue
 * also reads the limit from power_interface and the live temperature from cockpit, which sets the
 * label text, the fill colour and the HeatPicture call. _animatevalueto runs a resumable loop that
 * eases the drawn value toward a new target.
 */
package com.HH.IHMSensor;

import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XCanvas;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;

import b4a.example.dateutils;
import b4a.example.managerevent;

import java.lang.reflect.Method;
import java.util.HashMap;

public class circularseekbar extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares it: the first innerInitialize fills it from this class's
     * methods, and later instances reuse it.
     */
    private static HashMap<String,Method> htSubs;
    public Common __c = null;
    public String _meventname = "";
    public Object _mcallback = null;
    public B4XCanvas _cvs = null;
    public B4XViewWrapper.XUI _xui = null;
    public B4XViewWrapper _mlbl = null;
    public float _cx = 0f;
    public float _cy = 0f;
    public float _radius = 0f;
    public float _stroke = 0f;
    public int _clrfull = 0;
    public int _clrempty = 0;
    public B4XViewWrapper _mbase = null;
    /**
     * Holds the target of the latest animation, not the position set by touch; _animatevalueto
     * sets it at the start so that an older animation still running can see it has been replaced.
     */
    public float _currentvalue = 0f;
    /**
     * Milliseconds added to the base 1000 ms animation time for each 100 units of change.
     */
    public int _durationfromzeroto100 = 0;
    public managerevent _manager = null;
    public int _minv = 0;
    public int _maxv = 0;
    /**
     * Ring position from 0 to _max_val, without the offset; _getvalue adds _offset back.
     */
    public float _current_pos = 0f;
    /**
     * Step size for one touch event: _touchscale on press, _sweepscale on drag.
     */
    public float _pas = 0f;
    public float _offset = 0f;
    /**
     * Value that maps to a full turn of the ring; _class_globals sets it to 10.
     */
    public float _max_val = 0f;
    public float _touchscale = 0f;
    public float _sweepscale = 0f;
    public int _setcolor = 0;
    public dateutils _dateutils = null;
    public main _main = null;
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
     * Builds the BA wrapper only on the first call, so calling this again keeps the existing
     * runtime binding.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.HH.IHMSensor.circularseekbar");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Both branches run _class_globals, which resets every field to its default, so
        // _initialize must call this before it stores the event name and callback.
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", circularseekbar.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public void _animatevalueto(final float _newvalue) throws Exception{
// Returns once the first frame is drawn; later frames run each time Sleep resumes the state
// machine.
new ResumableSub_AnimateValueTo(this,_newvalue).resume(ba, null);
}
public static class ResumableSub_AnimateValueTo extends BA.ResumableSub {
public ResumableSub_AnimateValueTo(circularseekbar parent,float _newvalue) {
this.parent = parent;
this._newvalue = _newvalue;
}
circularseekbar parent;
float _newvalue;
long _n = 0L;
int _duration = 0;
float _start = 0f;
float _tempvalue = 0f;

// State machine: animates from the current value to _newvalue with an ease-in-out curve, redrawing every 10 ms
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_n = DateTime.getNow();
// For example, from 20 to 70 with _durationfromzeroto100 = 500: |−50|/100·500 + 1000 = 1250 ms.
_duration = (int) ((anywheresoftware.b4a.keywords.Common.Abs(parent._currentvalue-_newvalue)/(double)100)*parent._durationfromzeroto100+1000);
_start = parent._currentvalue;
parent._currentvalue = _newvalue;
_tempvalue = 0f;
if (true) break;

case 1:
//do while
this.state = 10;
// The condition is checked again each time state 1 is entered, so the loop exits to state 10 once
// the duration has passed.
while (DateTime.getNow()<_n+_duration) {
this.state = 3;
if (true) break;
}
if (true) break;

case 3:
this.state = 4;
// Elapsed milliseconds are the t argument, so the curve reaches _start + change at t = _duration.
_tempvalue = parent._valuefromtimeeaseinout(DateTime.getNow()-_n,_start,_newvalue-_start,_duration);
parent._drawvalue(_tempvalue);
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,10);
this.state = 11;
return;
case 11:
this.state = 4;
 if (true) break;

case 4:
//if
this.state = 9;
if (_newvalue!=parent._currentvalue) { 
this.state = 6;
}if (true) break;

case 6:
// a newer animation has taken over; stop this one
this.state = 9;
return;

case 9:
this.state = 1;
 if (true) break;

case 10:
this.state = -1;
// Draws the exact target, because the last eased frame may fall just short of it.
parent._drawvalue(parent._currentvalue);
if (true) break;

            }
        }
    }
}
public String  _base_resize(double _width,double _height) throws Exception{
// Centre is half of each side, and the radius comes from the width only, inset 10 dip; for a width
// of 200 px, _cx = 100 and _radius = 100 − 10 dip.
_cx = (float) (_width/(double)2);
_cy = (float) (_height/(double)2);
_radius = _cx-anywheresoftware.b4a.keywords.Common.DipToCurrent(10);
_mbase.SetLayoutAnimated(0,_mbase.getLeft(),_mbase.getTop(),(int) (anywheresoftware.b4a.keywords.Common.Min(_width,_height)),(int) (anywheresoftware.b4a.keywords.Common.Min(_width,_height)));
_cvs.Resize((float) (_width),(float) (_height));
// Places the 40 dip label so it is centred vertically on _cy.
_mlbl.SetLayoutAnimated(0,0,(int) (_cy-anywheresoftware.b4a.keywords.Common.DipToCurrent(20)),(int) (_width),anywheresoftware.b4a.keywords.Common.DipToCurrent(40));
_drawvalue(_currentvalue);
return "";
}
public String  _class_globals() throws Exception{
_meventname = "";
_mcallback = new Object();
_cvs = new B4XCanvas();
_xui = new B4XViewWrapper.XUI();
_mlbl = new B4XViewWrapper();
_cx = 0f;
_cy = 0f;
_radius = 0f;
_stroke = 0f;
_clrfull = 0;
_clrempty = 0;
_mbase = new B4XViewWrapper();
_currentvalue = 0f;
_durationfromzeroto100 = 0;
_manager = new managerevent();
_minv = 0;
_maxv = 0;
_current_pos = 0f;
_pas = 0f;
_offset = 0f;
_max_val = 10f;
_touchscale = 0.5f;
_sweepscale = 1f;
_setcolor = 0;
return "";
}
/**
 * Reads the designer properties ColorFull, ColorEmpty, StrokeWidth (in dip) and Duration (ms per
 * 100 units).
 */
public String  _designercreateview(Object _base,anywheresoftware.b4a.objects.LabelWrapper _lbl,anywheresoftware.b4a.objects.collections.Map _props) throws Exception{
_mbase = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _base);
// route the base view's touch events to mBase_TouchEvent
_manager._addview((ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(), (View) _mbase.getObject()),"mBase");
// Makes the base square, using its shorter side.
_mbase.SetLayoutAnimated(0,_mbase.getLeft(),_mbase.getTop(),(int) (anywheresoftware.b4a.keywords.Common.Min(_mbase.getWidth(),_mbase.getHeight())),(int) (anywheresoftware.b4a.keywords.Common.Min(_mbase.getWidth(),_mbase.getHeight())));
_minv = (int) (anywheresoftware.b4a.keywords.Common.Min(_mbase.getWidth(),_mbase.getHeight()));
_maxv = (int) (anywheresoftware.b4a.keywords.Common.Max(_mbase.getWidth(),_mbase.getHeight()));
// _setcolor keeps the designer fill colour so that _drawvalue can restore it after showing the
// red-orange limit colour.
_setcolor = _xui.PaintOrColorToColor(_props.Get("ColorFull"));
_clrfull = _setcolor;
_clrempty = _xui.PaintOrColorToColor(_props.Get("ColorEmpty"));
_stroke = (float) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (anywheresoftware.b4a.BA.ObjectToNumber(_props.Get("StrokeWidth")))));
_durationfromzeroto100 = (int) (anywheresoftware.b4a.BA.ObjectToNumber(_props.Get("Duration")));
_mlbl = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _lbl.getObject());
_cx = (float) (_mbase.getWidth()/(double)2);
_cy = (float) (_mbase.getHeight()/(double)2);
_radius = _cx-anywheresoftware.b4a.keywords.Common.DipToCurrent(10);
_cvs.Initialize(_mbase);
_mlbl.SetTextAlignment("CENTER","CENTER");
// The label first sits 30 dip below the centre; _base_resize later centres it on _cy.
_mbase.AddView((android.view.View)(_mlbl.getObject()),0,(int) (_cy+anywheresoftware.b4a.keywords.Common.DipToCurrent(30)),_mbase.getWidth(),anywheresoftware.b4a.keywords.Common.DipToCurrent(40));
_cvs.Initialize(_mbase);
_drawvalue(_currentvalue);
return "";
}
public String  _drawvalue(float _value) throws Exception{
B4XCanvas.B4XPath _path = null;
_cvs.ClearRect(_cvs.getTargetRect());
// Draws the whole ring in the empty colour first; the filled arc is painted over it.
_cvs.DrawCircle(_cx,_cy,_radius,_clrempty,anywheresoftware.b4a.keywords.Common.False,_stroke);
// above the configured maximum (and not in set-max mode): show the limit in red-orange
if ((_offset+_value)>_power_interface._setmax && _power_interface._modesetmax==anywheresoftware.b4a.keywords.Common.False) { 
_clrfull = 0xFFFF3000;
_mlbl.setText(BA.ObjectToCharSequence("Max "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("1.1",_power_interface._setmax)+"°C"));
 }else {
_clrfull = _setcolor;
_mlbl.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("1.1",_offset+_value)+"°C"));
 };
// Shows the heat picture only while the displayed value (offset included) is above the cockpit's
// live temperature.
if ((_offset+_value)>_cockpit._livetemp) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,_power_interface.getObject(),"HeatPicture",anywheresoftware.b4a.keywords.Common.True);
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,_power_interface.getObject(),"HeatPicture",anywheresoftware.b4a.keywords.Common.False);
 };
// Sweep in degrees, clockwise from 12 o'clock (−90°); for example, value 2.5 with max 10 gives
// 90°.
float _sweep = (float) (_value/(double)_max_val*360);
if (_value<_max_val) { 
_path = new B4XCanvas.B4XPath();
// The clip arc reaches 1 dip beyond the stroke, so the wedge covers the full width of the filled
// ring.
_path.InitializeArc(_cx,_cy,_radius+_stroke+anywheresoftware.b4a.keywords.Common.DipToCurrent(1),-90f,_sweep);
_cvs.ClipPath(_path);
_cvs.DrawCircle(_cx,_cy,_radius-anywheresoftware.b4a.keywords.Common.DipToCurrent(0),_clrfull,anywheresoftware.b4a.keywords.Common.False,_stroke+anywheresoftware.b4a.keywords.Common.DipToCurrent(1));
_cvs.RemoveClip();
 }else {
// At or above the maximum, the full ring is drawn with no clip.
_cvs.DrawCircle(_cx,_cy,_radius-anywheresoftware.b4a.keywords.Common.DipToCurrent(0),_clrfull,anywheresoftware.b4a.keywords.Common.False,_stroke+anywheresoftware.b4a.keywords.Common.DipToCurrent(1));
 };
_cvs.Invalidate();
return "";
}
public boolean  _getenable() throws Exception{
return false;
}
public float  _getmaxvalue() throws Exception{
return _max_val;
}
public float  _getoffsets() throws Exception{
return _offset;
}
public float  _getsweep_scale() throws Exception{
return _sweepscale;
}
public float  _gettouch_scale() throws Exception{
return _touchscale;
}
public float  _getvalue() throws Exception{
// Adds the offset to the touch position; it ignores _currentvalue.
return _current_pos+_offset;
}
public String  _initcircle() throws Exception{
_cvs.ClearRect(_cvs.getTargetRect());
_cvs.DrawCircle(_cx,_cy,_radius,_clrfull,anywheresoftware.b4a.keywords.Common.False,_stroke);
_cvs.Invalidate();
return "";
}
public String  _initialize(BA _ba,Object _callback,String _eventname) throws Exception{
innerInitialize(_ba);
_meventname = _eventname;
_mcallback = _callback;
_manager._initialize(ba,this);
return "";
}
/**
 * Uses only the first pointer. Values at or above _max_val are not drawn, but _rtoangle has
 * already updated _current_pos.
 */
public String  _mbase_touchevent(int _action,managerevent._tcoordinate[] _e) throws Exception{
float _touchvalue = 0f;
// move: step by the sweep scale
if (_action==android.view.MotionEvent.ACTION_MOVE) { 
_pas = _sweepscale;
_touchvalue = _rtoangle(_e[0].X,_e[0].Y);
if (_touchvalue<_max_val) { 
_drawvalue(_touchvalue);};
 // down: step by the touch scale
 }else if(_action==android.view.MotionEvent.ACTION_DOWN) { 
_pas = _touchscale;
_touchvalue = _rtoangle(_e[0].X,_e[0].Y);
if (_touchvalue<_max_val) { 
_drawvalue(_touchvalue);};
 };
return "";
}
/**
 * Turns a touch point into a ring value that moves at most one step (_pas) from _current_pos.
 */
public float  _rtoangle(float _bx,float _by) throws Exception{
float _ang = 0f;
// A touch on the top edge returns 0 without changing _current_pos.
if (_by==0) { 
if (_bx-_cx>0) { 
return 0f;
 }else {
return 0f;
 }
 }else {
// angle from 12 o'clock scaled to the 0..max_val range
_ang = (float) (anywheresoftware.b4a.keywords.Common.ATan2D(_bx-_cx,_cy-_by)/(double)180*(_max_val/(double)2));
if ((_ang<0)) { 
// Maps negative (left-side) angles into the upper half: −2.5 becomes (5 − 2.5) + 5 = 7.5.
_ang = (float) ((_max_val/(double)2-anywheresoftware.b4a.keywords.Common.Abs(_ang))+_max_val/(double)2);
 };
// keep the value from wrapping across the top of the circle
if ((_ang<60*(_max_val/(double)2)/(double)100) && (_current_pos>(_max_val/(double)2))) { 
_ang = (float) (_max_val-0.1);
 }else if((_ang>80*_max_val/(double)100) && (_current_pos<(_max_val/(double)2))) { 
_ang = (float) (0.1);
 };
// move one step towards the touched position
if (_ang>_current_pos) { 
_ang = _current_pos+_pas;
 }else if(_ang<_current_pos) { 
_ang = _current_pos-_pas;
 };
_current_pos = _ang;
 };
return _ang;
}
public String  _setenable(boolean _enable) throws Exception{
_mbase.setEnabled(_enable);
return "";
}
public String  _setmaxvalue(float _newmax) throws Exception{
// The maximum includes the current offset: offset 15 with newmax 10 gives 25, so call _setoffsets
// first.
_max_val = _offset+_newmax;
return "";
}
public String  _setoffsets(float _newoffset) throws Exception{
_offset = _newoffset;
return "";
}
public String  _setsweep_scale(float _newsweep) throws Exception{
_sweepscale = _newsweep;
return "";
}
public String  _settouch_scale(float _newtouch) throws Exception{
_touchscale = _newtouch;
return "";
}
public String  _setvalue(float _v) throws Exception{
// Moves the ring position and redraws straight away, without animation and without changing
// _currentvalue.
_current_pos = _v;
_drawvalue(_v);
return "";
}
// quartic ease-in-out: t = elapsed time, b = start, c = change, d = duration
public float  _valuefromtimeeaseinout(float _t,float _b,float _c,int _d) throws Exception{
float _v = 0f;
float _tt = 0f;
// tt counts half-durations. In the first half, v = b + c/2·tt⁴. In the second, t = d/2 gives b +
// c/2 and t = d gives b + c.
_tt = (float) ((_t/(double)((_d/(double)2))));
if ((_tt<1)) { 
_v = (float) (_tt*(_c/(double)2*_tt*_tt*_tt)+_b);
 }else {
_tt = _tt-2;
_v = (float) ((_tt*(_tt*_tt*_tt)-2)*(-_c/(double)2)+_b);
 };
return _v;
}
@Override()
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}
