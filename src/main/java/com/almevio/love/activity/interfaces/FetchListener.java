/*
 * Callback pair a caller implements to hear whether a fetch succeeded or failed.
 */
package com.almevio.love.activity.interfaces;

public interface FetchListener {

    void onSuccess();
    void onFail();
}
