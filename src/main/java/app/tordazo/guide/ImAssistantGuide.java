package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

/**
 * IM助手引导
 */
public class ImAssistantGuide extends BaseGuide {
    @Override
    public View d(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_im_assistant, null);

        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the other guides: host is dereferenced unchecked, so setHost must
                // come before this click.
                host.d();
            }
        });
        return view;
    }

    @Override
    public int a() {
        return 3;
    }

    @Override
    public int b() {
        return -70;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public int e() {
        return 16;
    }
}
