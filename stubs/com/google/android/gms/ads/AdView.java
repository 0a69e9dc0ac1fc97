// Stand-in for the Google Mobile Ads SDK's banner AdView (AdMob is not served here): a View that
// shows nothing and takes no space; loadAd asks no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Unlike the SDK, needs no ad size or unit id.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
