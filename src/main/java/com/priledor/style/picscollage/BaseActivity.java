package com.priledor.style.picscollage;

/**
 * Base of the lucky draw and zodiac screens.
 */
public class BaseActivity extends BaseActivity3 {
}
