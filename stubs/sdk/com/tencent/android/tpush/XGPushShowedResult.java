// Stand-in for Tencent XG push (XGPushShowedResult): a result the push service reports; the stand-in reports none.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
