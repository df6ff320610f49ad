package com.netease.insightar.callback;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARResult;

/**
 * Stand-in for the AR SDK's callback: what the session reports as it tracks.
 */
public interface OnInsightARCallback {
    void onARError(int error, String message);

    void onTracking(InsightARResult result);

    void onProductEventRecognized(String event);

    void onAnchorAdded(InsightARAnchorData anchor);

    void onAnchorUpdated(InsightARAnchorData anchor);

    void onAnchorRemoved(InsightARAnchorData anchor);
}
