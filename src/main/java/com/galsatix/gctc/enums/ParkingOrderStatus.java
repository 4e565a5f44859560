/*
 * Single-constant enum; PARKING is the only non-null status a ParkingStatusInfo can hold.
 */
package com.galsatix.gctc.enums;

/**
 * 停车订单状态
 */
public enum ParkingOrderStatus {
    PARKING
}
