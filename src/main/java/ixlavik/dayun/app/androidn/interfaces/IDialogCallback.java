package ixlavik.dayun.app.androidn.interfaces;

/**
 * Buttons of the two-button dialogs (DialogUtil, BleUtil): left = cancel side, right = confirm side.
 */
public interface IDialogCallback {
    void onClickRight();

    void onClickLeft();
}
