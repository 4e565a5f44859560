/*
 * Event object that carries a result map to EventBus subscribers.
 */
package com.syterel.park.baidu_nav;

import java.util.HashMap;

public class NaviDataEvent {

    public HashMap result;

    public NaviDataEvent(HashMap result) {
        this.result = result;
    }

}
