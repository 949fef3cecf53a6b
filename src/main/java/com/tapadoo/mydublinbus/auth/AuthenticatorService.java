/*
 * Hosts the account authenticator: a BusDataAuthenticator is built once in onCreate, and each bind
 * receives that authenticator's binder.
 */
package com.tapadoo.mydublinbus.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service
{
  // Instance field that stores the authenticator object
  private BusDataAuthenticator authenticator;


  @Override
  public void onCreate()
  {
    authenticator = new BusDataAuthenticator(this);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return authenticator.getIBinder();
  }
}
