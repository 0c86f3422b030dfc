/*
 * Asks the server once, through the request dispatcher, whether the Envinsa UI is in use, and
 * caches the answer in a static field for later calls.
 */
package com.zalberio.mjm.util;

import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.UIPreferencesRequest;
import com.zalberio.mjm.io.UIPreferencesResponse;

public class UIPreferencesUtils {

  private static Boolean m_bUseEnvinsaUI = null;

  public static boolean isUseEnvinsaUI() {
    if(m_bUseEnvinsaUI==null) {
      boolean value = false;
      // send a UIPreferencesRequest to the mjmserver
      try {
        final MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
        if (dispatcher != null) {
          final UIPreferencesResponse uiPreferencesResponse =
              (UIPreferencesResponse) dispatcher.sendRequest(new UIPreferencesRequest());
          value = uiPreferencesResponse.isUseEnvinsaUI();
        }
      } catch (Throwable th) {
        // any failure leaves the preference off
      }
      // A failure or a missing dispatcher caches false too, so the server isn't asked again;
      // unsynchronized first calls may each send a request.
      m_bUseEnvinsaUI = value?Boolean.TRUE:Boolean.FALSE;
    }
    return m_bUseEnvinsaUI.booleanValue();
  }
}
