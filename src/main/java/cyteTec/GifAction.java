package cyteTec;

/**
 * 播放Gif动画接口
 *
 */
public interface GifAction{

	/**
	 * 当Gif动画解析完成后调用此函数
	 * @param parseStatus：判断是否解析成功。 true-成功解析； false-解析失败。
	 * @param frameIndex：将要解析的帧的索引（便于做一些扩展处理）
	 */
	public void parseOk(boolean parseStatus,int frameIndex);
}
