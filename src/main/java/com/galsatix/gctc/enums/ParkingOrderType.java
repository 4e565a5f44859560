/*
 * Two constants, ordered CURB_PARKING then INDDOR_PARKING by ordinal.
 */
package com.galsatix.gctc.enums;

/**
 * 停车订单类型：路内停车、路外（室内）停车
 */
public enum ParkingOrderType {
    CURB_PARKING,
    INDDOR_PARKING
}
