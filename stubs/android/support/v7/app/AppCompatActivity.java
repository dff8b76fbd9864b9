// Stand-in for the support library's AppCompatActivity: the action bar is the window's own.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.q;

public class AppCompatActivity extends q {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
