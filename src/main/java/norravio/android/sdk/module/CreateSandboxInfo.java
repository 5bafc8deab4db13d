/*
 * Holds the values for creating a sandbox: a name, an optional description, an access-control
 * bean, a photo-bucket flag and a do-not-sync flag. The shorter constructors fill in defaults (no
 * description, a new NSShareACLBean, isPhotoBucket false). The full constructor passes the name,
 * the bean and both flags through Preconditions.checkNotNull.
 */
package norravio.android.sdk.module;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import norravio.android.sdk.util.Preconditions;

public class CreateSandboxInfo {
    private String name;
    /**
     * The only field allowed to stay null; both shorter constructors leave it null.
     */
    @Nullable
    private String desc;
    private NSShareACLBean acl;
    private Boolean isPhotoBucket;
    private Boolean doNotSync;

    public CreateSandboxInfo(String name, Boolean doNotSync) {
        this(name, false, doNotSync);
    }

    public CreateSandboxInfo(String name, Boolean isPhotoBucket, Boolean doNotSync) {
        this(name, null, new NSShareACLBean(), isPhotoBucket, doNotSync);
    }

    public CreateSandboxInfo(@NonNull String name,
                             @Nullable String desc,
                             @NonNull NSShareACLBean bean,
                             @NonNull Boolean isPhotoBucket,
                             @NonNull Boolean doNotSync) {
        this.name = Preconditions.checkNotNull(name);
        this.desc = desc;
        this.acl = Preconditions.checkNotNull(bean);
        this.isPhotoBucket = Preconditions.checkNotNull(isPhotoBucket);
        this.doNotSync = Preconditions.checkNotNull(doNotSync);
    }
}
