package com.elsarel.android.sanfran.util;

import android.content.Context;
import android.graphics.Color;

import com.elsarel.android.sanfran.R;

/**
 * Screen helpers: colors for agencies and dp to pixel conversion.
 */
public class Display {

    /**
     * The same color with its alpha scaled by alpha (0..1).
     */
    public static int changeAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * Color resource of an agency's tags and badges: 0 Muni, 1 rail (BART), 2 AC Transit; any
     * other id gets Muni's.
     */
    public static int getColorForBusAgency(Context context, int agencyId) {
        switch (agencyId) {
            case 1:
                return R.color.rail;
            case 2:
                return R.color.actransit;
            default:
                return R.color.muni;
        }
    }

    /**
     * Color resource of the text drawn on getColorForBusAgency.
     */
    public static int getTextColorForBusAgency(Context context, int agencyId) {
        switch (agencyId) {
            case 1:
                return R.color.rail_text;
            case 2:
                return R.color.actransit_text;
            default:
                return R.color.muni_text;
        }
    }
}
