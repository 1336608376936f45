/*
 * Hosts the collage editor: it takes the photo list from the launching intent, loads templates for
 * that photo count and builds a puzzle view whose pieces are added as each bitmap finishes
 * loading. An edit fragment supplies the panels. This activity reacts to that fragment's ratio,
 * template and per-piece action callbacks by resizing the view, switching its layout or
 * transforming the selected piece. Saving renders the view into an off-screen bitmap sized from
 * available heap, hands it to the save screen and finishes a second later. Back presses first
 * close open panels, judged by the fragment's panelState, before asking to leave.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.lantavel.colorcam.layout.PuzzleView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollageEditActivity extends SessionTrackingActivity implements
		View.OnClickListener,
		EditActionAdapter.OnActionClickListener,
		RatioAdapter.OnRatioSelectedListener,
		TemplateAdapter.OnTemplateSelectedListener,
		EditFragment.EditPanelListener {

	private DisplayImageOptions imageOptions;

	/**
	 * Receives each decoded bitmap from loadPhoto, whichever loading path produced it.
	 */
	interface OnBitmapLoadedListener {
		void onBitmapLoaded(Bitmap bitmap);
	}

	/**
	 * Tag used to find an existing EditFragment after the activity is recreated, so a second copy
	 * is not added.
	 */
	final public String fragmentTag = "param";

	EditFragment editFragment;
	PuzzleView puzzleView;

	List<MediaItem> photos;
	/**
	 * Stays null until the user picks a ratio. The default applied in onCreate does not set it,
	 * and the save event then reports 1:1.
	 */
	private PhotoRatio selectedRatio;
	/**
	 * Set to the first loaded template and later replaced by onTemplateSelected. Saving does
	 * nothing while it is still null.
	 */
	CollageTemplate selectedTemplate;

	/**
	 * Options shared by every loadPhoto call: memory cache only, EXIF orientation applied, decoded
	 * at the exact target size in RGB_565, which uses two bytes per pixel instead of four.
	 */
	public CollageEditActivity() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(false);
		optionsBuilder.considerExifParams(true);
		optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
		imageOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bf);

		photos = new ArrayList<>();
		// The intent extra must be a serializable collection of MediaItem. Its size drives
		// template loading and the fragment's photo_count argument.
		photos.addAll((Collection<? extends MediaItem>) getIntent()
				.getSerializableExtra("intent_data_collage_photo"));

		findViewById(R.id.ay4).setOnClickListener(this);

		View puzzleViewContainer = findViewById(R.id.a3s);
		ViewGroup.LayoutParams puzzleLayoutParams = puzzleViewContainer
				.getLayoutParams();
		// The container is a square as wide as the screen. The puzzle view inside it is then sized
		// by applyRatio.
		puzzleLayoutParams.width = DisplayUtils.getRealWidth();
		puzzleLayoutParams.height = DisplayUtils.getRealWidth();
		puzzleViewContainer.setLayoutParams(puzzleLayoutParams);

		puzzleView = (PuzzleView) findViewById(R.id.aum);

		TemplateLoader loader = new TemplateLoader();
		// Templates are looked up for the photo count. If none come back, the puzzle view keeps no
		// layout and saving later returns early.
		loader.loadTemplates(photos.size(), new TemplateLoader.TemplateLoadCallback() {
			@Override
			public void onTemplatesLoaded(List<CollageTemplate> list) {
				if (list == null || list.isEmpty()) {
					return;
				}
				// The first template is the default layout, and its photos list gives one polygon
				// per cell.
				selectedTemplate = list.get(0);
				final List polygons = selectedTemplate.photos;
				final PolygonSetImpl layout = new PolygonSetImpl(polygons);
				puzzleView.setPuzzleLayout(layout);
				puzzleView.setTouchEnable(true);
				puzzleView.setNeedDrawLine(true);
				puzzleView.setNeedDrawOuterLine(false);
				puzzleView.setAnimateDuration(300);
				// Any change of selection status closes the piece edit panel in the fragment.
				puzzleView
						.setOnPieceSelectedStatusChangeListener(new PuzzleView.OnPieceSelectedStatusChangeListener() {
							@Override
							public void onPieceSelectedStatusChanged() {
								editFragment.onPieceUnselected();
							}
						});
				puzzleView.setOnPieceClickListener(new PuzzleView.OnPieceClickListener() {
					@Override
					public void onPieceClick(boolean isSelectedStatus) {
						// A tap that selects a piece swaps the fragment's open panel for the piece
						// panel. State 1 (primary open) becomes 3 and state 2 (secondary open)
						// becomes 4. Other states start no animation.
						if (isSelectedStatus) {
							EditFragment fragment = editFragment;
							View panel;
							if (fragment.panelState == 1) {
								fragment.panelState = 3;
								panel = fragment.primaryPanel;
							} else if (fragment.panelState == 2) {
								fragment.panelState = 4;
								panel = fragment.secondaryPanel;
							} else {
								panel = null;
							}
							if (panel != null) {
								// A reverse animation still running would fight over the same
								// panel and height properties, so it is stopped first.
								if (fragment.reverseAnimator != null && fragment.reverseAnimator.isRunning()) {
									fragment.reverseAnimator.cancel();
								}
								fragment.panelAnimator = new AnimatorSet();
								// shrink and fade out the current panel
								AnimatorSet hidePanelSet = new AnimatorSet();
								ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(panel, "scaleX", 1.0f, 0.7f);
								ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(panel, "scaleY", 1.0f, 0.7f);
								ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(panel, "alpha", 1.0f, 0.0f);
								hidePanelSet.setDuration(200L);
								hidePanelSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
								hidePanelSet.addListener(new EditFragment.PanelHideListener(fragment, panel));
								// With no measured height the collapse would run from 0 to 0.
								// Measuring with zero specs, which mean UNSPECIFIED, gives the
								// container its natural height to start from.
								if (fragment.panelContainer.getMeasuredHeight() == 0) {
									fragment.panelContainer.measure(0, 0);
								}
								// collapse the panel container's height to zero
								ValueAnimator heightAnimator = ValueAnimator.ofInt(fragment.panelContainer.getMeasuredHeight(), 0);
								heightAnimator.setDuration(200L);
								// The 66 ms delay lets the panel fade start before the container
								// shrinks. Both animations run under one decelerate interpolator.
								heightAnimator.setStartDelay(66L);
								heightAnimator.addUpdateListener(new EditFragment.ContainerHeightListener(fragment));
								heightAnimator.addListener(new EditFragment.PiecePanelShowListener(fragment));
								fragment.panelAnimator.setInterpolator(new DecelerateInterpolator());
								fragment.panelAnimator.playTogether(hidePanelSet, heightAnimator);
								fragment.panelAnimator.start();
							}
						} else {
							editFragment.onPieceUnselected();
						}
					}
				});
				// Each photo loads asynchronously and addPiece runs from each callback, so piece
				// order follows the order in which loads finish.
				for (int i = 0; i < photos.size(); ++i) {
					final MediaItem movable = photos.get(i);
					loadPhoto(movable, new OnBitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							// With a single photo, the same bitmap fills every polygon of the
							// template. For example, one photo on a four-cell template adds four
							// pieces.
							if (photos.size() == 1) {
								for (int i = 0; i < polygons.size(); i++) {
									puzzleView.addPiece(bitmap);
								}
							} else {
								puzzleView.addPiece(bitmap);
							}
						}
					});
				}
			}
		});

		// loadPhoto reads the puzzle view's layout params as its decode size, so the ratio applied
		// here sets that size for loads started after it.
		applyRatio(RatioProvider.getDefaultRatio());

		// Reuses a fragment restored by the fragment manager. Only a fresh one gets the
		// photo_count argument and is added to the container.
		editFragment = (EditFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
		if (editFragment == null) {
			editFragment = new EditFragment();
			Bundle args = new Bundle();
			args.putInt("photo_count", photos.size());
			editFragment.setArguments(args);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.a3u, editFragment, fragmentTag);
			ft.commit();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.b9n);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow goes through onBackPressed, so it closes panels or asks for
		// confirmation just like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ay4) {
			AlbumSettings.isAlbumPinningDisabled();

			final PuzzleView puzzleView = this.puzzleView;
			// There is nothing to render until a template has loaded and the view has a layout.
			if (selectedTemplate == null || puzzleView.puzzleLayout == null) {
				return;
			}

			// Clears the selection so the export is drawn with no piece selected.
			puzzleView.clearSelectedPiece();

			final RectF regionRect = new RectF();

			// 计算高清照片的宽高
			long maxMemory = Runtime.getRuntime().maxMemory();

			DisplayMetrics dm = AppContext.get().getResources()
					.getDisplayMetrics();

			// The pixel budget for the export grows with max heap size and screen pixel count, and
			// shrinks with screen density.
			long photoArea = (long) (maxMemory * 4.5e-08 * dm.widthPixels
					* dm.heightPixels / dm.density / 4.0);
			float ratio = puzzleView.getWidth() * 1.0f
					/ puzzleView.getHeight();
			// 单图总面积 w * h
			// w / h = rw / rh
			// w = h * rw / rh
			// w * h = photoArea
			// h * h = photoArea / (rw / rh)
			// h = sqrt(photoArea / (rw / rh))
			int multiplePhotoHeight = (int) Math.sqrt(photoArea / ratio);

			// Height is capped at 2048 and width follows the view's aspect ratio. For example, a
			// photoArea of 4,000,000 with ratio 0.75 gives sqrt(5,333,333) ≈ 2309, which is capped
			// to 2048, so the bitmap is 1536 × 2048.
			int photoHeight = Math.min(multiplePhotoHeight, 2048);
			int photoWidth = (int) (ratio * photoHeight);
			Bitmap bitmap = Bitmap.createBitmap(photoWidth, photoHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			// Moves the layout region into bitmap coordinates, inset on each side by padding and
			// half the divider line width, so the polygons are laid out at export size.
			regionRect.left = puzzleView.getPaddingLeft() + puzzleView.lineSize / 2.0f;
			regionRect.top = puzzleView.getPaddingTop() + puzzleView.lineSize / 2.0f;
			regionRect.right = photoWidth - puzzleView.getPaddingRight()
					- puzzleView.lineSize / 2.0f;
			regionRect.bottom = photoHeight - puzzleView.getPaddingBottom()
					- puzzleView.lineSize / 2.0f;
			puzzleView.puzzleLayout.setRegion(regionRect);

			// These are the factors from view size to bitmap size. Each piece is re-bound to its
			// polygon by index and scaled by them, so images keep their framing at the new size.
			float widthScale = photoWidth * 1.0f / puzzleView.getWidth();
			float heightScale = photoHeight * 1.0f / puzzleView.getHeight();

			if (puzzleView.pieces.size() != 0) {
				for (int index = 0; index < puzzleView.pieces.size(); ++index) {
					TransformableShape puzzlePiece = puzzleView.pieces.get(index);
					puzzlePiece.polygon = puzzleView.puzzleLayout.getItemAt(index);
					puzzlePiece.scale(widthScale, heightScale);
				}
			}

			puzzleView.draw(canvas);

			// Restores the on-screen region and undoes the scale with the inverse factors. Without
			// this, the visible pieces would stay at export size. This step relies on piece i
			// matching layout item i.
			puzzleView.puzzleLayout.setRegion(puzzleView.bounds);

			for (int index = 0; index < puzzleView.pieces.size(); ++index) {
				TransformableShape puzzlePiece = puzzleView.pieces.get(index);
				puzzlePiece.polygon = puzzleView.puzzleLayout.getItemAt(index);
				puzzlePiece.scale(1.0f / widthScale, 1.0f / heightScale);
			}

			// Hands the rendered bitmap to the save screen. This activity then reports RESULT_OK
			// and finishes one second later.
			SavePhotoActivity.launch(this, puzzleView, bitmap, false,
					"interstitial_photo_save",
					"express_ad_photo_save");

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK, null);
					finish();
				}
			}, 1000);

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("photoCount", photos.size() + "");
			eventMap.put("template", selectedTemplate.name);
			eventMap.put("ratio", selectedRatio != null ? selectedRatio.label
					: "1:1");
			Analytics.logEventMap("layout_save", eventMap);
		}
	}

	@Override
	public final void onRatioSelected(PhotoRatio ratio) {
		selectedRatio = ratio;
		applyRatio(ratio);

		Map<String, String> eventMap = new HashMap<>();
		eventMap.put("ratio", ratio.label);
		Analytics.logEventMap("layout_ratio_choose", eventMap);
	}

	/**
	 * Fits the longer side of the ratio to the screen width and scales the other side to match.
	 * The division runs before the multiply in integer arithmetic, so 1080 at 16:9 gives 1080 / 16
	 * = 67, times 9 = 603. Equal sides take the else branch and give a square.
	 */
	private void applyRatio(final PhotoRatio ratio) {
		ViewGroup.LayoutParams puzzleLayoutParams = puzzleView
				.getLayoutParams();
		if (ratio.widthRatio > ratio.heightRatio) {
			puzzleLayoutParams.width = DisplayUtils.getRealWidth();
			puzzleLayoutParams.height = puzzleLayoutParams.width / ratio.widthRatio
					* ratio.heightRatio;
		} else {
			puzzleLayoutParams.height = DisplayUtils.getRealWidth();
			puzzleLayoutParams.width = puzzleLayoutParams.height / ratio.heightRatio
					* ratio.widthRatio;
		}
		puzzleView.setLayoutParams(puzzleLayoutParams);
	}

	@Override
	public final void onTemplateSelected(CollageTemplate template) {
		selectedTemplate = template;

		Map<String, String> eventMap = new HashMap<>();
		eventMap.put("template", template.name);
		Analytics.logEventMap("layout_template_choose", eventMap);

		// Rebuilds the puzzle layout from the chosen template's polygons for the current photo
		// count.
		puzzleView.switchLayout(photos.size(), template.photos);
	}

	@Override
	public final void onActionClick(final EditAction action) {
		Map<String, String> eventMap = new HashMap<>();
		// Action ids: 1 replaces the selected photo through the album picker, 2 rotates it, 3
		// flips it vertically and 4 mirrors it horizontally. The event is logged for any id, with
		// an empty map for any other id.
		switch (action.id) {
			case 1: {
				Intent intent = new Intent(CollageEditActivity.this,
						PhotoAlbumActivity.class);
				intent.putExtra(
						"intent_extra_album_select_a_photo",
						true);
				intent.putExtra(
						"intent_extra_album_select_a_photo_should_return_data",
						true);
				intent.putExtra("intent_extra_album_from_key",
						"collage");
				// Request code 1 is matched in onActivityResult, which swaps in the picked photo.
				startActivityForResult(intent, 1);

				eventMap.put("action", "replace");
				break;
			}
			case 2: {
				PuzzleView puzzleView = this.puzzleView;
				if (puzzleView.selectedPiece != null) {
					TransformableShape piece = puzzleView.selectedPiece;
					// Rotating about the polygon's centre turns the image in place within its
					// cell.
					piece.matrix.postRotate(90.0f, piece.polygon.getCenterX(), piece.polygon.getCenterY());
					// keep the rotated image large enough to fill its area
					float minScale = TransformUtils.getFitScale(piece);
					// If rotation leaves the image smaller than the scale needed to fill the cell,
					// it is scaled up around its own centre by the missing factor. For example, a
					// scale of 0.8 against a minimum of 1.0 is multiplied by 1.25.
					if (TransformUtils.getScale(piece.matrix) < minScale) {
						PointF midPoint = new PointF();
						midPoint.set(piece.getCenter());
						piece.scaleAround(minScale / TransformUtils.getScale(piece.matrix),
								minScale / TransformUtils.getScale(piece.matrix), midPoint);
					}
					// Any remaining gap at the cell's edges is closed by shifting the image by the
					// summed overflow on each axis.
					if (!TransformUtils.isInsideRotated(piece, TransformUtils.getRotation(piece.matrix))) {
						float[] indents = TransformUtils.getOverflow(piece);
						piece.translate(-(indents[0] + indents[2]), -(indents[1] + indents[3]));
					}
					puzzleView.selectedPiece.saveMatrix();
					puzzleView.invalidate();
				}
				eventMap.put("action", "rotate");
				break;
			}
			case 3: {
				PuzzleView puzzleView = this.puzzleView;
				if (puzzleView.selectedPiece != null) {
					TransformableShape piece = puzzleView.selectedPiece;
					// A -1 Y scale about the cell centre turns the image upside down. Case 4 uses
					// -1 on X instead to mirror it.
					piece.matrix.postScale(1.0f, -1.0f, piece.polygon.getCenterX(), piece.polygon.getCenterY());
					puzzleView.selectedPiece.saveMatrix();
					puzzleView.invalidate();
				}
				eventMap.put("action", "flip");
				break;
			}
			case 4: {
				PuzzleView puzzleView = this.puzzleView;
				if (puzzleView.selectedPiece != null) {
					TransformableShape piece = puzzleView.selectedPiece;
					piece.matrix.postScale(-1.0f, 1.0f, piece.polygon.getCenterX(), piece.polygon.getCenterY());
					puzzleView.selectedPiece.saveMatrix();
					puzzleView.invalidate();
				}
				eventMap.put("action", "mirror");
				break;
			}
		}
		Analytics.logEventMap("layout_one_pic_edit", eventMap);
	}

	@Override
	public final void clearPieceSelection() {
		puzzleView.clearSelectedPiece();
		puzzleView.invalidate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the replace action's picker (request code 1) are used, so a cancelled
		// pick changes nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			MediaItem MediaItem = (MediaItem) data
					.getSerializableExtra("key_current_selected_photo");
			loadPhoto(MediaItem, new OnBitmapLoadedListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					PuzzleView view = puzzleView;
					BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
					// Posting to the view defers the swap to the UI thread's queue, whichever
					// loading path delivered the bitmap.
					view.post(() -> view.replaceSelectedPiece(drawable));
				}
			});
		}
	}

	/**
	 * Decodes a photo at the puzzle view's current layout size, using its stored orientation, and
	 * reports the bitmap to listener. A null listener drops the result.
	 */
	final void loadPhoto(MediaItem movable, final OnBitmapLoadedListener listener) {
		final int width = puzzleView.getLayoutParams().width;
		final int height = puzzleView.getLayoutParams().height;
		MediaItem item = movable;
		String path = item.data.getPath();
		ImageSize size = new ImageSize(width, height, item.data.orientation);
		// Unencrypted files and videos go through the image loader by file URI. Encrypted stills
		// are decrypted by a task on the shared thread-pool executor, with a new ImageView passed
		// in.
		if (!movable.data.isEncrypted || movable.data.isVideo) {
			// load photo directly
			ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(path), size, imageOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							if (listener != null) {
								listener.onBitmapLoaded(bitmap);
							}
						}
					});
		} else {
			// decrypt bitmap
			PhotoLockUtils.LoadBitmapTask task = new PhotoLockUtils.LoadBitmapTask(
					path, new ImageView(AppContext.get()),
					new com.priledor.style.picscollage.ImageSize(width, height, item.data.orientation),
					new PhotoLockUtils.LoadFinishListener() {
						@Override
						public void onLoadFinish(Bitmap bitmap) {
							if (listener != null) {
								listener.onBitmapLoaded(bitmap);
							}
						}
					});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onBackPressed() {
		// panelState 2 closes the secondary panel, and 3 or 4 close the piece panel. Any other
		// state, including 1, shows a dialog whose positive button finishes the activity.
		boolean handled = true;
		switch (editFragment.panelState) {
			case 2:
				editFragment.closeSecondaryPanel();
				break;
			case 3:
			case 4:
				editFragment.closePieceEditPanel();
				break;
			default:
				handled = false;
				break;
		}
		if (!handled) {
			AlertDialogBuilder.with(this).setTitle(getString(R.string.ck))
					.setMessage(getString(R.string.c7))
					.setNegativeButton(getString(R.string.lc),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.cc),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CollageEditActivity.this.finish();
								}
							}).create().show();
		}
	}
}
