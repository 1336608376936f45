/*
 * Lets a ViewGroup size and space its children as fractions of its own inner size. fromAttributes
 * reads percent attributes from XML into a PercentLayoutInformation, which child layout params
 * expose through PercentLayoutHolder. measureChildren overwrites each such child's width, height
 * and margins with values computed from the parent's size. Before it does, it saves the originals
 * in the info's PercentMarginParams. needsMeasureAgain switches children measured too small to
 * wrap content, and restoreLayoutParams copies the saved values back. Restoring therefore gives
 * meaningful values only after measureChildren has saved them.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;

@Deprecated
public final class PercentLayoutHelper
{
    /**
     * The parent whose padding and children every instance method reads.
     */
    private final ViewGroup viewGroup;

    public PercentLayoutHelper( ViewGroup p_viewGroup )
    {
        viewGroup = p_viewGroup;
    }

    public static void applyDimensionAttributes( ViewGroup.LayoutParams p_layoutParams, TypedArray p_typedArray, int p_widthAttr, int p_heightAttr )
    {
        // A missing attribute yields 0, and applyPercentSize treats a 0 dimension as one that the
        // aspect ratio may compute.
        p_layoutParams.width = p_typedArray.getLayoutDimension( p_widthAttr, 0 );
        p_layoutParams.height = p_typedArray.getLayoutDimension( p_heightAttr, 0 );
    }

    public final void measureChildren( int p_widthMeasureSpec, int p_heightMeasureSpec )
    {
        int widthMeasureSpec = p_widthMeasureSpec;
        int heightMeasureSpec = p_heightMeasureSpec;
        // Only the size of each spec is used, minus padding; for example 1080 wide with 40 padding
        // on each side gives a hint of 1000.
        int widthHint = View.MeasureSpec.getSize( widthMeasureSpec ) - viewGroup.getPaddingLeft() - viewGroup.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize( heightMeasureSpec ) - viewGroup.getPaddingTop() - viewGroup.getPaddingBottom();
        int childCount = viewGroup.getChildCount();
        for( int i = 0; i < childCount; i++ )
        {
            View child = viewGroup.getChildAt( i );
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Children without PercentLayoutHolder params, or with null info, keep their params
            // untouched.
            if( params instanceof PercentLayoutHolder )
            {
                PercentLayoutInformation info = ( (PercentLayoutHolder)params ).getPercentLayoutInfo();
                if( info != null )
                {
                    // Margin-capable params get both size and margins; plain params get size only.
                    if( params instanceof ViewGroup.MarginLayoutParams )
                    {
                        info.applyPercentMargins( child, (ViewGroup.MarginLayoutParams)params, widthHint, heightHint );
                    }
                    else
                    {
                        info.applyPercentSize( params, widthHint, heightHint );
                    }
                }
            }
        }
    }

    public static PercentLayoutInformation fromAttributes( Context p_context, AttributeSet p_attrs )
    {
        TypedArray typedArray = p_context.obtainStyledAttributes( p_attrs, R.styleable.PercentLayout_Layout );
        // Reading with base 1 turns "50%" into 0.5; -1 marks an attribute that is absent.
        float widthPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1.0f );
        // pli stays null unless at least one attribute is present, so a child without any is
        // skipped by the loops.
        PercentLayoutInformation pli = null;
        if( widthPercent != -1.0f )
        {
            pli = new PercentLayoutInformation();
            pli.widthPercent = widthPercent;
        }
        float heightPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1.0f );
        if( heightPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.heightPercent = heightPercent;
        }
        // The general margin fills all four sides but not start or end, and the per-side
        // attributes read later override it: 10% overall with 5% left gives left 0.05 and the
        // other sides 0.1.
        float marginPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_marginPercent, 1, 1, -1.0f );
        if( marginPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.leftMarginPercent = marginPercent;
            pli.topMarginPercent = marginPercent;
            pli.rightMarginPercent = marginPercent;
            pli.bottomMarginPercent = marginPercent;
        }
        float marginLeftPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_marginLeftPercent, 1, 1, -1.0f );
        if( marginLeftPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.leftMarginPercent = marginLeftPercent;
        }
        float marginTopPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_marginTopPercent, 1, 1, -1.0f );
        if( marginTopPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.topMarginPercent = marginTopPercent;
        }
        float marginRightPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_marginRightPercent, 1, 1, -1.0f );
        if( marginRightPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.rightMarginPercent = marginRightPercent;
        }
        float marginBottomPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_marginBottomPercent, 1, 1, -1.0f );
        if( marginBottomPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.bottomMarginPercent = marginBottomPercent;
        }
        float marginStartPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_marginStartPercent, 1, 1, -1.0f );
        if( marginStartPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.startMarginPercent = marginStartPercent;
        }
        float marginEndPercent = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_marginEndPercent, 1, 1, -1.0f );
        if( marginEndPercent != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.endMarginPercent = marginEndPercent;
        }
        // Read as a fraction too; later code uses it as width divided by height.
        float aspectRatio = typedArray.getFraction( R.styleable.PercentLayout_Layout_layout_aspectRatio, 1, 1, -1.0f );
        if( aspectRatio != -1.0f )
        {
            if( pli == null )
            {
                pli = new PercentLayoutInformation();
            }
            pli.aspectRatio = aspectRatio;
        }
        // Recycled once every value has been read; the array is not touched afterwards.
        typedArray.recycle();
        return pli;
    }

    public final void restoreLayoutParams()
    {
        // Undoes measureChildren using the values each info saved during its last apply.
        int childCount = viewGroup.getChildCount();
        for( int i = 0; i < childCount; i++ )
        {
            ViewGroup.LayoutParams params = viewGroup.getChildAt( i ).getLayoutParams();
            if( params instanceof PercentLayoutHolder )
            {
                PercentLayoutInformation info = ( (PercentLayoutHolder)params ).getPercentLayoutInfo();
                if( info != null )
                {
                    if( params instanceof ViewGroup.MarginLayoutParams )
                    {
                        info.restoreSizeAndMargins( (ViewGroup.MarginLayoutParams)params );
                    }
                    else
                    {
                        info.restoreSize( params );
                    }
                }
            }
        }
    }

    public final boolean needsMeasureAgain()
    {
        // True if any child's width or height was switched, telling the caller to measure again.
        boolean newMeasureLayout = false;
        int childCount = viewGroup.getChildCount();
        for( int i = 0; i < childCount; i++ )
        {
            View view = viewGroup.getChildAt( i );
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if( params instanceof PercentLayoutHolder )
            {
                PercentLayoutInformation info = ( (PercentLayoutHolder)params ).getPercentLayoutInfo();
                if( info != null )
                {
                    if( needsWidthRemeasure( view, info ) )
                    {
                        // -2 is WRAP_CONTENT, so the next measure sizes this child to its content.
                        params.width = -2;
                        newMeasureLayout = true;
                    }
                    if( needsHeightRemeasure( view, info ) )
                    {
                        params.height = -2;
                        newMeasureLayout = true;
                    }
                }
            }
        }
        return newMeasureLayout;
    }

    // 16777216 is the "measured too small" state bit
    private static boolean needsWidthRemeasure( View p_child, PercentLayoutInformation p_info )
    {
        // The mask keeps the top 8 state bits; remeasure only if the child was too small, has a
        // width percent, and its width before the percent was applied was wrap content.
        return ( p_child.getMeasuredWidthAndState() & -16777216 ) == 16777216 && p_info.widthPercent >= 0.0f && p_info.marginParams.width == -2;
    }

    private static boolean needsHeightRemeasure( View p_child, PercentLayoutInformation p_info )
    {
        // Same test as for width, on the height state, the height percent and the saved height.
        return ( p_child.getMeasuredHeightAndState() & -16777216 ) == 16777216 && p_info.heightPercent >= 0.0f && p_info.marginParams.height == -2;
    }

    @Deprecated
    public interface PercentLayoutHolder
    {
        PercentLayoutInformation getPercentLayoutInfo();
    }

    @Deprecated
    public static final class PercentLayoutInformation
    {
        /**
         * -1 means unset; every use checks for a value of 0 or more.
         */
        public float aspectRatio = -1.0f;
        public float widthPercent = -1.0f;
        public float heightPercent = -1.0f;
        public float leftMarginPercent = -1.0f;
        public float topMarginPercent = -1.0f;
        public float rightMarginPercent = -1.0f;
        public float bottomMarginPercent = -1.0f;
        public float startMarginPercent = -1.0f;
        public float endMarginPercent = -1.0f;
        /**
         * Holds the child's pre-percent size and margins plus the aspect flags; one info can save
         * the state of only one child at a time.
         */
        final PercentMarginParams marginParams = new PercentMarginParams();

        public final void applyPercentSize( ViewGroup.LayoutParams p_params, int p_widthHint, int p_heightHint )
        {
            // The original size is saved first so restoreSize can put it back.
            marginParams.width = p_params.width;
            marginParams.height = p_params.height;
            // Aspect drives width only when no width percent is set and the width is 0 or was
            // computed by aspect earlier; the flag keeps it aspect-driven after the first pass
            // made it nonzero.
            boolean shouldHandleWidthAspectRatio = ( marginParams.widthChangedByAspect || marginParams.width == 0 ) && widthPercent < 0.0f;
            boolean shouldHandleHeightAspectRatio = ( marginParams.heightChangedByAspect || marginParams.height == 0 ) && heightPercent < 0.0f;
            if( widthPercent >= 0.0f )
            {
                // For example, a hint of 1000 at 0.5 gives 500.
                p_params.width = Math.round( (float)p_widthHint * widthPercent );
            }
            if( heightPercent >= 0.0f )
            {
                p_params.height = Math.round( (float)p_heightHint * heightPercent );
            }
            if( aspectRatio >= 0.0f )
            {
                if( shouldHandleWidthAspectRatio )
                {
                    // Width is computed from the already final height: height 300 at ratio 1.5
                    // gives 450.
                    p_params.width = Math.round( (float)p_params.height * aspectRatio );
                    marginParams.widthChangedByAspect = true;
                }
                if( shouldHandleHeightAspectRatio )
                {
                    // Height comes from width: width 500 at ratio 2 gives 250.
                    p_params.height = Math.round( (float)p_params.width / aspectRatio );
                    marginParams.heightChangedByAspect = true;
                }
            }
        }

        /**
         * Size first, then the current margins are saved, then the percent margins are written.
         * Start and end go through MarginLayoutParamsCompat.
         */
        public final void applyPercentMargins( View p_view, ViewGroup.MarginLayoutParams p_params, int p_widthHint, int p_heightHint )
        {
            boolean newMargin = false;
            applyPercentSize( p_params, p_widthHint, p_heightHint );
            marginParams.leftMargin = p_params.leftMargin;
            marginParams.topMargin = p_params.topMargin;
            marginParams.rightMargin = p_params.rightMargin;
            marginParams.bottomMargin = p_params.bottomMargin;
            MarginLayoutParamsCompat.setMarginStart( marginParams, MarginLayoutParamsCompat.getMarginStart( p_params ) );
            MarginLayoutParamsCompat.setMarginEnd( marginParams, MarginLayoutParamsCompat.getMarginEnd( p_params ) );
            if( leftMarginPercent >= 0.0f )
            {
                // Left and right use the width hint, and top and bottom the height hint; 1000 at
                // 0.05 gives 50.
                p_params.leftMargin = Math.round( (float)p_widthHint * leftMarginPercent );
            }
            if( topMarginPercent >= 0.0f )
            {
                p_params.topMargin = Math.round( (float)p_heightHint * topMarginPercent );
            }
            if( rightMarginPercent >= 0.0f )
            {
                p_params.rightMargin = Math.round( (float)p_widthHint * rightMarginPercent );
            }
            if( bottomMarginPercent >= 0.0f )
            {
                p_params.bottomMargin = Math.round( (float)p_heightHint * bottomMarginPercent );
            }
            if( startMarginPercent >= 0.0f )
            {
                // Start and end are also fractions of the width, set through the compat helpers.
                MarginLayoutParamsCompat.setMarginStart( p_params, Math.round( (float)p_widthHint * startMarginPercent ) );
                newMargin = true;
            }
            if( endMarginPercent >= 0.0f )
            {
                MarginLayoutParamsCompat.setMarginEnd( p_params, Math.round( (float)p_widthHint * endMarginPercent ) );
                newMargin = true;
            }
            // Layout direction is resolved only when start or end was written and a view is given,
            // so start and end map onto left and right.
            if( newMargin && p_view != null )
            {
                MarginLayoutParamsCompat.resolveLayoutDirection( p_params, ViewCompat.getLayoutDirection( p_view ) );
            }
        }

        @Override
        public final String toString()
        {
            return String.format( "PercentLayoutInformation width: %f height %f, margins (%f, %f,  %f, %f, %f, %f)", widthPercent, heightPercent, leftMarginPercent, topMarginPercent, rightMarginPercent, bottomMarginPercent, startMarginPercent, endMarginPercent );
        }

        public final void restoreSizeAndMargins( ViewGroup.MarginLayoutParams p_params )
        {
            // Size first; the margins come after from the saved copy.
            restoreSize( p_params );
            p_params.leftMargin = marginParams.leftMargin;
            p_params.topMargin = marginParams.topMargin;
            p_params.rightMargin = marginParams.rightMargin;
            p_params.bottomMargin = marginParams.bottomMargin;
            MarginLayoutParamsCompat.setMarginStart( p_params, MarginLayoutParamsCompat.getMarginStart( marginParams ) );
            MarginLayoutParamsCompat.setMarginEnd( p_params, MarginLayoutParamsCompat.getMarginEnd( marginParams ) );
        }

        public final void restoreSize( ViewGroup.LayoutParams p_params )
        {
            // A dimension computed from the aspect ratio keeps its computed value; the flags are
            // then cleared for the next pass.
            if( !marginParams.widthChangedByAspect )
            {
                p_params.width = marginParams.width;
            }
            if( !marginParams.heightChangedByAspect )
            {
                p_params.height = marginParams.height;
            }
            marginParams.widthChangedByAspect = false;
            marginParams.heightChangedByAspect = false;
        }
    }

    /**
     * Extends MarginLayoutParams so the compat start and end helpers can store the saved margins
     * in it.
     */
    static final class PercentMarginParams extends ViewGroup.MarginLayoutParams
    {
        boolean heightChangedByAspect;
        boolean widthChangedByAspect;

        public PercentMarginParams()
        {
            // Starts at 0 by 0; applyPercentSize and applyPercentMargins overwrite these before
            // they are read.
            super( 0, 0 );
        }
    }
}
