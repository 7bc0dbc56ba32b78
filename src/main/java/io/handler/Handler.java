package io.handler;

/**
 * Implementations report through canHandle which command codes they process in handle.
 */
public interface Handler {
	/**
	 * 处理请求
	 * @param obj
	 */
	void handle(Object obj);
	
	/**
	 * 检查请求
	 * @param cmd
	 * @return
	 */
	boolean canHandle(short cmd);
}
