/*
 * Lazily creates one shared in-memory promotions repository and returns that same instance on
 * every later call, ignoring the service passed then. The method is synchronized, so concurrent
 * first calls build only one instance. The null check runs before the instance check, so a null
 * service throws even after creation.
 */
package com.brisalin.content.promotions.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class PromotionsRepositories {

    private static PromotionsRepository repository = null;

    public PromotionsRepositories() {

    }

    public static synchronized PromotionsRepository getInMemoryRepoInstance(@NonNull PromotionsServiceApi promotionsServiceApi) {
        Preconditions.checkNotNull(promotionsServiceApi);
        if (repository == null) {
            repository =  new InMemoryPromotionsRepository(promotionsServiceApi);
        }
        return repository;
    }

}
