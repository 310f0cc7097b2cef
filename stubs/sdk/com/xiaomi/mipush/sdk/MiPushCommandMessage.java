// Stand-in for Xiaomi MiPush (MiPushCommandMessage): the result of a MiPush command; the stand-in sends none.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
