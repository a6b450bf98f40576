/*
 * Lazily creates one shared in-memory rating repository and returns it on every later call,
 * ignoring the arguments passed then.
 */
package com.brisalin.content.rating.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class RateTheaterRepositories {

    private static RateTheaterRepository repository = null;

    public static synchronized RateTheaterRepository getInMemoryRateInstance(@NonNull RateTheaterLocalData rateTheaterLocalData,
                                                                             @NonNull RateTheaterServiceApi rateTheaterServiceApi) {
        // Only the local data is checked here. A null service still fails on first creation
        // through the constructor's own check.
        Preconditions.checkNotNull(rateTheaterLocalData);
        if (repository == null) {
            repository =  new InMemoryRateTheaterRepository(rateTheaterLocalData, rateTheaterServiceApi);
        }
        return repository;
    }

}
