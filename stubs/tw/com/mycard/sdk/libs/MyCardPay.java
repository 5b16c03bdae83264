// Stand-in for the MyCard SDK's pay entry (stubs/), written from the MyCard plug-in's call, not from
// the vendor SDK: no MyCard payment page runs here, so every payment answers unpaid. Only a test's
// own call (paysNext) stands for a user who completes the payment, and only for the next call.
package tw.com.mycard.sdk.libs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MyCardPay {
    public static final int NOT_PAID = 1;
    public static final int NO_AUTH_CODE = 2;

    /** Answer of one payment, delivered on the main thread. */
    public interface Listener {
        void onPaid(String authCode);

        void onUnpaid(int code, String message);
    }

    /** Set only by tests: the next payment with an auth code answers paid. */
    public static volatile boolean paysNext;

    private MyCardPay() {
    }

    /** Pays the order the server issued authCode for; answers later, like a payment page would. */
    public static void pay(Context context, String authCode, Listener listener) {
        boolean paid = paysNext;
        paysNext = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (authCode == null || authCode.isEmpty()) {
                listener.onUnpaid(NO_AUTH_CODE, "MyCard: the order has no auth code");
            } else if (paid) {
                listener.onPaid(authCode);
            } else {
                listener.onUnpaid(NOT_PAID, "MyCard: the payment was not completed");
            }
        });
    }
}
