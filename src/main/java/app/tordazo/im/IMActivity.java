/*
 * Hosts an ImMainPage component as the whole screen. onCreate attaches it to this activity and its
 * fragment manager, turns on its back button and sets the view it creates as the content.
 * onDestroy passes destruction on to the component and drops the reference.
 */
package app.tordazo.im;

import android.os.Bundle;

import app.tordazo.BaseActivity;
import common.app.core.log.Logger;

public class IMActivity extends BaseActivity {

    private ImMainPage contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImMainPage component = new ImMainPage();
        component.attach(this, getSupportFragmentManager());
        component.setShowBack(true);
        contentFragment = component;
        setContentView(contentFragment.createView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentFragment.onDestroy();
        contentFragment = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("IMActivity", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
