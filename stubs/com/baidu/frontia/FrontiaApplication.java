// Stand-in for Baidu Frontia's com.baidu.frontia.FrontiaApplication (not served by any registry).
// The real class set up Baidu's cloud services (push) for the app; those are not rebuilt, so it is
// a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
