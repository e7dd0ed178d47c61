/*
 * Callback that hands a CarStateNew value to whoever registered for car status changes.
 */
package com.dorvavel.Interface;

import com.dorvavel.bean.CarStateNew;

/**
 * car car_status变化
 */
public interface CarStatusListener {

    void carState(CarStateNew carState);
}
