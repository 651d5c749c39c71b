package com.melribex.viscoop.util.keyboard;

/**
 * KeyboardHeightObserver is an interface to expose a callback for monitoring the height of the software keyboard.
 */
public interface KeyboardHeightObserver {

    /**
     * Called when the keyboard height has changed.
     *
     * @param keyboardHeight The height of the keyboard
     *
     * @param orientation    The orientation when this event occurred
     */
    void onKeyboardHeightChanged(int keyboardHeight, int orientation);

}
