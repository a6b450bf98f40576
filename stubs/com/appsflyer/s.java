/*
 * Stand-in for part of the AppsFlyer SDK, which is not served here: the callback interface that
 * the given class AppsFlyerLib$1 implements. The short names are kept exactly as that class uses
 * them.
 */
package com.appsflyer;

import java.util.Map;

/**
 * Holder of the attribution callback type.
 */
interface s {

    /**
     * Receives either attribution values to merge or a failure message.
     */
    interface b {

        void ॱ(Map<String, String> map);

        void ॱ(String s);
    }
}
