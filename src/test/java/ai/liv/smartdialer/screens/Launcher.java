/*
 * A manual run that launches the main activity under Robolectric against the test backend. It
 * prints the action bar title and then the visible text of the screen, one view per line.
 */
package ai.liv.smartdialer.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ai.liv.smartdialer.TestBackend;

/**
 * Starts the app as its launcher does, with Robolectric as the host and the stand-in backend
 * answering, and prints what the screen shows. Not part of the test run:
 * mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        TestBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is pumped for two seconds so that answers from the backend can reach the
        // screen before it is printed.
        long end = System.currentTimeMillis() + 2000;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
        System.out.println("== " + activity.getActionBar().getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in square brackets instead.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
