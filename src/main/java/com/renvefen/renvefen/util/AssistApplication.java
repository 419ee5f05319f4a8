/*
 * Application subclass holding one static, process-wide TabHost slot, null until assigned.
 */
package com.renvefen.renvefen.util;

import android.app.Application;
import android.widget.TabHost;

public class AssistApplication extends Application {

    static public TabHost onlyTabHost = null;

}
