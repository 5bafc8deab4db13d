package norravio.android.sdk.module;

/**
 * Sharing rights of a new sandbox (CreateSandboxInfo.acl); the default has no entries.
 */
public class NSShareACLBean {
}
