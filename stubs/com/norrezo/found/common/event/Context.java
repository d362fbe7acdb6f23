// Stand-in for the maker's event library (com.norrezo.found.common.event), served nowhere.
package com.norrezo.found.common.event;

/**
 * 事件上下文
 */
public class Context {
	private String eventName;

	public Context(String eventName) {
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}
}
