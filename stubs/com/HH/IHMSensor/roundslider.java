// Replacement of the RoundSlider B4X custom view: the app only creates an instance in _globals and never uses it.
package com.HH.IHMSensor;

public class roundslider {
}
