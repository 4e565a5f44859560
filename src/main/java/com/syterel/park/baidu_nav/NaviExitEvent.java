package com.syterel.park.baidu_nav;

/**
 * eventbus退出使用
 */
public class NaviExitEvent {

}
