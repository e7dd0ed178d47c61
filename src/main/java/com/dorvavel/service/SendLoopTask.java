/*
 * Runs the BLE send loop: every 150 ms, while the manager is connected, it sends at most one frame
 * and may then read RSSI. Sending is skipped while BleManager.touchOverSend is set; otherwise the
 * first matching source wins. Queued items in sendDataList come first, stamped with the rolling
 * counter. Next comes a pending sendStr whose command field is 803, 805 or 807, which is resent a
 * limited number of times. Otherwise a default status frame goes out, whose first section follows
 * the location code in sendStr_location. Queued and default frames join four sections, sendStr1New
 * to sendStr4New, through the PublicUtils checksum helpers. All state is shared through BleManager
 * fields and statics.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.PublicUtils;
import com.lidroid.xutils.util.LogUtils;

/**
 * 任务类
 */
final class SendLoopTask implements Runnable
{
    /**
     * Every queue, frame section, flag and counter the loop reads lives on this manager, so other
     * code that changes those fields steers what the next tick sends.
     */
    private BleManager bleManager;

    SendLoopTask(BleManager manager)
    {
        this.bleManager = manager;
    }

    /**
     * Polls on a 150 ms tick and sends at most one frame per tick while connected; an interrupt
     * is printed and ends polling.
     */
    @Override
    public final void run()
    {
        while(true)
        {
            // The monitor is the task object itself and is held through the sleep, so only code
            // that also synchronizes on this same instance waits for a tick to finish.
            synchronized(this)
            {
                try
                {
                    Thread.sleep(150L);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                    // Restores the interrupt flag that catching the exception cleared, so the
                    // thread's owner can still see it; the return then ends the loop for good.
                    Thread.currentThread().interrupt();
                    return;
                }

                if(this.bleManager.isConnect)
                {
                    // This flag holds back frame sending only; the RSSI block below still runs on
                    // every connected tick.
                    if(!BleManager.touchOverSend)
                    {
                        if(this.bleManager.sendDataList.size() > 0)
                        {

                            // The rolling counter cycles through 0 to 14: at 13 it becomes 14, and
                            // at 14 it wraps to 0, so its hex form is always one digit, 0 to e.
                            // When roolingCountflag is off, the previous value is reused.
                            if(BleManager.roolingCountflag)
                            {
                                if(BleManager.number < 14)
                                {
                                    BleManager.number++;
                                }
                                else
                                {
                                    BleManager.number = 0;
                                }
                            }
                            // Replaces character 13 of the queued string with the counter's
                            // lowercase hex digit; for example, number 10 puts "a" there. The
                            // queued string must be at least 14 characters long, or substring
                            // throws.
                            this.bleManager.sendStr2New = this.bleManager.sendDataList.get(0).substring(0, 13) + Integer.toHexString(BleManager.number) + this.bleManager.sendDataList.get(0).substring(14, this.bleManager.sendDataList.get(0).length());

                            // Only section 2 was set for this frame; sections 1, 3 and 4 carry
                            // whatever values they last held.
                            String sendDataNew = PublicUtils.getcheckSumOneNew(this.bleManager.sendStr1New) + PublicUtils.getcheckSumTwoNew(this.bleManager.sendStr2New) +
                                    PublicUtils.getcheckSumThreeNew(this.bleManager.sendStr3New) + PublicUtils.getcheckSumFourNew(this.bleManager.sendStr4New);

                            if(this.bleManager.isSaveSendAndRecData || this.bleManager.isDubug)
                            {
                                BleManager.getInstance();
                                FileUtil.setLogStr("发送数据:" + sendDataNew + ";" + BleManager.formatNew.format(Long.valueOf(System.currentTimeMillis())));
                            }
                            this.bleManager.sendCmdNew(PublicUtils.getSendDateNew(sendDataNew, this.bleManager.context));
                            // The head is removed only after sendCmdNew returns, so the queue
                            // drains first-in first-out at one item per tick.
                            this.bleManager.sendDataList.remove(0);
                            this.bleManager.sendStr2New = "FFFFFFFFFFFFFFFF";
                        }
                        else if(!this.bleManager.sendStr.equals("")
                                && (this.bleManager.sendStr.substring(11, 14).equals("803") || this.bleManager.sendStr.substring(11, 14).equals("807") ||
                                    this.bleManager.sendStr.substring(11, 14).equals("805")) && this.bleManager.count < 4)
                        {
                            // Reached only when the queue is empty and characters 11 to 13 of
                            // sendStr read 803, 805 or 807, so sendStr must be at least 14
                            // characters long.
                            LogUtils.i(this.bleManager.TAG + "sendStr_send80500:" + this.bleManager.ssCMD0805 + ";" + this.bleManager.sendStr);

                            if(this.bleManager.sendStr.substring(11, 14).equals("805"))
                            {
                                LogUtils.i(this.bleManager.TAG + "sendStr_send80501:" + this.bleManager.ssCMD0805 + ";" + this.bleManager.sendStr);
                            }
                            // Sends the raw sendStr through getSendDate rather than building a
                            // four-section frame.
                            this.bleManager.sendCmdNew(PublicUtils.getSendDate(this.bleManager.sendStr, this.bleManager.context));
                            this.bleManager.count++;
                            // Caps the resends at three: count goes 0→1, 1→2, then 2→3, which
                            // clears sendStr and resets count. The loop therefore never sees count
                            // reach 4.
                            if(this.bleManager.count >= 3)
                            {
                                this.bleManager.sendStr = "";
                                this.bleManager.count = 0;
                            }
                        }
                        else
                        {
                            // Any retry count is cleared whenever a default frame goes out.
                            this.bleManager.count = 0;
                            String sendDataNew;
                            if(!"".equals(this.bleManager.sendStr_location))
                            {

                                // Characters 20 and 21 select the section-1 command: 01, 02 and 03
                                // map to the in-car, near-car and far-car requests, and 00 maps to
                                // the default request. When the matching isCheckTo flag is set,
                                // the update is skipped once and the flag cleared, so section 1
                                // keeps its previous value for that tick. The 00 case consults
                                // isCheckToFarCar, and any other code leaves section 1 unchanged.
                                if(this.bleManager.sendStr_location.substring(20, 22).equals("01"))
                                {
                                    if(!this.bleManager.isCheckToInCar)
                                    {
                                        this.bleManager.sendStr1New = CommandFactoryNew.getInstance().sendGetINCARFLAG();
                                    }
                                    else
                                    {
                                        this.bleManager.isCheckToInCar = false;
                                    }
                                }
                                else if(this.bleManager.sendStr_location.substring(20, 22).equals("02"))
                                {
                                    if(!this.bleManager.isCheckToNearCar)
                                    {
                                        this.bleManager.sendStr1New = CommandFactoryNew.getInstance().sendGetNEARCARFLAG();
                                    }
                                    else
                                    {
                                        this.bleManager.isCheckToNearCar = false;
                                    }
                                }
                                else if(this.bleManager.sendStr_location.substring(20, 22).equals("03"))
                                {
                                    if(!this.bleManager.isCheckToFarCar)
                                    {
                                        this.bleManager.sendStr1New = CommandFactoryNew.getInstance().sendGetFARCARFLAG();
                                    }
                                    else
                                    {
                                        this.bleManager.isCheckToFarCar = false;
                                    }
                                }
                                else if(this.bleManager.sendStr_location.substring(20, 22).equals("00"))
                                {
                                    if(!this.bleManager.isCheckToFarCar)
                                    {
                                        this.bleManager.sendStr1New = CommandFactoryNew.getInstance().sendGetDEFAULTFLAG();
                                    }
                                    else
                                    {
                                        this.bleManager.isCheckToFarCar = false;
                                    }
                                }
                            }
                            else
                            {
                                // An empty location string always sends the default request in
                                // section 1.
                                this.bleManager.sendStr1New = CommandFactoryNew.getInstance().sendGetDEFAULTFLAG();
                            }

                            this.bleManager.sendStr2New = this.bleManager.savaSendString;
                            // The counter advances on default frames as well, so numbering
                            // continues across queued and default sends.
                            if(BleManager.roolingCountflag)
                            {
                                if(BleManager.number < 14)
                                {
                                    BleManager.number++;
                                }
                                else
                                {
                                    BleManager.number = 0;
                                }
                            }
                            // Default frames are built with section 2 set to sixteen F characters.
                            this.bleManager.sendStr2New = "FFFFFFFFFFFFFFFF";
                            sendDataNew = PublicUtils.getcheckSumOneNew(this.bleManager.sendStr1New) + PublicUtils.getcheckSumTwoNew(this.bleManager.sendStr2New) +
                                    PublicUtils.getcheckSumThreeNew(this.bleManager.sendStr3New) + PublicUtils.getcheckSumFourNew(this.bleManager.sendStr4New);
                            // Only isSaveSendAndRecData gates this log, whereas queued frames are
                            // also logged under isDubug.
                            if(this.bleManager.isSaveSendAndRecData)
                            {
                                BleManager.getInstance();
                                FileUtil.setLogStr("发送数据:" + sendDataNew + ";" + BleManager.formatNew.format(Long.valueOf(System.currentTimeMillis())));
                            }
                            this.bleManager.sendCmdNew(PublicUtils.getSendDateNew(sendDataNew, this.bleManager.context));
                        }
                    }

                    // 是否需要读取RSSI
                    if(this.bleManager.mBluetoothService != null && this.bleManager.mBluetoothService.getRssiVal())
                    {
                        // Runs on every connected tick, even when touchOverSend holds sends back,
                        // provided the service exists and getRssiVal returns true.
                        this.bleManager.getConnectRssiNew(this.bleManager.mBluetoothService.getBLERSSI()); // 发起RSSI读取消息
                        if(this.bleManager.mConnectStatusInterface != null)
                        {
                            // The listener is optional and receives the same getBLERSSI value that
                            // was passed to getConnectRssiNew.
                            this.bleManager.mConnectStatusInterface.onRssiChange(this.bleManager.mBluetoothService.getBLERSSI());
                        }
                    }
                }
            }
        }
    }
}
