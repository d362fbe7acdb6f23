// Stand-in for the maker's event library (com.norrezo.found.common.event), served nowhere.
package com.norrezo.found.common.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件管理器：把事件分发给所有已注册的处理器
 */
public class EventManager {
	private static final EventManager instance = new EventManager();

	private List<IEventHandler> handlers = new CopyOnWriteArrayList<IEventHandler>();

	public static EventManager getDefault() {
		return instance;
	}

	public void registEventHandler(IEventHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeEventHandler(IEventHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * 通知所有处理器；data不随上下文传递，现有处理器只读取事件名
	 */
	public void notify(String event, Object data) {
		Context context = new Context(event);
		for (IEventHandler handler : handlers) {
			handler.execute(context);
		}
	}
}
