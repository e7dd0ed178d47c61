/*
 * Callback set for connection progress, covering auth, scanning, failure, success, RSSI and item
 * clicks.
 */
package com.dorvavel.Interface;

public interface ConnectStatusInterface {


    void onAuthChange(int status);

    void scanning(int status);

    void connFiled(int status);

    void connSucc(int status);

    void onItemClick(int position, String bid, boolean state);

    void onRssiChange(int status);

}
