package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * Drawable 工具类
 */

public class DrawableUtils {

    /**
     * 将 dp 转成 px 值
     *
     * @param context 上下文
     * @param dip     dp 值
     * @return px 值
     */
    public static int getDip(Context context, float dip) {
        // The cast truncates toward zero: 3 dp at density 1.5 gives 4.5 px, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取 BitmapDrawable对象
     */
    public static Drawable getBitmapDrawable(String path) {
        // Loaded through the class loader from the classpath, not through AssetManager. Any
        // exception or OutOfMemoryError returns null, so callers must handle null.
        final String drawablePath = "assets/mobi/zendanix/sdk/" + path;
        try (InputStream stream = DrawableUtils.class.getClassLoader().getResourceAsStream(drawablePath)) {
            return BitmapDrawable.createFromStream(stream, drawablePath);
        } catch (Exception e) {
            DebugLog.toException(e);
        } catch (OutOfMemoryError e) {
            DebugLog.toException(e);
        }
        return null;
    }

    /**
     * 获取不带边框的圆角矩形
     *
     * @param context   上下文
     * @param color     颜色
     * @param cornerDips 圆角大小(dp)
     * @return GradientDrawable
     */
    public static GradientDrawable draw(Context context, int color,
                                        int cornerDips) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);// 内容颜色
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(getDip(context, cornerDips));
        return gradientDrawable;
    }

    /**
     * 获取不带边框的圆角矩形
     *
     * @param context     上下文
     * @param color       颜色
     * @param topLeft     左上角圆角大小(dp)
     * @param topRight    右上角圆角大小(dp)
     * @param bottomRight 右下角圆角大小(dp)
     * @param bottomLeft  左下角圆角大小(dp)
     * @return GradientDrawable
     */
    public static GradientDrawable draw(Context context, int color,
                                        int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);// 内容颜色
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes an x and a y radius per corner, in order top-left, top-right,
        // bottom-right, bottom-left. Equal pairs give circular corners. For example, topLeft 8 at
        // density 2 puts 16 px in radius[0] and radius[1].
        float[] radius = new float[8];
        radius[0] = getDip(context, topLeft);
        radius[1] = getDip(context, topLeft);
        radius[2] = getDip(context, topRight);
        radius[3] = getDip(context, topRight);
        radius[4] = getDip(context, bottomRight);
        radius[5] = getDip(context, bottomRight);
        radius[6] = getDip(context, bottomLeft);
        radius[7] = getDip(context, bottomLeft);
        gradientDrawable.setCornerRadii(radius);
        return gradientDrawable;
    }
}
