// Stand-in for AndPermission's Action (the library is not served): what a request runs with its outcome.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
