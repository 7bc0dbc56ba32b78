package cyteTec;

import android.graphics.Bitmap;

/**
 * GIF动画帧类，提供相应的动画帧播放信息
 *
 */
public class GifFrame {

	/** 当前帧图像 */
	public Bitmap image;
	/** 帧播放延迟 */
	public int delay;
	/** 指向下一帧的结点 */
	public GifFrame nextFrame = null;
	
	/**
	 * 构造函数
	 * @param im	当前帧的图像
	 * @param del	当前帧的延迟
	 */
	public GifFrame(Bitmap im,int del) {
		// nextFrame stays null here; frames are linked into a chain afterwards.
		image = im;
		delay = del;
	}
	
}
