/*
 * Shows a fixed guide layout with an OK button that dismisses the host Guide; its placement is
 * constant, with an X offset of -70 and no Y offset.
 */
package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

/**
 * IM助手引导
 */
public class ImAssistantGuide extends BaseGuide {
    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_im_assistant, null);

        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setHost to have run, because host is dereferenced here on each tap.
                host.dismiss();
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getXOffset() {
        return -70;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }
}
