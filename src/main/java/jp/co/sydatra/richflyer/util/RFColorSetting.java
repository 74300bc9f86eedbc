/*
 * Derives notification UI styling from one hex colour code held in a static field. The constructor
 * sets that field and saves it through RFPreferences, and colorCheck reloads it from preferences
 * while it is still null. createTextColor picks black or white text for contrast with that colour.
 * The three Color* methods build rounded GradientDrawables from it and return null when no colour
 * is set.
 */
package jp.co.sydatra.richflyer.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import jp.co.sydatra.richflyer.R;

public class RFColorSetting {
    //Hex変換した値をint型に変換
    public static int HexToInt(String hexString){
        char[] hexChars = hexString.toCharArray();
        return Character.digit(hexChars[0], 16) * 16 + Character.digit(hexChars[1], 16);
    }

    //カラーコードを設定
    public RFColorSetting(Context context,String code){
        // These fields are static, so the most recently constructed instance decides the colour
        // for every static method.
        color = code;
        RFColorSetting.context = context;
        RFPreferences.setColorCodeSetting(context,code);
    }

    //カラーコードが設定されているかを確認
    public static boolean colorCheck(Context context){
        if (color == null){
            color = RFPreferences.getColorCodeSetting(context);
        }
        // Once color is non-null it is not reloaded here, so a later change in preferences is not
        // seen until the constructor runs again.
        return !color.equals("");
    }

    //テキストの色設定
    public static String createTextColor(){
        int bright = 0;

        if (color == null || color.equals("")){
            return "#ffffff";
        } else {
            // Expects "#RRGGBB": the leading character is dropped and the rest is split into
            // pairs. substring(4) takes everything that remains, and HexToInt reads only its first
            // two characters.
            String hex = color.substring(1);

            int r = HexToInt(hex.substring(0, 2));
            int g = HexToInt(hex.substring(2, 4));
            int b = HexToInt(hex.substring(4));

            float[] hsv = new float[3];
            Color.RGBToHSV(r, g, b, hsv);

            // Black text is chosen only when the colour is both bright (HSV value above 0.6) and
            // pale (saturation below 0.5). For "#FFEE00" the value is 1.0 but the saturation is
            // also 1.0, so bright ends at 1 and the text stays white.
            if (hsv[2] > 0.6) {
                bright = 1;
            }

            if (hsv[1] < 0.5) {
                bright += 1;
            }

            if (bright == 2) {
                return "#000000";
            } else {
                return"#ffffff";
            }
        }
    }

    //タイトルの背景色設定
    public static GradientDrawable ColorBackTitle(Context context) {
        if(colorCheck(context)){
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The stroke colour has zero alpha, so the 5px border is invisible and only the
            // rounded fill shows.
            gradientDrawable.setStroke(5, Color.parseColor("#00ffffff"));
            gradientDrawable.setCornerRadius(5);
            gradientDrawable.setColor(Color.parseColor(color));

            return gradientDrawable;
        }
        return null;
    }


    //全体の背景を設定する
    public static GradientDrawable ColorBackDetail(Context context) {
        if(colorCheck(context)){
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(5, Color.parseColor(color));
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.richFlyerColorDetailBackground));

            return gradientDrawable;
        }
        return null;
    }

    //ボタンの背景色設定
    public static GradientDrawable ColorBackButton(Context context) {
        if(colorCheck(context)){
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(5, Color.parseColor(color));
            gradientDrawable.setCornerRadius(20);
            gradientDrawable.setColor(Color.parseColor(color));
            return gradientDrawable;
        }
        return null;
    }

    public static Context context;
    public static String color = null;
}
