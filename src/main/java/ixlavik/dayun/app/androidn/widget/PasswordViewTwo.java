package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The second PIN row of a screen that asks for a PIN twice (UpdatePinActivity): a PasswordView whose listener
 * methods carry the suffix "Two", so that one screen can listen to both rows. Mode is PasswordView's.
 */
public class PasswordViewTwo extends PasswordView {

    /** PasswordView's listener for the second row; its own methods are the ones this row calls. */
    public interface PasswordListener extends PasswordView.PasswordListener {
        void passwordChangeTwo(String changeText);

        void passwordCompleteTwo();

        void keyEnterPressTwo(String password, boolean isComplete);
    }

    public PasswordViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPasswordListener(final PasswordListener listener) {
        super.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changeText) {
                listener.passwordChangeTwo(changeText);
            }

            @Override
            public void passwordComplete() {
                listener.passwordCompleteTwo();
            }

            @Override
            public void keyEnterPress(String password, boolean isComplete) {
                listener.keyEnterPressTwo(password, isComplete);
            }
        });
    }
}
