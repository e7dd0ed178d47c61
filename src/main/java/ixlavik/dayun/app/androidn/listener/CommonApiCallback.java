package ixlavik.dayun.app.androidn.listener;

/**
 * Progress of one server call made by a helper (AuthUtil): start, success with the answer text,
 * failure with a message, or no network.
 */
public interface CommonApiCallback {
    void onStart();

    void onSuccess(String result);

    void onFail(String msg);

    void onNetError();
}
