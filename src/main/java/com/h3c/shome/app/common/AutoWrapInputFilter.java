package com.h3c.shome.app.common;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * 按显示宽度自动换行: breaks the text with a newline before the character that would make a line
 * wider than width pixels, measured with the view's paint.
 */
public class AutoWrapInputFilter implements InputFilter {

	private final TextView view;
	private final int width;

	public AutoWrapInputFilter(TextView view, int width) {
		this.view = view;
		this.width = width;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		TextPaint paint = view.getPaint();
		SpannableStringBuilder result = new SpannableStringBuilder();

		// The line the insertion starts in already holds the text of dest before dstart.
		int destLineStart = dstart;
		while (destLineStart > 0 && dest.charAt(destLineStart - 1) != '\n') {
			destLineStart--;
		}
		float used = destLineStart < dstart ? Layout.getDesiredWidth(dest, destLineStart, dstart, paint) : 0;

		int lineStart = start;
		for (int index = start; index < end; index++) {
			if (source.charAt(index) == '\n') {
				result.append(source.subSequence(lineStart, index + 1));
				lineStart = index + 1;
				used = 0;
				continue;
			}
			// A line keeps at least one character, even one wider than width.
			if ((index > lineStart || used > 0)
					&& used + Layout.getDesiredWidth(source, lineStart, index + 1, paint) > width) {
				result.append(source.subSequence(lineStart, index));
				result.append('\n');
				lineStart = index;
				used = 0;
			}
		}
		if (lineStart < end) {
			result.append(source.subSequence(lineStart, end));
		}
		return result;
	}

}
