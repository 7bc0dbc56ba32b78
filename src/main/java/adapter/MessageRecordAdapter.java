/*
 * Turns a list of MessageRecord items into chat rows for an Android list. Received messages use a
 * left-hand layout and sent messages a right-hand one, chosen by getMsgType. Row content can be
 * text, voice, GIF, picture, video or a mixed message. getView inflates or recycles a row, caches
 * its child views in a ViewHolder and attaches click listeners, then calls setShowMessage to fill
 * in content, visibility, sender name and time. Click handlers re-read the message at the row's
 * position, then open a zoom or video activity for files that already exist on disk or play a
 * recording. State is shared through static globals: MyStaticVar holds a GIF counter and a flag
 * that switches GIFs to static rendering, and MyStaticSession holds the current user.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelin.FaceDate;
import com.elmelin.FindImage;
import com.elmelin.GifZoomActivity;
import com.elmelin.ImageZoomActivity;
import com.elmelin.MessageRecord;
import com.elmelin.MyStaticSendMsg;
import com.elmelin.MyStaticSession;
import com.elmelin.MyStaticVar;
import com.elmelin.R;
import com.elmelin.SendMessageActivity;
import com.elmelin.ShowDataActivity;
import com.elmelin.VideoZoomActivity;

import cyteTec.SetGifText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * The list passed to the constructor is stored as is and read live by getCount, getItem and every
 * click handler, so changes to it only appear after the owner calls notifyDataSetChanged.
 */
public class MessageRecordAdapter extends BaseAdapter {

	/**
	 * 消息类型的枚举
	 * 
	 */
	public interface IMsgViewType {
		/**
		 * These values double as the view type ids returned by getItemViewType, so they must stay
		 * within 0 to getViewTypeCount() - 1.
		 */
		int IMVT_COM_MSG = 0;// 收到对方的消息
		int IMVT_TO_MSG = 1;// 自己发送出去的消息
	}

	private List<MessageRecord> messages = null;// 数据源
	private Context context = null;// 运行上下文
	private LayoutInflater mInflater = null;// 界面生成器
	/**
	 * Scratch value rewritten by setShowMessage for each row before being cut to four characters
	 * and shown.
	 */
	private String nameStr;
	/**
	 * file, filename and i are scratch fields shared by the click handlers, zoomComePicGif and
	 * clickContent; each click overwrites them, so they carry no meaning from one call to the
	 * next.
	 */
	private File file;// 文件
	private String filename;// 文件名
	private int i;// 计数器
	/**
	 * Used to extract file paths from message HTML (subNameBypath) and to look up the current
	 * user's avatar file name.
	 */
	private FindImage findImage = new FindImage();// 查找对象

	/**
	 * 初始化数据
	 * 
	 * @param context
	 *            运行上下文
	 * @param messages
	 *            消息数据源
	 */
	public MessageRecordAdapter(Context context, List<MessageRecord> messages) {
		this.messages = messages;
		this.context = context;
		// One inflater built from the given context serves both row layouts.
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so an item's id shifts when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	// 根据消息方向返回对应的布局类型
	public int getItemViewType(int position) {
		// getMsgType true means a received message, giving type 0; the list only hands getView a
		// recycled view of the same type, which is why later code can rely on holder.isComMsg
		// matching the message.
		MessageRecord entity = messages.get(position);

		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, here 0 and 1.
		return 2;// 这里的返回值是消息布局类型的总数
	}

	/*
	 * 定义ViewHolder对象，在这里边声明的变量 对应chatting_item中的控件
	 */

	private class ViewHolder {
		/**
		 * Views are looked up once per inflated row. Fields that exist in only one layout stay
		 * null in the other: content, gifcontent, picProgressLayout, picProgressTxt and filelength
		 * are set only for sent rows, and content_coming and combText0 to combText18 only for
		 * received rows.
		 */
		public ImageView userhead;
		TextView content; // 发送消息的对话内容
		TextView gifcontent;// gif动态图片
		TextView content_coming; // 接收到消息的对话内容

		LinearLayout combLayout; // 组合消息
		TextView time; // 消息发送或者接收的时间
		TextView fromName; // 消息发送者用户名

		// 图片和视频
		LinearLayout picProgressLayout; // 消息进度
		TextView picProgressTxt; // 消息进度显示
		TextView filelength; // 文件长度显示
		TextView tvdura; // Dura
		LinearLayout videoLayout;// 视频聊天
		ImageView videoPlay;// 视频图标

		// 组合消息
		TextView combText1; // 组合消息内容1
		TextView combText2; // 组合消息内容2
		TextView combText3; // 组合消息内容3
		TextView combText4; // 组合消息内容4
		TextView combText5; // 组合消息内容5
		TextView combText6; // 组合消息内容6
		TextView combText7; // 组合消息内容7
		TextView combText8; // 组合消息内容8
		TextView combText9; // 组合消息内容9
		TextView combText10; // 组合消息内容10
		TextView combText11; // 组合消息内容11
		TextView combText12; // 组合消息内容12
		TextView combText13; // 组合消息内容13
		TextView combText14; // 组合消息内容14
		TextView combText15; // 组合消息内容15
		TextView combText16; // 组合消息内容16
		TextView combText17; // 组合消息内容17
		TextView combText18; // 组合消息内容18
		TextView combText0; // 组合消息内容0

		// 消息是否是对方发送过来的
		public boolean isComMsg = true;// 默认为真
	}

	/**
	 * Builds or reuses a row. A new row inflates the layout matching the message direction, loads
	 * the avatar and fills and tags a ViewHolder. A recycled row gets its holder back from the
	 * tag. Listeners are attached on every call, because a recycled row may now stand for another
	 * position. Content and visibility are then set by setShowMessage.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 超过40张GIF后只显示纯码而不显示GIF动画
		if (MyStaticVar.totalGif > 40) {
			// Once the shared GIF counter passes 40, the flag is raised and the counter restarts
			// at 0; with the flag set, setShowMessage draws GIFs as static images through
			// localImgGetter instead of animating them. For example, a count of 41 sets the flag
			// and resets the count to 0.
			MyStaticVar.inputting_outputting = true;
			MyStaticVar.totalGif = 0;
		} else if (MyStaticVar.history == 1) {
			// When history equals 1 and the count is 40 or less, the flag is cleared so GIFs
			// animate again.
			MyStaticVar.inputting_outputting = false;
		}

		ViewHolder holder = null;
		MessageRecord entity = messages.get(position);
		final boolean isComMsg = entity.getMsgType();

		// Final copy captured by the listeners; because they look the message up again at click
		// time, they act on whatever item is at this index when tapped.
		final int messagePosition = position;

		/*
		 * 由于view的重用的问题，所以这面需要做个判断
		 */
		if (convertView == null) {
			holder = new ViewHolder();

			// 如果是你接收过来的消息，用聊天.XML样板布局
			if (isComMsg) {
				// Received rows take the avatar from the message's own icon name, loaded from the
				// app assets under img/.
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
				holder.userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				try {
					// On an IOException the stack trace is logged and the avatar keeps whatever
					// the layout or the recycled row already shows.
					Bitmap icon = BitmapFactory.decodeStream(context
							.getResources().getAssets()
							.open("img/" + messages.get(position).getIconName())); // 获得头像
					holder.userhead.setImageBitmap(icon); // 设置头像
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				holder.combText0 = (TextView) convertView
						.findViewById(R.id.combine_text0); // 组合消息内容0
				holder.combText1 = (TextView) convertView
						.findViewById(R.id.combine_text1); // 组合消息内容1
				holder.combText2 = (TextView) convertView
						.findViewById(R.id.combine_text2); // 组合消息内容2
				holder.combText3 = (TextView) convertView
						.findViewById(R.id.combine_text3); // 组合消息内容3
				holder.combText4 = (TextView) convertView
						.findViewById(R.id.combine_text4); // 组合消息内容4
				holder.combText5 = (TextView) convertView
						.findViewById(R.id.combine_text5); // 组合消息内容5
				holder.combText6 = (TextView) convertView
						.findViewById(R.id.combine_text6); // 组合消息内容6
				holder.combText7 = (TextView) convertView
						.findViewById(R.id.combine_text7); // 组合消息内容7
				holder.combText8 = (TextView) convertView
						.findViewById(R.id.combine_text8); // 组合消息内容8
				holder.combText9 = (TextView) convertView
						.findViewById(R.id.combine_text9); // 组合消息内容9
				holder.combText10 = (TextView) convertView
						.findViewById(R.id.combine_text10); // 组合消息内容10
				holder.combText11 = (TextView) convertView
						.findViewById(R.id.combine_text11); // 组合消息内容11
				holder.combText12 = (TextView) convertView
						.findViewById(R.id.combine_text12); // 组合消息内容12
				holder.combText13 = (TextView) convertView
						.findViewById(R.id.combine_text13); // 组合消息内容13
				holder.combText14 = (TextView) convertView
						.findViewById(R.id.combine_text14); // 组合消息内容14
				holder.combText15 = (TextView) convertView
						.findViewById(R.id.combine_text15); // 组合消息内容15
				holder.combText16 = (TextView) convertView
						.findViewById(R.id.combine_text16); // 组合消息内容16
				holder.combText17 = (TextView) convertView
						.findViewById(R.id.combine_text17); // 组合消息内容17
				holder.combText18 = (TextView) convertView
						.findViewById(R.id.combine_text18); // 组合消息内容18

				holder.content_coming = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_coming);// 接收消息区域

			}
			// 第二种布局，就是你自己发送出去的消息
			else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
				holder.userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				// 设置头像
				try {
					// Sent rows take the avatar from the current session user, whose icon name is
					// resolved through FindImage.
					Bitmap icon = BitmapFactory.decodeStream(context
							.getResources()
							.getAssets()
							.open("img/"
									+ findImage.getIconNameByuser(MyStaticSession.myUser))); // 获得头像
					holder.userhead.setImageBitmap(icon); // 设置头像
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Upload progress views exist only in the sent layout.
				holder.picProgressLayout = (LinearLayout) convertView
						.findViewById(R.id.pic_progress); // 图片或视频进度布局
				holder.picProgressTxt = (TextView) convertView
						.findViewById(R.id.picProgressTxt); // 进度显示
				holder.filelength = (TextView) convertView
						.findViewById(R.id.filelength); // 文件长度显示

				holder.gifcontent = (TextView) convertView
						.findViewById(R.id.tv_gifcontent);// 发送动态消息区域
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);// 发送消息区域

			}

			// These views are looked up in both layouts.
			holder.videoLayout = (LinearLayout) convertView
					.findViewById(R.id.tv_video); // 视频
			holder.videoPlay = (ImageView) convertView
					.findViewById(R.id.videoPlay1);// 视频图标

			holder.combLayout = (LinearLayout) convertView
					.findViewById(R.id.combine_chatContent);// 组合消息布局
			holder.fromName = (TextView) convertView
					.findViewById(R.id.tv_username); // 消息发送者用户名
			holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime); // 发送消息的时间
			holder.tvdura = (TextView) convertView.findViewById(R.id.tv_dura); // 说话长度
			// Direction is fixed when the row is created; every later branch reads holder.isComMsg
			// rather than the message itself.
			holder.isComMsg = isComMsg;

			// Tagging the row lets the recycling branch below get the same holder back without
			// repeating the lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 消息点击事件
		if (!holder.isComMsg) { // 我方
			// Sent rows listen on content, received rows on content_coming, matching the field
			// each layout actually fills.
			holder.content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickContent(messagePosition);
				}
			});
		} else { // 对方
			holder.content_coming.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickContent(messagePosition);
				}
			});
		}

		// The avatar opens ShowDataActivity with the chat partner for a received message or the
		// session user for a sent one, decided by the message at click time.
		holder.userhead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MessageRecord mess = messages.get(messagePosition);
				Intent intent = new Intent(context, ShowDataActivity.class);
				if (mess.getMsgType()) { // 对方
					intent.putExtra("user", SendMessageActivity.to_friend);
				} else { // 我方
					intent.putExtra("user", MyStaticSession.myUser);
				}
				context.startActivity(intent);
			}
		});

		// For each name extracted from the content, the .jpg suffix is replaced with .3gp, so
		// "a/v1.jpg" becomes "a/v1.3gp". The video activity opens only when that file exists and
		// the content contains "/video/". Each name must contain ".jpg" for the cut to work.
		holder.videoPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MessageRecord mess = messages.get(messagePosition);
				String MsgContent = mess.getContent().trim();

				String[] PhotoNamearray = findImage.subNameBypath(MsgContent)
						.split(" ");
				for (i = 0; i < PhotoNamearray.length; i++) {
					filename = PhotoNamearray[i].substring(0,
							PhotoNamearray[i].indexOf(".jpg"))
							+ ".3gp";
					file = new File(filename);
					// 判断是否下载
					if (file.exists()) {
						// 视频播放
						if (MsgContent.indexOf("/video/") > -1) { // 如果是视频
							Intent intent = new Intent(context,
									VideoZoomActivity.class);
							intent.putExtra("videoName", filename);
							context.startActivity(intent);
						}
					}

				}
			}
		});

		if (isComMsg) {
			// On received rows, taps on the mixed-content container and on slots 1 to 4 all zoom
			// the pictures or GIFs of the whole message; slot 0 and slots 5 to 18 get no listener
			// here.
			holder.combLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecord mess = messages.get(messagePosition);
					String MsgContent = mess.getContent().trim();
					zoomComePicGif(MsgContent);
				}
			});

			// 以下为点击组合消息事件
			holder.combText1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecord mess = messages.get(messagePosition);
					String MsgContent = mess.getContent().trim();
					zoomComePicGif(MsgContent);
				}
			});

			holder.combText2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecord mess = messages.get(messagePosition);
					String MsgContent = mess.getContent().trim();
					zoomComePicGif(MsgContent);
				}
			});

			holder.combText3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecord mess = messages.get(messagePosition);
					String MsgContent = mess.getContent().trim();
					zoomComePicGif(MsgContent);
				}
			});

			holder.combText4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecord mess = messages.get(messagePosition);
					String MsgContent = mess.getContent().trim();
					zoomComePicGif(MsgContent);
				}
			});

		} else {

			// 点击动态图片进行放大
			holder.gifcontent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecord mess = messages.get(messagePosition);
					String MsgContent = mess.getContent().trim();
					zoomComePicGif(MsgContent);
				}
			});
			// A tap on the progress bar of a sent upload raises the shared cancel flag and cancels
			// the static upload task, letting the task interrupt its work.
			holder.picProgressLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyStaticVar.cancel_uploading = true;
					SendMessageActivity.UploadTask.cancel(true);
				}
			});

		}

		try {
			// setShowMessage declares FileNotFoundException; it is logged and the row is still
			// returned.
			this.setShowMessage(position, holder);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 图片或者动态图片消息点击放大
	 * 
	 * @param MsgContent
	 *            消息内容
	 */
	private void zoomComePicGif(String MsgContent) {
		// Acts only when the content contains "alt=". Names are split on spaces from subNameBypath
		// and walked from last to first. A .gif or .GIF name is opened as is. Any other name is
		// first moved to the originals folder. Every name whose file exists starts its own zoom
		// activity, so a message with several pictures can open several screens.
		if (MsgContent.indexOf("alt=") > -1) { // 如果是图片

			String[] PhotoNamearray = findImage.subNameBypath(MsgContent)
					.split(" ");

			for (i = PhotoNamearray.length - 1; i >= 0; i--) {
				// 多张动态
				if (PhotoNamearray[i].indexOf(".gif") > -1
						|| PhotoNamearray[i].indexOf(".GIF") > -1) {
					file = new File(PhotoNamearray[i]); // 原图片

					// 如果有发送过来的原图，那么直接显示发送过来的原图
					if (file.exists()) {
						Intent intent = new Intent(context,
								GifZoomActivity.class);
						intent.putExtra("gifName", PhotoNamearray[i]);
						context.startActivity(intent);
					}
				}
				// 多张jpg
				else {
					// 加载已发送过来的缩略图,所以需要更改路径到原图路径
					PhotoNamearray[i] = PhotoNamearray[i].replaceAll(
							MyStaticVar.PHOTO_SDCARDPATH,
							MyStaticVar.PHOTO_SDCARDPATH + "Org"); // 原图

					file = new File(PhotoNamearray[i]); // 原图片

					// 如果有发送过来的原图，那么直接显示发送过来的原图
					if (file.exists()) {

						Intent intent = new Intent(context,
								ImageZoomActivity.class);
						intent.putExtra("photoName", PhotoNamearray[i]);
						context.startActivity(intent);
					}
				}

			}
		}
	}

	/**
	 * 聊天内容点击事件
	 * 
	 * @param messagePosition
	 *            消息位置
	 */
	private void clickContent(int messagePosition) {
		// For content containing "alt=", each extracted name is handled in this order: video if
		// the whole content contains "/video/", then GIF if it contains ".gif", otherwise JPG.
		// Other content is played as a recording, but only for type-0 messages.
		MessageRecord mess = messages.get(messagePosition);
		String MsgContent = mess.getContent().trim();
		if (MsgContent.indexOf("alt=") > -1) { // 如果是图片

			String[] PhotoNamearray = findImage.subNameBypath(MsgContent)
					.split(" ");

			for (i = 0; i < PhotoNamearray.length; i++) {
				// The video and GIF tests look at the whole message content, so every name in a
				// message takes the same branch.
				if (MsgContent.indexOf("/video/") > -1) { // 如果是视频
					filename = PhotoNamearray[i].substring(0,
							PhotoNamearray[i].indexOf(".jpg"))
							+ ".3gp";

					file = new File(filename);
					// 判断是否下载
					if (file.exists()) {
						// 视频播放
						Intent intent = new Intent(context,
								VideoZoomActivity.class);
						intent.putExtra("videoName", filename);
						context.startActivity(intent);
					}
				} else if (MsgContent.indexOf(".gif") > -1) { // 多张动态
					// The name is cut right after ".gif" (4 characters), so "x.gif'" becomes
					// "x.gif".
					filename = PhotoNamearray[i].substring(0,
							PhotoNamearray[i].indexOf(".gif") + 4);

					file = new File(filename);
					if (file.exists()) {
						Intent intent = new Intent(context,
								GifZoomActivity.class);
						intent.putExtra("gifName", filename);
						context.startActivity(intent);
					}
				} else { // 多张jpg
					// 加载已发送过来的缩略图,所以需要更改路径到原图路径
					PhotoNamearray[i] = PhotoNamearray[i].replaceAll(
							MyStaticVar.PHOTO_SDCARDPATH,
							MyStaticVar.PHOTO_SDCARDPATH + "Org");

					file = new File(PhotoNamearray[i]); // 原图片

					// 如果有发送过来的原图，那么直接显示发送过来的原图
					if (file.exists()) {
						Intent intent = new Intent(context,
								ImageZoomActivity.class);
						intent.putExtra("photoName", PhotoNamearray[i]);
						context.startActivity(intent);

					}

				}
			}
		} else { // 否则，播放录音
			// A type-1 message without "alt=" does nothing on tap; a type-0 message plays
			// RECORD_SDCARDPATH followed by the trimmed content.
			if (messages.get(messagePosition).getIsMsgPhoto() == 0) {

				// 调用获取录音类里面的playRecording函数来播放录音
				MyStaticSendMsg.playRecording(MyStaticVar.RECORD_SDCARDPATH
						+ MsgContent);
			}
		}
	}

	/**
	 * 给消息对象设置数据
	 * 
	 * @param position
	 *            消息位置
	 * @param holder
	 *            ViewHolder对象
	 * @throws FileNotFoundException
	 */
	public void setShowMessage(final int position, ViewHolder holder)
			throws FileNotFoundException {

		// Resolves img src values inside message HTML to drawables read from local file paths.
		Html.ImageGetter localImgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				// createFromPath returns null when the file is missing or can't be decoded. The
				// loading drawable below then supplies a drawable, so the bounds code always has
				// an object.
				Drawable drawable = Drawable.createFromPath(source);
				// 没有找到图片，则使用默认图片资源
				if (drawable == null) {
					drawable = context.getResources().getDrawable(R.drawable.loading);
				}

				// 绘制图片
				if (drawable.getIntrinsicHeight() < 500) {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				} else {
					// 重绘分辨率
					int icon_h = 500;
					int icon_w = 500
							* drawable.getIntrinsicWidth()
							/ drawable.getIntrinsicHeight();
					drawable.setBounds(0, 0, icon_w, icon_h);
				}
				return drawable;
			}
		};

		// Duration is hidden first and shown again only in the voice branch, so a recycled row
		// never keeps an old duration.
		String mess = messages.get(position).getContent();
		holder.tvdura.setVisibility(View.GONE);

		// 0为文字或录音消息,1为图片或视频消息
		if (messages.get(position).getIsMsgPhoto() == 0) {
			holder.videoLayout.setVisibility(View.GONE);

			if (holder.isComMsg) {
				// Each direction shows its plain-text field and hides its GIF or mixed container,
				// undoing what a recycled row may have shown.
				holder.combLayout.setVisibility(View.GONE);
				holder.content_coming.setVisibility(View.VISIBLE);
			} else {
				holder.gifcontent.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
			}
			// The pai and bao tests below look at the raw content, while the voice and GIF tests
			// look at the converted expression.
			final String expression = MyStaticVar.ChangeMsgTOExpression(mess);

			Log.i("ss=", expression);

			if (mess.indexOf("pai.gif") > -1) {

				if (holder.isComMsg) {
					// The two built-in animations are drawn from drawable resources at 50x50 into
					// the text field.
					GifZoomActivity.showGif(context, "pai", R.drawable.pai,
							holder.content_coming, 50, 50);
				} else {
					GifZoomActivity.showGif(context, "pai", R.drawable.pai,
							holder.content, 50, 50);
				}
			} else if (mess.indexOf("bao.gif") > -1) {

				if (holder.isComMsg) {
					GifZoomActivity.showGif(context, "bao", R.drawable.bao,
							holder.content_coming, 50, 50);
				} else {
					GifZoomActivity.showGif(context, "bao", R.drawable.bao,
							holder.content, 50, 50);
				}
			} else if (expression.indexOf(".amr") > -1 || expression.indexOf(".mp3") > -1) {

				// The img src here is a decimal resource id. A value that does not parse falls
				// back to the cha drawable, and the image keeps its own size.
				Html.ImageGetter recordimgGetter = new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						Drawable d = null;
						try {
							int imageresource = Integer.parseInt(source);
							d = context.getResources().getDrawable(
									imageresource);
						} catch (NumberFormatException e) {
							d = context.getResources().getDrawable(
									R.drawable.cha);
							e.printStackTrace();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}

						d.setBounds(0, 0, d.getIntrinsicWidth(),
								d.getIntrinsicHeight());
						return d;
					}
				};
				String recordimgsource;

				// The src carries the numeric id of the voice button drawable so recordimgGetter
				// can parse it back into a resource.
				recordimgsource = "<img src='" + R.drawable.record_msg_btn + "'/>";

				holder.tvdura.setVisibility(View.VISIBLE);
				holder.tvdura.setText(messages.get(position).getDura());

				if (holder.isComMsg) {
					holder.content_coming.setText(Html.fromHtml(recordimgsource,
							recordimgGetter, null));
				} else {
					holder.content.setText(Html.fromHtml(recordimgsource,
							recordimgGetter, null));
				}

				// 显示发送进度
				if (!holder.isComMsg
						&& !messages.get(position).getProgress().equals("")) {

					holder.picProgressLayout.setVisibility(View.VISIBLE);
					holder.picProgressTxt.setText(messages.get(position)
							.getProgress());// 设置文件上传进度
					holder.filelength.setText(messages.get(position)
							.getFilelength());

					if (messages.get(position).getProgress()
							.indexOf("100%") > -1) {
						holder.picProgressLayout.setVisibility(View.GONE);
					}
				}
			} else {

				// 纯码消息
				if (holder.isComMsg) {

					// With animation allowed, SetGifText gets the plain text of the converted
					// expression. With the static flag set, the raw content is rendered as HTML so
					// GIF tags become still images through localImgGetter.
					if (expression.indexOf(".gif") > -1) {
						if (!MyStaticVar.inputting_outputting) {
							SetGifText.setSpannableText(context,
									holder.content_coming, Html.fromHtml(expression)
											.toString());
						} else {
							holder.content_coming.setText(Html.fromHtml(mess,
									localImgGetter, null));
						}
					} else {
						holder.content_coming.setText(expression);
					}
				} else { // 动态消息
					if (expression.indexOf(".gif") > -1) {

						if (!MyStaticVar.inputting_outputting) {
							SetGifText.setSpannableText(context,
									holder.content, Html.fromHtml(expression)
											.toString());
						} else {
							holder.content.setText(Html.fromHtml(mess,
									localImgGetter, null));
						}
					} else {
						holder.content.setText(expression);
					}
				}

			}

		} else if (messages.get(position).getIsMsgPhoto() == 1) {

			// The trimmed content is the HTML used for every branch of picture, video and mixed
			// messages.
			String localsource = messages.get(position).getContent().trim();
			// The video bar is hidden first and shown again only for video content, so recycled
			// rows do not keep it.
			holder.videoLayout.setVisibility(View.GONE);

			// 以下是处理图片或则视频的情况
			if (localsource.indexOf("/video/") > -1) {
				// 纯码消息
				if (holder.isComMsg) {
					holder.combLayout.setVisibility(View.GONE);
					holder.content_coming.setVisibility(View.VISIBLE);
					// The video thumbnail HTML is rendered into the plain-text field, then the
					// video bar with the play icon is shown beneath.
					holder.content_coming.setText(Html.fromHtml(localsource,
							localImgGetter, null));
				} else {
					holder.gifcontent.setVisibility(View.GONE);
					holder.gifcontent.setText("");

					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(Html.fromHtml(localsource,
							localImgGetter, null));
				}
				holder.videoLayout.setVisibility(View.VISIBLE);

				// 显示发送进度
				if (!holder.isComMsg
						&& !messages.get(position).getProgress().equals("")) {

					holder.picProgressLayout.setVisibility(View.VISIBLE);
					holder.picProgressTxt.setText(messages.get(position)
							.getProgress());// 设置文件上传进度
					holder.filelength.setText(messages.get(position)
							.getFilelength());

					if (messages.get(position).getProgress()
							.indexOf("100%") > -1) {
						holder.picProgressLayout.setVisibility(View.GONE);
					}
				}
			} else if (!holder.isComMsg) {
				// Sent picture or GIF messages start with progress hidden and the plain-text field
				// showing, then switch to the GIF view when the content has a .gif.
				holder.picProgressLayout.setVisibility(View.GONE);

				holder.content.setVisibility(View.VISIBLE);
				holder.gifcontent.setVisibility(View.GONE);
				holder.gifcontent.setText("");

				if (localsource.indexOf(".gif") == -1) {
					holder.content.setText(Html.fromHtml(localsource,
							localImgGetter, null));
				} else {
					holder.gifcontent.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.GONE);

					// The path begins 10 characters after "<img src=", which skips those 9
					// characters plus the opening quote, and ends right after ".gif". For example,
					// "<img src='/s/x.gif'/>" gives "/s/x.gif".
					String giffile = localsource.substring(localsource
							.indexOf("<img src=") + 10, localsource
							.indexOf(".gif") + 4);

					if (!MyStaticVar.inputting_outputting) {
						GifZoomActivity.showGif(context, giffile, 0,
								holder.gifcontent, 0, 0);
					} else {
						holder.gifcontent.setText(Html.fromHtml(localsource,
								localImgGetter, null));
					}
				}

				// 显示发送进度
				if (!messages.get(position).getProgress().equals("")) {

					holder.picProgressLayout.setVisibility(View.VISIBLE);
					holder.picProgressTxt.setText(messages.get(position)
							.getProgress());// 设置文件上传进度
					holder.filelength.setText(messages.get(position)
							.getFilelength());

					if (messages.get(position).getProgress()
							.indexOf("100%") > -1) {
						holder.picProgressLayout.setVisibility(View.GONE);
					}
				}
			} else {

				// Received pictures and mixed messages are split into pieces and drawn slot by
				// slot in the combined container, with the plain-text field emptied and hidden.
				if (holder.isComMsg) {
					holder.content_coming.setVisibility(View.GONE);
					holder.content_coming.setText("");
				} else {
					holder.content.setVisibility(View.GONE);
					holder.content.setText("");
				}

				holder.combLayout.setVisibility(View.VISIBLE);

				// All 19 slots are hidden first because a recycled row may have shown more pieces
				// than this message has.
				holder.combText0.setVisibility(View.GONE);
				holder.combText1.setVisibility(View.GONE);
				holder.combText2.setVisibility(View.GONE);
				holder.combText3.setVisibility(View.GONE);
				holder.combText4.setVisibility(View.GONE);
				holder.combText5.setVisibility(View.GONE);
				holder.combText6.setVisibility(View.GONE);
				holder.combText7.setVisibility(View.GONE);
				holder.combText8.setVisibility(View.GONE);
				holder.combText9.setVisibility(View.GONE);
				holder.combText10.setVisibility(View.GONE);
				holder.combText11.setVisibility(View.GONE);
				holder.combText12.setVisibility(View.GONE);
				holder.combText13.setVisibility(View.GONE);
				holder.combText14.setVisibility(View.GONE);
				holder.combText15.setVisibility(View.GONE);
				holder.combText16.setVisibility(View.GONE);
				holder.combText17.setVisibility(View.GONE);
				holder.combText18.setVisibility(View.GONE);

				Log.i("messg", localsource);

				if (localsource.indexOf("<br />") > -1) {
					// "<br />" must be removed before the next step, which would otherwise turn it
					// into "<br<img" and leave a stray piece.
					localsource = localsource.replaceAll("<br />", "");
				}
				// Each tag close becomes the "<img" separator, so tags split into pieces. For
				// example, "hi<img src='a.jpg' />" becomes "hi<img src='a.jpg'<img", and split
				// gives "hi" and " src='a.jpg'" because String.split drops the trailing empty
				// string.
				localsource = localsource.replaceAll(" />", "<img");
				localsource = localsource.replaceAll(">", "<img");

				Log.i("messg", localsource);

				// Table indexed by emoticon number that holds the drawable for each face GIF.
				Integer[] faceIds = new FaceDate().getFaceIds();

				// pieces[0] is the text before the first tag. pieces[1] to pieces[18] go to combText1 to
				// combText18 by index. A piece past index 18 matches no case below and is not
				// shown.
				String[] pieces = localsource.split("<img");

				// Text before the first image appears in slot 0 only when it is not empty.
				if (pieces[0].length() > 0) {
					holder.combText0.setVisibility(View.VISIBLE);
					holder.combText0.setText(Html.fromHtml(pieces[0],
							localImgGetter, null));
				}

				// 循环解析一张一张的图像
				for (int ii = 1; ii < pieces.length; ii++) {
					Log.i("img", pieces[ii]);

					// 动态表情
					if (pieces[ii].indexOf(".gif") > -1
							&& pieces[ii]
									.indexOf("/clusters/script/plugins/emoticons/") > -1) {
						// 35 is the length of "/clusters/script/plugins/emoticons/", so the name
						// starts right after it and ends before ".gif". "pai" maps to index 151
						// and "bao" to 152, and any other name must parse as a number. A piece
						// without ".gif" after the path, a non-numeric name or an index outside
						// faceIds is skipped. For example, ".../emoticons/12.gif" draws
						// faceIds[12].
						String faceGifID = pieces[ii]
								.substring(pieces[ii]
										.indexOf("/clusters/script/plugins/emoticons/") + 35);
						int gifEnd = faceGifID.indexOf(".gif");
						if (gifEnd < 0) {
							continue;
						}
						faceGifID = faceGifID.substring(0, gifEnd);
						int gifID;
						if (faceGifID.equals("pai")) {
							gifID = 151;
						} else if (faceGifID.equals("bao")) {
							gifID = 152;
						} else {
							try {
								gifID = Integer.parseInt(faceGifID);
							} catch (NumberFormatException e) {
								continue;
							}
						}
						if (gifID < 0 || gifID >= faceIds.length) {
							continue;
						}

						// Piece number ii fills slot combText{ii}; indexes above 18 match no case
						// and nothing is drawn.
						switch (ii) {
						case 1:
							holder.combText1.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText1, 50, 50);
							break;
						case 2:
							holder.combText2.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText2, 50, 50);
							break;
						case 3:
							holder.combText3.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText3, 50, 50);
							break;
						case 4:
							holder.combText4.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText4, 50, 50);
							break;
						case 5:
							holder.combText5.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText5, 50, 50);
							break;
						case 6:
							holder.combText6.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText6, 50, 50);
							break;
						case 7:
							holder.combText7.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText7, 50, 50);
							break;
						case 8:
							holder.combText8.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText8, 50, 50);
							break;
						case 9:
							holder.combText9.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText9, 50, 50);
							break;
						case 10:
							holder.combText10.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText10, 50, 50);
							break;
						case 11:
							holder.combText11.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText11, 50, 50);
							break;
						case 12:
							holder.combText12.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText12, 50, 50);
							break;
						case 13:
							holder.combText13.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText13, 50, 50);
							break;
						case 14:
							holder.combText14.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText14, 50, 50);
							break;
						case 15:
							holder.combText15.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText15, 50, 50);
							break;
						case 16:
							holder.combText16.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText16, 50, 50);
							break;
						case 17:
							holder.combText17.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText17, 50, 50);
							break;
						case 18:
							holder.combText18.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, "gifff",
									faceIds[gifID], holder.combText18, 50, 50);
							break;
						}

					}
					// 动态图片gif
					else if (pieces[ii].indexOf(".gif") > -1) {

						// Other GIFs are read from a local copy under PHOTO_SDCARDPATH named after
						// the last path segment. For example, "src='/up/x.gif'" gives
						// PHOTO_SDCARDPATH + "x.gif".
						String giffile = MyStaticVar.PHOTO_SDCARDPATH
								+ pieces[ii].substring(pieces[ii].lastIndexOf("/") + 1,
										pieces[ii].indexOf(".gif") + 4);

						switch (ii) {
						case 1:
							holder.combText1.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText1, 0, 0);
							break;
						case 2:
							holder.combText2.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText2, 0, 0);
							break;
						case 3:
							holder.combText3.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText3, 0, 0);
							break;
						case 4:
							holder.combText4.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText4, 0, 0);
							break;
						case 5:
							holder.combText5.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText5, 0, 0);
							break;
						case 6:
							holder.combText6.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText6, 0, 0);
							break;
						case 7:
							holder.combText7.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText7, 0, 0);
							break;
						case 8:
							holder.combText8.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText8, 0, 0);
							break;
						case 9:
							holder.combText9.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText9, 0, 0);
							break;
						case 10:
							holder.combText10.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText10, 0, 0);
							break;
						case 11:
							holder.combText11.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText11, 0, 0);
							break;
						case 12:
							holder.combText12.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText12, 0, 0);
							break;
						case 13:
							holder.combText13.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText13, 0, 0);
							break;
						case 14:
							holder.combText14.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText14, 0, 0);
							break;
						case 15:
							holder.combText15.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText15, 0, 0);
							break;
						case 16:
							holder.combText16.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText16, 0, 0);
							break;
						case 17:
							holder.combText17.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText17, 0, 0);
							break;
						case 18:
							holder.combText18.setVisibility(View.VISIBLE);
							GifZoomActivity.showGif(context, giffile, 0,
									holder.combText18, 0, 0);
							break;
						}
					} else {

						// A piece with src= is wrapped back into a full img tag so Html.fromHtml
						// loads it through localImgGetter; a piece without one, such as text
						// between images, is rendered as it is.
						String imgHtml = pieces[ii];
						if (pieces[ii].indexOf("src=") > -1) { // 形成标准IMG格式
							imgHtml = "<img" + pieces[ii] + " />";
						}

						switch (ii) {
						case 1:
							holder.combText1.setVisibility(View.VISIBLE);
							holder.combText1.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 2:
							holder.combText2.setVisibility(View.VISIBLE);
							holder.combText2.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 3:
							holder.combText3.setVisibility(View.VISIBLE);
							holder.combText3.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 4:
							holder.combText4.setVisibility(View.VISIBLE);
							holder.combText4.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 5:
							holder.combText5.setVisibility(View.VISIBLE);
							holder.combText5.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 6:
							holder.combText6.setVisibility(View.VISIBLE);
							holder.combText6.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 7:
							holder.combText7.setVisibility(View.VISIBLE);
							holder.combText7.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 8:
							holder.combText8.setVisibility(View.VISIBLE);
							holder.combText8.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 9:
							holder.combText9.setVisibility(View.VISIBLE);
							holder.combText9.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 10:
							holder.combText10.setVisibility(View.VISIBLE);
							holder.combText10.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 11:
							holder.combText11.setVisibility(View.VISIBLE);
							holder.combText11.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 12:
							holder.combText12.setVisibility(View.VISIBLE);
							holder.combText12.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 13:
							holder.combText13.setVisibility(View.VISIBLE);
							holder.combText13.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 14:
							holder.combText14.setVisibility(View.VISIBLE);
							holder.combText14.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 15:
							holder.combText15.setVisibility(View.VISIBLE);
							holder.combText15.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 16:
							holder.combText16.setVisibility(View.VISIBLE);
							holder.combText16.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 17:
							holder.combText17.setVisibility(View.VISIBLE);
							holder.combText17.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;
						case 18:
							holder.combText18.setVisibility(View.VISIBLE);
							holder.combText18.setText(Html.fromHtml(imgHtml,
									localImgGetter, null));
							break;

						}

					}

				}

			}

		}

		/*
		 * 以下是显示发送者名称和时间
		 */
		if (holder.isComMsg) {
			// A received message shows the sender's name, falling back to the sender's nickname
			// when the name is null or empty; a sent message uses the session user's name or
			// nickname the same way.
			nameStr = messages.get(position).getFromName();
			if (nameStr == null || nameStr.equals("")) {
				nameStr = messages.get(position).getFromNickname().trim();
			}
		} else {
			nameStr = MyStaticSession.myUser.getName();
			if (nameStr == null || nameStr.equals("")) {
				nameStr = MyStaticSession.myUser.getNickname().trim();
			}
		}
		// Names longer than four characters are cut, so "Alexandra" is shown as "Alex".
		if (nameStr.length() > 4) {
			nameStr = nameStr.substring(0, 4);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.fromName
				.getLayoutParams();

		// On received rows the name is placed to the left of whichever content view is visible,
		// the plain-text field or the combined container; on sent rows it goes to the right of the
		// text field.
		if (holder.isComMsg) {
			if (holder.content_coming.getVisibility() == View.VISIBLE) {
				params.addRule(RelativeLayout.LEFT_OF, R.id.tv_chatcontent_coming);
			} else {
				params.addRule(RelativeLayout.LEFT_OF, R.id.combine_chatContent);
			}
		} else {
			params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_chatcontent);
		}

		holder.fromName.setLayoutParams(params);

		holder.fromName.setText(nameStr);
		// The time string from the message is shown as stored, with no formatting.
		holder.time.setText(messages.get(position).getTime());
	}
}
