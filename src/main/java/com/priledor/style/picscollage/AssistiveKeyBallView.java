/*
 * Shows a floating ball in its own window, lets the user drag it, snaps it to the nearest side
 * edge, dims it and docks it half off-screen after it sits idle, and on a tap builds and opens a
 * menu overlay. The window position lives only in layoutParams x and y. moveBy changes these and
 * pushes them to the WindowManager once attachToWindow has stored one. The first onMeasure places
 * the ball at its configured corner. Touch events drag it, and on release updateDock and
 * animateToEdge snap it, either at once or through the FlingRunner, which reports back through
 * onScrollMoved and onScrollFinished. A Handler carries the dim and dock timers, while docked,
 * lastDockX and pendingLayout keep dock state in step across touch handling, configuration changes
 * and measurement.
 */
package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.feature.assistivekey.view.AssistiveKeyMenuView;
import com.tormerio.feature.assistivekey.view.EntryAnimationStarter;
import com.tormerio.feature.assistivekey.view.ItemOffsetUpdater;
import com.tormerio.feature.assistivekey.view.ItemAnimationListener;
import com.welrovan.locker.slidingdrawer.BallAnimationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScrollHost so the FlingRunner created in the constructor can report each animation
 * step and the end of the animation back into this view.
 */
public final class AssistiveKeyBallView extends FrameLayout implements ScrollHost {
	/**
	 * Milliseconds for an 800-pixel horizontal snap; animateToEdge scales the duration linearly
	 * with distance, so longer moves take more than this.
	 */
	private static final int MAX_ANIM_DURATION = 250;
	private AssistiveKeyManager host;
	private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

	private BadgeImageView imageView;

	private CornerBadge config;
	/**
	 * Changed only by attachToWindow and detachFromWindow; it stops the view from being added to
	 * the window twice and gates the auto-hide timers.
	 */
	private boolean attached = false;
	/**
	 * True while the ball sits half off-screen; set by updateDock and cleared by settleDock, by
	 * detaching, or by onMeasure when the window x no longer matches lastDockX.
	 */
	private boolean docked = false;
	/**
	 * Set by onConfigurationChanged so the next onMeasure re-snaps to an edge even after the
	 * initial placement is done; dropped whenever a snap animation is running.
	 */
	private boolean pendingLayout = false;
	/**
	 * True from ACTION_DOWN until the finger moves past touchSlop from the down point; on release
	 * it decides between a click and a drag.
	 */
	private boolean clickPending;
	/**
	 * Makes the first onMeasure with a nonzero height place the ball at its configured corner; it
	 * is then cleared, so this placement happens once.
	 */
	private boolean needsLayout = true;
	/**
	 * Copied from config.visible at the initial placement; when false, an idle ball still dims but
	 * never docks.
	 */
	private boolean autoHide = true;
	private int downRawX;
	private int downRawY;
	private int lastRawX;
	private int lastRawY;
	/**
	 * Window x recorded at the last dock, -1 until the first one.
	 */
	private int lastDockX = -1;
	/**
	 * Release velocity in pixels per second, read from the tracker and reset to zero at the end of
	 * the same ACTION_UP/CANCEL branch.
	 */
	private int flingVelocityX;
	private int flingVelocityY;
	/**
	 * While true, onTouchEvent ignores every event; restore() sets it back to false and makes the
	 * view opaque again.
	 */
	public boolean touchDisabled = false;
	/**
	 * While true, scheduleAutoHide does nothing and onConfigurationChanged skips the dim and dock
	 * steps.
	 */
	private boolean inGuideMode = false;
	/**
	 * Side length in pixels of the square icon, taken from config.index.
	 */
	private int size;
	private int touchSlop;
	private FlingRunner scroller;
	private VelocityConfig velocityState;
	/**
	 * Carries both the dim timer and the dock timer; ACTION_DOWN and scheduleAutoHide clear
	 * everything posted on it at once.
	 */
	private Handler handler = new Handler();

	/**
	 * Builds the icon child and a pressed-state background whose corner radius is half the icon
	 * size, then prepares wrap-content window params; nothing is shown until attachToWindow.
	 */
	public AssistiveKeyBallView(Context context, AssistiveKeyManager parent,
								CornerBadge config, boolean inGuideMode) {
		super(context);
		host = parent;

		this.config = config;
		this.inGuideMode = inGuideMode;
		imageView = new BadgeImageView(context);
		imageView.setBackgroundDrawable(this.config.drawable);
		size = this.config.index;
		// Integer division happens before the float conversion, so an odd size of 121 gives a
		// radius of 60.
		float radius = size / 2;
		int pressColor = Color.parseColor("#30ffffff");
		// Lollipop and later get a ripple masked by a rounded rect; older versions get only a
		// state-list drawable with the same press color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			android.graphics.drawable.Drawable drawable = new android.graphics.drawable.RippleDrawable(
					ColorStateList.valueOf(DrawableUtils.darken(0)),
					DrawableUtils.createStateDrawable(0, pressColor, radius),
					DrawableUtils.createRoundRectDrawable(pressColor, radius)
			);
			setBackgroundDrawable(drawable);
		} else {
			setBackgroundDrawable(DrawableUtils.createStateDrawable(0, pressColor, radius));
		}
		addView(imageView, new ViewGroup.LayoutParams(size, size));
		layoutParams = WindowParamsFactory.createWindowParams(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Distance in pixels a finger may travel before a press turns into a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new FlingRunner(this);
		velocityState = new VelocityConfig(context);
		setClickable(true);
	}

	public void setInGuideMode(boolean inGuideMode) {
		this.inGuideMode = inGuideMode;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Becoming visible re-runs the configuration path with a null config. That path skips the
		// super call and snaps the ball to an edge without docking it.
		if (visibility == VISIBLE) {
			onConfigurationChanged(null);
		}
	}

	/**
	 * Always stores the manager, even when already attached, so moveBy and onMeasure push their
	 * updates to it; the view itself is added only once.
	 */
	public void attachToWindow(WindowManager windowManager) {
		this.windowManager = windowManager;
		if (!this.attached) {
			WindowManagerUtil.addViewSafely(windowManager, this, this.layoutParams);
			this.attached = true;
		}
	}

	public void detachFromWindow(WindowManager windowManager) {
		// The field is cleared before removal so later moveBy calls stop updating the window;
		// removal uses the argument instead. Detaching also drops the dock state, so the next
		// attach starts undocked.
		this.windowManager = null;
		if (this.attached) {
			cancelAutoHide();
			WindowManagerUtil.removeViewSafely(windowManager, this);
			this.attached = false;
			this.docked = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int viewHeight = getMeasuredHeight();
		int viewWidth = getMeasuredWidth();
		int currentX = this.layoutParams.x;
		// If the window moved while docked, and not by a running snap animation, the ball counts
		// as undocked and the idle timer is scheduled again.
		if (this.docked && currentX != this.lastDockX && !this.scroller.isRunning()) {
			this.docked = false;
			scheduleAutoHide();
		}

		// A running snap animation owns the position, so a pending re-snap is dropped instead of
		// fighting it.
		if (this.scroller.isRunning()) {
			this.pendingLayout = false;
		}

		// Nothing to do until the view either has a height for the first placement or a
		// configuration change asked for a re-snap.
		if ((viewHeight == 0 || !this.needsLayout) && !this.pendingLayout) {
			return;
		}

		if (this.needsLayout && viewHeight != 0) {
			CornerBadge.Corner corner = this.config.corner;
			this.autoHide = this.config.visible;
			int gravity = corner.gravity;
			// The highest y that keeps the whole ball on screen; the status bar height is
			// subtracted separately for bottom and centered corners.
			int screenHeight = host.screenHeight - viewHeight;
			int navHeight = host.rootLayout.getStatusBarHeight();

			int xValue = (gravity & Gravity.LEFT) == Gravity.LEFT ? 0 : (host.screenWidth-viewWidth);
			// Example: screen height 1920, ball height 120, status bar 60. A bottom corner gives
			// 1920-120-60 = 1740, and a vertically centered one gives 960-60-60 = 840.
			int yValue = (gravity & Gravity.TOP) == Gravity.TOP ? 0 :
					(gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? host.screenHeight - viewHeight - navHeight : (host.screenHeight/2 - viewHeight/2 - navHeight);
			if (this.config.offset != 0) {
				yValue += this.config.offset;
			}
			// A negative y is clamped to 0. A y past the lowest fully visible position is also
			// reset to 0, the top edge.
			if (yValue < 0) {
				yValue = 0;
			}
			if (yValue > screenHeight) {
				yValue = 0;
			}

			// Below API 27 the navigation bar height is added on top of the computed y.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
				yValue += DisplayUtils.getNavigationBarHeight();
			}
			this.layoutParams.x = xValue;
			this.layoutParams.y = yValue;

			if (this.windowManager != null) {
				this.windowManager.updateViewLayout(this, this.layoutParams);
			}
		}

		// Every pass that reaches this point ends by snapping to the nearest side edge, without
		// animation and without docking.
		updateDock(false, false);
		this.needsLayout = false;
		this.pendingLayout = false;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// A null newConfig comes from onWindowVisibilityChanged; the super call is made only for
		// real configuration changes.
		if (newConfig != null) {
			super.onConfigurationChanged(newConfig);
		}
		// Forces the next onMeasure to re-snap even though the initial placement is already done.
		this.pendingLayout = true;
		AssistiveKeyManager parent = host;
		// Runs on the host before the dock logic below reads host.screenWidth.
		parent.updateScreenSize();
		parent.ballView.setVisibility(View.VISIBLE);
		parent.ballView.scheduleAutoHide();
		parent.hideBall();
		// After a real configuration change the ball is dimmed and docked straight away; the
		// visibility path only snaps it to an edge. Once docked, the scheduleAutoHide call that
		// follows does nothing.
		if (!this.inGuideMode) {
			if (newConfig != null) {
				dim();
				updateDock(false, true);
			} else {
				updateDock(false, false);
			}
			scheduleAutoHide();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Returning false while disabled means this view does not take the gesture.
		if (this.touchDisabled) {
			return false;
		}
		int action = motionEvent.getAction();
		int currentX = (int) motionEvent.getRawX();
		int currentY = (int) motionEvent.getRawY();
		VelocityConfig velocityConfig = this.velocityState;
		// The tracker is obtained lazily on the first event of each gesture and recycled on
		// release.
		if (velocityConfig.velocityTracker == null) {
			velocityConfig.velocityTracker = VelocityTracker.obtain();
		}

		velocityConfig.velocityTracker.addMovement(motionEvent);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Clears any pending dim or dock timer posted on this handler, so the ball stays
				// bright while held.
				handler.removeCallbacksAndMessages(null);
				this.downRawX = currentX;
				this.downRawY = currentY;
				this.lastRawX = this.downRawX;
				this.lastRawY = this.downRawY;
				this.clickPending = true;
				showFully();
				cancelAutoHide();
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging a docked ball first animates it back fully on screen.
				if (this.docked) {
					settleDock();
				}
				int xDelta = currentX - this.downRawX;
				int yDelta = currentY - this.downRawY;
				int lastXDelta = currentX - this.lastRawX;
				int lastYDelta = currentY - this.lastRawY;
				// The click check uses the total distance from the down point, while movement uses
				// the step since the previous event. Example with slop 16: moves to +10 and then
				// +20 in x leave the ball in place at +10. The second event passes the slop and
				// moves the ball by only 10, so travel inside the slop is never applied.
				if (Math.abs(xDelta) > this.touchSlop || Math.abs(yDelta) > this.touchSlop) {
					this.clickPending = false;
				}
				this.lastRawX = currentX;
				this.lastRawY = currentY;
				if (!this.clickPending) {
					moveBy(lastXDelta, lastYDelta);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Units of 1000 give pixels per second, capped at maxFlingVelocity.
				velocityConfig.velocityTracker.computeCurrentVelocity(1000, velocityConfig.maxFlingVelocity);
				this.flingVelocityX = (int) this.velocityState.velocityTracker.getXVelocity();
				this.flingVelocityY = (int) this.velocityState.velocityTracker.getYVelocity();
				if (this.velocityState.velocityTracker != null) {
					this.velocityState.velocityTracker.clear();
					this.velocityState.velocityTracker.recycle();
					this.velocityState.velocityTracker = null;
				}
				if (this.docked) {
					settleDock();
				}
				// Only a real ACTION_UP within the slop counts as a click. A cancelled press or
				// any drag animates the ball to the nearest edge instead.
				if (this.clickPending && action == MotionEvent.ACTION_UP) {
					onClick();
				} else {
					updateDock(true, false);
				}
				this.flingVelocityX = 0;
				this.flingVelocityY = 0;
			// No break comes before default, which only breaks.
			default:
				break;
		}

		// The super call drives the pressed state for the ripple background; because the view is
		// clickable, it also keeps the rest of the gesture.
		return super.onTouchEvent(motionEvent);
	}

	private void showFully() {
		this.imageView.setAlpha(1.0f);
	}

	public void dim() {
		this.imageView.setAlpha(0.4f);
	}

	/**
	 * Moves the window to targetX and, in the same move, pulls y back between the top and the
	 * lowest fully visible position. With flag set the move runs through the FlingRunner;
	 * otherwise it is applied at once and the idle timer restarts.
	 */
	private void animateToEdge(boolean flag, int targetX) {
		int navHeight = this.host.rootLayout.getStatusBarHeight();
		int screenBottom = this.host.screenHeight - navHeight;
		int ViewHeight = getHeight();
		int yOffset = 0;
		if (this.layoutParams.y < 0) {
			yOffset = 0 - this.layoutParams.y;
		} else {
			int topY = this.layoutParams.y;
			int bottomY = screenBottom - ViewHeight;

			if (topY > bottomY) {
				yOffset = bottomY - this.layoutParams.y;
			}
		}

		if (flag) {
			int xOffset = targetX - this.layoutParams.x;
			// Duration grows linearly with horizontal distance: 400 px takes 125 ms, 800 px takes
			// 250 ms and 1000 px takes 312 ms.
			int duration = (int) (Math.abs(xOffset) * 1.0f / 800.0f * MAX_ANIM_DURATION);
			FlingRunner flingRunner = this.scroller;
			flingRunner.duration = duration;
			// The scroll is relative and starts from 0,0, which is why lastX and lastY are reset
			// to 0 to match it.
			flingRunner.scroller.startScroll(0, 0, xOffset, yOffset, duration);
			// Removing before posting keeps a single runner in the queue when a new snap starts
			// before the previous one ends.
			flingRunner.host.removeCallbacks(flingRunner);
			flingRunner.host.post(flingRunner);
			flingRunner.lastX = 0;
			flingRunner.lastY = 0;
			return;
		} else {

			int moveXValue = targetX - this.layoutParams.x;
			moveBy(moveXValue, yOffset);
			scheduleAutoHide();
		}
	}

	/**
	 * Brings a docked ball back to the nearest side, fully visible, with animation. docked is
	 * cleared before animating, and the icon loses its dock rotation and dimming.
	 */
	private void settleDock() {
		if (!this.docked) {
			return;
		}
		int screenWidth = this.host.screenWidth;
		int viewWidth = getWidth();
		int halfWidth = viewWidth / 2;
		// The side is chosen by comparing the window x with the x that would center the ball: with
		// screen 1080 and width 120, x below 480 goes to 0 and anything else goes to 960.
		int startAnimPoint = screenWidth / 2 - halfWidth;

		int animateToXPoint = this.layoutParams.x < startAnimPoint ? 0 : (screenWidth - viewWidth);
		this.docked = false;
		animateToEdge(true, animateToXPoint);
		this.imageView.setRotation(0);
		showFully();
	}

	/**
	 * Snaps to the side nearer the ball, half off-screen when isDock is true and flush with the
	 * edge otherwise, and records the docked x for onMeasure.
	 */
	private void updateDock(boolean isAnim, boolean isDock) {
		int screenWidth = this.host.screenWidth;
		int viewWidth = getMeasuredWidth();
		int deltaWidth = viewWidth / 2;
		int startAnimPoint = screenWidth / 2 - deltaWidth;
		this.docked = isDock;

		// Example with screen 1080 and width 120: x = 300 gives -60 when docked or 0 when not; x =
		// 700 gives 1020 when docked or 960 when not.
		int animateToXPoint = this.layoutParams.x < startAnimPoint ? (this.docked ?
				-deltaWidth : 0) : (this.docked ? screenWidth - deltaWidth : (screenWidth-viewWidth));

		if (this.docked) {
			this.lastDockX = animateToXPoint;
			// Outside systemStyle a docked icon is turned to face inward: 270 degrees on the right
			// edge, 90 on the left.
			if (!AssistiveKeyManager.systemStyle) {
				if (animateToXPoint > deltaWidth) {
					this.imageView.setRotation(270);
				} else {
					this.imageView.setRotation(90);
				}
			}
		}

		animateToEdge(isAnim, animateToXPoint);
		// mirrored is read from the on-screen location at this moment; when the snap is animated,
		// that is the position before the animation moves the ball.
		this.imageView.mirrored = isOnLeftSide();
		this.imageView.invalidate();
	}

	/**
	 * Moves add up on the shared layoutParams; with no window manager stored, only these values
	 * change.
	 */
	private void moveBy(int moveXValue, int moveYValue) {
		this.layoutParams.x += moveXValue;
		this.layoutParams.y += moveYValue;

		if (this.windowManager != null) {
			this.windowManager.updateViewLayout(this, this.layoutParams);
		}
	}

	@Override
	public void onScrollMoved(int xValue, int yValue, int oldX, int oldY) {
		// Called by the FlingRunner for each animation step with its current and previous scroll
		// values; their difference is applied as a relative move.
		moveBy(oldX - xValue, oldY - yValue);
	}

	@Override
	public void onScrollFinished() {
		// The end of an animated snap restarts the idle timer, as the non-animated path in
		// animateToEdge does directly.
		scheduleAutoHide();
	}

	public int getSize() {
		return this.size;
	}

	/**
	 * Handles a tap. It stores the ball position on the host, then builds and shows the menu
	 * overlay if that overlay is not already showing. Until QuickAppManager has initialized, a tap
	 * only shows a loading toast.
	 */
	private void onClick() {
		host.lastOffset = this.layoutParams.x;
		host.tipView = this.layoutParams.y;
		AssistiveKeyManager p = host;
		if (!QuickAppManager.getInstance().initialized) {
			ToastUtil.showToast(R.string.loading);
			return;
		}
		p.startDrag();
		// If the tap came from the guide, the guide's mask overlay is taken off the window first.
		if (p.showGuide) {
			p.maskLayout.removeAllViews();
			WindowManagerUtil.removeViewSafely(p.windowManager, p.maskLayout);
		}

		// The menu object is created once per host and reused on later taps.
		if (p.guideView == null) {
			p.guideView = new AssistiveKeyMenu(p.windowManager);
			if (p.guideListener != null) {
				p.guideView.actionListener = p.guideListener;
			}
		}

		AssistiveKeyMenu layoutViewn = p.guideView;
		// isLandScape holds whether the ball is on the left half of the screen, not the
		// orientation; isPortrait holds the orientation.
		boolean isLandScape = p.ballView.isOnLeftSide();
		boolean isPortrait = AppContext.getInstance().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		boolean clickByGuide = p.showGuide;

		AssistiveKeyMenu.DismissCallback listener = new GuideStepsCallback(p);
		// menuShowing is set before building, so a second tap while the menu is up skips straight
		// to the analytics events.
		if (!layoutViewn.menuShowing) {
			Analytics.logEvent("assistivekey_semicircle_opened");
			layoutViewn.menuShowing = true;
			// The overlay and its listeners are inflated once and reused on every opening.
			if (layoutViewn.overlayView == null) {
				layoutViewn.overlayView = View.inflate(new android.support.v7.view.ContextThemeWrapper(AppContext.getInstance(),
						R.style.AppCompatTheme), R.layout.assistive_key_menu_layout, null);
				layoutViewn.overlayView.setOnClickListener(layoutViewn);
				layoutViewn.overlayView.findViewById(R.id.iv_close).setOnClickListener(new CloseDialogTriggerListener(layoutViewn));
				layoutViewn.overlayView.findViewById(R.id.iv_close_left).setOnClickListener(new CloseDialogTriggerAltListener(layoutViewn));
				layoutViewn.menuView = (AssistiveKeyMenuView) layoutViewn.overlayView.findViewById(R.id.assistivekey_menu_view);
				layoutViewn.menuView.setOnMenuItemStatusListener(layoutViewn.itemClickListener);
			}
			List<MenuModel> menuItems = new ArrayList();
			MenuModel miroeView = new MenuModel();
			miroeView.selectedIndex = R.drawable.ic_menu_toggle;
			miroeView.position = 0;
			List<MenuItem2> mirroItem;
			// The first category's items differ by style. systemStyle lists boost, capture
			// (Lollipop and later only), mirror, camera and gallery; otherwise the list is
			// capture, boost, camera and settings. Each item sets its own position value, separate
			// from list order.
			if (AssistiveKeyManager.systemStyle) {
				mirroItem = new ArrayList();
				int count = ProgressMonitor.getInstance().memoryUsage;


				MenuItem2 item2 = new MenuItem2();
				// The boost view is inflated once. Its text is set only on that first inflation,
				// while the progress ball is updated on every opening.
				if (layoutViewn.rootView == null) {
					layoutViewn.rootView = View.inflate(AppContext.getInstance(), R.layout.boost_anim_layout, null);

					layoutViewn.progressText = (TextView) layoutViewn.rootView.findViewById(R.id.txt_ball_memory);
					layoutViewn.progressText.setText(String.valueOf(count));
					layoutViewn.progressBall = (BallAnimationView) layoutViewn.rootView.findViewById(R.id.ball_animation);
				}
				// A view can have only one parent, so the reused boost view is detached from its
				// previous parent before it is added again.
				if (layoutViewn.rootView.getParent() != null) {
					ViewGroup parent = (ViewGroup) layoutViewn.rootView.getParent();
					parent.removeView(layoutViewn.rootView);
				}
				layoutViewn.progressBall.setProgress(count);
				item2.highlighted = AssistiveKeyTips.getInstance().isPrefEnabled("pref_boost_new_tip");
				item2.position = 2;
				item2.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_boost);
				item2.view = layoutViewn.rootView;
				item2.view.setTag(item2);
				item2.view.setOnClickListener(layoutViewn);
				mirroItem.add(item2);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					MenuItem2 screenCapItem = new MenuItem2();
					AppCompatImageView screenCap = new AppCompatImageView(AppContext.getInstance());
					screenCap.setImageDrawable(DrawableTintUtils.getTintedDrawable(R.drawable.ic_menu_capture, Color.WHITE));
					screenCapItem.position = 1;
					screenCapItem.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_capture);
					screenCapItem.view = screenCap;
					screenCapItem.view.setTag(screenCapItem);
					screenCapItem.view.setOnClickListener(layoutViewn);
					mirroItem.add(screenCapItem);
				}

				MenuItem2 mirrorItem = new MenuItem2();
				AppCompatImageView mirroView2 = new AppCompatImageView(AppContext.getInstance());
				mirroView2.setImageResource(R.drawable.ic_mirror);
				mirrorItem.position = 9;
				mirrorItem.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_mirror);
				mirrorItem.view = mirroView2;
				mirrorItem.view.setTag(mirrorItem);
				mirrorItem.view.setOnClickListener(layoutViewn);
				mirroItem.add(mirrorItem);

				MenuItem2 cameraItem = new MenuItem2();
				AppCompatImageView cameraview = new AppCompatImageView(AppContext.getInstance());
				cameraview.setImageDrawable(DrawableTintUtils.getTintedDrawable(R.drawable.ic_menu_camera, Color.WHITE));
				cameraItem.position = 3;
				cameraItem.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_camera);
				cameraItem.view = cameraview;
				cameraItem.view.setTag(cameraItem);
				cameraItem.view.setOnClickListener(layoutViewn);
				mirroItem.add(cameraItem);


				MenuItem2 ImageQualityItem = new MenuItem2();
				AppCompatImageView qualityImageView = new AppCompatImageView(AppContext.getInstance());
				qualityImageView.setImageResource(R.drawable.ic_gallery);
				ImageQualityItem.position = 8;
				ImageQualityItem.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_gallery);
				ImageQualityItem.view = qualityImageView;
				ImageQualityItem.view.setTag(ImageQualityItem);
				ImageQualityItem.view.setOnClickListener(layoutViewn);
				mirroItem.add(ImageQualityItem);

			} else {
				mirroItem = new ArrayList();

				MenuItem2 screenCapItem = new MenuItem2();
				AppCompatImageView screenCap = new AppCompatImageView(AppContext.getInstance());
				screenCap.setImageDrawable(DrawableTintUtils.getTintedDrawable(R.drawable.ic_menu_capture, Color.WHITE));
				screenCapItem.position = 1;
				screenCapItem.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_capture);
				screenCapItem.view = screenCap;
				screenCapItem.view.setTag(screenCapItem);
				screenCapItem.view.setOnClickListener(layoutViewn);
				mirroItem.add(screenCapItem);

				int count = ProgressMonitor.getInstance().memoryUsage;
				MenuItem2 item2 = new MenuItem2();
				if (layoutViewn.rootView == null) {
					layoutViewn.rootView = View.inflate(AppContext.getInstance(), R.layout.boost_anim_layout, null);

					layoutViewn.progressText = (TextView) layoutViewn.rootView.findViewById(R.id.txt_ball_memory);
					layoutViewn.progressText.setText(String.valueOf(count));
					layoutViewn.progressBall = (BallAnimationView) layoutViewn.rootView.findViewById(R.id.ball_animation);
				}

				if (layoutViewn.rootView.getParent() != null) {
					ViewGroup parent = (ViewGroup) layoutViewn.rootView.getParent();
					parent.removeView(layoutViewn.rootView);
				}
				layoutViewn.progressBall.setProgress(count);
				item2.highlighted = AssistiveKeyTips.getInstance().isPrefEnabled("pref_boost_new_tip");
				item2.position = 2;
				item2.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_boost);
				item2.view = layoutViewn.rootView;
				item2.view.setTag(item2);
				item2.view.setOnClickListener(layoutViewn);
				mirroItem.add(item2);

				MenuItem2 cameraItem = new MenuItem2();
				AppCompatImageView cameraview = new AppCompatImageView(AppContext.getInstance());
				cameraview.setImageDrawable(DrawableTintUtils.getTintedDrawable(R.drawable.ic_menu_camera, Color.WHITE));
				cameraItem.position = 3;
				cameraItem.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_camera);
				cameraItem.view = cameraview;
				cameraItem.view.setTag(cameraItem);
				cameraItem.view.setOnClickListener(layoutViewn);
				mirroItem.add(cameraItem);

				MenuItem2 settingItem = new MenuItem2();
				AppCompatImageView settingView = new AppCompatImageView(AppContext.getInstance());
				settingView.setImageDrawable(DrawableTintUtils.getTintedDrawable(R.drawable.ic_menu_setting, Color.WHITE));
				settingItem.position = 4;
				settingItem.label = AppContext.getInstance().getString(R.string.assistive_key_toggle_settings);
				settingItem.view = settingView;
				settingItem.view.setTag(settingItem);
				settingItem.view.setOnClickListener(layoutViewn);
				mirroItem.add(settingItem);
			}
			miroeView.items = mirroItem;
			// The category opens expanded when one of its items carries a new tip.
			miroeView.expanded = AssistiveKeyMenu.hasNewTip(miroeView.items);
			menuItems.add(miroeView);
			List<MenuItem2> gameItems = layoutViewn.buildGameItems();

			// The game category is added only when it has items, so the app category's list index
			// can be 1 or 2.
			if (gameItems.size() > 0) {
				MenuModel menuModel = new MenuModel();
				menuModel.selectedIndex = R.drawable.ic_menu_game;
				menuModel.position = 1;
				menuModel.items = gameItems;
				menuModel.expanded = AssistiveKeyTips.getInstance().hasNewGameTip();
				menuItems.add(menuModel);
			}
			MenuModel appMenu = new MenuModel();
			appMenu.selectedIndex = R.drawable.ic_menu_app;
			appMenu.position = 2;
			appMenu.items = layoutViewn.buildAppItems();
			menuItems.add(appMenu);
			layoutViewn.categories = menuItems;
			// Restores the previously chosen category and tells the menu view to show it before
			// passing in the data.
			int position = layoutViewn.findSavedCategoryIndex();
			AssistiveKeyMenu.onCategorySelected(layoutViewn.categories.get(position));
			layoutViewn.menuView.setCurrentPosition(position);
			layoutViewn.menuView.setMenuData(layoutViewn.categories);

			int menuActiveHeight;
			int menuActiveWidth;
			// Portrait uses 47.5% of the real height, so 1920 gives 912 by 456. Landscape uses
			// four fifths of the real width, so 1920 gives 1536 by 768. The width is always half
			// the height.
			if(isPortrait) {
				menuActiveHeight = (int) (DisplayUtils.getRealHeight() * 0.475);
				menuActiveWidth = menuActiveHeight / 2;
			} else {
				menuActiveHeight = (DisplayUtils.getRealWidth() * 4) / 5;
				menuActiveWidth = menuActiveHeight / 2;
			}

			RelativeLayout relativeLayout = (RelativeLayout)layoutViewn.overlayView.findViewById(R.id.rl_assistive);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
			// With a navigation bar there is no bottom margin; without one, the margin is 4% of
			// the real height, 76 px for 1920.
			if (DisplayUtils.getNavigationBarHeight() > 1) {
				params.bottomMargin = 0;
			} else {
				params.bottomMargin = (int) (DisplayUtils.getRealHeight() * 0.04);

			}
			ViewGroup.LayoutParams settingParams = relativeLayout.findViewById(R.id.rl_setting).getLayoutParams();
			ViewGroup.LayoutParams settingLeftParams = relativeLayout.findViewById(R.id.rl_setting_left).getLayoutParams();
			// Both settings panels get 10% of the real height as height and 1.8 times that as
			// width: 192 by 345 for 1920.
			settingParams.height = (int) (DisplayUtils.getRealHeight() * 0.1);
			settingParams.width = (int) (settingParams.height * 1.8);
			settingLeftParams.height = (int) (DisplayUtils.getRealHeight() * 0.1);
			settingLeftParams.width = (int) (settingParams.height * 1.8);

			// The settings panel shown is on the side opposite the ball: the right one when the
			// ball is on the left, the left one otherwise.
			if (!isLandScape) {
				relativeLayout.findViewById(R.id.rl_setting).setVisibility(View.INVISIBLE);
				relativeLayout.findViewById(R.id.rl_setting_left).setVisibility(View.VISIBLE);
			} else {
				relativeLayout.findViewById(R.id.rl_setting).setVisibility(View.VISIBLE);
				relativeLayout.findViewById(R.id.rl_setting_left).setVisibility(View.INVISIBLE);
			}


            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) relativeLayout.findViewById(R.id.assistivekey_menu_view).getLayoutParams();
            if (isPortrait) {
                // The cast binds before the division: 10% of 1920 is 192, giving a top margin of
                // -96.
                params2.topMargin = - (int) (DisplayUtils.getRealHeight() * 0.1) / 2;
            } else {
                params2.topMargin = - DisplayUtils.dpToPx(30);
            }

            // Set assistivekey closebutton in Topic group
            if (AssistiveKeyManager.systemStyle) {
                // The alternate close icon is used only in systemStyle and only when the remote
                // variation returns "2"; the default value is "1".
                if (TextUtils.equals(
                        AutopilotFacade.getStringVariation("topic-1539150051383-735", "close_button", "1"), "2")) {
                    AppCompatImageView imageView = (AppCompatImageView) relativeLayout.findViewById(R.id.iv_close);
                    AppCompatImageView imageViewLeft = (AppCompatImageView) relativeLayout.findViewById(R.id.iv_close_left);

                    imageView.setImageResource(R.drawable.assistive_icon_disable_system_style);
                    imageViewLeft.setImageResource(R.drawable.assistive_icon_disable_system_style);
                }
            }
			RelativeLayout.LayoutParams menuViewParams = (RelativeLayout.LayoutParams) layoutViewn.menuView.getLayoutParams();
			// The menu is aligned to the ball's side. The opposite rule is cleared because the
			// same params object is reused across openings.
			if (isLandScape) {
				menuViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				menuViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			} else {
				menuViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				menuViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			}

			menuViewParams.width = menuActiveWidth;
			menuViewParams.height = menuActiveHeight;
            AssistiveKeyMenuView assistiveKeyMenuView = layoutViewn.menuView;
            // The menu view receives the active width and height in these two fields.
            assistiveKeyMenuView.activeIndex = menuActiveWidth;
            assistiveKeyMenuView.pressedIndex = menuActiveHeight;
			FrameLayout adContainer = (FrameLayout) layoutViewn.overlayView.findViewById(R.id.ad_container);
			// In portrait a new ad view is created and added on each opening, unless the tap came
			// from the guide. In landscape, non-premium users get a vertically centered menu and a
			// hidden ad container; premium users get neither change.
			if(isPortrait) {
				if (!clickByGuide) {
					AdHelper.logChance("AssistiveKey_SemicircleOpen");
					layoutViewn.drawer = new ExpressAdView(AppContext.getInstance(), "AssistiveKey_SemicircleOpen");
					layoutViewn.drawer.setGravity(Gravity.CENTER_HORIZONTAL);
					adContainer.addView(layoutViewn.drawer);
					adContainer.setVisibility(View.VISIBLE);
					layoutViewn.drawer.setExpressAdViewListener(layoutViewn.adListener);
				}
			} else {
				if(!AdManager.getInstance().isPremium()) {
					menuViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
					adContainer.setVisibility(View.GONE);
				}
			}

			layoutViewn.menuView.setAttachWindowLeft(isLandScape);

			// The overlay is removed first if it still has a parent, since adding a view that
			// already has one fails.
			if (layoutViewn.overlayView.getParent() != null) {
				WindowManagerUtil.removeViewSafely(layoutViewn.windowManager, layoutViewn.overlayView);
			}

			WindowManager.LayoutParams params4 = WindowParamsFactory.createWindowParams(AppContext.getInstance(),
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			WindowManagerUtil.addViewSafely(layoutViewn.windowManager, layoutViewn.overlayView, params4);
			AssistiveKeyMenuView menuView = layoutViewn.menuView;
            DrawerCloseListener closeListener = new DrawerCloseListener(layoutViewn, clickByGuide, listener);
            // The entry animation is set up only while touchLocked is false, and the flag is set
            // at once. The menu scales up from 0 about its window-side edge and vertical center
            // over 200 ms.
            if(!menuView.touchLocked) {
                menuView.touchLocked = true;

                int width = menuView.getLayoutParams().width;
                int height = menuView.getLayoutParams().height;

                final float pivotX = menuView.attachWindowLeft ? 0f : width;
                final float pivotY = height / 2;
                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
                animation.setDuration(200);
                menuView.startAnimation(animation);
                // EntryAnimationStarter is posted 120 ms after the scale starts.
                menuView.postDelayed(new EntryAnimationStarter(menuView), 120);

                // The current submenu starts turned by 180 degrees, negative when attached left.
                // The animator built here counts that offset back to 0 over 200 ms; it is stored
                // on the menu view rather than started in this method.
                final CircularMenuView selectedView = menuView.subMenuViews.get(menuView.currentPosition);
                final int offsetAngle = menuView.attachWindowLeft ? -180 : 180;
                selectedView.setStartOffsetAngle(offsetAngle);
                selectedView.requestLayout();
                menuView.entryAnimator = ValueAnimator.ofInt(offsetAngle, 0);
                menuView.entryAnimator.setDuration(200);
                menuView.entryAnimator.addUpdateListener(new ItemOffsetUpdater(menuView, selectedView));
                menuView.entryAnimator.addListener(new ItemAnimationListener(menuView, closeListener));
            }
			// A progress listener and a Home-key watcher with a MenuHideListener callback are
			// registered on each opening.
			ProgressMonitor.getInstance().addListener(layoutViewn.progressListener);
			layoutViewn.panelController = new HomeKeyWatcher(AppContext.getInstance());
			layoutViewn.panelController.setCallback(new MenuHideListener(layoutViewn));
			layoutViewn.panelController.register();
		}
		// These events are logged for every tap that passes the loading check, whether or not the
		// menu was already showing.
		Analytics.logEvent("assistivekey_clicked");
		if (AssistiveKeyManager.systemStyle) {
			EventTracker.logTopicEvent("topic-1539150051383-735", "assistivekey_click");
		}
	}

	private void cancelAutoHide() {
		// Cancels the pending dock action through the action's own cancel; the dim timer on the
		// handler is left in place.
		this.hideRunnable.cancel(this);
	}

	private void scheduleAutoHide() {
		// Runs only when not in guide mode, attached and undocked. It clears every message on the
		// handler and dims the icon after 1.5 s. One second later it posts the dock action, so an
		// idle ball docks 2.5 s after the last call.
		if (this.inGuideMode) {
			return;
		}
		if (!this.docked && this.attached) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dim();
					// The conditions are checked again because the ball may have been docked,
					// detached or reconfigured during the delay.
					if (autoHide && !docked && attached) {
						handler.postDelayed(hideRunnable, 1000);
					}
				}
			}, 1500);
		}
	}

	public void restore(boolean isUp) {
		// isUp brings a docked ball back out before the idle timer restarts; a disabled ball is
		// also made opaque and touchable again.
		if (isUp) {
			settleDock();
		}

		if (this.touchDisabled) {
			setAlpha(1.0f);
			this.touchDisabled = false;
		}
		scheduleAutoHide();
	}

	public View getImageView() {
		return this.imageView;
	}

	private boolean isOnLeftSide() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		int width = this.windowManager.getDefaultDisplay().getWidth();
		// Compares the view's left edge, not its center, with half the display width: on a
		// 1080-wide display, x = 500 counts as left.
		return location[0] < width / 2;
	}

	public void updateIcon(boolean badge, boolean badgeVisible) {
		this.imageView.setBadgeState(badge, badgeVisible);
	}

	// Docks the ball half off the screen edge after it has stayed idle.
	private CancelableAction hideRunnable = new CancelableAction() {
		@Override
		public void performAction() {
			if (autoHide && !docked && attached) {
				docked = true;
				// The dock is applied without animation, so layoutParams.x already holds the
				// docked x that updateDock recorded; onMeasure compares later positions against
				// it.
				updateDock(false, docked);
				lastDockX = layoutParams.x;
			}
		}
	};
}
