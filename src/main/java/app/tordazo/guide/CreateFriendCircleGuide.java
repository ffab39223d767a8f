package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

/**
 * 广场创建朋友圈的引导
 */
public class CreateFriendCircleGuide extends BaseGuide {
    @Override
    public View d(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_square_create_friendcircle, null);
        // Each guide inflates its own layout without a parent and wires only its OK button.
        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // host comes from setHost and must be set before this tap, or this throws.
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
        return 15;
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
