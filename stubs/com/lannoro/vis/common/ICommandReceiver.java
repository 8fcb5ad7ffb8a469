/* Stand-in for the maker's EAGVIS link-service client (served nowhere): takes a head unit's command. */
package com.lannoro.vis.common;

public interface ICommandReceiver {
    void getCommandText(String jsonText);
}
