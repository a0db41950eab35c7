/*
 * Draws a rounded, bordered button with centred text and optional left and right icons, all
 * configured from uibutton attributes read once in the constructor. It keeps two style sets,
 * normal and pressed. Touches go through a GestureDetector: a down swaps in the pressed colours
 * and icons, an up or cancel restores the normal ones, and a single tap calls the listener held in
 * this class. Icons are decoded lazily, scaled to a target height and cached, and measuring uses
 * the normal ones. One Paint is shared by all these steps, so each step resets the text size and
 * style it needs.
 */
package com.zalmebex.schoolcar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalmebex.schoolcar.R;

public class UIButton extends View implements GestureDetector.OnGestureListener {

	/**
	 * In pixels, as read from the dimension attribute.
	 */
	private int text_size;
	private int text_normal_color;
	private int text_pressed_color;
	private int background_normal_color;
	private int background_pressed_color;

	/**
	 * Drawable resource ids, where 0 means no icon.
	 */
	private int drawable_normal_left;
	private int drawable_pressed_left;
	private int drawable_left_padding;
	/**
	 * Target icon height in pixels; 0 means 70% of the text line height.
	 */
	private int drawable_left_height;

	private int drawable_normal_right;
	private int drawable_pressed_right;
	private int drawable_right_padding;
	private int drawable_right_height;

	/**
	 * Inner spacing used only when measuring; View's own padding is not consulted.
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	private int corner_radius;

	private int border;
	private int border_normal_color;
	private int border_pressed_color;

	/**
	 * Current values, switched between the normal and pressed sets by the touch handlers and read
	 * by onDraw.
	 */
	private String text;
	private int text_color;
	private int background_color;
	private int border_color;
	private Bitmap drawableLeftBitmap;
	private Bitmap drawableRightBitmap;

	/**
	 * Shared by measuring, drawing and icon loading, so each user sets text size and style before
	 * reading metrics.
	 */
	private Paint paint = new Paint();
	private RectF rectF = new RectF();
	private GestureDetector mGestureDetector = new GestureDetector(this);
	/**
	 * Kept in this class rather than passed to View, and fired only from clickEventHandler.
	 */
	private OnClickListener onClickListener;

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel: at density 1.5, 5dp
	 * gives 7.5 + 0.5 = 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public UIButton(Context context) {
		// Passes null attributes, so each lookup falls back to its default.
		this(context, null);
	}

	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 属性按 R.styleable.uibutton 中的下标读取
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uibutton);
		text = a.getString(R.styleable.uibutton_text);
		// A missing text becomes an empty string, so measuring and drawing start with a non-null
		// value; surrounding spaces are dropped.
		text = (text == null ? "" : text.trim());
		// The default text size is 18dp converted to pixels.
		text_size = (int) a.getDimension(R.styleable.uibutton_text_size, dip2px(getContext(), 18f));

		// Each colour lookup takes three steps: the colour value, then the attribute's resource
		// id, then a default. A colour value of 0, which is fully transparent, therefore counts as
		// unset.
		text_normal_color = a.getColor(R.styleable.uibutton_text_normal_color, 0);
		if (text_normal_color == 0) {
			text_normal_color = a.getResourceId(R.styleable.uibutton_text_normal_color, 0);
		}
		if (text_normal_color == 0) {
			text_normal_color = 0xff1e1e1e;
		}

		text_pressed_color = a.getColor(R.styleable.uibutton_text_pressed_color, 0);
		if (text_pressed_color == 0) {
			text_pressed_color = a.getResourceId(R.styleable.uibutton_text_pressed_color, 0);
		}
		if (text_pressed_color == 0) {
			// The pressed text colour falls back to the normal one, so without it pressing leaves
			// the text colour unchanged.
			text_pressed_color = text_normal_color;
		}

		background_normal_color = a.getColor(R.styleable.uibutton_background_normal_color, 0);
		if (background_normal_color == 0) {
			background_normal_color = a.getResourceId(R.styleable.uibutton_background_normal_color, 0);
		}
		if (background_normal_color == 0) {
			// 0xffffff has a zero alpha byte, so this default background is fully transparent.
			background_normal_color = 0xffffff;
		}

		background_pressed_color = a.getColor(R.styleable.uibutton_background_pressed_color, 0);
		if (background_pressed_color == 0) {
			background_pressed_color = a.getResourceId(R.styleable.uibutton_background_pressed_color, 0);
		}
		if (background_pressed_color == 0) {
			background_pressed_color = background_normal_color;
		}


		drawable_normal_left = a.getResourceId(R.styleable.uibutton_drawable_normal_left, 0);
		drawable_pressed_left = a.getResourceId(R.styleable.uibutton_drawable_pressed_left, 0);
		// The default gap between an icon and the text is 2dp.
		drawable_left_padding = (int) a.getDimension(R.styleable.uibutton_drawable_left_padding, dip2px(getContext(), 2f));
		drawable_left_height = (int) a.getDimension(R.styleable.uibutton_drawable_left_height, 0);

		drawable_normal_right = a.getResourceId(R.styleable.uibutton_drawable_normal_right, 0);
		drawable_pressed_right = a.getResourceId(R.styleable.uibutton_drawable_pressed_right, 0);
		drawable_right_padding = (int) a.getDimension(R.styleable.uibutton_drawable_right_padding, dip2px(getContext(), 2f));
		drawable_right_height = (int) a.getDimension(R.styleable.uibutton_drawable_right_height, 0);

		// Each side reads its own attribute and falls back to the shared padding. A side still at
		// 0 then gets 14dp horizontally or 8dp vertically, so a padding of exactly 0 can't be set.
		int padding = (int) a.getDimension(R.styleable.uibutton_padding, 0);
		paddingLeft = (int) a.getDimension(R.styleable.uibutton_padding_left, padding);
		paddingTop = (int) a.getDimension(R.styleable.uibutton_padding_top, padding);
		paddingRight = (int) a.getDimension(R.styleable.uibutton_padding_right, padding);
		paddingBottom = (int) a.getDimension(R.styleable.uibutton_padding_bottom, padding);
		paddingLeft = (paddingLeft == 0 ? dip2px(getContext(), 14f) : paddingLeft);
		paddingTop = (paddingTop == 0 ? dip2px(getContext(), 8f) : paddingTop);
		paddingRight = (paddingRight == 0 ? dip2px(getContext(), 14f) : paddingRight);
		paddingBottom = (paddingBottom == 0 ? dip2px(getContext(), 8f) : paddingBottom);

		corner_radius = (int) a.getDimension(R.styleable.uibutton_corner_radius, dip2px(getContext(), 5f));

		// The default border is 1 pixel, not 1dp; a border of 0 skips the stroke in
		// drawBackgroundAndBorder.
		border = (int) a.getDimension(R.styleable.uibutton_border, 1f);
		border_normal_color = a.getColor(R.styleable.uibutton_border_normal_color, 0);
		if (border_normal_color == 0) {
			border_normal_color = a.getResourceId(R.styleable.uibutton_border_normal_color, 0);
		}
		if (border_normal_color == 0) {
			border_normal_color = 0xffcccccc;
		}
		border_pressed_color = a.getColor(R.styleable.uibutton_border_pressed_color, 0);
		if (border_pressed_color == 0) {
			border_pressed_color = a.getResourceId(R.styleable.uibutton_border_pressed_color, 0);
		}
		if (border_pressed_color == 0) {
			border_pressed_color = border_normal_color;
		}

		// Starts in the normal state. The icons are loaded last because their default height
		// depends on the text_size read above.
		text_color = text_normal_color;
		background_color = background_normal_color;
		border_color = border_normal_color;

		drawableLeftBitmap = getDrawableNormalLeftBitmap();
		drawableRightBitmap = getDrawableNormalRightBitmap();
	}

	/**
	 * EXACTLY keeps the given size, AT_MOST clamps the content size to it, and UNSPECIFIED uses
	 * the content size. A content width of 120 under AT_MOST 100 gives 100.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = measureWidth(widthMeasureSpec);
		int measureHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			result = getDefaultWidth();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			result = getDefaultHeight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Sums left padding, left icon plus gap, text width, right icon plus gap, and right padding.
	 * For example, paddings of 28, a 30-pixel icon with a 4-pixel gap, and 120 of text give 28 +
	 * 34 + 120 + 28 = 210.
	 */
	private int getDefaultWidth() {
		int defaultWidth = 0;

		defaultWidth += paddingLeft;

		// Only the normal icons are measured; a pressed icon of another width is not measured. An
		// icon that BitmapFactory can't decode (such as a vector) is neither measured nor drawn.
		if (drawable_normal_left != 0 && getDrawableNormalLeftBitmap() != null) {
			Bitmap bitmap = getDrawableNormalLeftBitmap();
			defaultWidth += bitmap.getWidth();
			defaultWidth += drawable_left_padding;
		}

		paint.setTextSize(text_size);
		paint.setStyle(Paint.Style.FILL);
		int txtWidth = (int) paint.measureText(text);
		defaultWidth += txtWidth;

		if (drawable_normal_right != 0 && getDrawableNormalRightBitmap() != null) {
			Bitmap bitmap = getDrawableNormalRightBitmap();
			defaultWidth += bitmap.getWidth();
			defaultWidth += drawable_right_padding;
		}

		defaultWidth += paddingRight;
		return defaultWidth;
	}

	private int getDefaultHeight() {
		int defaultHeight = 0;

		paint.setTextSize(text_size);
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// ascent is negative, so bottom minus ascent is the full line height: an ascent of -17 and
		// a bottom of 5 give 22.
		int txtHeight = fm.bottom - fm.ascent;

		defaultHeight += paddingTop;
		defaultHeight += txtHeight;
		defaultHeight += paddingBottom;
		return defaultHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackgroundAndBorder(canvas);
		drawDrawableAndText(canvas);
	}

	private void drawBackgroundAndBorder(Canvas canvas) {
		// Inset by 1 pixel so a 1-pixel border stroke, centred on the rectangle edge, stays inside
		// the view.
		rectF.left = 1;
		rectF.top = 1;
		rectF.bottom = getHeight() - 1;
		rectF.right = getWidth() - 1;
		//background
		paint.setAntiAlias(true);
		// The fill relies on the paint style being FILL, which drawDrawableAndText leaves at the
		// end of each draw; keep that order if the steps change.
		paint.setColor(background_color);
		canvas.drawRoundRect(rectF, corner_radius, corner_radius, paint);
		//border
		if (this.border != 0) {
			paint.setColor(border_color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(this.border);
			canvas.drawRoundRect(rectF, corner_radius, corner_radius, paint);
		}
	}

	private void drawDrawableAndText(Canvas canvas) {
		//计算文字区域
		paint.setTextSize(text_size);
		paint.setStyle(Paint.Style.FILL);
		// Sums icon, gap and text widths so the row can be centred: a view width of 200 and a
		// total of 100 start the row at 200/2 - 100/2 + 1 = 51.
		int usedTotelWidth = 0;
		if (drawableLeftBitmap != null) {
			usedTotelWidth += drawableLeftBitmap.getWidth();
			usedTotelWidth += drawable_left_padding;
		}
		int txtWidth = (int) paint.measureText(text);
		usedTotelWidth += txtWidth;
		if (drawableRightBitmap != null) {
			usedTotelWidth += drawableRightBitmap.getWidth();
			usedTotelWidth += drawable_right_padding;
		}

		//文字区域
		int left = getWidth() / 2 - usedTotelWidth / 2 + 1;

		//left bitmap
		if (drawableLeftBitmap != null) {
			// Icons are centred vertically on the view, independent of the text baseline.
			int top = getHeight() / 2 - drawableLeftBitmap.getHeight() / 2;
			canvas.drawBitmap(drawableLeftBitmap, left, top, null);
			left += drawableLeftBitmap.getWidth();
			left += drawable_left_padding;
		}

		//text
		paint.setColor(text_color);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int txtHeight = fm.bottom - fm.ascent;
		// Baseline that centres the line box: a height of 40, a line height of 22 and an ascent of
		// -17 give (40 - 22) / 2 + 17 = 26.
		int top = (getHeight() - txtHeight) / 2 - fm.ascent;
		canvas.drawText(text, left, top, paint);
		left += txtWidth;

		//right bitmap
		if (drawableRightBitmap != null) {
			// The right icon's gap goes before it, while the left icon's gap was added after it.
			left += drawable_right_padding;
			top = getHeight() / 2 - drawableRightBitmap.getHeight() / 2;
			canvas.drawBitmap(drawableRightBitmap, left, top, null);
		}

	}

	/**
	 * Lazily filled caches; once set, a bitmap is returned as is on every later call.
	 */
	private Bitmap drawableNormalLeftBitmap;
	private Bitmap drawablePressedLeftBitmap;
	private Bitmap drawableNormalRightBitmap;
	private Bitmap drawablePressedRightBitmap;

	private Bitmap getDrawableNormalLeftBitmap() {
		// Only a non-null bitmap counts as cached, so a missing or undecodable icon is decoded
		// again on each call.
		if (drawableNormalLeftBitmap != null) {
			return drawableNormalLeftBitmap;
		} else {
			int targetHeight = drawable_left_height;
			if (targetHeight == 0) {
				paint.setTextSize(text_size);
				paint.setStyle(Paint.Style.FILL);
				Paint.FontMetricsInt fm = paint.getFontMetricsInt();
				int txtHeight = fm.bottom - fm.ascent;
				// The default icon height is 70% of the line height, truncated: 22 gives 15.
				targetHeight = (int) (txtHeight * 0.7);
			}
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable_normal_left);
			bitmap = resizeBitmap_height(bitmap, targetHeight);
			drawableNormalLeftBitmap = bitmap;
			return drawableNormalLeftBitmap;
		}
	}

	private Bitmap getDrawablePressedLeftBitmap() {
		if (drawablePressedLeftBitmap != null) {
			return drawablePressedLeftBitmap;
		} else {
			if (drawable_pressed_left == 0) {
				// With no pressed icon, this reuses whatever normal bitmap the constructor has
				// already cached.
				drawablePressedLeftBitmap = drawableNormalLeftBitmap;
				return drawablePressedLeftBitmap;
			} else {
				int targetHeight = drawable_left_height;
				if (targetHeight == 0) {
					paint.setTextSize(text_size);
					paint.setStyle(Paint.Style.FILL);
					Paint.FontMetricsInt fm = paint.getFontMetricsInt();
					int txtHeight = fm.bottom - fm.ascent;
					targetHeight = (int) (txtHeight * 0.7);
				}
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable_pressed_left);
				bitmap = resizeBitmap_height(bitmap, targetHeight);
				drawablePressedLeftBitmap = bitmap;
				return drawablePressedLeftBitmap;
			}
		}
	}

	private Bitmap getDrawableNormalRightBitmap() {
		if (drawableNormalRightBitmap != null) {
			return drawableNormalRightBitmap;
		} else {
			int targetHeight = drawable_right_height;
			if (targetHeight == 0) {
				paint.setTextSize(text_size);
				paint.setStyle(Paint.Style.FILL);
				Paint.FontMetricsInt fm = paint.getFontMetricsInt();
				int txtHeight = fm.bottom - fm.ascent;
				targetHeight = (int) (txtHeight * 0.7);
			}
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable_normal_right);
			bitmap = resizeBitmap_height(bitmap, targetHeight);
			drawableNormalRightBitmap = bitmap;
			return drawableNormalRightBitmap;
		}
	}

	private Bitmap getDrawablePressedRightBitmap() {
		if (drawablePressedRightBitmap != null) {
			return drawablePressedRightBitmap;
		} else {
			if (drawable_pressed_right == 0) {
				drawablePressedRightBitmap = drawableNormalRightBitmap;
				return drawablePressedRightBitmap;
			} else {
				int targetHeight = drawable_right_height;
				if (targetHeight == 0) {
					paint.setTextSize(text_size);
					paint.setStyle(Paint.Style.FILL);
					Paint.FontMetricsInt fm = paint.getFontMetricsInt();
					int txtHeight = fm.bottom - fm.ascent;
					targetHeight = (int) (txtHeight * 0.7);
				}
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable_pressed_right);
				bitmap = resizeBitmap_height(bitmap, targetHeight);
				drawablePressedRightBitmap = bitmap;
				return drawablePressedRightBitmap;
			}
		}
	}

	/**
	 * Scales both axes by h divided by the current height, keeping the aspect ratio: 64 by 48
	 * scaled to height 15 uses 0.3125 and gives 20 by 15. Null input returns null.
	 */
	public static Bitmap resizeBitmap_height(Bitmap bitmap, int h) {
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int oh = bitmap.getHeight();
			float scaleSize = (float) h / oh;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleSize, scaleSize);
			return Bitmap.createBitmap(bitmap, 0, 0, w, oh, matrix, true);
		} else {
			return null;
		}
	}

	/**
	 * Always returns true, so this view takes the whole gesture; exceptions are printed and
	 * swallowed. ACTION_UP or ACTION_CANCEL restores the normal look whether or not a click fires.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The detector runs first, so its onDown and onSingleTapUp callbacks happen before the
			// normal look is restored below.
			mGestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				int xInView = (int) event.getX();
				int yInView = (int) event.getY();
				upEventHandler(xInView, yInView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		downEventHandler();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// The detector sends no single tap after a long press or a drag past touch slop, so those
		// release without a click.
		clickEventHandler();
		return true;
	}

	private void downEventHandler() {
		text_color = text_pressed_color;
		background_color = background_pressed_color;
		border_color = border_pressed_color;

		// Pressed bitmaps are decoded on the first press and cached for later ones.
		drawableLeftBitmap = getDrawablePressedLeftBitmap();
		drawableRightBitmap = getDrawablePressedRightBitmap();
		invalidate();
	}

	private void upEventHandler(int xInView, int yInView) {
		text_color = text_normal_color;
		background_color = background_normal_color;
		border_color = border_normal_color;

		drawableLeftBitmap = getDrawableNormalLeftBitmap();
		drawableRightBitmap = getDrawableNormalRightBitmap();
		invalidate();
	}

	private void clickEventHandler() {
		if (onClickListener != null) {
			onClickListener.onClick(UIButton.this);
		}
	}

	/**
	 * Replaces View's setter, so the listener is held only here and is called only from single
	 * taps.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setText(String text){
		this.text = text;
		// Calls requestLayout because the measured width depends on the text; unlike in the
		// constructor, the string is not trimmed.
		requestLayout();
		invalidate();
	}
}
