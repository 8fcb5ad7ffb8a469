/* Stand-in for the maker's EAGVIS link-service client (served nowhere): takes a reply to a request. */
package com.lannoro.vis.common;

public interface IResponseCallback {
    String getResponseResult(String jsonResult);
}
