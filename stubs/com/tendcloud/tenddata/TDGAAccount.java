/*
 * Stand-in for the TalkingData game analytics SDK, which no registry serves; analytics servers
 * aren't reachable here, so it writes each call, with its values, to the log.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum AccountType {
        ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91, WEIXIN,
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
    }

    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        log("setAccount", accountId);
        return new TDGAAccount(accountId);
    }

    private static void log(String call, Object value) {
        Log.i(TalkingDataGA.TAG, call + ": " + value);
    }

    public void setAccountName(String name) {
        log("setAccountName(" + accountId + ")", name);
    }

    public void setAccountType(AccountType type) {
        log("setAccountType(" + accountId + ")", type);
    }

    public void setLevel(int level) {
        log("setLevel(" + accountId + ")", level);
    }

    public void setGameServer(String gameServer) {
        log("setGameServer(" + accountId + ")", gameServer);
    }

    public void setAge(int age) {
        log("setAge(" + accountId + ")", age);
    }

    public void setGender(Gender gender) {
        log("setGender(" + accountId + ")", gender);
    }
}
