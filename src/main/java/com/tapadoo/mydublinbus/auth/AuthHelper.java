package com.tapadoo.mydublinbus.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AuthHelper
{

  /**
   * Registers the sync account with no password or user data. A SecurityException from the
   * platform turns into a null return.
   */
  public static Account createDataSyncAccount(Context context)
  {
    AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    // Create the account type and default account
    Account newAccount = new Account("Data Sync Account", "com.tapadoo.mydublinbus.account");
    /*
     * Add the account and account type, no password or user data.
     * Returns the Account object, or null if adding it was not permitted.
     */
    try
    {
      accountManager.addAccountExplicitly(newAccount, null, null);
      // The account is returned even when addAccountExplicitly reports false, for example because
      // it already exists.
      return newAccount;
    }
    catch (SecurityException se)
    {
      return null;
    }

  }

}
