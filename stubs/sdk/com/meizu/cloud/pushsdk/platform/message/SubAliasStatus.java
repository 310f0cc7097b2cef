// Stand-in for Meizu push (SubAliasStatus): a status the Meizu push service reports; the stand-in reports none.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
