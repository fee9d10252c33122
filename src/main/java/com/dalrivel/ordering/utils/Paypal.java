/*
 * Builds a PayPal SDK configuration for the given client id, choosing the sandbox or production
 * environment, and keeps the last one built in m_config.
 */
package com.dalrivel.ordering.utils;

import com.paypal.android.sdk.payments.PayPalConfiguration;

public class Paypal {
  private static PayPalConfiguration m_config;

  public static final String CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
  public static final int REQUEST_CODE = 7001;

  /**
   * Each call replaces m_config.
   */
  public static PayPalConfiguration config(String clientId, boolean isSandBox){
    if (isSandBox){
      m_config = new PayPalConfiguration()
        .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
        .clientId(clientId);
    }else {
      m_config = new PayPalConfiguration()
        .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
        .clientId(clientId);
    }
    return m_config;
  }
}
