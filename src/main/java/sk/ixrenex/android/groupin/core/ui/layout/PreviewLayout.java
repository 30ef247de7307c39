/*
 * Arranges its children in a preview layout chosen by child count. One child fills the width, and
 * two children sit side by side in equal halves. With three or more, child 0 sits on the left at
 * about 67% of the width, and children 1 and 2 are stacked in the column to its right. onMeasure
 * sizes the children and the layout, and onLayout then places them from those measured sizes, so
 * measuring must come first. Children past index 2 are neither measured nor placed.
 */
package sk.ixrenex.android.groupin.core.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PreviewLayout extends ViewGroup {

	/**
	 * Share of the width given to child 0 when there are three or more children; onMeasure and
	 * onLayout both use it, so the column edge agrees.
	 */
	private static final double MAIN_VIEW_WEIGHT_PERCENTAGE = 0.67D;

	public PreviewLayout(Context context) {
		super(context);
	}

	public PreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		switch (getChildCount()) {
		case 0:
			setMeasuredDimension(0, 0);
			break;
		case 1:
			// The single child gets exactly the offered width and at most the offered height; the
			// layout then takes the child's measured size.
			int wspec1 = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
			int hspec1 = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
			getChildAt(0).measure(wspec1, hspec1);
			setMeasuredDimension(
					getChildAt(0).getMeasuredWidth(),
					getChildAt(0).getMeasuredHeight()
			);
			break;
		case 2:
			// Each half is the offered width halved, less one pixel: a width of 1000 gives 499 per
			// child.
			int wspec2 = MeasureSpec.makeMeasureSpec(
					(MeasureSpec.getSize(widthMeasureSpec) / 2) - 1,
					MeasureSpec.EXACTLY);
			// The height is left unspecified so each child reports its natural height; the next
			// two measure calls fix each child at the size it reported.
			int hspec2 = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			
			getChildAt(0).measure(wspec2, hspec2);
			getChildAt(1).measure(wspec2, hspec2);
			getChildAt(0).measure(
					MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredWidth(),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight(),
							MeasureSpec.EXACTLY));
			getChildAt(1).measure(
					MeasureSpec.makeMeasureSpec(getChildAt(1).getMeasuredWidth(),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getChildAt(1).getMeasuredHeight(),
							MeasureSpec.EXACTLY));
			
			wspec2 = MeasureSpec.makeMeasureSpec(
					(MeasureSpec.getSize(widthMeasureSpec) / 2) - 1,
					MeasureSpec.EXACTLY);
			// The layout height is the taller child's height, so 300 and 420 give 420.
			hspec2 = MeasureSpec.makeMeasureSpec(
					Math.max(getChildAt(0).getMeasuredHeight(), getChildAt(1).getMeasuredHeight()),
					MeasureSpec.EXACTLY);
			
			// The layout spans the whole width; each child takes half of it.
			setMeasuredDimension(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(hspec2)
			);
			break;
		default:
			if (getChildCount() >= 3) { // More children, at least we need 3 children
				// Child 0 gets the main share less one pixel, with free height: a width of 1000
				// gives 670 - 1 = 669.
				int wspec3 = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec)
						* MAIN_VIEW_WEIGHT_PERCENTAGE) - 1,
						MeasureSpec.EXACTLY);
				int hspec3 = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
	 
				getChildAt(0).measure(wspec3, hspec3);
				// The right column gets the rest less one pixel, 1000 - 1 - 670 = 329, and
				// children 1 and 2 each get half of child 0's height, so 600 gives 300 each.
				wspec3 = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)
						- 1 - (int) (MeasureSpec.getSize(widthMeasureSpec)
						* MAIN_VIEW_WEIGHT_PERCENTAGE),
						MeasureSpec.EXACTLY);
				hspec3 = MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight() / 2,
						MeasureSpec.EXACTLY);
				getChildAt(1).measure(wspec3, hspec3);
				getChildAt(2).measure(wspec3, hspec3);
				
				wspec3 = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)
						- 1 - (int) (MeasureSpec.getSize(widthMeasureSpec)
						* MAIN_VIEW_WEIGHT_PERCENTAGE),
						MeasureSpec.EXACTLY);
				hspec3 = getChildAt(0).getMeasuredHeight();
				
				// The layout spans the whole width: the main child and the right column.
				setMeasuredDimension(
						MeasureSpec.getSize(widthMeasureSpec),
						hspec3
				);
			}
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		switch (getChildCount()) {
		case 0:
			break;
		case 1:
			View child = this.getChildAt(0);
 
			int cl = 0;
			int ct = 0;
			int cr = cl + child.getMeasuredWidth();
			int cb = ct + child.getMeasuredHeight();
			
			child.layout(cl, ct, cr, cb);
			break;
		case 2:
			View left = this.getChildAt(0);
			View right = this.getChildAt(1);
 
			cl = 0;
			ct = 0;
			cr = cl + left.getMeasuredWidth();
			cb = ct + left.getMeasuredHeight();
			
			// Trimming child 0's right edge by one pixel and starting child 1 one pixel past the
			// midpoint leaves a seam: a width of 1000 gives edges 0–498 and 501–999.
			left.layout(cl, ct, cr - 1, cb);
			
			cl = (r - l) / 2;
			ct = 0;
			cr = cl + right.getMeasuredWidth();
			cb = ct + right.getMeasuredHeight();
			
			right.layout(cl + 1, ct, cr, cb);
			break;
		default:
			if (getChildCount() >= 3) { // More children, at least we need 3 children
				left = this.getChildAt(0);
				View topright = this.getChildAt(1);
				View bottomright = this.getChildAt(2);
	 
				cl = 0;
				ct = 0;
				cr = cl + left.getMeasuredWidth();
				cb = ct + left.getMeasuredHeight();
				
				left.layout(cl, ct, cr - 1, cb);
				
				// The column starts at the main share of the actual width, so a width of 1000 puts
				// its left edge at 671, while child 0 ends at 668.
				cl = (int) ((r - l) * MAIN_VIEW_WEIGHT_PERCENTAGE);
				ct = 0;
				cr = cl + topright.getMeasuredWidth();
				cb = ct + topright.getMeasuredHeight();
				
				topright.layout(cl + 1, ct, cr, cb - 1);
				
				cl = (int) ((r - l) * MAIN_VIEW_WEIGHT_PERCENTAGE);
				// The lower child starts at the vertical midpoint. Child 1's bottom is pulled up
				// by one pixel and child 2's top pushed down by one, so a height of 600 gives
				// edges 0–299 and 301–600.
				ct = (b - t) / 2;
				cr = cl + bottomright.getMeasuredWidth();
				cb = ct + bottomright.getMeasuredHeight();
	 
				bottomright.layout(cl + 1, ct + 1, cr, cb);
			}
			break;
		}
	}
}
