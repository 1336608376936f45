/*
 * Turns a byte count into a short display string. The constructor divides by 1024 while the value
 * exceeds 900, going up to PB, then chooses the number of decimals by magnitude. value, unit and
 * display are public fields set once in the constructor.
 */
package com.priledor.style.picscollage;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class FileSize {

    public String value;
    public String unit = "B";
    public String display;

    public FileSize(long size) {
        float value = size;
        // For example, 1,000,000 bytes becomes 976.56 KB, which is still over 900, so it becomes
        // 0.954 MB; that is formatted below as 0.95 and displayed as 0.95MB.
        if (value > 900) {
            unit = "KB";
            value = value / 1024;
        }
        if (value > 900) {
            unit = "MB";
            value = value / 1024;
        }
        if (value > 900) {
            unit = "GB";
            value = value / 1024;
        }
        if (value > 900) {
            unit = "TB";
            value = value / 1024;
        }
        if (value > 900) {
            unit = "PB";
            value = value / 1024;
        }
        // Zero and negative sizes give 0, with the unit left as B.
        if (value <= 0) {
            this.value = "0";
        } else if (value < 10) {
            DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            df.setRoundingMode(RoundingMode.HALF_UP);
            this.value = df.format(value);
        } else if (value < 100) {
            DecimalFormat df = new DecimalFormat("###0.0", new DecimalFormatSymbols(Locale.ENGLISH));
            df.setRoundingMode(RoundingMode.HALF_UP);
            this.value = df.format(value);
        } else {
            this.value = String.valueOf(Math.round(value));
        }
        display = this.value + unit;
    }

}
