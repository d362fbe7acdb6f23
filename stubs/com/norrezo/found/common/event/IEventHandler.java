// Stand-in for the maker's event library (com.norrezo.found.common.event), served nowhere.
package com.norrezo.found.common.event;

/**
 * 事件处理器，由EventManager在事件发生时调用
 */
public interface IEventHandler {
	public void execute(Context context);
}
