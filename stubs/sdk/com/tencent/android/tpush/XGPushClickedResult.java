// Stand-in for Tencent XG push (XGPushClickedResult): a result the push service reports; the stand-in reports none.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
