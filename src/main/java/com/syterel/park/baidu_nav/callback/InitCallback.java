/*
 * Reports an initialization result as an integer code and a message.
 */
package com.syterel.park.baidu_nav.callback;

//初始化回调
public interface InitCallback {
    void result(int ret, String message);
}
