package com.priledor.style.picscollage;

import android.app.Activity;

/**
 * Base of the consent screens.
 */
public class BaseConsentActivity extends Activity {
}
