package com.priledor.style.picscollage;

/**
 * Base of the app's screens.
 */
public class BaseActivity3 extends ActivityContext {
}
