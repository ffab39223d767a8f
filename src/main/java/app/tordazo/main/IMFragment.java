/*
 * Fragment that hosts an ImMainPage: it creates the page once in onCreate and attaches it to the
 * activity and child fragment manager whenever the view is created; the page then builds the view.
 * onResume and onStop only log.
 */
package app.tordazo.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.BaseFragment;
import app.tordazo.im.ImMainPage;

import common.app.core.log.Logger;

public class IMFragment extends BaseFragment {

    private ImMainPage imView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imView = new ImMainPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attach runs before createView on every view creation, so a recreated view gets the
        // current activity, while the page object itself lasts as long as the fragment.
        imView.attach(getActivity(), getChildFragmentManager());
        return imView.createView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("IMFragment", "onResume");
    }

    @Override
    public void onStop() {
        Logger.log("IMFragment", "onStop");
        super.onStop();
    }

}
