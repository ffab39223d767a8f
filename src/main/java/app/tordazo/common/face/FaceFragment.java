package app.tordazo.common.face;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.im.chat.base.BaseInputFragment;

@Deprecated
public class FaceFragment extends BaseInputFragment {

    private FaceManager faceManager;
    private FaceManager.FaceListener faceListener;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        faceManager.setFaceListener(faceListener);
        faceManager.setContainer(container);
        return faceManager.getView();
    }

    @Override
    public void aa() {
        super.aa();
        faceManager.release();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        faceManager = new FaceManager(this.q());
        faceManager.setFaceListener(faceListener);
        super.c(savedInstanceState);
    }
}
