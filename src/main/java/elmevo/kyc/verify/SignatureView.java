/*
 * Draws finger strokes as one growing path and renders that same path again onto a white bitmap
 * when the signature is exported to a file.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

/**
 * The finger-drawn signature of siglayout: black strokes on white.
 */
public class SignatureView extends View {
	/**
	 * Holds every stroke since the view was created; nothing here clears it.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint();

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// The width is in pixels and is the same on screen and in the exported picture.
		paint.setStrokeWidth(5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch-down starts a new subpath, so separate strokes are not joined by a line.
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			// The lift point is added too, so a stroke ends exactly where the finger left.
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				// Other actions, such as cancel or a second pointer, are not consumed and cause no
				// redraw.
				return false;
		}
		invalidate();
		return true;
	}

	/**
	 * Writes the signature as a JPEG picture to the given file, which XMLsignatureInput shows and
	 * sends.
	 */
	public void exportFile(String fileName) {
		// At least 1×1, because createBitmap rejects a zero size when the view has not been laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// JPEG has no alpha channel, so the background is filled white first and the strokes show
		// black on white.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			// A failed write is only logged; the caller is not told and the file may be missing or
			// partial.
			Log.e("survey", "Signature not saved: " + fileName, e);
		}
	}
}
