/*
 * Full-screen host for a WangqiListFragment of "news" items: onCreate attaches it to R.id.content,
 * and both the view click handler and the back key finish the activity.
 */
package com.obtelix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.obtelix.R;
import com.obtelix.fragment.WangqiListFragment;

public class WangqiActivity extends FragmentActivity {

    Fragment fragment;
    Fragment frag;
    Fragment findresult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wangqi);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Uses the same tag form as part 2 in MainActivity. A WangqiListFragment already in the
        // manager, as after a recreation, is kept rather than added twice.
        findresult = this.getSupportFragmentManager().findFragmentByTag(R.id.main_part2 + "");
        if (findresult != null)
            fragment = (WangqiListFragment) findresult;
        if (fragment == null)
            fragment = WangqiListFragment.newInstance("news");
        if (frag != null)
            fragmentTransaction.remove(frag);
        frag = fragment;
        if (findresult == null)
            fragmentTransaction.add(R.id.content, frag, R.id.main_part2 + "");
        fragmentTransaction.commit();

    }

    /**
     * Any view wired to this handler closes the screen, whatever its id.
     */
    public void onClick(View v) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back is consumed here and finishes the activity directly, while other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            b = true;
            this.finish();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
