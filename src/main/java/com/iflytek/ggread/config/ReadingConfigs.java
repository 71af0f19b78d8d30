/*
 * Holds the reading view's settings (margins, font height, text color, brightness, background
 * type, timeout and page-turn options) and keeps one shared Paint in step with the font height and
 * text color. readSettingData fills an instance from the private file readsetting.data through
 * XmlConfigParser, and saveSettingData writes the values back as XML. setBackImageType derives the
 * body text color and a header/footer color from the background type and pushes that color to any
 * attached header, footer and battery views. Views must be attached with their setters before
 * setBackImageType runs, or they are not recolored.
 */
package com.iflytek.ggread.config;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.iflytek.ggread.widget.read.GuGuBatteryView;
import com.mftxtxs.novel.R;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.SkinManager;
import unnamed.XmlConfigParser;

public class ReadingConfigs {
	public int nTopMargin;
	private Integer topAndBottomColor;
	public int nViewWidth;
	public int nViewHeight;
	public int autoChangeMode;
	public int screen_time_out = -1;
	public int volumeKeyChangePage = 1;
	/**
	 * Shared by the reading view for drawing body text; setFontHeight and setTextColor update it
	 * so it matches the fields.
	 */
	public Paint mPaint = new Paint();
	public int nLineMargin;
	public int nLeftMargin;
	public int nRightMargin;
	public int nBottomMargin;
	
	public int nd;
	
	/** Views whose colors follow the background type **/
	private TextView timeTextView;
	private TextView bottomTextView;
	private TextView chapterNameTextView;
	private GuGuBatteryView batteryView;
	
	public int nTextColor = 0xFF7A6248;
	/**
	 * Until setBackImageType runs, the text color stays at the default above; once it runs for the
	 * white type, the color becomes the dark gray set in that method.
	 */
	public int nBackImgType = ReadingConfigs.BACK_IMG_TYPE_WHITE;
	public int nFontHeight = 25;
	public int nLight = 50;
	public int nSpaceHeight = 10;
	public static final int BACK_IMG_TYPE_YELLOW = 1;
	public static final int BACK_IMG_TYPE_PINK = 2;
	public static final int BACK_IMG_TYPE_WHITE = 3;
	public static final int BACK_IMG_TYPE_BLUE = 4;
	public static final int BACK_IMG_TYPE_BLACK = 5;
	/**
	 * These bounds and the step are not checked by setFontHeight, so callers must keep the font
	 * height between 15 and 55.
	 */
	public static final int maxFontHeight = 55;
	public static final int minFontHeight = 15;
	public static final int minLight = 230;
	public static final int stepFontHeight = 5;
	
	public ReadingConfigs(){
		mPaint.setColor(nTextColor);
		// The text size is the font height times the skin scale, e.g. 25 at a scale of 2.0 gives a
		// 50 px text size.
		mPaint.setTextSize(nFontHeight * SkinManager.scale);
		mPaint.setAntiAlias(true);
	}
	
	/**
	 * Loads the reading settings from the private settings file.
	 * @param rSet
	 * @param context
	 * @return 1 if the file was parsed, otherwise the parser's result or 0
	 */
	public static int readSettingData(ReadingConfigs rSet, Context context ){
		if(rSet == null ||context == null){
			return 0;
		}else{
			int ret = 0;
			// Same file saveSettingData writes, since openFileOutput stores files in the app's
			// files directory.
			String file = context.getFilesDir().getAbsolutePath() +"/readsetting.data";
			File tempFile = new File(file);
			if(tempFile.exists()){
				ret = XmlConfigParser.loadReadSettings(rSet,file);
				if(ret == 1){
					// The parser can set nFontHeight directly, so the setter is called again to
					// bring the paint's text size in line.
					rSet.setFontHeight(rSet.nFontHeight);
				}
			}
			// Runs even when the file is missing or parsing fails, so colors are always derived
			// from nBackImgType, whatever it currently holds.
			rSet.setBackImageType(rSet.nBackImgType);
			return ret;
		}
	}
	
	/**
	 * Drawable resource id of the current background type.
	 * @return
	 */
	public int getBackImage(){
		int resId = 0;
		switch(nBackImgType){
		case BACK_IMG_TYPE_YELLOW:
			resId  = R.drawable.gugu_read_background_yellow;
			break;
		case BACK_IMG_TYPE_PINK:
			resId  = R.drawable.gugu_read_background_pink;
			break;
		case BACK_IMG_TYPE_WHITE:
			resId  = R.drawable.gugu_read_background_white;
			break;
		case BACK_IMG_TYPE_BLUE:
			resId  = R.drawable.gugu_read_background_blue;
			break;
		case BACK_IMG_TYPE_BLACK:
			resId  = R.drawable.gugu_read_background_black;
			break;
		}
		
		// An unknown background type gives 0, meaning no drawable.
		return resId;
	}
	
	public Integer getTopAndBottomColor() {
		return topAndBottomColor;
	}
	
	/**
	 * Writes the reading settings as XML to the private settings file.
	 * @param context
	 * @return 1 on success, otherwise 0
	 */
	public int saveSettingData(Context context){
		if(context == null){
			return 0;
		}
		
		int ret = 0;
		// The XML is built by string concatenation; every value is an int, so nothing needs
		// escaping.
		String readSet = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ReadSetting>";
		
		readSet += "<fontSize>";
		readSet += nFontHeight;
		readSet += "</fontSize>";
		
		readSet += "<backImgType>";
		readSet += nBackImgType;
		readSet += "</backImgType>";
		
		readSet += "<brightValue>";
		readSet += nLight;
		readSet += "</brightValue>";
		
		readSet += "<screen_time_out>";
		readSet += screen_time_out;
		readSet += "</screen_time_out>";
		
		readSet += "<screen_time_out>";
		readSet += screen_time_out;
		readSet += "</screen_time_out>";
		
		readSet += "<nd>";
		readSet += nd;
		readSet += "</nd>";
		
		readSet += "<autoChangeMode>";
		readSet += autoChangeMode;
		readSet += "</autoChangeMode>";
		
		readSet += "<changePageByVolumeKey>";
		readSet += volumeKeyChangePage;
		readSet += "</changePageByVolumeKey>";
		
		readSet += "</ReadSetting>";
		
		FileOutputStream fo = null;
		try {
            // MODE_PRIVATE replaces any earlier contents of the file.
            fo = context.openFileOutput("readsetting.data", Context.MODE_PRIVATE);
            fo.write(readSet.getBytes());
            // Set only after the write returns, so any exception leaves the result at 0.
            ret = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Close errors are only logged and do not change the result.
                if(fo != null){
                    fo.close();
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		
		return ret;
		
	}
	
	public void setBackImageType(int type){
		this.nBackImgType = type;
		int rscColor = 0;
		// Pink and white keep this dark gray default; the other types override it.
		int textColor = 0xFF333333;
		int resId = 0;
		switch(nBackImgType){
		case BACK_IMG_TYPE_YELLOW:
			textColor = 0xFF380707;	
			rscColor = 0xFF7C625D;
			resId  = R.drawable.gugu_read_background_yellow;
			break;
		case BACK_IMG_TYPE_PINK:
			rscColor = 0xFF836D6D;
			resId  = R.drawable.gugu_read_background_pink;
			break;
		case BACK_IMG_TYPE_WHITE:
			rscColor = 0xFF999999;
			resId  = R.drawable.gugu_read_background_white;
			break;
		case BACK_IMG_TYPE_BLUE:
			textColor = 0xFFFFFFFF;
			rscColor = 0xFF55819C;
			resId  = R.drawable.gugu_read_background_blue;
			break;
		case BACK_IMG_TYPE_BLACK:
			textColor = 0xFF696969;	
			rscColor = 0xFF4E4E4E;
			resId  = R.drawable.gugu_read_background_black;
			break;
		}
		// For an unknown type resId stays 0, so only nBackImgType changes and the colors stay as
		// they were.
		if(resId != 0){
			setTextColor(textColor);
			topAndBottomColor = rscColor;
			// apply the header/footer color to the attached views
			if(chapterNameTextView != null)
				chapterNameTextView.setTextColor(rscColor);
			if(timeTextView != null)
				timeTextView.setTextColor(rscColor);
			if(bottomTextView != null)
				bottomTextView.setTextColor(rscColor);
			// The battery view gets no color here; it is only redrawn.
			if(batteryView != null)
				batteryView.invalidate();
		}
	}
	
	/**
	 * Sets the font height and updates the paint's text size.
	 * @param h
	 */
	public void setFontHeight(int h){
		nFontHeight = h;
		if(mPaint != null)
			mPaint.setTextSize(nFontHeight * SkinManager.scale);
	}
	
	/**
	 * Sets the text color and updates the paint.
	 * @param color
	 */
	public void setTextColor(int color){
		nTextColor = color;
		if(mPaint != null)
			mPaint.setColor(nTextColor);
	}
	
	/**
	 * @param view
	 */
	public void setChapterNameTextView(TextView view){
		this.chapterNameTextView = view;
	}
	
	/**
	 * @param view
	 */
	public void setTimeTextView(TextView view){
		this.timeTextView = view;
	}

	/**
	 * @param view
	 */
	public void setBottomTextView(TextView view){
		this.bottomTextView = view;
	}
	
	/**
	 * @param view
	 */
	public void setBatteryView(GuGuBatteryView view){
		this.batteryView = view;
	}
}
