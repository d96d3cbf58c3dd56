/*
 * A TextView that paints its own text at a font size fitted to the view, without calling the
 * parent onDraw. It outlines the view and grows the font from 10 until the text no longer fits. It
 * then wraps the text into lines by measured width and draws each line centred horizontally, with
 * the leftover height spread between the lines. With adaptOnlyByWidth only the single-line width
 * limits the size, and the view height is then set from the measured text height.
 */
package sedi.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdaptedToTextSizeView extends TextView {

	public AdaptedToTextSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdaptedToTextSizeView(Context context) {
		super(context);
	}

	/**
	 * Read on every onDraw, so changing it affects the next draw.
	 */
	private boolean adaptOnlyByWidth = false;

	public void setAdaptOnlyByWidth(boolean adaptOnlyByWidth) {
		this.adaptOnlyByWidth = adaptOnlyByWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			int viewWidth1 = 0;
			int viewHeight1 = 0;

			// прямоугольник, который будет обводить наш текст
			viewWidth1 = this.getWidth();
			viewHeight1 = this.getHeight();
			Rect rec = new Rect(0, 0, viewWidth1, viewHeight1);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);

			// отрисовываем его
			canvas.drawRect(rec, paint);

			String text = this.getText().toString();
			// если текст пустой выходим
			if (viewWidth1 <= 0 || viewHeight1 <= 0 || text == null || text.length() == 0)
				return;

			// Убираем переносы, они нам не нужны
			text = text.replace("\r\n", " ");
			text = text.replace("\n", " ");

			float textSize = 10;

			// размер прямоугольника ограничивающего наш текст
			float prevWidth = 0;
			float prevHeight = 0;

			// для измерения ширины/высоты текста
			Rect bounds = new Rect();
			Paint textPaint = new Paint();

			// Each round measures the text at the current size. On overflow it steps back one
			// point and stops. In the default mode the height is estimated as lines times (line
			// height + 12), with lines = text width / (view width - 20). Example: text 400 px wide
			// in a 220 px view gives 2 lines, so with a 20 px line height the estimate is 64, and
			// the loop stops once that reaches the view height minus 15.
			while (true) {
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				if (adaptOnlyByWidth) {
					prevWidth = bounds.width() + 5;
					if (prevWidth >= viewWidth1 - 15) {
						prevHeight = bounds.height();
						textSize--;
						break;
					}

				} else {
					prevHeight = bounds.width() / (viewWidth1 - 20.0F) * (bounds.height() + 12);

					// At a width of 20 or less the usable width is zero or negative, so the
					// estimate is meaningless and the loop stops at once.
					if (prevHeight >= viewHeight1 - 15 || viewWidth1 <= 20) { // если высота больше
															// высоты элемента
															// то выходим
						textSize--;
						break;
					}
				}
				// увеличиваем размер шрифта
				textSize++;
				textPaint.setTextSize(textSize);

				// текст вышел за границы элемента по обоим измерениям
				if (prevHeight > viewHeight1 - 15 && prevWidth > viewWidth1 - 15)
					break;
			}

			// устанавливаем размер шрифта
			textPaint.setTextSize(textSize);
			paint.setTextSize(textSize);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			paint.setTextAlign(Paint.Align.LEFT);

			int start = 0;
			List<String> textList = new ArrayList<String>();
			// Greedy wrap: once the prefix from start reaches the usable width (view width minus
			// 20), a line is cut one character earlier and the next line starts at that character.
			for (int i = 0; i < text.length(); i++) {
				String newText = text.substring(start, i);
				float newWidth = paint.measureText(newText);

				if (newWidth >= viewWidth1 - 20) {
					textList.add(text.substring(start, i - 1));
					start = i - 1;
				}
			}
			if (start < text.length())
				textList.add(text.substring(start));

			paint.setColor(Color.BLACK);

			// Example: a 100 px view with 2 lines of 20 px leaves 60 px, split into 3 gaps of 20,
			// so the baselines fall at 20 and 60.
			float freeSpace = getHeight() - textList.size() * paint.getTextSize();
			float lineSpace = freeSpace / (textList.size() + 1);

			for (int i = 0; i < textList.size(); i++) {
				String line = textList.get(i).trim();
				float y = paint.getTextSize() * (i + 1) + lineSpace * i;
				// Half of the width left after a 10 px margin and the line width, which centres
				// the line.
				float xPos = getWidth() - 10 - paint.measureText(line);
				xPos = xPos / 2;
				canvas.drawText(line, xPos, y, paint);
			}
			// Width-only mode resizes the view to the text height plus 50, which triggers another
			// layout.
			if (adaptOnlyByWidth)
				this.setHeight((int) prevHeight+50);
		} catch (Exception e) {
			// Drawing errors are shown with this code and are not rethrown.
			ToastHelper.showError(113, e);
		}
	}
}
