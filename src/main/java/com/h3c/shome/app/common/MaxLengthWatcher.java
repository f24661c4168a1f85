/*
 * Keeps an EditText within maxLen UTF-8 bytes and removes characters that are not allowed:
 * characters CommonUtils.isChinese or isCurrency flags, characters isSpecCode flags, and ASCII or
 * full-width semicolons. When a regex is supplied, any character it rejects is removed instead of
 * using those three checks. beforeTextChanged stores the old text in tmp. When the text really
 * changed, afterTextChanged first lets checkString rebuild the whole text for replacements and
 * multi-character changes. It then deletes one character before the cursor if the bytes still
 * exceed the limit, and otherwise checks that one character.
 */
package com.h3c.shome.app.common;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 
 * @Desc ：自定义字数限定和输入限定
 */
public class MaxLengthWatcher implements TextWatcher {
	//  输入的最大字节
	private int maxLen = 32; 
	// 之前输入的字符串
	private String tmp=""; 
	// true 接受中文,false 不接受中文
	private boolean isAccpetChinese = true; 
	// true 接受特殊字符,false 不接受特殊字符
	private boolean isAccpetSpecCode = true; 
	// true 接受分号,false 不接受分号
	private boolean isAccpetSemicolon = true; 
	/**
	 * When this is null, afterTextChanged does nothing; checkString writes the cleaned text back
	 * through this view.
	 */
	private EditText editText = null; // 应用的EditText
	// 数字型输入验证
	Pattern digits = null;
	
	/**
	 * @param maxLen 输入的最大字节
	 * @param rule 规则开关，1-禁用中文，2-禁用特殊字符，4-禁用分号
	 */
	public MaxLengthWatcher(int maxLen,int rule, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
		// 按位设置规则开关
		this.isAccpetChinese = (rule&1) == 0;
		this.isAccpetSpecCode = (rule&2) == 0;
		this.isAccpetSemicolon = (rule&4) == 0;
	}

	/**
	 * @param maxLen 输入的最大字节
	 * @param editText
	 */
	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}
	
	/**
	 * 
	 * @param maxLen 输入的最大字节
	 * @param digits 筛选规则（正则表达式）
	 * @param editText
	 */
	public MaxLengthWatcher(int maxLen,String digits, EditText editText) {
		this.maxLen = maxLen;
		// 正则规则
		this.digits = Pattern.compile(digits);
		this.editText = editText;
	}

	/**
	 * @param maxLen 输入的最大字节
	 * @param isAccpetChinese
	 * @param isAccpetSpecCode
	 * @param editText
	 */
	public MaxLengthWatcher(int maxLen, boolean isAccpetChinese, boolean isAccpetSpecCode, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.isAccpetChinese = isAccpetChinese;
		this.isAccpetSpecCode = isAccpetSpecCode;
	}
	
	/**
	 * Keeps the field defaults: 32 bytes, with every character accepted.
	 */
	public MaxLengthWatcher(EditText editText){
		this.editText = editText;
	}

	/**
	 * The snapshot in tmp is what checkString and afterTextChanged compare against to tell whether
	 * and how the text changed.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 获取改变前的字符串
		this.tmp = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 文本改变后校验长度和输入字符
	 *
	 * @param s
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (editText != null) {
			String str = s.toString();
			if (!str.equals(tmp)) {
				checkString(s);
				int selEndIndex;
				Editable editable = editText.getText();
				try {
					// UTF-8 counts an ASCII letter as 1 byte and a Chinese character as 3, so with
					// maxLen 4, typing 中 after "ab" gives 5 bytes and that character is removed.
					int len = editable.toString().getBytes("UTF-8").length;
					if (len > maxLen) {
						selEndIndex = Selection.getSelectionEnd(editable);
						// With the cursor at 0, the last character is removed instead; only one
						// character goes per call, and the method returns before the character
						// checks.
						if (selEndIndex == 0) {
							selEndIndex = editable.toString().length();
							KJLoger.debug("selEndIndex = "+selEndIndex);
						}
						editable.delete(selEndIndex - 1, selEndIndex);
						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Only the character just before the cursor is checked here, and a cursor at 0
				// skips all checks.
				selEndIndex = Selection.getSelectionEnd(s);
				if (selEndIndex - 1 >= 0) {
					if (digits != null) {
						if (!digits.matcher(str).matches()) {
							s.delete(selEndIndex - 1, selEndIndex);
						}
					} else {
						// 是否有文字输入
						if (!isAccpetChinese) {
							if(CommonUtils.isChinese(str.charAt(selEndIndex - 1)) || CommonUtils.isCurrency(str.charAt(selEndIndex - 1))){
								s.delete(selEndIndex - 1, selEndIndex);
							}
						}
						// 是否有特殊字符
						if (!isAccpetSpecCode) {
							if(CommonUtils.isSpecCode(str.charAt(selEndIndex - 1))){
								s.delete(selEndIndex - 1, selEndIndex);
							}
						}
						// 是否有分号输入
						if (!isAccpetSemicolon) {
							if(';' == str.charAt(selEndIndex - 1) ||
									'；' == str.charAt(selEndIndex - 1)){
								s.delete(selEndIndex - 1, selEndIndex);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 校验数据
	 */
	private void checkString (Editable s) {
		// 获取s替换过程中变化的字符串
		String str = s.toString();
		// 判断是否为替换，若长度差大于1则为粘贴
		if (((str.length() - tmp.length()) <= 1) && ((tmp.length() - str.length()) <= 1)) {
			// 判断是否有替换操作，若无不做区域处理
			if (!tmp.contains(str) && !str.contains(tmp)) {
				// This branch is reached only when the length changed by at most one character and
				// neither text contains the other, e.g. "abc" to "abxc", but not "abc" to "abcd".
				int selEndIndex = Selection.getSelectionEnd(s);

				if(selEndIndex >= 0 &&

						// 判断替换之前是否有这些字符串，若有不做区域处理
						!tmp.contains(str.substring(0, selEndIndex))) {

					StringBuilder sb = new StringBuilder(str);

					try {
						int len = sb.toString().getBytes("UTF-8").length;
						// First keeps only maxLen characters (StringBuilder.delete clamps an end
						// past the length), then drops trailing characters until the UTF-8 size
						// fits; with maxLen 4, "abcdef" is cut to "abcd".
						if (len > maxLen && maxLen < sb.length()) {
							sb.delete(maxLen,len);
						}
						while (sb.toString().getBytes("UTF-8").length > maxLen) {
							sb.delete(sb.length() - 1, sb.length());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 用于接收删减字符后的s
					StringBuilder newString = new StringBuilder();

					// 将字符串转换为字符并储存至ch数组内
					char[] ch = sb.toString().toCharArray();

					// 循环对字符进行判定，若有违规字符则不放入newString中
					for (int i = 0; i < ch.length; i++) {
						// When digits is set, it replaces the three flag checks for every
						// character.
						char c = ch[i];
						// 是否有文字输入
						if (digits != null) {
							if (!digits.matcher(String.valueOf(c)).matches()) {
								continue;
							}
						} else {
							if (!isAccpetChinese && (CommonUtils.isChinese(c) || CommonUtils.isCurrency(c))) {
								continue;
							}

							// 是否有特殊字符
							if (!isAccpetSpecCode && CommonUtils.isSpecCode(c)) {
								continue;
							}

							// 是否有分号输入
							if (!isAccpetSemicolon && (';' == c || '；' == c)) {
								continue;
							}
						}

						newString.append(c);
					}

					// setText replaces the whole content, so the cursor is restored afterwards,
					// clamped to the possibly shorter result.
					editText.setText(newString.toString());

					// 防止光标出现错乱的情况
					if (selEndIndex > newString.toString().length()) {
						selEndIndex = newString.toString().length();
					}

					// 替换过程中输入，光标置于指定位置
					editText.setSelection(selEndIndex);
				}
			}

		} else {
			// The length changed by two or more characters, as with a paste or a block delete.
			// Unlike the branch above there is no character-count cut, only removal from the end
			// until the bytes fit.
			int selEndIndex = Selection.getSelectionEnd(s);
			if(selEndIndex >= 0 &&

					// 判断替换之前是否有这些字符串，若有不做区域处理
					!tmp.contains(str.substring(0, selEndIndex))) {

                        StringBuilder sb = new StringBuilder(str);

                        try {
                        int len = sb.toString().getBytes("UTF-8").length;
                        while (sb.toString().getBytes("UTF-8").length > maxLen) {
                        sb.delete(sb.length() - 1, sb.length());
                     }
                    } catch (Exception e) {
                    e.printStackTrace();
                }

					// 用于接收删减字符后的s
					StringBuilder newString = new StringBuilder();

					// 将字符串转换为字符并储存至ch数组内
					char[] ch = sb.toString().toCharArray();
					// 循环对字符进行判定，若有违规字符则不放入newString中
					for (int i = 0; i < ch.length; i++) {
						char c = ch[i];
						// 是否有文字输入
						if (digits != null) {
							if (!digits.matcher(String.valueOf(c)).matches()) {
								continue;
							}
						} else {
							if (!isAccpetChinese && (CommonUtils.isChinese(c) || CommonUtils.isCurrency(c))) {
								continue;
							}

							// 是否有特殊字符
							if (!isAccpetSpecCode && CommonUtils.isSpecCode(c)) {
								continue;
							}

							// 是否有分号输入
							if (!isAccpetSemicolon && (';' == c || '；' == c)) {
								continue;
							}
						}

						newString.append(c);
					}

					editText.setText(newString.toString());

					// 防止光标出现错乱的情况
					if (selEndIndex > newString.toString().length()) {
						selEndIndex = newString.toString().length();
					}

					// 替换过程中输入，光标置于指定位置
					editText.setSelection(selEndIndex);

                    }
                }
	   }

}
