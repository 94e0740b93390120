/*
 * Stand-in for the JPush client SDK's TagAliasCallback (push service, not on Maven Central as a
 * plain jar): the answer to JPushInterface.setAliasAndTags; code 0 means set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
