/*
 * Starts the Lua helper when the game's activity is created, and passes DPSAPI the activity events
 * that its lifecycle callbacks never receive. Each override calls super first and then hands the
 * same arguments on, so the channel sees each event after the platform has handled it.
 */
package com.misatra.uc.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.pelnolin.anysdk.DPSLuaHelper;

import soltetec.anysdk.api.DPSAPI;

/**
 * The host's part, as a game's activity does it: it starts the Lua helper and hands the framework
 * the activity calls that the framework can't see by itself.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DPSAPI's forwarding methods below use the channel that its onAppCreate loaded, so
        // onAppCreate must have run before any of these events arrive.
        DPSLuaHelper.getInstance().init(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DPSAPI.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DPSAPI.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DPSAPI hands the full result to the channel first, and then only the request code to the
        // platform bridge.
        DPSAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DPSAPI.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPSAPI.getInstance().onConfigurationChanged(this, newConfig);
    }
}
