/*
 * Turns emoticon codes in text into images or into placeholder text. getExpressionString and
 * getCutExpressionString first pass the text through dealBadExpression, which rewrites matches of
 * Expressions.emojiAllZhengze that isEmoji rejects. They then call dealExpression2, which puts an
 * ImageSpan over each match of the given pattern. Images come from an R.drawable field looked up
 * by reflection, or from assets when the file name contains "emoji/". Image size starts at 60dp
 * and is scaled by screen width. getPlatExpressionString instead returns plain text in which
 * recognised codes become "[表情]".
 */
package com.renvefen.renvefen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//表情辅助类
public class ExpressionUtil {
	
    /**
     * True on API 16 (JELLY_BEAN) and above. Callers use it to choose between real emoji
     * characters and the "[表情]" placeholder.
     */
    public static final Boolean isSystemEmojiSupport() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

	/**
	 * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	*/
    public static  void dealExpression(Context context,SpannableString spannableString, Pattern patten, int start) throws Exception  {
		// The matched text itself is used as the R.drawable field name. A missing field throws
		// NoSuchFieldException out to the caller, and matches before start are skipped.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
		
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = Integer.parseInt(field.get(null).toString());
			
			if (Constant.DEBUG_STATUS) Log.d("Key resId: ", String.valueOf(resId));

			if (resId != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), resId);
				// Example: at density 2.0, 60dp gives 120px; on a 720px-wide screen
				// bqWidthByScreen scales it by 0.8 to 96px square.
				int bq_wh = dip2px(context, 60);
				bq_wh = bqWidthByScreen(context,bq_wh);
				// resize
				bitmap = Bitmap.createScaledBitmap(bitmap, bq_wh, bq_wh, true);
				ImageSpan imageSpan = new ImageSpan(bitmap);
				
				// 计算该图片名字的长度，也是要替换的字符串的长度
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				//是否到了表情符号的最后一个
				if (end < spannableString.length()) { 
					// 如果整个字符串还未验证完，则继续。。。
					dealExpression(context, spannableString, patten, end);
				}
				// After one image is set, the rest of the string is handled by recursing from end
				// with a new matcher, so each call sets at most one span and the recursion depth
				// grows with the number of images.
				break;
			}
		}
	}

    /**
     * Same walk as dealExpression, but the key is mapped through Expressions.getFileName and load
     * errors are caught. A match with no image keeps its text, and scanning still goes on after
     * it.
     */
    private static void dealExpression2(Context context,SpannableString spannableString, Pattern patten, int start) {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }

            // 计算该图片名字的长度，也是要替换的字符串的长度
            int end = matcher.start() + key.length();
            Bitmap bitmap = null;
            String file_key = Expressions.getFileName(key);
            // Names without "emoji/" are drawable resource names; names with it are asset paths
            // read by Utility.getImageFromAssetsFile.
            if(file_key.indexOf("emoji/") == -1){//非emoji
                try{
                    Field field = R.drawable.class.getDeclaredField(file_key);
                    int resId = Integer.parseInt(field.get(null).toString());
                    if (resId != 0) {
                        bitmap = BitmapFactory.decodeResource(
                                context.getResources(), resId);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else{//emoji
                bitmap = Utility.getImageFromAssetsFile(context,file_key);
            }

            if(bitmap != null){
                int bq_wh = dip2px(context, 60);
                bq_wh = bqWidthByScreen(context,bq_wh);
                // resize
                bitmap = Bitmap.createScaledBitmap(bitmap, bq_wh, bq_wh, true);
                ImageSpan imageSpan = new ImageSpan(bitmap);
                spannableString.setSpan(imageSpan, matcher.start(), end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            //是否到了表情符号的最后一个
            if (end < spannableString.length()) {
                // 如果整个字符串还未验证完，则继续。。。
                dealExpression2(context, spannableString, patten, end);
            }
            break;
        }
    }

	//Deal Expressions when on Android os/platform
	public static String dealExpression3(Context context,String str, Pattern patten, int start){
		// The pattern needs a capturing group 1, since its text is what gets tested and replaced.
		// replace changes every occurrence in the string, and the matcher is rebuilt over the new
		// string, so each search starts again from the beginning.
		String returnstr = str;
		Matcher matcher = patten.matcher(returnstr);
		while (matcher.find()) {
			String key = matcher.group();
			KwwLog.d("Key", key);
			String bqtext = matcher.toMatchResult().group(1);
			
			if(ExpressionUtil.isEmoji(bqtext, Expressions.expressionZhengze())){
				returnstr = returnstr.replace(bqtext, "[表情]");
			}
			matcher = patten.matcher(returnstr);
		}
		return returnstr;
	}

    //避免生成错误的UTF8字
    public static String dealBadExpression(Context context,String str, Pattern patten){
        // last_start marks where the next handled match may begin. Because the matcher is rebuilt
        // over the changed string after each match, earlier matches are found again and skipped
        // through it. Example: a rejected code at index 5 on an API below 16 becomes "[表情]", which
        // is 4 characters long, so last_start is 9.
        int last_start = 0;
        String returnstr = str;
        Matcher matcher = patten.matcher(returnstr);
        while (matcher.find()) {
            if (matcher.start() < last_start) {
                continue;
            }
            String key = matcher.group();
            String[] expressionEmojis = Expressions.expressionEmojis;
            String tmp_key = key;
            //判断是否为非法表情字符,如果是非法的,特殊处理一下
            if(!isEmoji(tmp_key, Expressions.expressionZhengze())){
                if(ExpressionUtil.isSystemEmojiSupport()){//系统版本支持就显示真实表情,否则显示[表情]
                    tmp_key = Utility.unicodeToUtf8(tmp_key); //utf8displaychar
                    returnstr = returnstr.replace(key, tmp_key);
                    last_start = matcher.start() + tmp_key.length();
                }else{
                    tmp_key = "[表情]";//utf8displaychar
                    returnstr = returnstr.replace(key, tmp_key);
                    last_start = matcher.start() + tmp_key.length();
                }
            } else {
                last_start = matcher.start() + key.length();
            }
            matcher = patten.matcher(returnstr);
        }
        return returnstr;
    }

	/**
	 * Returns every match in order, duplicates included. Each match is replaced with "[emoji]" and
	 * the search restarts, so the next find moves past it; matching ignores case.
	 */
	public static ArrayList<String> getExpressionKeys(Context context,String s, String zhengze, int start){
		ArrayList<String> al = new ArrayList<String>(); 
		
		Pattern patten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		Matcher matcher = patten.matcher(s);
		while(matcher.find()){
			String key = matcher.group();
			int matcher_start = matcher.start();
			int end = matcher_start + key.length();
			
			al.add(key);
			
			s = s.substring(0,matcher_start)+"[emoji]"+s.substring(end);
			matcher = patten.matcher(s);
		}
		return al;
	}
	
	//判断是否为标准的表情字符
	public static Boolean isEmoji(String str,String zhengze){
		// A code counts as standard only if its first character is a backslash and the pattern is
		// found somewhere in it. An empty str makes substring throw
		// StringIndexOutOfBoundsException.
		Boolean is = false;
		if(str.substring(0, 1).equals("\\")){//判断首字符
            Pattern patten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
            Matcher matcher = patten.matcher(str);
            if(matcher.find()){
                is = true;
            }
		}
		return is;
	}
	
	// 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
        // The bad codes are rewritten first, so the spans are set on the cleaned text and their
        // offsets match it.
        String s = dealBadExpression(context, str, Pattern.compile(Expressions.emojiAllZhengze()));
		SpannableString spannableString = new SpannableString(s);
		Pattern patten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		dealExpression2(context, spannableString,patten, 0);
		return spannableString;
	}

	public static String  getPlatExpressionString(Context context, String str){
        str = dealBadExpression(context,str,Pattern.compile(Expressions.emojiAllZhengze()));
		String zhengze = Expressions.emojiZhengze();
		if(isSystemEmojiSupport()){
		    // On API 16 and above the unicode escapes are turned into characters before the
		    // placeholder pass.
		    str = Utility.unicodeToUtf8(str);
		}

		Pattern patten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		return  dealExpression3(context,str,patten,0);
	}

	// 对spanableString进行正则判断，并截取长度
	public static SpannableString getCutExpressionString(Context context, String str, String zhengze, int max_length) {
        str = dealBadExpression(context, str, Pattern.compile(Expressions.emojiAllZhengze()));
		if(str.length() > max_length){
			str = str.substring(0, max_length);
			String str_deli = "/kwwU/";
			String str_tmp = str.replace("\\u", str_deli);
			String[] x = str_tmp.split(str_deli);
			if(x.length > 1){
				int yushu = x.length % 2;
		    if(yushu == 1){
		      if(x[x.length - 1].length() != x[x.length - 2].length()){
		        ArrayList<String> al=new ArrayList<String>(Arrays.asList(x));
		        al.remove(al.size()-1);
		        al.remove(al.size()-1);
		        x = al.toArray(new String[al.size()]);
		        String kww_utfstr = TextUtils.join(str_deli, x);
		        str = kww_utfstr.replace(str_deli, "\\u") + "...";
		      }
		    }else{
		      ArrayList<String> al=new ArrayList<String>(Arrays.asList(x));
		      al.remove(al.size()-1);
		      x = al.toArray(new String[al.size()]);
		      String kww_utfstr = TextUtils.join(str_deli, x);
		      str = kww_utfstr.replace(str_deli, "\\u") + "...";
		    }
			}else{
				str = x[0] + "...";
			}
		}
		SpannableString spannableString = new SpannableString(str);
		Pattern patten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try {
			dealExpression2(context, spannableString, patten, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 60dp at density 1.5 gives
     * 90.5, which becomes 90.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 按屏幕宽度缩放表情尺寸
    private static int bqWidthByScreen(Context context,int bq_width){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int new_width = 0;
        if(width <= 240){
            new_width= (int) (bq_width * 0.5);
        }else  if(width > 240 && width <= 320){
            new_width= (int) (bq_width * 0.5);
        } else  if(width > 320 && width <= 480){
            new_width= (int) (bq_width * 0.6);
        }else if(width > 480 && width <= 540){
            new_width= (int) (bq_width * 0.7);
        }else if(width > 540 && width <= 720){
            new_width= (int) (bq_width * 0.8);
        }else{
            new_width= (int) (bq_width * 1.3);
        }
        return new_width;
    }

    /**
     * Uses the same drawable-or-asset rule as dealExpression2. It returns null for an empty key, a
     * missing drawable field or a zero resource id.
     */
    public static Bitmap getBitmap(Context context, String file_key){
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(file_key)){
            if(file_key.indexOf("emoji/") < 0){//非emoji
                int resId = 0;
                try{
                    Field field = R.drawable.class.getDeclaredField(file_key);
                    try{
                        resId = Integer.parseInt(field.get(null).toString());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }catch(NoSuchFieldException e){
                    e.printStackTrace();
                }

                if (resId != 0) {
                    bitmap = BitmapFactory.decodeResource(
                            context.getResources(), resId);
                }
            } else{//emoji
                bitmap = Utility.getImageFromAssetsFile(context,file_key);
            }
        }
        return bitmap;
    }
}
