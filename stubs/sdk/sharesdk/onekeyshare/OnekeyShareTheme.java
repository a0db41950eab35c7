// Stand-in for ShareSDK's one-key-share OnekeyShareTheme.
package sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
