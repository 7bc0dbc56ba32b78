/*
 * Turns each billing message into a toast of its text. An initialisation message then opens
 * payment, and a billing answer completes it unless the text reports failure.
 */
package com.elmelin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** Shows the billing SDK's answers that IAPListener posts on MemberActivity. */
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	private final MemberActivity context;

	public IAPHandler(MemberActivity context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String text = (String) msg.obj;
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		switch (msg.what) {
		case INIT_FINISH:
			context.dismissProgressDialog();
			context.show_pay();
			break;
		case BILL_FINISH:
			// Success is read from the text alone: anything not starting with 订购失败 finishes the
			// payment.
			if (!text.startsWith("订购失败")) {
				context.finish_pay();
			}
			break;
		}
	}
}
