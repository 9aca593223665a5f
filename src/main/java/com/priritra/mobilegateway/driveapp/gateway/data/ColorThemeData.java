/*
 * Holds a color theme as four hex text fields and converts them to integer RGB values on first
 * read. Each getter calls validate before returning, so the conversion happens lazily, and bgColor
 * still being -1 means it has not run yet.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

public class ColorThemeData {
    private String backgroudColorRGB;
    private String elementColorRGB;
    private String fontLightColorRGB;
    private String fontDarkColorRGB;

    private int bgColor = -1;
    private int elementColor = 0;
    private int fontLightColor = 0;
    private int fontDarkColor = 0;

    /**
     * Parses each text after its first character as base 16, so "#336699" gives 0x336699 with no
     * alpha bits. It runs only while bgColor is -1 and a background text is set.
     */
    public void validate() {
        if ((bgColor == -1) && (backgroudColorRGB != null)) {
            try {
                bgColor = Integer.parseInt(backgroudColorRGB.substring(1), 16);
                elementColor = Integer.parseInt(elementColorRGB.substring(1), 16);
                fontLightColor = Integer.parseInt(fontLightColorRGB.substring(1), 16);
                fontDarkColor = Integer.parseInt(fontDarkColorRGB.substring(1), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public int getColorBG() {
        validate();
        return bgColor;
    }

    public int getColorElement() {
        validate();
        return elementColor;
    }

    public int getColorFontLight() {
        validate();
        return fontLightColor;
    }

    public int getColorFontDark() {
        validate();
        return fontDarkColor;
    }

}
