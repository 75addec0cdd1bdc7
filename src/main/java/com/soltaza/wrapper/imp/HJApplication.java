package com.soltaza.wrapper.imp;

import android.app.Application;

/**
 * The wrapper's Application: the game's Application extends it.
 */
public class HJApplication extends Application {
}
