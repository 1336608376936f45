/*
 * Lets the user enter or pick an email address and hands it back to the calling screen. The
 * account array from the intent pre-fills the field with the first account's name. When there are
 * several accounts, a drop-down icon appears, and tapping it opens a popup of account names that
 * fills the field. Confirm checks the text against Android's email pattern and returns it under
 * "intent_key_result_email". Cancel and back both open a discard dialog that returns a cancelled
 * result.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.PopupMenu;
import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class AccountEmailActivity extends SessionTrackingActivity implements View.OnClickListener {
    private AppCompatEditText emailInput;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Held in a final local so the touch listener below can read the same array later.
        final Parcelable[] accounts = this.getIntent().getParcelableArrayExtra("intent_key_account");
        setContentView(R.layout.dj);
        View confirmBtn = this.findViewById(R.id.b1j);
        confirmBtn.setOnClickListener(this);
        View cancelBtn = this.findViewById(R.id.n5);
        cancelBtn.setOnClickListener(this);
        this.emailInput = (AppCompatEditText) this.findViewById(R.id.a0k);
        this.emailInput.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the end drawable, which onCreate only sets
                // when there is more than one account, so a null here means no drop-down.
                Drawable drawableEnd = AccountEmailActivity.this.emailInput.getCompoundDrawables()[2];
                // A tap on the trailing drop-down icon lists the known accounts.
                if (event.getAction() == 1 && drawableEnd != null) {
                    // A tap counts as on the icon when its x lies within the icon's width of the
                    // field's right edge, e.g. right 1000 and icon width 72 accept x from 928.
                    float x = event.getRawX();
                    int drawableWidth = drawableEnd.getBounds().width();
                    if (x >= AccountEmailActivity.this.emailInput.getRight() - drawableWidth) {
                        PopupMenu overflowMenu = new PopupMenu(AccountEmailActivity.this, AccountEmailActivity.this.emailInput);
                        final Parcelable[] accountArray = accounts;
                        int accountCount = accountArray.length;
                        for (int index = 0; index < accountCount; index++) {
                            Parcelable parcel = accountArray[index];
                            overflowMenu.getMenu().add(((Account) parcel).name);
                        }

                        overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public final boolean onMenuItemClick(MenuItem item) {
                                AccountEmailActivity.this.emailInput.setText(item.getTitle());
                                return true;
                            }
                        });
                        overflowMenu.show();
                        // Returning true consumes the tap so the field does not also treat it as a
                        // normal edit touch.
                        return true;
                    }
                }

                // Other touches fall through so the field still places the cursor and opens the
                // keyboard.
                return false;
            }
        });

        // With no accounts in the intent the field starts empty and no icon is added, so the popup
        // path is never reached.
        if (accounts != null) {
            this.emailInput.setText(((Account) accounts[0]).name);
            if (accounts.length > 1) {
                AppCompatEditText compo = this.emailInput;
                compo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_white_24dp, 0);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b1j:
                String email = this.emailInput.getText().toString();
                // Text that fails the pattern only shows a toast; the screen stays open with the
                // text kept.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Intent result = new Intent();
                    result.putExtra("intent_key_result_email", email);
                    // -1 is Activity.RESULT_OK; the caller reads the address from the
                    // "intent_key_result_email" extra.
                    this.setResult(-1, result);
                    this.finish();
                } else {
                    Toast.makeText(this, this.getString(R.string.b1v), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.n5:
                this.showDiscardDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Back goes through the same confirmation as the cancel button instead of closing at once.
     */
    public void onBackPressed() {
        this.showDiscardDialog();
    }

    private void showDiscardDialog() {
        AlertDialogBuilder.create(this).setMessage(this.getString(R.string.ch)).setPositiveButton(this.getString(R.string.lc), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 0 is Activity.RESULT_CANCELED, so the caller gets no email extra.
                AccountEmailActivity.this.setResult(0);
                AccountEmailActivity.this.finish();
            }
        }).setNegativeButton(this.getString(R.string.cg), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // The negative button only closes the dialog, leaving the screen and the typed
                // text as they were.
                dialog.dismiss();
            }
        }).build().show();
    }
}
