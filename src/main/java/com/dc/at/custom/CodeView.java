/*
 * Every constructor calls refresh(), so a code and its look exist before the first draw and
 * getCode() never returns null. onMeasure asks for 80 by 36 dp unless the parent decides
 * otherwise. onDraw paints in a fixed order: grey background, then dots, then the rotated
 * characters, then the lines across them. All random choices are made in refresh() and only read
 * in onDraw, which is why the picture scales with the view's current size.
 */
package com.dc.at.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

/**
 * A captcha: draws a random code of CODE_LENGTH letters and digits on a noisy background.
 * getCode() gives the code shown, refresh() draws a new one.
 */
public class CodeView extends View {
	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 4;
	private static final int DOT_COUNT = 40;

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String code;
	/**
	 * What the current code looks like, drawn the same on every redraw: per character a colour,
	 * an angle and a vertical shift; the noise lines and dots as fractions of the view's size.
	 */
	private int[] colors = new int[CODE_LENGTH];
	private float[] angles = new float[CODE_LENGTH];
	private float[] shifts = new float[CODE_LENGTH];
	private float[] lines = new float[LINE_COUNT * 4];
	private int[] lineColors = new int[LINE_COUNT];
	private float[] dots = new float[DOT_COUNT * 2];

	public CodeView(Context context) {
		super(context);
		refresh();
	}

	public CodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
	}

	public CodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refresh();
	}

	/**
	 * The code shown, as drawn (mixed case).
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Makes and draws a new code.
	 */
	public void refresh() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
			colors[i] = randomDarkColor();
			// nextInt(41) gives 0 to 40, so the tilt ranges from -20 to +20 degrees.
			angles[i] = random.nextInt(41) - 20;
			// nextFloat() is in [0, 1), so the shift lies in [-0.15, 0.15) of the view's height.
			// At 0.1 and h = 100 the character centres 60 px down instead of 50.
			shifts[i] = (random.nextFloat() - 0.5f) * 0.3f;
		}
		code = sb.toString();
		// Four values per line, x1, y1, x2, y2, each a fraction that onDraw multiplies by the
		// width or height.
		for (int i = 0; i < lines.length; i++) {
			lines[i] = random.nextFloat();
		}
		for (int i = 0; i < LINE_COUNT; i++) {
			lineColors[i] = randomDarkColor();
		}
		// Pairs of x, y fractions, one pair per dot.
		for (int i = 0; i < dots.length; i++) {
			dots[i] = random.nextFloat();
		}
		// Without this the old code would stay on screen while getCode() already returns the new
		// one.
		invalidate();
	}

	private int randomDarkColor() {
		// Each channel is 0 to 159, so text and lines are always darker than the background of
		// 238, 238, 238.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
		// resolveSize keeps 80 x 36 dp unless the parent gives an exact size or a smaller maximum.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(238, 238, 238));

		paint.setStrokeWidth(2);
		for (int i = 0; i < DOT_COUNT; i++) {
			// Dots reuse the four line colours in turn: dot i takes lineColors[i % 4].
			paint.setColor(lineColors[i % LINE_COUNT]);
			canvas.drawPoint(dots[i * 2] * w, dots[i * 2 + 1] * h, paint);
		}

		// The width is split into equal cells, one character centred in each. With w = 240, cell =
		// 60 and the centres are 30, 90, 150 and 210.
		float cell = (float) w / CODE_LENGTH;
		paint.setTextSize(h * 0.7f);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < CODE_LENGTH; i++) {
			float x = cell * i + cell / 2;
			// ascent() is negative, so subtracting half of ascent + descent moves the baseline
			// down until the glyph's middle sits at h * (0.5 + shift).
			float y = h * (0.5f + shifts[i]) - (paint.ascent() + paint.descent()) / 2;
			paint.setColor(colors[i]);
			// save and restore keep each character's rotation from adding onto the next.
			canvas.save();
			canvas.rotate(angles[i], x, h / 2f);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			canvas.restore();
		}

		// The lines are drawn last so that they cross over the characters.
		paint.setStrokeWidth(1.5f);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(lineColors[i]);
			canvas.drawLine(lines[i * 4] * w, lines[i * 4 + 1] * h, lines[i * 4 + 2] * w, lines[i * 4 + 3] * h, paint);
		}
	}
}
