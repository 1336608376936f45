package com.priledor.style.picscollage;

import android.view.View;

/**
 * Ad session wrapper for a general view.
 */
public abstract class ViewAdSession extends AdSessionWrapper<View>
{
}
