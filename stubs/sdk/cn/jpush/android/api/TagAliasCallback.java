// Stand-in for the JPush SDK's TagAliasCallback (code 0 = success, 6002 = timeout).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
