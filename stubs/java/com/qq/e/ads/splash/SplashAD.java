/*
 * Stand-in for the GDT splash ad: there is no ad service here, so it answers onNoAD at once.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /**
     * The listener gets onNoAD before this constructor returns, and no other callback ever; the
     * GDT SDK fetches an ad and reports through the listener later.
     */
    public SplashAD(Activity activity, ViewGroup adContainer, View skipView, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        listener.onNoAD(new AdError(5004, "no ad"));
    }
}
