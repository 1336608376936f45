/*
 * Shows the private album as a grid that stays hidden behind a numeric passcode. The int mode
 * holds the screen state. The account and database listeners, the passcode keypad and the
 * forgot-passcode flow each set it and then call notifySelectionCleared. That method shows or
 * hides the passcode panel, guide, grid, empty view and import button to match. Setting a passcode
 * takes two matching entries with one retry, and unlocking sets the shared MediaDbHelper.changed
 * flag. Recovering a forgotten passcode requires confirming the saved Google account's
 * credentials, and the hosting activity must implement ImportListener.
 */
package com.priledor.style.picscollage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.colorcam.widget.PassCodeDigitalView;
import com.lantavel.colorcam.widget.PassCodeKeyboardView;

import java.util.ArrayList;
import java.util.List;

public final class PrivateAlbumFragment extends AlbumGridFragment2 implements View.OnClickListener, AlbumChangeListener {
    private String title;

    private FloatingActionButton importButton;
    /**
     * Set when import is tapped; suppresses the tutorial dialog until onEnter clears it.
     */
    private boolean importClicked;
    private ImportListener importListener;

    private View passwordLayout;
    private PassCodeKeyboardView keyboardView;
    private PassCodeDigitalView digitalView;
    private TextView tipText; // 密码提示
    private View forgotPasswordButton;
    private View emptyView;
    private View guideView;

    /**
     * One of the STATE_ constants; STATE_CHANGED is the unlocked state with the grid visible.
     */
    private int mode = 0;
    private static final int STATE_CHANGED = 0;
    private static final int STATE_SET_PASSWORD_1 = 1;
    private static final int STATE_SET_PASSWORD_2 = 2;
    private static final int STATE_SET_PASSWORD_3 = 3;
    private static final int STATE_INPUT_PASSWORD = 4;
    private static final int STATE_INPUT_PASSWORD_ERROR = 5;
    private static final int STATE_NO_PASSWORD = 6;

    private AccountManager accountManager;
    /**
     * Stored passcode bytes, loaded in onCreateView and checked with matchesMd5; null means no
     * passcode has been set.
     */
    private byte[] savedPassword;
    /**
     * First entry while setting a passcode, compared against the confirming entries.
     */
    private String firstPassword;

    private OnAccountsUpdateListener accountsListener = this::onAccountsUpdated;

    /**
     * Only the first account's type is examined. For a Google account the mode becomes passcode
     * setup when no passcode exists, unlocked when MediaDbHelper.changed is set, and passcode
     * entry otherwise.
     */
    private void onAccountsUpdated(Account[] accounts) {
        if (accounts != null && accounts.length > 0) {
            Logger.debug("PrivateAlbumsFragment onAccountsUpdated account type: " + accounts[0].type);
            if (TextUtils.equals("com.google", accounts[0].type)) {
                boolean hasPassword = PhotoLockUtils.hasLockPassword();
                if (!hasPassword) {
                    mode = STATE_SET_PASSWORD_1;
                } else {
                    if (MediaDbHelper.getInstance().changed) {
                        mode = STATE_CHANGED;
                    } else {
                        mode = STATE_INPUT_PASSWORD;
                    }
                }
                notifySelectionCleared();
            }
        }
    }

    /**
     * Handles the picker's choice. A choice equal to the a_l string starts the add-account flow
     * instead. Otherwise the account is saved; if a passcode exists, the account's credentials
     * must be confirmed first, and without one passcode setup follows directly.
     */
    private void onAccountChosen(String account) {
        Resources res = getActivity().getResources();
        if (TextUtils.equals(account, res.getString(R.string.a_l))) {
            notifySelectionChanged();
            return;
        }

        PhotoLockUtils.saveMailboxAccount(account);
        // With a password set (forgot password), the chosen account confirms its credentials
        // before a new password may be set.
        if (PhotoLockUtils.hasLockPassword()) {
            try {
                AccountManager.get(getActivity()).confirmCredentials(new Account(account, "com.google"),
                        new Bundle(), getActivity(), this::onCredentialsConfirmed, null);
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyFailed");
            }
            return;
        }
        showCheckboxes();
    }

    private final PhotoLockUtils.AccountChooseListener accountCallback = this::onAccountChosen;

    /**
     * A successful database result unlocks; a failed one restarts passcode setup.
     */
    private MediaDbHelper.MessageListener modeListener = new MediaDbHelper.MessageListener() {
        @Override
        public void onResult(boolean success) {
            if (success) {
                mode = STATE_CHANGED;
            } else {
                mode = STATE_SET_PASSWORD_1;
            }
            notifySelectionCleared();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creation fails unless the activity implements ImportListener.
        if (!(getActivity() instanceof ImportListener)) {
            throw new RuntimeException("No instance of listener.");
        }

        importListener = (ImportListener) getActivity();
        title = getString(R.string.c0);
        accountManager = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
        AlbumManager.getInstance().ensurePrivateAlbum();
    }

    @Override
    public void onDestroy() {
        // Cleared so onImportClicked does nothing after destruction.
        importListener = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a4p) {
            Analytics.logEvent("PrivateAlbum_PageInputPassword_forgetPassword_clicked");
            String account = PhotoLockUtils.loadMailboxAccount();
            // With no saved account, either pick an existing Google account or start adding one.
            if (TextUtils.isEmpty(account)) {
                if (PhotoLockUtils.hasGoogleAccount(accountManager)) {
                    PhotoLockUtils.showAccountPicker(getActivity(), accountCallback);
                } else {
                    notifySelectionChanged();
                }
                return;
            }

            // With a saved account, ask the user before starting credential confirmation for it.
            final Account googleAccount = new Account(account, "com.google");
            AlertDialogBuilder.with(getActivity())
                    .setTitle(getString(R.string.ce))
                    .setMessage(getString(R.string.cd))
                    .setNegativeButton(getString(R.string.lc), PrivateAlbumFragment::dismissDialog)
                    .setPositiveButton(getString(R.string.cl), (dialog, which) -> confirmForgotPassword(googleAccount, dialog, which))
                    .create()
                    .show();
            Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyRequest");
        }
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed in finally, whether or not confirmCredentials throws.
     */
    private void confirmForgotPassword(Account account, final DialogInterface dialog, final int which) {
        Analytics.logEvent("PrivateAlbum_PageForgetPassword_confirm_clicked");
        try {
            AccountManager manager = AccountManager.get(getActivity());
            AccountManagerCallback<Bundle> callback = this::onCredentialsConfirmed;
            Bundle options = new Bundle();
            manager.confirmCredentials(account, options, getActivity(), callback, null);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyFailed");
        } finally {
            dialog.dismiss();
        }
    }

    /**
     * Success comes from KEY_BOOLEAN_RESULT when present. Otherwise the returned name must be
     * non-empty, equal the saved account and have the Google type. Any exception counts as
     * failure, which returns to passcode entry and shows a toast; success opens passcode setup.
     */
    private void onCredentialsConfirmed(AccountManagerFuture<Bundle> future) {
        boolean success = false;

        try {
            Bundle bundle = future.getResult();
            if (bundle.containsKey(AccountManager.KEY_BOOLEAN_RESULT)) {
                success = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            } else {
                String confirmedName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                String confirmedType = bundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
                success = !TextUtils.isEmpty(confirmedName)
                        && TextUtils.equals(confirmedName, PhotoLockUtils.loadMailboxAccount())
                        && TextUtils.equals("com.google", confirmedType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (success) {
            showCheckboxes();
            Analytics.logEvent("PrivateAlbum_ForgetPassword_identifySucceed");
        } else {
            Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyFailed");
            mode = STATE_INPUT_PASSWORD;

            notifySelectionCleared();
            Toast.makeText(getActivity(), requireContext().getResources().getString(R.string.b2p),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAlbumsChanged(List<String> deletedAlbums) {
        super.onAlbumsChanged(deletedAlbums);
        notifySelectionCleared();
    }

    /**
     * Enters the first step of setting a new passcode, without checking any old one.
     */
    private void showCheckboxes() {
        mode = STATE_SET_PASSWORD_1;

        notifySelectionCleared();
    }

    @Override
    protected String getAlbumId() {
        return "com.lantavel.colorcam.private.album";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ea, container, false);
        tipText = (TextView) rootView.findViewById(R.id.aun);
        passwordLayout = rootView.findViewById(R.id.aor);
        forgotPasswordButton = rootView.findViewById(R.id.a4p);
        emptyView = rootView.findViewById(R.id.ali);
        guideView = rootView.findViewById(R.id.aia);
        View actionView = guideView.findViewById(R.id.sr);
        actionView.setBackground(ButtonDrawables.createColoredRippleDrawable(requireContext().getResources().
                getColor(R.color.fo), requireContext().getResources().
                getDimension(R.dimen.i8)));
        actionView.setOnClickListener(this::showPermissionDialog);

        forgotPasswordButton.setOnClickListener(this);
        digitalView = (PassCodeDigitalView) rootView.findViewById(R.id.aop);
        digitalView.setText("");

        keyboardView = (PassCodeKeyboardView) rootView.findViewById(R.id.aoq);
        keyboardView.setOnTextChangeListener(keyboardListener);

        if (collagePhotosMode) {
            rootView.findViewById(R.id.ahv).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ahv).setVisibility(View.VISIBLE);
        }

        importButton = (FloatingActionButton) rootView.findViewById(R.id.ars);
        importButton.setOnClickListener(this::onImportClicked);

        initViews(rootView);
        recyclerView.setNestedScrollingEnabled(false);

        // Initial mode: no stored passcode shows the guide, an earlier unlock shows the grid, and
        // otherwise the keypad asks for the passcode. The UI is rendered later by
        // notifySelectionCleared, for example from markVisible.
        savedPassword = MediaDbHelper.getInstance().loadMessageData();
        if (savedPassword == null) {
            mode = STATE_NO_PASSWORD;
        } else if (MediaDbHelper.getInstance().changed) {
            mode = STATE_CHANGED;
        } else {
            mode = STATE_INPUT_PASSWORD;
        }

        if (mode == STATE_INPUT_PASSWORD) {
            Analytics.logEvent("PrivateAlbum_PageInputPassword_show");
        }

        adapter.hasHeader = true;
        adapter.hasFooter = true;
        return rootView;
    }

    /**
     * Once the requested permissions are granted, picks an existing Google account or starts
     * adding one; denial leaves the state as it is.
     */
    private void showPermissionDialog(View view) {
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                if (PhotoLockUtils.hasGoogleAccount(accountManager)) {
                    PhotoLockUtils.showAccountPicker(getActivity(), accountCallback);
                } else {
                    notifySelectionChanged();
                }
            }

            @Override
            public void onDenied() {
                // Do nothing.
            }
        }, 4, "private_album");
    }

    private void onImportClicked(View view) {
        if (importListener == null) {
            return;
        }

        Analytics.logEvent("album_privateAlbum_button_import_clicked");
        importListener.onImport();
        importClicked = true;
    }

    /**
     * Registers the account and database listeners for the view's lifetime, and onDestroyView
     * removes both. The false argument tells AccountManager not to call back immediately with the
     * current accounts.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Check Google Account.
        accountManager.addOnAccountsUpdatedListener(accountsListener, null, false);

        // Check MessageData changed.
        MediaDbHelper.getInstance().listeners.add(modeListener);
    }

    @Override
    public void onDestroyView() {
        accountManager.removeOnAccountsUpdatedListener(accountsListener);
        MediaDbHelper.getInstance().listeners.remove(modeListener);
        super.onDestroyView();
    }

    /**
     * Starts adding a Google account; onAccountCallback receives the result.
     */
    private void notifySelectionChanged() {
        PhotoLockUtils.addGoogleAccount(accountManager, getActivity(), this::onAccountCallback);
    }

    /**
     * A non-empty account name leads to passcode setup; otherwise the fragment returns to the
     * no-passcode guide.
     */
    private void onAccountCallback(String account) {
        if (!TextUtils.isEmpty(account)) {
            showCheckboxes();
            return;
        }

        mode = STATE_NO_PASSWORD;

        notifySelectionCleared();
    }

    /**
     * Feeds keypad input into the mode state machine. A null code or one longer than the digit
     * count is ignored. Each accepted change mirrors the digits and hides the forgot-passcode
     * button. At full length the current mode decides the transition, then the keypad is cleared
     * and the UI re-rendered.
     */
    PassCodeKeyboardView.TextChangeListener keyboardListener = new PassCodeKeyboardView.TextChangeListener() {
        @Override
        public void onTextChanged(String code) {
            if (code == null) {
                return;
            }

            if (code.length() > digitalView.getDigitCount()) {
                return;
            }

            digitalView.setText(code);
            forgotPasswordButton.setVisibility(View.INVISIBLE);

            if (code.length() == digitalView.getDigitCount()) {
                switch (mode) {
                // The first entry is kept and a confirming entry is requested.
                case STATE_SET_PASSWORD_1:
                    firstPassword = code;
                    mode = STATE_SET_PASSWORD_2;
                    break;
                // A match saves the passcode and, if saving succeeds, hides the guide. A mismatch
                // moves to a third attempt against the same first entry.
                case STATE_SET_PASSWORD_2:
                    if (firstPassword != null && firstPassword.equals(code)) {
                        if (MediaDbHelper.getInstance().saveMessage(code)) {
                            Analytics.logEvent("PrivateAlbum_Password_Set");
                            PhotoLockUtils.createNoMediaFile();
                            guideView.setVisibility(View.GONE);
                        }
                    } else {
                        mode = STATE_SET_PASSWORD_3;
                    }
                    break;
                // A second mismatch restarts from step one, so the first entry must be typed
                // again.
                case STATE_SET_PASSWORD_3:
                    if (firstPassword != null && firstPassword.equals(code)) {
                        if (MediaDbHelper.getInstance().saveMessage(code)) {
                            Analytics.logEvent("PrivateAlbum_Password_Set");
                            PhotoLockUtils.createNoMediaFile();
                            guideView.setVisibility(View.GONE);
                        }
                    } else {
                        mode = STATE_SET_PASSWORD_1;
                    }
                    break;
                case STATE_INPUT_PASSWORD:
                case STATE_INPUT_PASSWORD_ERROR:
                    // A match sets the shared changed flag, so later views of the album start
                    // unlocked. A miss shows the tip and keeps the keypad for another try, and the
                    // error state shows the forgot-passcode button.
                    if (PhotoLockUtils.matchesMd5(code, savedPassword)) {
                        MediaDbHelper.getInstance().changed = true;
                        Analytics.logEvent("PrivateAlbum_Password_Unlock");
                        mode = STATE_CHANGED;
                    } else {
                        tipText.setVisibility(View.VISIBLE);
                        mode = STATE_INPUT_PASSWORD_ERROR;
                    }
                    break;

                default:
                    break;
                }
                keyboardView.clearText();
                notifySelectionCleared();
            }
        }
    };

    /**
     * Renders the UI for the current mode; every state change ends with a call here. The first
     * switch sets the passcode panel, tip text and forgot-passcode button, and the guide stays
     * visible only in STATE_NO_PASSWORD. When unlocked, the grid and import button show and the
     * one-time tutorial dialog may appear. An empty adapter then swaps the grid for the empty
     * view.
     */
    private void notifySelectionCleared() {
        Logger.debug("PrivateAlbumsFragment updateUI currentMode: " + mode);
        switch (mode) {
        case STATE_CHANGED:
            passwordLayout.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case STATE_SET_PASSWORD_1:
            tipText.setText(R.string.bl);
            passwordLayout.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case STATE_SET_PASSWORD_2:
            tipText.setText(R.string.b9);
            passwordLayout.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case STATE_SET_PASSWORD_3:
            tipText.setText(R.string.bn);
            passwordLayout.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case STATE_INPUT_PASSWORD:
            tipText.setText(R.string.be);
            passwordLayout.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case STATE_INPUT_PASSWORD_ERROR:
            tipText.setText(R.string.be);
            passwordLayout.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.VISIBLE);
            break;
        case STATE_NO_PASSWORD:
            passwordLayout.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            guideView.setVisibility(View.VISIBLE);
            break;
        }

        if (mode != STATE_NO_PASSWORD) {
            guideView.setVisibility(View.GONE);
        }

        if (mode == STATE_CHANGED) {
            recyclerView.setVisibility(View.VISIBLE);
            // The tutorial dialog shows at most once, only on the resumed, visible tab, after the
            // add-button guide was shown and while import has not been tapped.
            if (isResumed()
                    && getUserVisibleHint()
                    && CameraPreferences.isAddButtonGuideShown()
                    && !CameraPreferences.isUninstallAlertShown()
                    && !importClicked) {
                showTutorialDialog();
            }

            importButton.setVisibility(View.VISIBLE);
            // Posted so the button is laid out and its size and screen position are known.
            importButton.post(this::showGuideTip);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            importButton.setVisibility(View.GONE);
        }

        if (mode == STATE_CHANGED && adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the add-button guide once: the flag is set before the tip is built, and nothing
     * happens unless the fragment is resumed and visible.
     */
    private void showGuideTip() {
        if (!isResumed()) {
            return;
        }

        if (!getUserVisibleHint()) {
            return;
        }

        if (CameraPreferences.isAddButtonGuideShown()) {
            return;
        }

        final View view = importButton;
        CameraPreferences.setAddButtonGuideShown();

        int screenShotWidth = view.getWidth();
        int[] viewLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        int windowViewX = viewLoc[0];
        int windowViewY = viewLoc[1];
        // The anchor is the button's horizontal centre, 30 dp above its top; e.g. a 168 px wide
        // button at x 900 anchors at x 984.
        viewLoc[0] += screenShotWidth / 2;
        viewLoc[1] -= ScreenUtils4.dpToPx(30.0F);

        final AppCompatImageView imageView = new AppCompatImageView(getContext());
        // A bitmap of the button is drawn as the highlight over the mask, at the button's own
        // screen position and size.
        Bitmap shadeBitmap = ScreenUtils4.captureViewBitmap(view);
        imageView.setImageBitmap(shadeBitmap);

        View tipView = LayoutInflater.from(getContext())
                .inflate(R.layout.ol, null);
        ((TextView) tipView.findViewById(R.id.b8n))
                .setText(R.string.b0v);
        Button btn = (Button) tipView.findViewById(R.id.ls);
        btn.setBackground(ButtonDrawables.createColoredRippleDrawable(requireContext().getResources().
                getColor(R.color.fu), requireContext().getResources().
                getDimension(R.dimen.mq)));
        final TipBuilder tipBuilder = new TipBuilder(getContext())
                .setContentView(tipView)
                .setBackgroundColor(requireContext().getResources().getColor(R.color.rt));
        tipBuilder.anchorLocation = viewLoc;

        final TipBuilder tip = tipBuilder.setArrowSize(ScreenUtils4.dpToPx(30.0F), ScreenUtils4.dpToPx(8.0F))
                .setArrowDirection(0)
                .setDismissOnTouchOutside(false)
                .setShowArrow(true)
                .setAnimationAlpha(0.0F, 1.0F)
                .setMaskColor(requireContext().getResources().getColor(R.color.mp))
                .build();
        tip.showHighlight(imageView, windowViewX, windowViewY, view.getWidth(), view.getHeight());

        // Touches outside are ignored, so this button is the way to dismiss the tip.
        btn.setOnClickListener(v -> hideTipOverlay(imageView, tip, v));
    }

    private static void hideTipOverlay(AppCompatImageView imageView,
                                       TipBuilder tip, View v) {
        imageView.setVisibility(View.GONE);
        tip.dismiss();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // On request code 1 with a successful result, a non-empty returned email becomes the saved
        // recovery account.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String email = data.getStringExtra("intent_key_result_email");
                if (!TextUtils.isEmpty(email)) {
                    PhotoLockUtils.saveMailboxAccount(email);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode; otherwise it is not consumed.
        if (selecting) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public void onAlbumChanged(SelectableStickerAdapter.SelectionItem item) {
        // Do nothing.
    }

    @Override
    public void onShow() {
        PhotoLockUtils.deletePhotos(adapter.items.selected);
    }

    @Override
    public void onExit() {
        // Copies the current selection for decryption; an empty selection does nothing.
        List exportItems = new ArrayList<>();
        exportItems.addAll(adapter.items.selected);
        if (exportItems.isEmpty()) {
            return;
        }

        PhotoLockUtils.decryptPhotos(getActivity(), exportItems, this::onSyncComplete);
    }

    /**
     * Runs whether decryption succeeded or was cancelled: the selection ends and selection mode is
     * left.
     */
    private void onSyncComplete(final boolean success, final boolean isCanceled) {
        finishSelection();
        if (selecting) {
            exitSelectMode();
        }
    }

    @Override
    public void markVisible() {
        super.markVisible();
        // Re-renders for the current mode each time the tab becomes visible.
        notifySelectionCleared();
        Analytics.logEvent("tab_PrivateAlbum_clicked");
    }

    @Override
    public String becomeHidden() {
        // Returns the title loaded in onCreate.
        return title;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        importClicked = false;
    }

    /**
     * Marks the tutorial as shown before displaying it, so it appears once. The dialog spans the
     * full width over a transparent background, touches outside do not close it, and its button
     * dismisses it.
     */
    private void showTutorialDialog() {
        CameraPreferences.setUninstallAlertShown();
        final Dialog dialog = new Dialog(getActivity(), R.style.g5);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.rn,
                        null);
        ((TextView) rootView.findViewById(R.id.arv))
                .setText(getString(R.string.aka,
                        new Object[]{getString(R.string.kw)}));
        ((TextView) rootView.findViewById(R.id.arw))
                .setOnClickListener(v -> dismissTutorial(dialog, v));
        dialog.addContentView(rootView, params);
        dialog.show();
    }

    private static void dismissTutorial(final Dialog dialog, final View v) {
        dialog.dismiss();
    }

    public interface ImportListener {
        void onImport();
    }
}
