// Stand-in for Play Core's MissingSplitsManagerFactory (Play Core is not served here): the check
// answers true only when the manifest meta-data com.android.vending.splits.required is true and the
// installed app has no split APKs; otherwise false. It only reports; nothing is disabled.
package com.google.android.play.core.missingsplits;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MissingSplitsManagerFactory {

    static final String SPLITS_REQUIRED_META_DATA = "com.android.vending.splits.required";

    private MissingSplitsManagerFactory() {
    }

    public static MissingSplitsManager create(Context context) {
        return new MissingSplitsManager() {
            @Override
            public boolean disableAppIfMissingRequiredSplits() {
                ApplicationInfo info;
                try {
                    info = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                boolean splitsRequired = info.metaData != null
                        && info.metaData.getBoolean(SPLITS_REQUIRED_META_DATA, false);
                boolean splitsInstalled = info.splitSourceDirs != null && info.splitSourceDirs.length > 0;
                return splitsRequired && !splitsInstalled;
            }
        };
    }
}
