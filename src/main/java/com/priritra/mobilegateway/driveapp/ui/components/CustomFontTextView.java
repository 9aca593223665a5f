/*
 * TextView that takes a font and a text color from two custom XML attributes. The font index picks
 * a bundled font file, loaded through TypefaceCache, and the color index picks a color from the
 * core API's theme. In the layout editor it skips both and renders as a plain TextView.
 */
package com.priritra.mobilegateway.driveapp.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.AppResources;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.ui.activities.TypefaceCache;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {return;}
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.CustomFontTextView, 0, 0);
        try {
            // An unset font reads as 0, so BebasNeue is the default; an index above 3 keeps the
            // system typeface.
            int fontId = a.getInt(R.styleable.CustomFontTextView_font, 0);
            String font = "";
            switch(fontId) {
                case 0:
                    font = "fonts/BebasNeue.ttf"; break;
                case 1:
                    font = "fonts/BentonSansCond-Regular.ttf"; break;
                case 2:
                    font = "fonts/BentonSansCond-Bold.ttf"; break;
                case 3:
                    font = "fonts/BentonSansCond-RegIt.ttf"; break;
            }
            if (!font.isEmpty()) {
                setTypeface(TypefaceCache.loadTypeface(context, font));
            }
            // An unset color, or any index other than 1 and 2, leaves color at 0, so the default
            // text color stays.
            int colorId = a.getInt(R.styleable.CustomFontTextView_color, 0);
            int color = 0;
            ColorThemeData colors = CoreApiHolder.getCoreApi().getColorTheme();

            switch(colorId) {
                case 1:
                    color = colors.getColorFontLight(); break;
                case 2:
                    color = colors.getColorFontDark(); break;
            }
            if (color != 0) {
                // Lowers the alpha by one step: 0xFF336699 becomes 0xFE336699. A theme color of
                // exactly 0 is treated as unset.
                setTextColor(color - 0x01000000);
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if the theme lookup throws.
            a.recycle();
        }
    }
}
