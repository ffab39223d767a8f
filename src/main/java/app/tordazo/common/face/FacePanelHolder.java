/*
 * Wraps a FacePanelView, handing it the container right after construction so the first getView
 * call inflates the panel against that parent and can size it.
 */
package app.tordazo.common.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FacePanelHolder {

    private FacePanelView panel;

    public FacePanelHolder(Context context, ViewGroup container) {
        panel = new FacePanelView(context);
        panel.setContainer(container);
    }

    public View getView() {
        return panel.getView2();
    }

    public void setListener(FacePanelView.FaceSelectListener listener) {
        panel.setListener(listener);
    }
}
