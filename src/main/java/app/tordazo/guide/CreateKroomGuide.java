/*
 * Inflates a single guide layout whose OK button dismisses the host Guide, and returns constant
 * placement values; only the layout and the numbers differ from the other fixed guides.
 */
package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

/**
 * 首页创建K歌房的引导
 */
public class CreateKroomGuide extends BaseGuide {
    @Override
    public View getView(LayoutInflater inflater) {
        // With a null root, the inflater drops the layout_ attributes on the layout's root view.
        View view = inflater.inflate(R.layout.guide_home_create_kroom, null);
        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.dismiss();
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getXOffset() {
        return 48;
    }

    @Override
    public int getYOffset() {
        return 65;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
