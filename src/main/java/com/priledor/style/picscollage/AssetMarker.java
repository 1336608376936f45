package com.priledor.style.picscollage;

/* Marker interface */
public interface AssetMarker {
}
