// Stand-in for the China Mobile MM billing SDK (billing services are not rebuilt here). It
// answers on the main looper as the SDK does: init finishes, and every order ends not paid
// (code 401). Only a test's own call to payNextOrderForTest makes the next order pay (code 102).
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int NOT_PAID = 401;
	private static final Purchase instance = new Purchase();
	private static boolean payNextOrder;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Purchase getInstance() {
		return instance;
	}

	/** For tests only: the next order ends paid. */
	public static void payNextOrderForTest() {
		payNextOrder = true;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化结果：成功";
		case ORDER_OK:
			return "订购结果：订购成功";
		default:
			return "未付款，订购未完成";
		}
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	/**
	 * Ignores paycode and count and passes a null map, whereas the SDK bills the user and reports
	 * the order's details in it.
	 */
	public String order(Context context, String paycode, int count, final OnPurchaseListener listener) {
		final int code = payNextOrder ? ORDER_OK : NOT_PAID;
		payNextOrder = false;
		handler.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, null);
			}
		});
		return null;
	}
}
