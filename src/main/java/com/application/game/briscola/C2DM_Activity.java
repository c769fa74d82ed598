/*
 * Wraps the base context with Calligraphy so this screen gets the app's default font.
 */
package com.application.game.briscola;

import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class C2DM_Activity extends com.application.common.C2DM_Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
