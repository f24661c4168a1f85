/*
 * Orders Device objects by getEleName. Names without Chinese characters come before names
 * containing any, and two such names compare by String.compareTo. When both names contain Chinese,
 * a name holding an ASCII letter goes first; otherwise they compare by toneless lowercase pinyin
 * from pinyin4j. string2AllTrim is shared by both pinyin helpers.
 */
package com.h3c.shome.app.common;

import com.h3c.shome.app.data.entity.Device;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinComparator implements Comparator<Device> {
	@Override
	public int compare(Device o1, Device o2) {
		int ret = 1;
	    // 获取比较的名称
	    String dev1 = o1.getEleName();
	    String dev2 = o2.getEleName();
	    boolean dev1cc = CommonUtils.isContainChinese(dev1);
	    boolean dev2cc = CommonUtils.isContainChinese(dev2);
	    boolean dev1ce = isContainEnglish(dev1);
	    boolean dev2ce = isContainEnglish(dev2);
	    if (dev1cc && !dev2cc) {
	        // 前一个中文后一个字母、符号 返回字母、符号
	        ret = 1;
	    } else if (!dev1cc && dev2cc){
	        // 前一个字母、符号后一个中文 返回字母、符号
	        ret = -1;
	    } else if (!dev1cc && !dev2cc){
	        // 前一个字母、符号后一个字母、符号 按照字符串顺序
	        ret = dev1.compareTo(dev2);
	    } else {
	    	// 都含中文时，含英文字母的排在前面，否则按照拼音顺序
	    	if (dev1ce && !dev2ce) {
	    		ret = -1;
	    	} else if (!dev1ce && dev2ce) {
				ret = 1;
	    	} else {
		        // Both names are converted before comparing, so "客厅" and "卧室" compare as "keting"
		        // and "woshi", and the first sorts earlier.
		        dev1 = getPinyin(dev1);
		        dev2 = getPinyin(dev2);
		        ret = dev1.compareTo(dev2);    
	    	}
	    }
		return ret;
	}

	/**
	 * Tests for ASCII letters only, stopping at the first one found; an empty name gives false.
	 */
	private boolean isContainEnglish(String devname) {
		boolean isContain = false;
		char[] dev = devname.toCharArray();
		for (int j = 0; j < dev.length; j++) {
			if ((dev[j] >= 'a' && dev[j] <= 'z') ||
				(dev[j] >= 'A' && dev[j] <= 'Z')) {
				isContain = true;
				break;
			} else {
				isContain = false;
			}
		}
		
		return isContain;
	}

	/**
	 * Expects a non-empty name, since dev[0] on an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean isFirstEnglish(String devname) {
		char[] dev = devname.toCharArray();
		return (
			(dev[0] >= 'a' && dev[0] <= 'z') ||
			(dev[0] >= 'A' && dev[0] <= 'Z')
		);
	}

    /**
    * 获取汉字串拼音首字母，英文字符不变
    * 
    * @param str 汉字串
    * @return 汉语拼音首字母
    */
    private String getPinYinHeadChar(String str) {
	
	    if(str == null || str.equals("")) return "";
	
	    String convert = "";
	
	    for (int j = 0; j < str.length(); j++) {
		
		    char word = str.charAt(j);
		
		    // pinyin4j returns null for a character without a Chinese reading, and that character
		    // is kept as is. For a character with several readings only the first is used, so "中国"
		    // gives "ZG".
		    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
		    if (pinyinArray != null) {
			    convert += pinyinArray[0].charAt(0);
		    } else {
			    convert += word;
		    }
	    }       

	    return string2AllTrim(convert).toUpperCase();      
    }
    
    /**
    * 将字符串中的中文转化为拼音,其他字符不变
    * 
    * @param inputString
    * @return
    */
    private String getPinyin(String inputString) {
	    if(inputString == null || inputString.equals("")) return "";
        String output = "";
	    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);//输出小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不带声调
	    try {

		    // The empty separator joins syllables directly, and non-Chinese characters pass
		    // through; if the format is rejected, output stays empty and compares as "".
		    output = PinyinHelper.toHanyuPinyinString(inputString, format, "");
			
			
	    } catch (BadHanyuPinyinOutputFormatCombination e) {
		
		    e.printStackTrace();
	    }
    
		return string2AllTrim(output).toLowerCase();   
	}

    /**
     * 去除字符串的空格
     * @param value
     * @return
     */
     public static String string2AllTrim(String value) {
         if (null == value || value.equals("")) {
             return "";
         } else {
             // Removes surrounding whitespace and every ASCII space inside, so " a b " becomes
             // "ab"; other whitespace inside is kept.
             return value.trim().replace(" ", "");
         }
     }
}
