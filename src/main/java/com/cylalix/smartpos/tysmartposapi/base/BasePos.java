package com.cylalix.smartpos.tysmartposapi.base;

import android.content.Context;

import com.cylalix.smartpos.device.CardTerminal;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice;

/** Base of the SDK's device modules: the terminal's chip-card slot, the terminal, its context and its PIN pad. */
public abstract class BasePos {

    protected BasePos() {
    }

    public CardTerminal.Slot getDeviceApi() {
        return CardTerminal.get().slot();
    }

    public CardTerminal getTerminalApi() {
        return CardTerminal.get();
    }

    public Context getContext() {
        return CardTerminal.get().getContext();
    }

    public PinPadDevice getPinPadDevice() {
        return CardTerminal.get();
    }
}
