package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Stand-in for Vungle's InitCallback. */
public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
