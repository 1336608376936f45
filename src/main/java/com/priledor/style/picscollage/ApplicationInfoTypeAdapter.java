/*
 * Implementation of zzet typed on zzda, with an empty class body.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzda;
import com.google.android.gms.internal.firebase_perf.zzet;

public final class ApplicationInfoTypeAdapter implements zzet<zzda> {
}
