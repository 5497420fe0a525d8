/*
 * Converts dp sizes to pixels and builds drawables for the payment UI. getBitmapDrawable loads an
 * image from the class-loader path under a fixed assets prefix and returns null if that fails. The
 * two draw overloads build filled rectangle drawables whose corner radius, and stroke width where
 * given, go through getDip.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.io.InputStream;

public class DrawableUtil {

	/**
	 * Truncates toward zero rather than rounding, so 2.7 dp at density 2.0 gives 5.4 and returns
	 * 5.
	 */
	public static int getDip(Context context, float size) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				size, context.getResources().getDisplayMetrics());
	}

	public static Drawable getBitmapDrawable(String path) {
		path = "assets/mobi/zendanix/sdk/" + path;
		Drawable bd = null;
		// The resource is looked up through the class loader, not the Android AssetManager, so the
		// path must match a classpath entry.
		try (InputStream is = DrawableUtil.class.getClassLoader().getResourceAsStream(path)) {
			bd = BitmapDrawable.createFromStream(is, path);
		} catch (Exception e) {
			DebugLog.toException(e);
		} catch (OutOfMemoryError e) {
			DebugLog.toException(e);
		}
		return bd;
	}

	/**
	 *
	 * @param color
	 *            背景填充色
	 * @param cornerRadius
	 *            圆角 dp
	 * @param strokeColor
	 *            边框颜色
	 * @param strokeWidth
	 *            边框宽度
	 */
	public static GradientDrawable draw(Context context,
			 int color, int cornerRadius,
			int strokeColor, float strokeWidth) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(getDip(context, cornerRadius));
		gd.setStroke(getDip(context, strokeWidth), strokeColor);
		return gd;
	}

	public static GradientDrawable draw(Context context,
			 int color, int cornerRadius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(getDip(context, cornerRadius));
		return gd;
	}

	public static int dipToPixels(Context context,int dipValue){
		float scale=context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the cast to round half up, unlike getDip: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return  (int) (dipValue*scale+0.5f);
	}
}
