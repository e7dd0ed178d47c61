/*
 * Stand-in for the payment service that sells data plans (OwnFlowBuyActivity). The real service cannot be had here, so
 * this one takes the order and answers on the main thread as unpaid: nothing is ever bought. Only a test may set
 * "paid" (by reflection, from the tests alone).
 */
package billing;

import android.os.Handler;
import android.os.Looper;

public final class FlowBilling {

    /** The answer of every purchase; false (unpaid) in the app. */
    private static boolean paid = false;

    public interface Callback {
        void onResult(boolean paid);
    }

    private FlowBilling() {
    }

    /** Asks to pay price (yuan) for the product; the callback gets the answer on the main thread. */
    public static void pay(String productName, String productPrice, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(paid));
    }
}
