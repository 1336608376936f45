/*
 * Parcelable content that UserPresentPlacementProvider carries in a Bundle and can show.
 */
package com.bridazo.test.module.userpresent;

import android.os.Parcelable;

import com.priledor.style.picscollage.ContentCreator;

public interface IUserPresentDynamicContent extends Parcelable, ContentCreator {
    void show();
}
