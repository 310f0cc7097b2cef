// Stand-in for the Meishe video SDK (NvsRational): a fraction, as the SDK takes frame rates and aspect ratios.
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
