package com.priledor.style.picscollage;

/** A view that keeps a ViewState of its own. */
public interface ViewHost {
}
