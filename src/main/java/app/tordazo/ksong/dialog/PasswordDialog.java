/*
 * Collects a four-part password from four text boxes that share one TextWatcher. After each edit,
 * focus moves to the first empty box; once all four hold text, the dialog closes and reports the
 * joined text to the listener. Back and outside touches are disabled, so apart from finishing
 * entry, the cancel button is the only way out, and it also notifies the listener.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.tordazo.R;
import app.tordazo.BaseDialog;

public class PasswordDialog extends BaseDialog implements TextWatcher {
    private EditText firstBox;
    private EditText secondBox;
    private EditText thirdBox;
    private EditText fourthBox;
    private PasswordListener listener;

    public PasswordDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_password_dialog);
        firstBox = findViewById(R.id.password_1);
        firstBox.addTextChangedListener(this);

        secondBox = findViewById(R.id.password_2);
        secondBox.addTextChangedListener(this);

        thirdBox = findViewById(R.id.password_3);
        thirdBox.addTextChangedListener(this);

        fourthBox = findViewById(R.id.password_4);
        fourthBox.addTextChangedListener(this);

        findViewById(R.id.password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public PasswordDialog setListener(PasswordListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every box fires this whichever one changed, so the checks run in box order: clearing box two
     * while the others are filled sends focus back to box two.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (firstBox.getText().length() == 0) {
            firstBox.requestFocus();
            return;
        }

        if (secondBox.getText().length() == 0) {
            secondBox.requestFocus();
            return;
        }

        if (thirdBox.getText().length() == 0) {
            thirdBox.requestFocus();
            return;
        }

        if (fourthBox.getText().length() == 0) {
            fourthBox.requestFocus();
            return;
        }

        // Dismisses before notifying, so the listener runs with the dialog already closed; the
        // boxes join in order, e.g. "1", "2", "3", "4" give "1234".
        dismiss();
        if (listener != null) {
            String str = String.format("%s%s%s%s",
                    this.firstBox.getText().toString(),
                    this.secondBox.getText().toString(),
                    this.thirdBox.getText().toString(),
                    this.fourthBox.getText().toString());
            listener.onPasswordEntered(str);
        }
    }

    @Override
    public void show() {
        // The first box is handed to attachInputHelper only after super.show, once the window is
        // showing.
        super.show();
        attachInputHelper(firstBox);
    }

    public interface PasswordListener {
        void onPasswordEntered(String password);

        void onCancel2();
    }
}
