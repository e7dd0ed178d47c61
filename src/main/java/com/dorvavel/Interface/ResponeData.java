/*
 * Serializable reply object that processes itself when given an Android Context.
 */
package com.dorvavel.Interface;

import android.content.Context;

import java.io.Serializable;

/**
 * 不管是蓝牙还是4G,只要收到返回信息,通过此接口处理
 */
public interface ResponeData extends Serializable {
    void handle(Context context);
}
