/*
 * Immutable event holding one boolean set in the constructor; no getter exposes it here.
 */
package com.galsatix.gctc.event;

/**
 * 显示周边（附近停车场）页面事件
 */
public class ShowSurrounFragmentEvent {

    private final boolean show;

    public ShowSurrounFragmentEvent(boolean show) {
        this.show = show;
    }
}
