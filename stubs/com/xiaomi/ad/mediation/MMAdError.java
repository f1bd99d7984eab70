// Stand-in for the ad mediation SDK's error; the stand-in SDK never fails, so none is made.
package com.xiaomi.ad.mediation;

public class MMAdError {
}
