package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.km.natureframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement for the maker's text art screen (not to be had). The user types text and picks its
 * size, colour and font; Done renders it to a transparent PNG and returns the file's path in
 * "textimgurl". Back returns RESULT_CANCELED. The icon extras of TextArtConstants style the screen.
 */
public class TextArtLibActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

	private static final int[] COLOURS = { 0xFF000000, 0xFFFFFFFF, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
			0xFF43A047, 0xFF1E88E5, 0xFF8E24AA };
	private static final int MIN_TEXT_SIZE = 20;

	private EditText textView;
	private int colour = COLOURS[0];
	private Typeface typeface = Typeface.SANS_SERIF;
	private float textSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textart_activity);
		Intent intent = getIntent();
		textView = (EditText) findViewById(R.id.textart_text);
		View back = findViewById(R.id.textart_back);
		View done = findViewById(R.id.textart_done);
		SeekBar sizeBar = (SeekBar) findViewById(R.id.textart_size);
		if (intent.getIntExtra(TextArtConstants.EXTRA_BACK_ICON, 0) != 0) {
			back.setBackgroundResource(intent.getIntExtra(TextArtConstants.EXTRA_BACK_ICON, 0));
		}
		if (intent.getIntExtra(TextArtConstants.EXTRA_DONE_ICON, 0) != 0) {
			done.setBackgroundResource(intent.getIntExtra(TextArtConstants.EXTRA_DONE_ICON, 0));
		}
		if (intent.getIntExtra(TextArtConstants.EXTRA_SCREEN_BACKGROUND, 0) != 0) {
			findViewById(R.id.textart_root).setBackgroundResource(intent.getIntExtra(TextArtConstants.EXTRA_SCREEN_BACKGROUND, 0));
		}
		if (intent.getIntExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, 0) != 0) {
			sizeBar.setThumb(getResources().getDrawable(intent.getIntExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, 0)));
		}
		if (intent.getIntExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, 0) != 0) {
			sizeBar.setProgressDrawable(getResources().getDrawable(intent.getIntExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, 0)));
		}
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		sizeBar.setOnSeekBarChangeListener(this);
		sizeBar.setProgress(60);
		onProgressChanged(sizeBar, sizeBar.getProgress(), false);
		((RadioGroup) findViewById(R.id.textart_fonts)).setOnCheckedChangeListener(this);

		LinearLayout colourBar = (LinearLayout) findViewById(R.id.textart_colours);
		for (int c : COLOURS) {
			View swatch = new View(this);
			swatch.setBackgroundColor(c);
			swatch.setTag(c);
			swatch.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(4, 4, 4, 4);
			colourBar.addView(swatch, params);
		}
		textView.setTextColor(colour);
	}

	@Override
	public void onClick(View view) {
		if (view.getTag() != null) {
			colour = (Integer) view.getTag();
			textView.setTextColor(colour);
		} else if (view.getId() == R.id.textart_done) {
			String text = textView.getText().toString();
			if (text.trim().length() == 0) {
				Toast.makeText(this, R.string.textart_msg_enter_text, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				setResult(RESULT_OK, new Intent().putExtra("textimgurl", renderText(text)));
			} catch (IOException e) {
				Log.v("KM", "Error saving text image", e);
				setResult(RESULT_CANCELED);
			}
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Draws the text's lines on a transparent bitmap just large enough and saves it as a PNG. */
	private String renderText(String text) throws IOException {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(colour);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		String[] lines = text.split("\n");
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		int padding = (int) (textSize / 4);
		float width = 1;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * padding,
				(int) Math.ceil(lineHeight * lines.length) + 2 * padding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], padding, padding - metrics.ascent + i * lineHeight, paint);
		}
		File file = new File(getCacheDir(), "textart_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		bitmap.recycle();
		return file.getAbsolutePath();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.textart_font_serif) {
			typeface = Typeface.SERIF;
		} else if (checkedId == R.id.textart_font_mono) {
			typeface = Typeface.MONOSPACE;
		} else if (checkedId == R.id.textart_font_bold) {
			typeface = Typeface.DEFAULT_BOLD;
		} else {
			typeface = Typeface.SANS_SERIF;
		}
		textView.setTypeface(typeface);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		textSize = (MIN_TEXT_SIZE + progress) * getResources().getDisplayMetrics().density;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
