/*
 * Lets a user who forgot the app-lock password prove ownership of the stored email address and
 * then set a new password. The stored email is shown on screen. One button POSTs a request to send
 * a code to that address, and another POSTs the typed code with the same identity for
 * verification. Both JSON bodies carry the email identity and an app id from configuration, and
 * each response is checked for meta.code 200. When verification reports status OK, the inherited
 * requestPassword flow opens the password screen and this activity finishes.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the password-screen launch and result handling from BaseAppLockActivity, which the
 * successful verification path relies on.
 */
public class ForgetPasswordActivity extends BaseAppLockActivity {
    /**
     * Read once in onCreate; both request bodies use it as the identity id, so the code is sent to
     * and checked against the same address that is displayed.
     */
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The support action bar is available only after setSupportActionBar, so it is fetched
        // afterwards; the up arrow is then given a custom icon.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.forget_password_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.svg_back);
        // Back navigation only finishes without setting a result, so a caller started for a result
        // receives RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The field is filled once and never read back; later edits to it do not change the
        // address either request uses.
        email = AppLockProvider.getForgetPasswordUserEmail();
        TextView text = findViewById(R.id.forget_password_first_edit_text);
        text.setText(email);

        TextView sendEmailText = findViewById(R.id.forget_password_send_email_text);
        sendEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("HSLog.ForgetPasswordActivity", "onClick() SendEmail");

                // Send body has the shape {identity: {id: email, type: "email"}, app_id: ...},
                // with the app id read from configuration under libCommons/AppID.
                JSONObject requestBody = new JSONObject();
                try {
                    JSONObject identityJSON = new JSONObject();
                    identityJSON.put("id", email);
                    identityJSON.put("type", "email");
                    requestBody.put("identity", identityJSON);
                    requestBody.put("app_id", ConfigManager.getConfig("YOUR_APP_ID", "libCommons", "AppID"));
                } catch (JSONException e) {
                    // If the body cannot be built, nothing is sent and the click gives no feedback
                    // beyond the stack trace.
                    e.printStackTrace();
                    return;
                }
                // Send endpoint read from configuration at
                // Application/Modules/AppLock/ForgotPasswordSendEmailUrl.
                String requestUrl = ConfigManager.getConfig("https://service.example/YOUR_APP_ID/userverify/token/send", "Application", "Modules", "AppLock", "ForgotPasswordSendEmailUrl");
                HttpRequest request = new HttpRequest(requestUrl, HttpRequest.Method.POST, requestBody);
                // Two outcomes are handled, onConnectionFinished and onConnectionFailed, and each
                // branch of both ends in a toast or a dialog.
                request.setListener(new ConnectionResults.ResponseCallback() {
                    @Override
                    public void onConnectionFinished(ConnectionResults hsHttpConnection) {
                        // Success flag and raw body are logged before any branching, so the log
                        // shows which response led to which message.
                        Logger.info("HSLog.ForgetPasswordActivity", "SendEmail onConnectionFinished() hsHttpConnection.isSucceeded() = " + hsHttpConnection.isSucceeded());
                        Logger.info("HSLog.ForgetPasswordActivity", "SendEmail onConnectionFinished() resultString = " + hsHttpConnection.getResultString());
                        if (hsHttpConnection.isSucceeded()) {
                            // A plain substring match on the raw body, checked before any JSON
                            // parsing: a body containing "After seconds" is treated as a
                            // send-too-often reply, so the user gets that hint and meta.code is
                            // never read.
                            if (hsHttpConnection.getResultString().contains("After seconds")) {
                                // Message-only dialog; the negative button gets null text, so
                                // AlertDialog does not show it and OK is the only button.
                                DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                        .setTitle(null)
                                        .setMessage(getString(R.string.forget_password_avoid_frequency_send_email_hint))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create());
                                return;
                            }
                            // Only meta.code is inspected: a body like {"meta":{"code":200}} shows
                            // the sent toast, any other code shows the send-failed dialog, and a
                            // missing meta or code field throws into the unknown-error dialog
                            // below.
                            JSONObject resultJSON = hsHttpConnection.getResultJson();
                            Logger.info("HSLog.ForgetPasswordActivity", "SendEmail onConnectionFinished() resultJSON = " + resultJSON);
                            try {
                                JSONObject metaJSON = resultJSON.getJSONObject("meta");
                                int code = metaJSON.getInt("code");
                                if (code == 200) {
                                    // Success only confirms that the email went out; the user
                                    // still has to type the code and press reset.
                                    Toast.makeText(AppContext.get(), R.string.forget_password_after_send_email_toast_hint, Toast.LENGTH_LONG).show();
                                } else {
                                    DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                            .setTitle(null)
                                            .setMessage(getString(R.string.forget_password_email_send_failed_hint))
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create());
                                }

                            } catch (JSONException e) {
                                // Reached when the response arrived but lacked the expected meta
                                // structure.
                                e.printStackTrace();
                                DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                        .setTitle(null)
                                        .setMessage(getString(R.string.forget_password_exception_unknown_error_content))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create());
                            }
                        } else {
                            // isSucceeded was false, so the same network-error dialog as a failed
                            // connection is shown.
                            DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                    .setTitle(null)
                                    .setMessage(getString(R.string.network_error_hint))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create());
                        }
                    }

                    @Override
                    public void onConnectionFailed(CodedException hsError) {
                        Logger.info("HSLog.ForgetPasswordActivity", "SendEmail onConnectionFailed() hsError = " + hsError);
                        // A failed connection and an unsuccessful response share the network-error
                        // message.
                        DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                .setTitle(null)
                                .setMessage(getString(R.string.network_error_hint))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create());
                    }
                });
                // start() comes only after the listener is attached, so no outcome can arrive
                // without a handler.
                request.start();
                Logger.info("HSLog.ForgetPasswordActivity", "startSendEmailRequest() startAsync");
            }
        });
        // The code field is read fresh on each reset click, which drives the verification request.
        final EditText codeEditText = findViewById(R.id.forget_password_second_edit_text);
        TextView resetPasswordText = findViewById(R.id.forget_password_reset_password_text);
        resetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("HSLog.ForgetPasswordActivity", "onClick() VerifyCode");
                // Trimming means input of only spaces counts as empty, which shows the empty-code
                // toast and sends no request.
                final String input = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(AppContext.get(), R.string.forget_password_empty_code_toast_hint, Toast.LENGTH_SHORT).show();
                } else {
                    // Verify body adds the typed code as token beside the same identity and app id
                    // used for sending, e.g. {token: "123456", identity: {id: email, type:
                    // "email"}, app_id: ...}.
                    JSONObject requestBody = new JSONObject();
                    try {
                        requestBody.put("token", input);
                        JSONObject identityJSON = new JSONObject();
                        identityJSON.put("id", email);
                        identityJSON.put("type", "email");
                        requestBody.put("identity", identityJSON);
                        requestBody.put("app_id", ConfigManager.getConfig("YOUR_APP_ID", "libCommons", "AppID"));
                    } catch (JSONException e) {
                        // A body that cannot be built is dropped with only the stack trace.
                        e.printStackTrace();
                        return;
                    }
                    // Verify endpoint read from configuration at
                    // Application/Modules/AppLock/ForgotPasswordVerifyUrl.
                    String requestUrl = ConfigManager.getConfig("https://service.example/YOUR_APP_ID/userverify/token/verify", "Application", "Modules", "AppLock", "ForgotPasswordVerifyUrl");
                    HttpRequest request = new HttpRequest(requestUrl, HttpRequest.Method.POST, requestBody);
                    // Same two outcomes as the send request; a successful verification leads to
                    // the password screen instead of a message.
                    request.setListener(new ConnectionResults.ResponseCallback() {
                        @Override
                        public void onConnectionFinished(ConnectionResults hsHttpConnection) {
                            Logger.info("HSLog.ForgetPasswordActivity", "Verify onConnectionFinished() hsHttpConnection.isSucceeded() = " + hsHttpConnection.isSucceeded());
                            Logger.info("HSLog.ForgetPasswordActivity", "Verify onConnectionFinished() resultString = " + hsHttpConnection.getResultString());
                            // Unlike the send path there is no substring check here; the JSON is
                            // parsed directly.
                            if (hsHttpConnection.isSucceeded()) {
                                JSONObject resultJSON = hsHttpConnection.getResultJson();
                                try {
                                    JSONObject metaJSON = resultJSON.getJSONObject("meta");
                                    int code = metaJSON.getInt("code");
                                    // Verification needs both meta.code 200 and data.status
                                    // exactly "OK" (TextUtils.equals is case-sensitive and
                                    // null-safe); a 200 with any other status gets the same
                                    // verify-failed dialog as a non-200 code.
                                    if (code == 200) {
                                        JSONObject jsonData = resultJSON.getJSONObject("data");
                                        if (TextUtils.equals(jsonData.getString("status"), "OK")) {
                                            // requestPassword replaces any earlier callbacks with
                                            // a reset-success toast and launches the password
                                            // screen with request code 1; finish() follows
                                            // immediately after the launch.
                                            requestPassword(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), R.string.app_lock_reset_success_text, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            finish();
                                        } else {
                                            // Status other than OK: the try-again button only
                                            // closes the dialog, leaving the typed code in the
                                            // field for another attempt.
                                            DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                                    .setTitle(null)
                                                    .setMessage(getString(R.string.forget_password_verify_failed_hint))
                                                    .setPositiveButton(getString(R.string.try_again_text), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create());
                                        }
                                    } else {
                                        // A non-200 meta code gets the same verify-failed dialog.
                                        DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                                .setTitle(null)
                                                .setMessage(getString(R.string.forget_password_verify_failed_hint))
                                                .setPositiveButton(getString(R.string.try_again_text), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create());
                                    }
                                } catch (JSONException e) {
                                    // Missing meta, code, data or status fields land here.
                                    e.printStackTrace();
                                    DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                            .setTitle(null)
                                            .setMessage(getString(R.string.forget_password_exception_unknown_error_content))
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create());
                                }
                            } else {
                                // Unsuccessful response: network-error dialog, as on the send
                                // path.
                                DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                        .setTitle(null)
                                        .setMessage(getString(R.string.network_error_hint))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create());
                            }
                        }

                        @Override
                        public void onConnectionFailed(CodedException hsError) {
                            Logger.info("HSLog.ForgetPasswordActivity", "Verify onConnectionFailed() hsError = " + hsError);
                            // Unlike the send path, a failed verify connection shows the
                            // unknown-error message rather than the network-error one;
                            // getResources().getString returns the same text as getString.
                            DialogUtils.show(new AlertDialog.Builder(ForgetPasswordActivity.this)
                                    .setTitle(null)
                                    .setMessage(getResources().getString(R.string.forget_password_exception_unknown_error_content))
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create());
                        }
                    });
                    // Started only after the listener is attached.
                    request.start();
                    Logger.info("HSLog.ForgetPasswordActivity", "startVerifyRequest() startAsync");
                }
            }
        });
    }

}
