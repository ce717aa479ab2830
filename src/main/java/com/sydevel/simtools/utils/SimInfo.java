/*
 * Returns the ICCID of the active subscription in a 0-based SIM slot, or null when the slot has
 * none.
 */
package com.sydevel.simtools.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public class SimInfo {

    public static String getIccid(Context context, int slotIndex) {
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        return info == null ? null : info.getIccId();
    }
}
