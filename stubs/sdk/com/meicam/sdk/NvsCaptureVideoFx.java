// Stand-in for the Meishe video SDK (NvsCaptureVideoFx): an effect on the camera picture; see NvsFx.
package com.meicam.sdk;

public class NvsCaptureVideoFx extends NvsFx {
}
