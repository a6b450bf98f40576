/*
 * Callback contract for an info update: start, completion, or failure carrying a PapayaError.
 */
package com.brisalin.user.listener;

import pe.jalvedex.common.data.service.error.PapayaError;

public interface UpdateInfoListener {
    void onUpdateInfoStart();
    void onUpdateInfoCompleted();
    void onUpdateInfoFailed(PapayaError error);
}
