package com.priledor.style.picscollage;

/**
 * Base of the charging and locker screens.
 */
public class BaseActivity4 extends BaseActivity3 {
}
