// Stand-in for the support library's Fragment, under its shrunken name: the framework's Fragment,
// whose callbacks call the shrunken ones. D is the activity (null once detached), S the view.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class n extends Fragment {
    public q D;
    public View S;

    public void a(Activity activity) {
    }

    public void a(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void a() {
    }

    public void b() {
    }

    public void a_() {
    }

    public final Resources g() {
        return getResources();
    }

    public final void j() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        D = (q) activity;
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        S = a(inflater, container);
        return S;
    }

    @Override
    public void onStart() {
        super.onStart();
        a();
    }

    @Override
    public void onStop() {
        super.onStop();
        b();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        a_();
        D = null;
    }
}
