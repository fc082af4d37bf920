/*
 * Adds an optional clear button to an EditText; the button empties the text and is shown only
 * while the field is focused and non-empty. bindClearBtn wires the button through a click
 * listener, a text watcher and the view's focus listener, and sets its starting visibility. After
 * that, the visibility, activated, enabled and clickable setters copy their value to the button. A
 * back key press can also be handed to a listener before the input method sees it.
 */
package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class TWEditText extends EditText {

    private static final String EMPTY_STR = "";
    /**
     * Null until bindClearBtn receives a non-null view; every setter override checks it.
     */
    private View mClearBtn;
    private KeyBackListener mKeyBackListener;
    /**
     * Outside focus listener, called first from the one bindClearBtn installs, because that call
     * replaces any listener set through setOnFocusChangeListener.
     */
    public OnFocusChangeListener onFocusChangeListener;

    public TWEditText(Context context) {
        super(context);
    }

    public TWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing null leaves the field without a clear button.
     */
    public void bindClearBtn(final View clearBtn) {
        if (clearBtn != null) {
            mClearBtn = clearBtn;
            clearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setText(EMPTY_STR);
                }
            });
            addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text changed while unfocused, e.g. by setText from code, keeps the button
                    // hidden.
                    if (isFocused()) {
                        if (getText().length() == 0) {
                            mClearBtn.setVisibility(View.GONE);
                        } else {
                            mClearBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        clearBtn.setVisibility(View.GONE);
                    }
                }
            });
            // Sets the starting visibility by the same rule, since the watcher only runs on the
            // next change.
            if (isFocused()) {
                if (getText().length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            } else {
                clearBtn.setVisibility(View.GONE);
            }

            // Replaces any focus listener already set on this view, so outside listeners belong in
            // setFocusChangeListener.
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (onFocusChangeListener != null) {
                        onFocusChangeListener.onFocusChange(v, hasFocus);
                    }
                    if (hasFocus && getText().length() > 0) {
                        mClearBtn.setVisibility(View.VISIBLE);
                    } else {
                        mClearBtn.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Copies the value straight to the button, without the focus and emptiness check.
        super.setVisibility(visibility);
        if (mClearBtn != null) {
            mClearBtn.setVisibility(visibility);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (mClearBtn != null) {
            mClearBtn.setActivated(activated);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mClearBtn != null) {
            mClearBtn.setEnabled(enabled);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (mClearBtn != null) {
            mClearBtn.setClickable(clickable);
        }
    }

    /**
     * Runs before the input method handles the key, so the listener can catch back while the
     * keyboard is showing; its result decides whether the key is consumed, and both down and up
     * events reach it.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mKeyBackListener != null) {
            return mKeyBackListener.onKeyBack(event);
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }

    public void setKeyBackListener(KeyBackListener keyBackListener) {
        mKeyBackListener = keyBackListener;
    }

    public void setFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Returning true consumes the back key.
     */
    public interface KeyBackListener {
        public boolean onKeyBack(KeyEvent event);
    }

}
