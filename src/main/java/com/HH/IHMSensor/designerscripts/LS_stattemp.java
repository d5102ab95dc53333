/*
 * Scales this layout's views through the layout builder at a fixed scale rate of 0.3.
 */
package com.HH.IHMSensor.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor;

import java.util.LinkedHashMap;

public class LS_stattemp {

	public static void LS_general(LinkedHashMap<String, ViewWrapperAndAnchor> views, int width, int height,
			float scale) {
		// The rate comes first because scaleAll applies it to the views.
		LayoutBuilder.setScaleRate(0.3);
		LayoutBuilder.scaleAll(views);


		 


	}

}
