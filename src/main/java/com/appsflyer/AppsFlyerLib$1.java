package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback that merges extra values into a shared attribution map and persists the result as JSON
 * while a context is still reachable.
 */
final class AppsFlyerLib$1 implements s.b {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    /**
     * The context is held weakly so this callback never keeps it alive; persisting is skipped once
     * it has been collected.
     */
    private WeakReference contextRef;

    AppsFlyerLib$1(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = attributionData;
        this.contextRef = contextRef;
    }

    @Override
    public final void ॱ(final Map<String, String> map) {
        final Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            final String s = iterator.next();
            this.attributionData.put(s, map.get(s));
        }
        // Persist before handing the merged map on, so stored data already includes the new
        // entries.
        this.saveAttributionData(this.attributionData);
        AppsFlyerLib.access$8400(this.attributionData);
    }

    @Override
    public final void ॱ(final String s) {
        // With no listener set, nothing is saved and the failure message is dropped.
        if (AppsFlyerLib.ˏॱ != null) {
            this.saveAttributionData(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(s);
        }
    }

    private void saveAttributionData(final Map<String, String> map) {
        // Without a live context there is nowhere to persist, so the call returns silently.
        if (this.contextRef.get() == null) {
            return;
        }
        final String string = new JSONObject((Map)map).toString();
        AppsFlyerLib.access$5500((Context)this.contextRef.get(), "deeplinkAttribution", string);
    }
}
