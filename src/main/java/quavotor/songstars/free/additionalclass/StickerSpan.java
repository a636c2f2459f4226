package quavotor.songstars.free.additionalclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Covers the spanned word with a drawable as wide as the word, so the word itself is hidden.
 */
public class StickerSpan extends ReplacementSpan {

	private Drawable drawable;
	private int drawableHeight;

	public StickerSpan(Context context, Drawable drawable) {
		this.drawable = drawable;
		this.drawableHeight = drawable.getIntrinsicHeight();
	}

	public void setDrawableHeight(int drawableHeight) {
		this.drawableHeight = drawableHeight;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		return Math.round(paint.measureText(text, start, end));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		int width = Math.round(paint.measureText(text, start, end));
		// Centred on the line, at the height set for it.
		int drawableTop = top + (((bottom - top) - drawableHeight) / 2);
		drawable.setBounds((int) x, drawableTop, (int) x + width, drawableTop + drawableHeight);
		drawable.draw(canvas);
	}

}
