/*
 * Hosts a FacePanelView as an input fragment: onCreate builds the panel, onCreateView gives it the
 * listener and the container and returns its view, and onDestroyView releases it. The listener is
 * handed over in both onCreate and onCreateView, so a listener set through setListener after
 * creation still reaches the panel before its view is shown.
 */
package app.tordazo.common.face;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.im.chat.base.BaseInputFragment;

@Deprecated
public class FaceFragment extends BaseInputFragment {

    private FacePanelView faceManager;
    private FacePanelView.FaceSelectListener faceListener;

    public void setListener(FacePanelView.FaceSelectListener listener) {
        this.faceListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        faceManager.setListener(faceListener);
        faceManager.setContainer(container);
        return faceManager.getView2();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        faceManager.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        faceManager = new FacePanelView(getContext());
        faceManager.setListener(faceListener);
        super.onCreate(savedInstanceState);
    }
}
