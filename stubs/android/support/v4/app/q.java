// Stand-in for the support library's FragmentActivity, under its shrunken name: the framework's Activity.
package android.support.v4.app;

import android.app.Activity;

public class q extends Activity {
}
