// Stand-in for the Baidu Frontia push SDK: the application base class (plain Application).
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
