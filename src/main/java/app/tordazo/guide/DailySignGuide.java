package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

/**
 * 首页签到引导
 */
public class DailySignGuide extends BaseGuide {
    @Override
    public View d(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_home_daily_sign, null);
        // Only the OK button is wired; other views in the layout get no listener here.
        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // host is dereferenced unchecked, so setHost must run before the user taps OK.
                host.d();
            }
        });
        return view;
    }

    @Override
    public int a() {
        return 4;
    }

    @Override
    public int b() {
        return 12;
    }

    @Override
    public int c() {
        return -37;
    }

    @Override
    public int e() {
        return 48;
    }
}
