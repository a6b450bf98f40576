/*
 * Hands out one process-wide InMemoryGoNowRepository, built on the first synchronized call; later
 * calls still null-check their argument but return that same instance.
 */
package com.brisalin.content.gonow.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class GoNowRepositories {
    private static GoNowRepository repository;

    public synchronized static GoNowRepository getInMemoryRepoInstance(@NonNull GoNowServiceApi goNowServiceApi) {
        Preconditions.checkNotNull(goNowServiceApi);
        if (repository == null) {
            repository = new InMemoryGoNowRepository(goNowServiceApi);
        }
        return repository;
    }
}
