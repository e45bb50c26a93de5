// Stand-in for the billing service, which is not rebuilt: it takes no payment and answers unpaid;
// only a test's own call may set it paid.
package standin.billing;

import android.util.Log;

public class DonationBilling {

    private static boolean paid;

    /**
     * For tests only.
     */
    public static void setPaidForTest(boolean paid) {
        DonationBilling.paid = paid;
    }

    public static boolean donate() {
        Log.d("DonationBilling", "donate: " + (paid ? "paid" : "unpaid"));
        return paid;
    }
}
