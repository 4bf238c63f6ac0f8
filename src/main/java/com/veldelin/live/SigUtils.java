/*
 * Caches a TencentSig for each account in SpUtils storage, keeping the sig and its timestamp under
 * keys suffixed with the user's accountId. querySig returns null when there is no userInfo or when
 * either stored value is absent. Callers therefore fetch a new sig and call saveSig before they
 * rely on the cache.
 */
package com.veldelin.live;

import android.text.TextUtils;

import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.simpleness.app.AppContext;
import com.im.utils.SpUtils;

public class SigUtils {
    private static final String TENCENT_SIG = "TENCENT_SIG";
    private static final String TENCENT_SIG_TS = "TENCENT_SIG_TS";

    public static TencentSig querySig(AppContext appContext) {
        if (appContext.userInfo != null) {
            TencentSig tencentSig = new TencentSig();
            // Keys are the prefix plus the account id, so account 42 reads "TENCENT_SIG42" and
            // "TENCENT_SIG_TS42".
            String sig = SpUtils.getInstance(appContext).get(TENCENT_SIG + appContext.userInfo.accountId, "");
            long timeStamp = SpUtils.getInstance(appContext).get(TENCENT_SIG_TS + appContext.userInfo.accountId, 0L).longValue();
            // A missing sig reads as "" and a missing timestamp as 0, so both must be present or
            // null is returned.
            if (!TextUtils.isEmpty(sig) && 0L != timeStamp) {
                tencentSig.setSig(sig);
                tencentSig.setTimeStamp(timeStamp);
                return tencentSig;
            }
        }
        return null;
    }

    public static void saveSig(AppContext appContext, TencentSig tencentSig) {
        // Without userInfo nothing is stored, and no error is raised.
        if (appContext.userInfo != null) {
            SpUtils.getInstance(appContext).put(TENCENT_SIG + appContext.userInfo.accountId, tencentSig.getSig());
            SpUtils.getInstance(appContext).put(TENCENT_SIG_TS + appContext.userInfo.accountId, tencentSig.getTimeStamp());
        }
    }
}
