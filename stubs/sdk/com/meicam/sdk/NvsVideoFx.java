// Stand-in for the Meishe video SDK (NvsVideoFx): an effect on a clip of a timeline; see NvsFx.
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {
}
