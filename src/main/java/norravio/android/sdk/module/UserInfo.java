/*
 * A read-only snapshot of the account, returned by NorravioFilesRepository.fetchUserInfo; it has
 * only getters. Its sandboxes are the spaces that listDirectories and downloadFile take. The
 * storage and rate figures are kept exactly as parsed, with nothing computed from them here.
 */
package norravio.android.sdk.module;

import java.util.List;

/**
 * Account data from cmd/getUserInfoV2. Field names are the JSON keys; sizes are bytes, times are
 * milliseconds.
 */
public class UserInfo {
    private String nickName;
    private List<Sandbox> sandboxes;
    private boolean isPaidUser;
    private boolean isInTeam;
    private long usedStorageSize;
    private long totalStorageSize;
    private long accountExpireLeftTime;
    private long usedUpRate;
    private long freeUpRate;
    private long rateResetLeftMills;

    public String getNickName() {
        return nickName;
    }

    public List<Sandbox> getSandboxes() {
        return sandboxes;
    }

    public boolean isIsPaidUser() {
        return isPaidUser;
    }

    public boolean isIsInTeam() {
        return isInTeam;
    }

    public long getUsedStorageSize() {
        return usedStorageSize;
    }

    public long getTotalStorageSize() {
        return totalStorageSize;
    }

    public long getAccountExpireLeftTime() {
        return accountExpireLeftTime;
    }

    public long getUsedUpRate() {
        return usedUpRate;
    }

    public long getFreeUpRate() {
        return freeUpRate;
    }

    public long getRateResetLeftMills() {
        return rateResetLeftMills;
    }
}
