// Stand-in for Tencent XG push (XGPushRegisterResult): a result the push service reports; the stand-in reports none.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
