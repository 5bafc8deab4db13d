/*
 * Turns the first stored account of the cloud drive's type into a NorravioAccountInfo.
 */
package norravio.android.sdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import norravio.android.sdk.Constants;

/**
 * Reads the cloud-drive account stored in AccountManager.
 */
public class NorravioAccountUtils {

    /**
     * The first account of type Constants.NORRAVIO_ACCOUNT_TYPE, or null when there is none. The
     * user name falls back to the account name; the token is the cached full-access token.
     */
    public static NorravioAccountInfo getNorravioAccountInfo(AccountManager accountManager) {
        // Returns only the accounts of this type that this app is allowed to see.
        Account[] accounts = accountManager.getAccountsByType(Constants.NORRAVIO_ACCOUNT_TYPE);
        if (accounts.length == 0) return null;
        // If there are several accounts, only the first is used.
        Account account = accounts[0];
        String userName = accountManager.getUserData(account, Constants.KEY_ACCOUNT_MANAGER_USER_NAME);
        if (userName == null) userName = account.name;
        // peekAuthToken only reads the cached token. It prompts nothing and returns null when no
        // token is cached.
        String authToken = accountManager.peekAuthToken(account, Constants.AUTHTOKEN_TYPE_FULL_ACCESS);
        // Null when no server address was stored for the account.
        String serverPath = accountManager.getUserData(account, Constants.KEY_ACCOUNT_MANAGER_SERVER_URI);
        return new NorravioAccountInfo(userName, authToken, serverPath);
    }
}
