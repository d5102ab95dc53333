package com.HH.IHMSensor.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor;

import java.util.LinkedHashMap;

public class LS_power_control {

	public static void LS_general(LinkedHashMap<String, ViewWrapperAndAnchor> views, int width, int height,
			float scale) {
		LayoutBuilder.setScaleRate(0.3);
		// Scale before centring, because the centring below reads the scaled widths. Example: a
		// panel 400 wide and a bar 200 wide give left 100; fractions truncate toward zero.
		LayoutBuilder.scaleAll(views);


		 //Centre the seek bar horizontally in the control panel
		 views.get("circularseekbar1").vw.setLeft(   (int) (views.get("pnlcontrol").vw.getWidth()/2.0 - views.get("circularseekbar1").vw.getWidth()/2.0));

		 //Centre the heat image horizontally in the control panel
		 views.get("image_heat").vw.setLeft(   (int) (views.get("pnlcontrol").vw.getWidth()/2.0 - views.get("image_heat").vw.getWidth()/2.0));

	}

}
