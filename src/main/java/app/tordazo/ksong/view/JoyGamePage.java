/*
 * Panel page that inflates six interactive entries and forwards each tap to the JoyPageListener
 * method picked by the clicked view's id. The page is the click listener for all six. The knock
 * and gacha views are kept in fields because setKnockVisible and setGachaVisible switch them after
 * construction. The listener is supplied once and must be non-null when any entry is tapped.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

public class JoyGamePage extends JoyPage implements View.OnClickListener{
    private View rootView;
    private JoyPageListener listener;
    private View knockLayout;
    private View gachaLayout;

    public JoyGamePage(Context context, JoyPageListener listener) {
        this.listener = listener;
        // Inflating with a null root drops the layout root's layout_ attributes; getView hands
        // this view to the caller to attach.
        rootView = LayoutInflater.from(context).inflate(R.layout.ksong_joy_game_page, null);


        rootView.findViewById(R.id.interactive_mora_layout).setOnClickListener(this);
        rootView.findViewById(R.id.interactive_dice_layout).setOnClickListener(this);

        knockLayout = rootView.findViewById(R.id.interactive_knock_layout);
        knockLayout.setOnClickListener(this);
        gachaLayout = rootView.findViewById(R.id.interactive_gacha_layout);
        gachaLayout.setOnClickListener(this);

        rootView.findViewById(R.id.interactive_watermelon_layout).setOnClickListener(this);
        rootView.findViewById(R.id.interactive_draw_guess_layout).setOnClickListener(this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setKnockVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden entry gives up its space in the layout.
        knockLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGachaVisible(boolean visible) {
        gachaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by resource id, and a view with any other id reaching this method does
        // nothing.
        switch (v.getId()) {
            case R.id.interactive_mora_layout:
                listener.onMoraClick();
                break;
            case R.id.interactive_dice_layout:
                listener.onDiceClick();
                break;
            case R.id.interactive_knock_layout:
                listener.onKnockClick();
                break;
            case R.id.interactive_gacha_layout:
                listener.onGachaClick();
                break;
            case R.id.interactive_watermelon_layout:
                listener.onWatermelonClick();
                break;
            case R.id.interactive_draw_guess_layout:
                listener.onDrawGuessClick();
                break;
            default:
                break;
        }
    }
}
