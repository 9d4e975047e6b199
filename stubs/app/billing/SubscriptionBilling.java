/*
 * Stand-in for the app store's billing service, which cannot be had here. It answers unpaid: no
 * plan is active and a purchase never completes. Only a test's own call to setActiveForTest can
 * make a plan active.
 */
package app.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class SubscriptionBilling {
    public static final String MONTHLY = "monthly";
    public static final String YEARLY = "yearly";

    private static final Set<String> activePlans = new HashSet<>();

    public static boolean isActive(String plan) {
        return activePlans.contains(plan);
    }

    /**
     * Asks for a plan. The stand-in never completes the purchase, so it answers false.
     */
    public static boolean subscribe(Activity activity, String plan) {
        return false;
    }

    /**
     * For tests alone: makes a plan active (true) or inactive (false).
     */
    public static void setActiveForTest(String plan, boolean active) {
        if (active) {
            activePlans.add(plan);
        } else {
            activePlans.remove(plan);
        }
    }
}
