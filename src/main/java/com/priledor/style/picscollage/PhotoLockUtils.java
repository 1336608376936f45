/*
 * Keeps a hidden album of locked media: a static initializer picks a storage root once per
 * process, saves it in default shared preferences and derives the ".data" directory that holds
 * every ".cdata" copy. A photo is locked by copying its bytes with a two-byte header, a two-byte
 * marker at half its length and a two-byte footer; stripMarkers undoes that layout both when
 * restoring files and when LoadBitmapTask decodes a thumbnail, so the two must stay in step.
 * EncryptPhotosTask and DecryptPhotosTask do the copying on the thread pool, report percent
 * progress to a ProgressDialog2 and update AlbumManager only after the whole batch has been
 * copied. The rest covers Google accounts (adding one, picking one, storing the chosen address
 * Base64 encoded under the root) and MD5 helpers for comparing a typed password.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AppCompatDialog;

import android.support.v4.content.ContextCompat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class PhotoLockUtils {
    /**
     * Always set by the static initializer to rootDir plus "/.data"; getEncryptedPath and
     * createNoMediaFile build their paths from it.
     */
    public static String dataDir;
    /**
     * Root chosen at class load; the ".privateSecurity" folder with the saved mailbox address
     * lives directly under it.
     */
    private static String rootDir;

    // Markers to make private photos
    private static final byte[] HEADER_MARKER = new byte[]{8, 8};
    /**
     * All three markers are two bytes long, so a locked photo is six bytes longer than the
     * original, and stripMarkers computes its offsets from these lengths.
     */
    private static final byte[] MIDDLE_MARKER = new byte[]{7, 7};
    private static final byte[] FOOTER_MARKER = new byte[]{6, 6};

    static {
        // Picks the root in priority order: a previously saved path that still exists, then an
        // app-named folder on mounted external storage, then the internal files directory.
        boolean canWrite = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());

        // Reusing the saved root keeps .cdata files written in earlier sessions reachable even if
        // external storage state changes later.
        String path = sp.getString("private_album_root_dir_key", null);
        if (path != null && new File(path).exists()) {
            rootDir = path;
            dataDir = rootDir + File.separator + ".data";
            final File dataDirectory = new File(dataDir);
            // A failed mkdirs is only logged; the saved root is kept anyway.
            if (!dataDirectory.exists() && !dataDirectory.mkdirs()) {
                Logger.error("PhotoLockUtils", "Cannot make dir:" + dataDir);
            }
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + AppContext.getContext().getApplicationInfo()
                        .loadLabel(AppContext.getContext().getPackageManager());
                dataDir = rootDir + File.separator + ".data";
                final File dataDirectory = new File(dataDir);
                // canWrite becomes true only when the external ".data" folder already exists or
                // could be created; otherwise the internal fallback below is used.
                if (dataDirectory.exists() || dataDirectory.mkdirs()) {
                    canWrite = true;
                }
            }

            if (!canWrite) {
                rootDir = AppContext.getContext().getFilesDir().getAbsolutePath();
                dataDir = rootDir + File.separator + ".data";
                final File dataDirectory = new File(dataDir);
                if (!dataDirectory.exists() && !dataDirectory.mkdirs()) {
                    Logger.error("PhotoLockUtils", "Cannot make dir:" + dataDir);
                }
            }
        }
        // Written on every class load, so whichever branch won becomes the saved root for later
        // launches.
        sp.edit().putString("private_album_root_dir_key", rootDir).apply();

        Logger.info("PhotoLockUtils", "Private dir is:" + dataDir);
    }

    public static boolean hasGoogleAccount(AccountManager am) {
        // A null manager is treated as "no account" instead of throwing.
        if (am == null) {
            return false;
        }

        return am.getAccountsByType("com.google").length > 0;
    }

    public static boolean hasLockPassword() {
        // A lock password counts as set whenever the database returns any stored message data.
        return MediaDbHelper.getInstance().loadMessageData() != null;
    }

    public static void addGoogleAccount(AccountManager am, Activity activity, final LoginListener callback) {
        am.addAccount("com.google", "oauth2:https://www.googleapis.com/auth/tasks",
                null, null, activity, new AccountManagerCallback<Bundle>() {
                    // Runs when the add-account flow completes; emailAddress stays null if the
                    // result throws any of the three caught exceptions.
                    public void run(AccountManagerFuture<Bundle> future) {
                        String emailAddress = null;
                        try {
                            emailAddress = future.getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block makes sure the callback fires even after a
                            // failure, with a null address; only non-empty addresses are
                            // persisted.
                            if (!TextUtils.isEmpty(emailAddress)) {
                                saveMailboxAccount(emailAddress);
                            }

                            Logger.info("PhotoLockUtils emailAddress: " + (emailAddress == null ? "empty address" : emailAddress));

                            if (callback != null) {
                                callback.onLoginGoogleAccount(emailAddress);
                            }
                        }
                    }
                }, null);
    }

    public static void showLockDialog(BaseActivity3 bse,
                                      final View.OnClickListener lockConfirmListener) {
        Context context = AppContext.getContext();
        View content = LayoutInflater.from(context).inflate(R.layout.pl, null, false);
        // The dialog is built on the activity, while inflation and colour lookups use the
        // application context.
        final AppCompatDialog dialog = AlertDialogBuilder.create(bse).setView(content).setDefaults()
                .build();
        Button lockBtn = content.findViewById(R.id.li);
        Drawable drawable = ButtonDrawables.createColoredRippleDrawable(
                ContextCompat.getColor(context, R.color.fu),
                DisplayUtils2.dpToPx(40.0f));
        lockBtn.setBackground(drawable);
        lockBtn.setOnClickListener(lockConfirmListener);
        // A View holds one click listener, so this replaces the one set just above; the confirm
        // listener now runs only through showLockConfirm after permissions are granted.
        lockBtn.setOnClickListener(view -> showLockConfirm(dialog, bse, lockConfirmListener, view));
        ImageView closeBtn = content.findViewById(R.id.ad8);
        closeBtn.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();
    }

    /**
     * Dismisses the dialog before asking for permissions, then forwards the original clicked view
     * to the confirm listener only on grant; a denial does nothing.
     */
    private static void showLockConfirm(AppCompatDialog dialog, BaseActivity3 bse, View.OnClickListener lockConfirmListener, View view) {
        dialog.dismiss();
        PermissionHelper.requestPermissions(bse, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                if (lockConfirmListener != null) {
                    lockConfirmListener.onClick(view);
                }
            }

            @Override
            public void onDenied() {
            }
        }, 4, "lock_photo");
    }

    private static void dismissDialog(AppCompatDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void saveMailboxAccount(String emailAddress) {
        // Creates the folder and a ".nomedia" file in it so media scanners skip its contents; a
        // failed mkdirs or createNewFile is not checked beyond printing the exception.
        File folder = new File(rootDir + File.separator + ".privateSecurity");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File nomedia = new File(folder, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File emailFile = new File(folder, "mailbox_account.txt");
        try {
            // PrintWriter truncates the file, so only the latest address is kept; Base64 DEFAULT
            // output may include line breaks, which loadMailboxAccount rejoins with "\n".
            PrintWriter pw = new PrintWriter(emailFile);
            pw.println(Base64.encodeToString(emailAddress.getBytes(), Base64.DEFAULT));
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, empty or unreadable; otherwise the decoded text
     * written by saveMailboxAccount.
     */
    public static String loadMailboxAccount() {
        File emailFile = new File(rootDir + File.separator + ".privateSecurity" + File.separator + "mailbox_account.txt");
        String emailAddress = null;
        if (emailFile.exists() && emailFile.length() > 0) {
            FileInputStream fis = null;
            BufferedReader br = null;

            try {
                fis = new FileInputStream(emailFile);
                br = new BufferedReader(new InputStreamReader(fis));
                String line;
                StringBuilder pwdBuilder = new StringBuilder();
                // Lines are rejoined with "\n" to undo readLine's stripping, then the single
                // trailing newline is dropped.
                while ((line = br.readLine()) != null) {
                    pwdBuilder.append(line).append("\n");
                }

                // Example: file "YWJj\n" builds "YWJj\n", the last newline at index 4 is removed,
                // leaving "YWJj", which decodes to "abc"; a newline at index 0 is kept because the
                // test is strictly greater than 0.
                if (pwdBuilder.lastIndexOf("\n") > 0) {
                    pwdBuilder.deleteCharAt(pwdBuilder.lastIndexOf("\n"));
                }
                emailAddress = new String(Base64.decode(pwdBuilder.toString().getBytes(), Base64.DEFAULT));
                br.close();
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Streams are closed here only on IOException; the success path closes them above.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
        return emailAddress;
    }

    /**
     * Returns the 16-byte MD5 of the UTF-8 bytes; if the algorithm or charset is unavailable it
     * returns the text's platform-encoded bytes instead, so matchesMd5 then compares raw text
     * bytes.
     */
    public static byte[] md5(final String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text.getBytes();
    }

    public static boolean matchesMd5(String text, byte[] expectedMd5) {
        // Byte-for-byte comparison; arrays of different lengths never match.
        return Arrays.equals(md5(text), expectedMd5);
    }

    /**
     * Album records are removed first, and files are deleted only when AlbumManager reports
     * success; per-file delete results do not affect the returned true.
     */
    public static boolean deletePhotos(List<MediaItem> photos) {
        List<AlbumManager.MediaItem> items = new ArrayList<>();
        for (MediaItem photo : photos) {
            items.add(photo.data);
        }
        boolean flag = AlbumManager.getInstance().removePrivatePhotos(items);

        if (flag) {
            for (MediaItem photo : photos) {
                File f = new File(photo.data.getPath());
                if (f.exists()) {
                    f.delete();
                }
            }
            return true;
        }

        return false;
    }

    public static void encryptPhotos(Activity activity, List<MediaItem> photos, final ProgressDialog2.DismissListener listener) {
        EncryptPhotosTask task = new EncryptPhotosTask(activity, photos, listener);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
    }

    public static void decryptPhotos(Activity activity, List<MediaItem> photos, final ProgressDialog2.DismissListener listener) {
        DecryptPhotosTask task = new DecryptPhotosTask(activity, photos, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
    }

    /**
     * Decodes a locked .cdata photo into a bitmap fitted to size, using ImageLoader's cache keyed
     * by path and size; cacheKeyPath is both the file path and the key prefix.
     */
    public static final class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private String cacheKeyPath;
        private ImageView imageView;
        private ImageSize size;
        private LoadFinishListener loadFinishListener;

        public LoadBitmapTask(String cacheKeyPath, ImageView imageView, ImageSize size) {
            this(cacheKeyPath, imageView, size, null);
        }

        public LoadBitmapTask(String cacheKeyPath, ImageView imageView, ImageSize size, LoadFinishListener l) {
            this.cacheKeyPath = cacheKeyPath;
            this.imageView = imageView;
            this.size = size;
            this.loadFinishListener = l;
        }

        private String buildCacheKey() {
            // No separator between path and width: "/d/.data/a.cdata" at 200x100 gives
            // "/d/.data/a.cdata200_100".
            return cacheKeyPath + size.width + "_" + size.height;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return loadBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A finish listener takes priority; the image view is set only when no listener was
            // given, and the bitmap may be null.
            if (loadFinishListener == null) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                loadFinishListener.onLoadFinish(bitmap);
            }
        }

        /**
         * Steps: cache lookup, strip markers into a temp file, bounds-only decode, sampled decode,
         * optional scaling, cache store; any exception yields null.
         */
        private Bitmap loadBitmap() {
            FileInputStream inputStream = null;
            FileOutputStream targetOutputStream = null;
            InputStream imageStream = null;
            File tmpFile = null;
            try {
                // check if cache already has it
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromCache(buildCacheKey());
                if (bitmap != null) {
                    return bitmap;
                }

                File photoFile = new File(cacheKeyPath);
                // Missing or empty files return null and nothing is cached.
                if (!photoFile.exists() || photoFile.length() <= 0) {
                    return null;
                }

                // create a tmp file for decrypt image
                inputStream = new FileInputStream(photoFile);
                String random = UUID.randomUUID().toString();
                // The temp name is the path before ".cdata" plus a UUID, e.g. "/d/.data/a.cdata"
                // gives "/d/.data/a<uuid>.temp", so parallel loads of one file never share a temp
                // file; a path without ".cdata" makes substring throw and the load returns null.
                String tmpPath = cacheKeyPath.substring(0, cacheKeyPath.lastIndexOf(".cdata")) + random + ".temp";
                tmpFile = new File(tmpPath);

                // strip out markers
                targetOutputStream = new FileOutputStream(tmpFile);
                PhotoLockUtils.stripMarkers(photoFile, inputStream, targetOutputStream);
                // Both streams are closed before the temp file is checked and reopened, so its
                // length covers every written byte.
                targetOutputStream.close();
                inputStream.close();

                if (!tmpFile.exists() || tmpFile.length() <= 0) {
                    return null;
                }
                // decode image
                imageStream = new BufferedInputStream(new FileInputStream(tmpFile));

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight without allocating pixels,
                // feeding the sample-size calculation.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(imageStream, null, options);

                ImageSize imageSize = new ImageSize(options.outWidth, options.outHeight);
                // Without an image view the default orientation is used.
                int orientation = ExifDefaults.DEFAULT_ORIENTATION;
                if (imageView != null) {
                    ExifReader reader = new ExifReader(imageView);
                    orientation = reader.getOrientation();
                }
                int sampleRate = SampleSizeCalculator.calculateInSampleSize(imageSize, size, orientation, false);

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleRate;
                // The bounds pass consumed the stream, so it is rewound or reopened before the
                // real decode.
                imageStream = PhotoLockUtils.getResettableStream(imageStream, tmpFile);
                Bitmap decodePrev = BitmapFactory.decodeStream(imageStream, new Rect(-1, -1, -1, -1), options);

                Matrix matrix = new Matrix();
                ImageSize decodedSize = new ImageSize(decodePrev.getWidth(), decodePrev.getHeight(), 0);
                float scale = SampleSizeCalculator.computeScale(decodedSize, size, orientation, false);
                // The matrix stays identity when the scale is exactly 1.
                if (Float.compare(scale, 1.0f) != 0) {
                    matrix.setScale(scale, scale);
                }
                Bitmap decoded = Bitmap
                        .createBitmap(decodePrev, 0, 0, decodePrev.getWidth(), decodePrev.getHeight(), matrix, true);
                // createBitmap can return its source when nothing changes, so recycling only a
                // distinct source avoids recycling the returned bitmap.
                if (decoded != decodePrev) {
                    decodePrev.recycle();
                }

                // The scaled result is cached under the size-specific key, so other sizes decode
                // separately.
                ImageLoader.getInstance().putBitmapToCache(buildCacheKey(), decoded);
                return decoded;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                IoUtils.closeQuietly(imageStream);
                IoUtils.closeQuietly(targetOutputStream);
                IoUtils.closeQuietly(inputStream);
                // Runs on every exit, including the early returns, so the unmarked temp copy never
                // stays on disk.
                if (tmpFile != null && tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * Writes the original bytes of a locked photo, laid out as header, first floor(n/2) bytes,
     * middle marker, remaining bytes, footer, where n is the file length minus six.
     */
    public static void stripMarkers(File photoFile, FileInputStream inputStream,
                                    FileOutputStream targetOutputStream) throws IOException {
        final long photoSize = photoFile.length();
        // Counts 4096-byte blocks to read, including a final partial block only when it holds more
        // than the footer's two bytes.
        final int footerPatternStartingBlockIndex = (int) ((photoSize / 4096) + (photoSize % 4096 > PhotoLockUtils.FOOTER_MARKER.length ? 1 : 0));
        long realSize = photoSize - (long) (PhotoLockUtils.HEADER_MARKER.length + PhotoLockUtils.MIDDLE_MARKER.length + PhotoLockUtils.FOOTER_MARKER.length);
        final int footerMarkerPosition = (int) (realSize / 2);
        // Up to two blocks, one read fills a buffer; example: a 1006-byte file has realSize 1000
        // and midpoint 500, so bytes 2..501 and 504..1003 are written and the footer at 1004..1005
        // is dropped.
        if (footerPatternStartingBlockIndex <= 2) {
            byte[] photoBuffer = new byte[footerPatternStartingBlockIndex * 4096];
            int read = inputStream.read(photoBuffer);
            if (read != -1) {
                targetOutputStream.write(photoBuffer, PhotoLockUtils.HEADER_MARKER.length, footerMarkerPosition);
                targetOutputStream.write(photoBuffer, PhotoLockUtils.HEADER_MARKER.length + footerMarkerPosition + PhotoLockUtils.MIDDLE_MARKER.length, read - PhotoLockUtils.HEADER_MARKER.length - PhotoLockUtils.MIDDLE_MARKER.length - PhotoLockUtils.FOOTER_MARKER.length - footerMarkerPosition);
            }
        } else {
            int read = 0;
            long writtenCounter = 0;
            boolean middleMarkerStripped = false;
            byte[] buffer = new byte[4096];
            // writtenCounter counts original bytes already written, which equals the file offset
            // minus the header while the middle marker is still ahead.
            for (int i = 0; i < footerPatternStartingBlockIndex; ++i) {
                read = inputStream.read(buffer);
                if (i == 0) { //first block
                    // The first block drops the header bytes.
                    targetOutputStream.write(buffer, PhotoLockUtils.HEADER_MARKER.length, read - PhotoLockUtils.HEADER_MARKER.length);
                    writtenCounter += read - PhotoLockUtils.HEADER_MARKER.length;
                } else if (i == footerPatternStartingBlockIndex - 1) {// last block
                    // The last block writes only what is still missing from realSize, which drops
                    // the trailing footer.
                    targetOutputStream.write(buffer, 0, (int) (realSize - writtenCounter));
                } else { // middle block
                    // Example with a 10006-byte file (3 blocks, realSize 10000, midpoint 5000):
                    // block 0 writes 4094; block 1 has writtenCounter 4094, so markerOffset is
                    // 906, writing 906 and then 3188 bytes; block 2 writes the last 1812.
                    if (!middleMarkerStripped && writtenCounter <= footerMarkerPosition && (writtenCounter + read > footerMarkerPosition)) {
                        int markerOffset = (int) (footerMarkerPosition - writtenCounter);
                        int markerBytesInBlock = Math.min(PhotoLockUtils.MIDDLE_MARKER.length, read - markerOffset);
                        targetOutputStream.write(buffer, 0, markerOffset);
                        targetOutputStream.write(buffer, markerOffset + markerBytesInBlock, read - markerOffset - markerBytesInBlock);
                        // If the marker straddles the block end, its remaining bytes are consumed
                        // one by one from the stream so the next block starts after it.
                        for (int k = markerBytesInBlock; k < PhotoLockUtils.MIDDLE_MARKER.length; ++k) {
                            inputStream.read();
                        }
                        writtenCounter += read - markerBytesInBlock;
                        middleMarkerStripped = true;
                    } else {
                        targetOutputStream.write(buffer, 0, read);
                        writtenCounter += read;
                    }
                }
            }
        }
    }

    /**
     * reset only rewinds to an earlier mark; with no mark a BufferedInputStream throws, and the
     * method falls back to closing the stream and reopening the file, returning null if that
     * fails.
     */
    public static InputStream getResettableStream(InputStream inputStream, File file) {
        if (inputStream.markSupported()) {
            try {
                inputStream.reset();
                return inputStream;
            } catch (IOException ignored) {
            }
        }

        IoUtils.closeQuietly(inputStream);
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the file name up to its first dot, unless the dot is at index 0, and appends ".cdata"
     * in dataDir: "/DCIM/IMG_1.v2.jpg" maps to dataDir/IMG_1.cdata, so equal base names from
     * different folders map to the same path.
     */
    public static String getEncryptedPath(String sourcePath) {
        String fileName = new File(sourcePath).getName();
        if (fileName.indexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.indexOf("."));
        }
        String storePath = dataDir + File.separator + fileName + ".cdata";
        return storePath;
    }

    public static void createNoMediaFile() {
        // A ".nomedia" file keeps media scanners from indexing the locked copies in dataDir.
        File nomedia = new File(dataDir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every Google account name and then one extra localized entry last; the listener
     * receives the tapped text, not its index.
     */
    public static void showAccountPicker(final Activity activity, final AccountChooseListener chooseListener) {
        final AccountManager manager = AccountManager.get(activity);
        ArrayList<String> list = new ArrayList();
        Account[] accounts = manager.getAccountsByType("com.google");
        int size = accounts.length;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Account account = accounts[i];
                list.add(account.name);
            }
        }

        list.add(activity.getResources().getString(R.string.a_l));
        final String[] items = list.toArray(new String[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.a_m));
        builder.setItems(items, (dialog, which) -> onAccountPicked(chooseListener, items, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void onAccountPicked(AccountChooseListener chooseListener, String[] items, DialogInterface dialog, int which) {
        chooseListener.onAccountChoose(items[which]);
        dialog.dismiss();
    }

    public interface LoadFinishListener {
        void onLoadFinish(Bitmap bitmap);
    }

    public interface LoginListener {
        void onLoginGoogleAccount(String emailAddress);
    }

    public interface AccountChooseListener {
        void onAccountChoose(String accountName);
    }

    /**
     * Restores locked files from their .cdata copies to each item's original path: photos go
     * through stripMarkers, videos are copied as is.
     */
    static final class DecryptPhotosTask extends AsyncTask<Void, Integer, Boolean> {
        List<MediaItem> photos;
        private ProgressDialog2 progressDialog;
        private ProgressDialog2.DismissListener listener;
        private Activity activity;

        public DecryptPhotosTask(Activity activity, List<MediaItem> photos, final ProgressDialog2.DismissListener dismissListener) {
            this.photos = photos;
            this.listener = dismissListener;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            final Resources r = AppContext.getContext().getResources();
            // The interstitial is preloaded here so it can be shown when the progress dialog is
            // dismissed.
            AdAlertManager.preload("interstitial_private_photo_move_done");
            AdEventLogger.logChance("interstitial_private_photo_move_done");

            progressDialog = new ProgressDialog2(activity);
            progressDialog.setIconImageVisibility(View.GONE);
            progressDialog.setLoadingTextSize(15.0f);
            progressDialog.show();

            String text;
            // More than one item uses the counted message with the item count as its argument.
            if (photos.size() > 1) {
                text = r.getString(R.string.abo, photos.size());
            } else {
                text = r.getString(R.string.abk);
            }
            String title = r.getString(R.string.abn);
            progressDialog.configure(null, text, title,
                    "express_ad_private_photo_move_process",
                    new ProgressDialog2.DismissListener() {
                        @Override
                        public void onDismiss(boolean userDismiss, boolean userCancelled) {
                            if (listener != null) {
                                listener.onDismiss(userDismiss, userCancelled);
                            }
                            AdAlertManager.showAd("interstitial_private_photo_move_done", r.getString(R.string.ajf),
                                    r.getString(R.string.xq), null);
                        }
                    });
            progressDialog.start();
            AdEventLogger.logChance("express_ad_private_photo_move_process");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return restorePhotos();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only failure is handled here: the dialog is dismissed and a toast is shown; on
            // success the dialog is not dismissed here.
            if (!result) {
                progressDialog.dismiss();
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getResources().getString(R.string.abm), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            // values[0] is the percent computed in restorePhotos.
            int progress = values[0];
            progressDialog.setProgress(progress);
        }

        /**
         * succeed collects the .cdata sources, deleted only after AlbumManager accepts the
         * removal; failed collects restored outputs, deleted to roll back on any error.
         */
        private Boolean restorePhotos() {
            List<File> succeed = new ArrayList<>();
            List<File> failed = new ArrayList<>();

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                for (int i = 0; i < photos.size(); ++i) {
                    MediaItem photo = photos.get(i);
                    final File decryptedFile = new File(photo.data.path);
                    File encryptedFile = new File(PhotoLockUtils.getEncryptedPath(photo.data.path));
                    // A missing or empty locked copy aborts the whole batch and removes outputs
                    // already restored; .cdata files stay untouched.
                    if (!encryptedFile.exists() || encryptedFile.length() <= 0) {
                        if (failed.size() > 0) {
                            for (File f : failed) {
                                f.delete();
                            }
                        }
                        return false;
                    }

                    if (!decryptedFile.getParentFile().exists()) {
                        decryptedFile.getParentFile().mkdirs();
                    }

                    fis = new FileInputStream(encryptedFile);
                    fos = new FileOutputStream(decryptedFile);

                    if (photo.data.isVideo) {
                        byte[] b = new byte[4096];
                        int read = fis.read(b);
                        while (read != -1) {
                            fos.write(b, 0, read);
                            read = fis.read(b);
                        }
                    } else {
                        PhotoLockUtils.stripMarkers(encryptedFile, fis, fos);
                    }
                    fos.close();
                    fis.close();
                    succeed.add(encryptedFile);
                    failed.add(decryptedFile);
                    // Integer percent after each item; with 3 items it reports 33, 66 and 100.
                    publishProgress((int) ((i + 1) * 1d / (double) photos.size() * 100));
                }
            } catch (Exception e) {
                e.printStackTrace();
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(fis);
                if (failed.size() > 0) {
                    for (File f : failed) {
                        f.delete();
                    }
                }
                return false;
            }

            List<AlbumManager.MediaItem> items = new ArrayList<>();
            for (MediaItem photo : photos) {
                items.add(photo.data);
            }

            // If removal from the private album fails, both the restored files and the .cdata
            // copies remain.
            boolean success = AlbumManager.getInstance().removePrivatePhotos(items);
            if (!success) {
                return false;
            }

            if (succeed.size() > 0) {
                for (File f : succeed) {
                    f.delete();
                }
            }

            // The restored items are registered again as regular media only after their .cdata
            // copies are deleted.
            AlbumManager.getInstance().insertMediaItems(items);
            return true;
        }
    }

    /**
     * Copies each item into its .cdata path, adding the markers to photos and copying videos byte
     * for byte.
     */
    static final class EncryptPhotosTask extends AsyncTask<Void, Integer, Boolean> {
        List<MediaItem> photos;
        private ProgressDialog2 progressDialog;
        private ProgressDialog2.DismissListener listener;
        private Activity activity;

        public EncryptPhotosTask(Activity activity, List<MediaItem> photos, final ProgressDialog2.DismissListener dismissListener) {
            this.photos = photos;
            this.listener = dismissListener;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {

            final Resources r = AppContext.getContext().getResources();
            AdEventLogger.logChance("interstitial_private_photo_move_done");
            AdAlertManager.preload("interstitial_private_photo_move_done");

            progressDialog = new ProgressDialog2(activity);
            progressDialog.setIconImageVisibility(View.GONE);
            progressDialog.setLoadingTextSize(15.0f);
            progressDialog.show();

            String text;
            if (photos.size() > 1) {
                text = r.getString(R.string.abp, photos.size());
            } else {
                text = r.getString(R.string.abl);
            }
            String title = r.getString(R.string.abn);
            progressDialog.configure(null,
                    text,
                    title,
                    "express_ad_private_photo_move_process",
                    new ProgressDialog2.DismissListener() {
                        @Override
                        public void onDismiss(boolean userDismiss, boolean userCancelled) {
                            if (listener != null) {
                                listener.onDismiss(userDismiss, userCancelled);
                            }
                            AdAlertManager.showAd("interstitial_private_photo_move_done", r.getString(R.string.ail),
                                    r.getString(R.string.xq), null);
                        }
                    });
            progressDialog.start();
            AdEventLogger.logChance("express_ad_private_photo_move_process");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return encryptPhotos();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                progressDialog.dismiss();
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getResources().getString(R.string.abm), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            int progress = values[0];
            progressDialog.setProgress(progress);
        }

        /**
         * succeed collects the written .cdata files, deleted when rolling back; failed collects
         * the sources, which this method never deletes itself.
         */
        private Boolean encryptPhotos() {
            List<File> succeed = new ArrayList<>();
            List<File> failed = new ArrayList<>();

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                for (int i = 0; i < photos.size(); ++i) {
                    MediaItem photo = photos.get(i);
                    File photoFile = new File(photo.data.path);
                    final long photoSize = photoFile.length();
                    // A missing or empty source aborts the batch and deletes the .cdata files
                    // already written in it.
                    if (photoSize <= 0) {
                        if (succeed.size() > 0) {
                            for (File f : succeed) {
                                f.delete();
                            }
                        }
                        return false;
                    }

                    File targetFile = new File(PhotoLockUtils.getEncryptedPath(photo.data.path));
                    // A stale copy at the target path is removed before writing.
                    if (targetFile.exists() && targetFile.length() > 0) {
                        targetFile.delete();
                    }

                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }

                    fis = new FileInputStream(photoFile);
                    fos = new FileOutputStream(targetFile);

                    if (photo.data.isVideo) {
                        byte[] b = new byte[4096];
                        int read = fis.read(b);
                        while (read != -1) {
                            fos.write(b, 0, read);
                            read = fis.read(b);
                        }
                    } else {
                        // The middle marker goes before original byte floor(size/2), e.g. 500 for
                        // a 1001-byte photo, matching stripMarkers' realSize / 2.
                        final long markerPosition = photoSize / 2;
                        // Photos up to one 4096-byte block are read in one call and written as
                        // header, first half, marker, second half, footer.
                        if (photoSize <= 4096) {
                            byte[] tmpBuffer = new byte[4096];
                            int read = fis.read(tmpBuffer);
                            if (read != -1) {
                                fos.write(HEADER_MARKER, 0, HEADER_MARKER.length);
                                fos.write(tmpBuffer, 0, (int) markerPosition);
                                fos.write(MIDDLE_MARKER, 0, MIDDLE_MARKER.length);
                                fos.write(tmpBuffer, (int) markerPosition, read - (int) markerPosition);
                                fos.write(FOOTER_MARKER, 0, FOOTER_MARKER.length);
                            }
                        } else {
                            int read = 0;
                            long writtenCounter = 0;
                            byte[] buffer = new byte[4096];
                            fos.write(HEADER_MARKER);
                            read = fis.read(buffer);
                            while (read != -1) {
                                // The marker is inserted in the first block whose end reaches
                                // markerPosition; for 10000 bytes (midpoint 5000), block two
                                // writes 904 bytes, the marker, then 3192 bytes, giving the
                                // 10006-byte layout that stripMarkers expects.
                                if (writtenCounter < markerPosition
                                        && writtenCounter + read >= markerPosition) {
                                    fos.write(buffer, 0, (int) (markerPosition - writtenCounter));
                                    fos.write(MIDDLE_MARKER);
                                    fos.write(buffer, (int) (markerPosition - writtenCounter), read - (int) (markerPosition - writtenCounter));
                                } else {
                                    fos.write(buffer, 0, read);
                                }
                                writtenCounter += read;
                                read = fis.read(buffer);
                            }
                            fos.write(FOOTER_MARKER);
                        }
                    }

                    fos.close();
                    fis.close();
                    succeed.add(targetFile);
                    failed.add(photoFile);
                    publishProgress((int) ((i + 1) * 1d / (double) photos.size() * 100));
                }
            } catch (Exception e) {
                e.printStackTrace();
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(fis);
                if (succeed.size() > 0) {
                    for (File f : succeed) {
                        f.delete();
                    }
                }
                return false;
            }

            List<AlbumManager.MediaItem> items = new ArrayList<>(photos.size());
            for (MediaItem photo : photos) {
                items.add(photo.data);
            }

            // If adding to the private album fails, the .cdata copies are kept and the originals
            // are not deleted.
            boolean success = AlbumManager.getInstance().addPrivatePhotos(items);
            if (!success) {
                return false;
            }

            // The originals are removed through AlbumManager only after the private album holds
            // the new entries.
            AlbumManager.getInstance().deletePhotos(items);
            return true;
        }
    }
}
