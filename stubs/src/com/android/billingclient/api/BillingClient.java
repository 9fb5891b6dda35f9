/*
 * Stand-in for Google Play Billing 1.x, which Maven Central does not serve: the members that the
 * app calls, nothing more. It answers as the store does for a user who has paid for nothing: it
 * connects, lists the requested products that its catalogue holds, owns nothing, and every
 * billing flow ends unpaid. Only a test's own call to ownForTest makes a product owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's listing of the app's products: id, title, description, price. */
    private static final String[][] CATALOGUE = {
        {"upscpre.silver1", "Silver Package", "Question papers of 2012 to 2018", "\u20B999.00"},
        {"upscpre.gold1", "Gold Package", "Model tests of 25, 50 or 100 questions", "\u20B9199.00"},
    };

    private static final List<Purchase> owned = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: the store now holds this purchase as owned by the user. */
    public static void ownForTest(Purchase purchase) {
        synchronized (owned) {
            owned.add(purchase);
        }
    }

    /** Test-only: the user owns nothing again. */
    public static void clearOwnedForTest() {
        synchronized (owned) {
            owned.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (params.skus.contains(product[0]) && SkuType.INAPP.equals(params.type)) {
                found.add(new SkuDetails(product[0], product[1], product[2], product[3]));
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    /** There is no payment here: the flow opens and ends unpaid, as when the user backs out. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        boolean removed;
        synchronized (owned) {
            removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
        final int response = removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        if (listener != null) {
            main.post(() -> listener.onConsumeResponse(response, purchaseToken));
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (owned) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
