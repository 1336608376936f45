/*
 * Shows the photos and videos of one album folder, or a single media item, as pages of a
 * ViewPager, and can insert one extra page that holds the caller's hostView. currentPosition marks
 * where that extra page sits: getCount adds one page for it, getItem returns placeholderItem there
 * and shifts later album indexes down by one, and instantiateItem builds the host layout for
 * flagged items and a PhotoView page for the rest. Thumbnails load in three ways: video frames
 * through ThumbnailTask and the LRU cache, encrypted files through LoadBitmapTask, and plain files
 * through ImageLoader2. Callers set hostView before calling setCurrentPosition with a real index.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.PagerAdapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priledor.style.picscollage.ImageOptions2.BitmapLoadOptionsBuilder;
import com.priledor.style.picscollage.PhotoLockUtils.LoadBitmapTask;
import com.priledor.style.picscollage.AlbumManager.MediaItem;

public final class MediaPagerAdapter extends PagerAdapter {
    /**
     * -1 means there is no extra page; any other value is the page index where hostView is shown,
     * and every album item after it moves one page to the right.
     */
    public int currentPosition = -1;
    public ViewGroup hostView;
    public String folderPath;
    public MediaItem singleItem;
    public ItemLoadCallback itemCallback;
    public PageTapListener tapListener;
    public ViewPager viewPager;
    /**
     * Flipped on each thumbnail tap while a tapListener is set, and chooses which of the two
     * colours the pager background gets on the next tap.
     */
    boolean darkBackground = false;
    /**
     * Holds the generated video thumbnails, keyed by file path, so that paging back to a video
     * page skips decoding the frame again.
     */
    ImageCache imageCache;

    // Item returned for the extra page that hosts hostView
    private MediaItem placeholderItem;

    /**
     * Shared by both public constructors, so every adapter gets its own cache and its own flagged
     * placeholder.
     */
    private MediaPagerAdapter() {
        Context context = AppContext.getContext();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // A large-heap app sizes the cache from its large memory class.
        int cacheSize = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0 ? activityManager.getLargeMemoryClass() : memoryClass;
        // The memory class is given in megabytes, so this is one eighth of the heap in bytes; a
        // memory class of 128 gives 128*1024*1024/8 = 16,777,216 bytes.
        cacheSize = 1024 * 1024 * cacheSize / 8;
        imageCache = new LruImageCache(cacheSize);

        // isFlagged is what instantiateItem checks to build the host page instead of a photo page,
        // so any item with this flag set is shown as the host page.
        placeholderItem = new MediaItem();
        placeholderItem.isFlagged = true;
    }

    public MediaPagerAdapter(String folderPath) {
        this();
        this.folderPath = folderPath;
    }

    public MediaPagerAdapter(MediaItem singleItem) {
        this();
        this.singleItem = singleItem;
    }

    /**
     * A real index is accepted only while hostView is set, so hostView has to be assigned first.
     * Passing -1 removes the extra page and drops the host view.
     */
    public final void setCurrentPosition(int position) {
        if (position == -1) {
            hostView = null;
            currentPosition = position;
        } else if (hostView != null) {
            currentPosition = position;
        }
    }

    /**
     * Maps a pager position to an item, taking the extra page into account. For example, with
     * currentPosition 2, position 2 gives the placeholder, position 1 gives album index 1, and
     * position 3 gives album index 2.
     */
    public final MediaItem getItem(int position) {
        // If the album shrinks, this clamps the extra page to the last position instead of leaving
        // it past the end.
        if (currentPosition >= getCount()) {
            currentPosition = getCount() - 1;
        }
        if (currentPosition != -1 && position == currentPosition) {
            return placeholderItem;
        }
        if (singleItem != null) {
            return this.singleItem;
        } else if (currentPosition != -1 && position > currentPosition) {
            return AlbumManager.getInstance().getPhotoAt(folderPath, position - 1);
        } else {
            return AlbumManager.getInstance().getPhotoAt(folderPath, position);
        }
    }

    /**
     * Uses the item's own Uri when it has one and otherwise builds a file Uri from its path; it
     * returns null when getItem finds nothing.
     */
    public final Uri getItemUri(int position) {
        MediaItem item = getItem(position);
        if (item != null) {
            if (item.getUri() != null) {
                return item.getUri();
            }
            return FileUriHelper.fromPath(item.path);
        }
        return null;
    }

    /**
     * Adds one page when the extra page is active, so a single-item adapter has 1 or 2 pages and
     * an album adapter has its total count or one more.
     */
    @Override
    public final int getCount() {
        if (this.singleItem != null) {
            return (this.currentPosition != -1 ? 1 : 0) + 1;
        }
        return AlbumManager.getInstance().getAlbumTotalCount(this.folderPath) + (this.currentPosition != -1 ? 1 : 0);
    }

    /**
     * Builds the page view, adds it to the container and returns that same view as the page key,
     * which is what isViewFromObject compares.
     */
    @Override
    public final Object instantiateItem(final ViewGroup container, int position) {
        MediaItem item = getItem(position);
        final Context context = container.getContext();
        View rootView;
        // A null item still gets a photo page so the pager keeps its slot; that page only shows
        // the error drawable further down.
        if (item == null || !item.isFlagged) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            com.github.chrisbanes.photoview.PhotoView thumbView = new com.github.chrisbanes.photoview.PhotoView(context);
            thumbView.setId(R.id.a0c);
            ImageView playIcon = new ImageView(context);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.gravity = Gravity.CENTER;
            playIcon.setLayoutParams(iconParams);
            ItemHolder holder = new ItemHolder();
            holder.thumbView = thumbView;
            holder.playIcon = playIcon;
            frameLayout.addView(thumbView);
            frameLayout.addView(playIcon);
            // The page records its position in the plain tag and a true marker under R.id.a0b,
            // where code that looks up pages by tag can read them.
            frameLayout.setTag(Integer.valueOf(position));
            frameLayout.setTag(R.id.a0b, true);
            // The play icon stays hidden until a video thumbnail finishes loading.
            holder.playIcon.setVisibility(View.GONE);
            // Each tap swaps the pager background between the two colours, and only while a
            // tapListener is registered.
            holder.thumbView.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View v) {
                    if (MediaPagerAdapter.this.tapListener != null) {
                        MediaPagerAdapter.this.tapListener.onPageTapped();
                        if (!MediaPagerAdapter.this.darkBackground) {
                            MediaPagerAdapter.this.viewPager.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.mt));
                        } else {
                            MediaPagerAdapter.this.viewPager.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.fq));
                        }
                        MediaPagerAdapter.this.darkBackground = !MediaPagerAdapter.this.darkBackground;
                    }
                }
            });
            if (item != null) {
                final MediaItem mediaItem = item;
                holder.playIcon.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if (mediaItem.path != null) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(FileUriHelper.fromPath(mediaItem.getPath()), "video/*");
                                // FLAG_GRANT_READ_URI_PERMISSION lets the external player read the
                                // content Uri.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);
                                ((Activity) container.getContext()).overridePendingTransition(0, 0);
                            } catch (Exception unused) {
                                Toast.makeText(context, R.string.ajh, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                // One listener serves all three loading paths. Videos show a different placeholder
                // while loading, a failure shows the error drawable, and a success reports to
                // itemCallback and shows the play icon only for videos.
                ImageLoadListener2 listener = new ImageLoadListener2() {
                    public final void onLoadingStarted(View view) {
                        if (mediaItem.isVideo) {
                            ((ImageView) view).setImageResource(R.drawable.a42);
                            return;
                        }
                        ((ImageView) view).setImageResource(R.drawable.a40);
                    }

                    public final void onLoadingFailed(String imageUri, View view) {
                        ((ImageView) view).setImageResource(R.drawable.a41);
                        if (MediaPagerAdapter.this.itemCallback != null) {
                            MediaPagerAdapter.this.itemCallback.onItemLoadFailed(mediaItem);
                        }
                    }

                    public final void onLoadingCancelled(View view) {
                    }

                    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (MediaPagerAdapter.this.itemCallback != null) {
                            MediaPagerAdapter.this.itemCallback.onItemLoaded(mediaItem);
                        }
                        ((ImageView) view).setImageBitmap(bitmap);
                        if (mediaItem.isVideo) {
                            // The key is the file path, the same key the cache lookup below uses,
                            // because ThumbnailTask and the cache-hit call both pass the path as
                            // imageUri.
                            MediaPagerAdapter.this.imageCache.put(imageUri, bitmap);
                            holder.playIcon.setImageResource(R.drawable.ic_video);
                            holder.playIcon.setVisibility(View.VISIBLE);
                            return;
                        }
                        holder.playIcon.setVisibility(View.GONE);
                        holder.playIcon.setImageDrawable(null);
                    }
                };
                String path = item.getPath();
                // On a cache hit the listener is called at once on this thread, so the page shows
                // the thumbnail and play icon without a placeholder appearing first.
                if (item.isVideo) {
                    Bitmap bitmap = imageCache.get(path);
                    if (bitmap != null) {
                        listener.onLoadingComplete(path, holder.thumbView, bitmap);
                    } else {
                        ThumbnailTask asyncTask = new ThumbnailTask(listener, path, holder.thumbView);
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                } else if (item.isEncrypted) {
                    // Encrypted files are decoded at full screen size through LoadBitmapTask,
                    // which is given no load listener, so itemCallback is not told about them.
                    DisplayMetrics displayMetrics = AppContext.getContext().getResources().getDisplayMetrics();
                    LoadBitmapTask loadBitmapTask = new LoadBitmapTask(path, holder.thumbView, new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels));
                    loadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    ImageLoader2 imageLoader = ImageLoader2.getInstance();
                    String imageUri = "file://" + path;
                    BitmapLoadOptionsBuilder bitmapOptions = new BitmapLoadOptionsBuilder();
                    bitmapOptions.cacheInMemory = true;
                    bitmapOptions.cacheOnDisk = false;
                    bitmapOptions.considerExif = true;
                    imageLoader.displayImage(imageUri, holder.thumbView, bitmapOptions.build(), listener);
                }
            } else {
                // With no item the page shows the error drawable and nothing is loaded.
                holder.thumbView.setImageResource(R.drawable.a41);
            }
            rootView = frameLayout;
        } else {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            rootView = relativeLayout;
            relativeLayout.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.fq));
            // Without a hostView the extra page is just an empty coloured layout.
            if (hostView != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils4.dpToPx(390.0f));
                // The host box is centred, full width and 390dp tall.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TypedValue typedValue = new TypedValue();
                // The top margin is set to the action bar height only when the theme defines that
                // attribute; otherwise it stays 0.
                if (container.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                    layoutParams.topMargin = TypedValue.complexToDimensionPixelSize(typedValue.data, container.getResources().getDisplayMetrics());
                }
                // In landscape the box gets a bottom margin from resources and 5dp more at the
                // top; at density 2.0 that adds 10px.
                if (container.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.bottomMargin = container.getResources().getDimensionPixelSize(R.dimen.le);
                    layoutParams.topMargin = (int) (((float) layoutParams.topMargin) + (5.0f * container.getResources().getDisplayMetrics().density));
                }
                // A view can have only one parent, and each rebuild of this page reuses the same
                // hostView, so it must be removed from its old page before addView.
                if (hostView.getParent() != null) {
                    ((ViewGroup) hostView.getParent()).removeView(hostView);
                }
                relativeLayout.addView(hostView, layoutParams);
                // The listener removes itself on the first layout pass, so switchAdInitiative runs
                // once for each time the host page is built; hostView has to be a NativeAdView for
                // this cast.
                hostView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public final void onGlobalLayout() {
                        hostView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ((NativeAdView) hostView).switchAdInitiative();
                    }
                });
            }
        }
        // The pager expects instantiateItem to add the page itself; destroyItem undoes this step.
        container.addView(rootView);
        return rootView;
    }

    /**
     * Removes exactly the view that instantiateItem returned as the key.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE makes every page rebuild on notifyDataSetChanged. This is needed
     * because adding or removing the extra page shifts every later position.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Page keys are the page views themselves, so identity is enough.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Receives the result of each thumbnail load that goes through the shared listener; encrypted
     * items never report here.
     */
    public interface ItemLoadCallback {
        void onItemLoaded(MediaItem mediaItem);

        void onItemLoadFailed(MediaItem mediaItem);
    }

    /**
     * Its presence turns on the background toggle in the thumbnail tap handler.
     */
    public interface PageTapListener {
        void onPageTapped();
    }

    static final class ItemHolder {
        ImageView playIcon;
        com.github.chrisbanes.photoview.PhotoView thumbView;

        ItemHolder() {
        }
    }

    /**
     * Decodes one video frame off the main thread and reports to the page's listener, passing the
     * file path as imageUri so the listener caches the frame under that path.
     */
    static final class ThumbnailTask extends AsyncTask {
        private ImageLoadListener2 listener;
        private String path;
        private ImageView thumbPlayView;

        public ThumbnailTask(ImageLoadListener2 listener, String path, ImageView thumbView) {
            this.listener = listener;
            this.path = path;
            this.thumbPlayView = thumbView;
        }

        /**
         * Runs on the main thread before the background work, so the loading placeholder appears
         * at once.
         */
        protected final void onPreExecute() {
            if (this.listener != null) {
                this.listener.onLoadingStarted(this.thumbPlayView);
            }
        }

        /**
         * Can return null when no frame can be read from the file; onPostExecute turns that into a
         * failure.
         */
        protected final Object doInBackground(Object[] params) {
            return ThumbnailUtils.createVideoThumbnail(this.path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }

        /**
         * A null bitmap goes to onLoadingFailed, so the page shows the error drawable and
         * itemCallback hears of the failure.
         */
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                if (this.listener != null) {
                    this.listener.onLoadingComplete(this.path, this.thumbPlayView, bitmap);
                }
            } else if (this.listener != null) {
                this.listener.onLoadingFailed(this.path, this.thumbPlayView);
            }
        }
    }
}
