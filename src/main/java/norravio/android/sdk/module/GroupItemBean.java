/*
 * Empty package-private class with no members.
 */
package norravio.android.sdk.module;

class GroupItemBean {
}
