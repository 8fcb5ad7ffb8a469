/* Stand-in for the maker's EAGVIS link-service client (served nowhere): told when the service binds. */
package com.lannoro.vis.common;

public interface BindCallBack {
    void onServiceConnected();

    void onServiceDisconnected();
}
