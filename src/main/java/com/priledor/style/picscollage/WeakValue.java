/*
 * Holds a value through a WeakReference, so holding it does not keep the value alive. The checks
 * below treat a cleared reference as matching nothing.
 */
package com.priledor.style.picscollage;

import java.lang.ref.WeakReference;

public class WeakValue<T> {

	public WeakReference<T> ref;

	public WeakValue(T value) {
		ref = new WeakReference<T>(value);
	}

	public final void setRef(T ref) {
		this.ref = new WeakReference<T>(ref);
	}

	public final boolean isReferentEqual(Object that) {
		T me = ref.get();
		if (me == null || that == null) {
			return false;
		}
		// The comparison uses the referent's equals, not identity, and is false once the referent
		// has been collected or when that is null.
		return me.equals(that);
	}

	public final boolean isCleared() {
		return ref.get() == null;
	}

}
