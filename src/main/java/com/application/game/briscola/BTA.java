/*
 * Reuses the shared Bluetooth device-list screen and only routes its base context through the
 * Calligraphy wrapper, so its views get that library's font handling.
 */
package com.application.game.briscola;

import android.content.Context;

import com.application.common.bluetooth.BT_DeviceListActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BTA extends BT_DeviceListActivity
{
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
