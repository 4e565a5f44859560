/*
 * Immutable event holding one boolean set in the constructor; no getter exposes it here.
 */
package com.galsatix.gctc.event;

/**
 * 停车状态变化事件，收到后重新查询停车状态
 */
public class ParkingingEvent {

    private final boolean refresh;

    public ParkingingEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
