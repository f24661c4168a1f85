/*
 * Cuts text being inserted into a TextView so it fits a pixel width measured with the view's own
 * paint, ending a cut run with "...". The returned builder replaces the inserted range. Only the
 * inserted source is measured, never the text already in dest.
 */
package com.h3c.shome.app.common;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * 按显示宽度截断输入内容，超出部分以"..."结尾
 */
public class LengthLimitInputFilter implements InputFilter {

	private final TextView view;
	private final int width;

	public LengthLimitInputFilter(TextView view, int width) {
		this.view = view;
		this.width = width;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		TextPaint paint = view.getPaint();
		SpannableStringBuilder result = new SpannableStringBuilder();
		boolean temp = false;
		boolean hasAppend = false;

		for (int index = start; index < end; index++)
		{
			// Width is measured from start to the current character, and temp stops measuring
			// until a newline. Example: with start 0, an overflow at index 10 keeps characters 0
			// to 6 plus "...", dropping 7 to 10.
			if (!temp && Layout.getDesiredWidth(source, start, index + 1, paint) > width)
			{
				// 宽度超出限制，去掉末尾三个字符并追加省略号
				if ((index - 3) > start)
				{
					result.append(source.subSequence(start, index - 3));
					result.append("...");
				}
				else
				{
					result.append(source.subSequence(start, index));
				}
				hasAppend = true;
				temp = true;
			}
			if (source.charAt(index) == '\n' && temp)
			{
				start = index;
				hasAppend = true;
				temp = false;
			}
		}
		// The last segment did not go over the width, so it is kept.
		if (start < end && !temp)
		{
			result.append(source.subSequence(start, end));
		}
		return result;
	}
	
}
