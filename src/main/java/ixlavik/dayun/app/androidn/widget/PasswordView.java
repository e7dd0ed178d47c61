package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * A row of digit cells that takes its input from the keyboard (no EditText): digits fill the cells, the delete key
 * clears the last one, the enter key hands the typed text to {@link PasswordListener#keyEnterPress}. The cells are drawn
 * as underlines ({@link Mode#UNDERLINE}, for SMS codes) or boxes ({@link Mode#RECT}, for PINs). A tap focuses the view
 * and opens the number keyboard. Used for the SMS code (RegisterCheckCodeActivity) and the PIN (UpdatePin, ControlCar*).
 */
public class PasswordView extends View {

    /** How the cells are drawn. */
    public enum Mode {
        UNDERLINE, RECT
    }

    /** Told about every change, a full row and the enter key. */
    public interface PasswordListener {
        void passwordChange(String changeText);

        void passwordComplete();

        void keyEnterPress(String password, boolean isComplete);
    }

    /** Cells: an SMS code and a PIN have at most 6 digits. */
    private static final int PASSWORD_LENGTH = 6;

    private final StringBuilder mPassword = new StringBuilder();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Mode mMode = Mode.UNDERLINE;
    private PasswordListener mListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mLinePaint.setColor(Color.parseColor("#1E6FD9"));
        mTextPaint.setColor(Color.parseColor("#222222"));
        mTextPaint.setTextSize(22 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPasswordListener(PasswordListener listener) {
        mListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / PASSWORD_LENGTH;
        float gap = cell / 8;
        float half = mLinePaint.getStrokeWidth() / 2;
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            float left = i * cell + gap;
            float right = (i + 1) * cell - gap;
            if (mMode == Mode.RECT) {
                canvas.drawRect(left, half, right, getHeight() - half, mLinePaint);
            } else {
                canvas.drawLine(left, getHeight() - half, right, getHeight() - half, mLinePaint);
            }
            if (i < mPassword.length()) {
                float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(mPassword.charAt(i)), (left + right) / 2, baseline, mTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /** The keyboard sends key events (no editor behind it): a number pad whose action key is "done". */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (mPassword.length() < PASSWORD_LENGTH) {
                mPassword.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                changed();
                if (mPassword.length() == PASSWORD_LENGTH && mListener != null) {
                    mListener.passwordComplete();
                }
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
                changed();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (mListener != null) {
                mListener.keyEnterPress(mPassword.toString(), mPassword.length() == PASSWORD_LENGTH);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void changed() {
        invalidate();
        if (mListener != null) {
            mListener.passwordChange(mPassword.toString());
        }
    }
}
