/*
 * Static helpers for price text, input checks, image encoding and bitmap creation, sharing no
 * state. The price methods round with a BigDecimal built from the double's decimal string. The
 * checks match whole strings against regular expressions, and the ID and card checks then run
 * checksums. The file, QR and video helpers return null when reading or encoding fails, and
 * getTextHight reads its colour through the app instance.
 */
package com.caldalix.qinliangmall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.app.MyApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    public static String getMoneyFlag() {
        return "¥";
    }

    /** Two decimals, rounded half up. */
    public static String getTwoPrice(double price) {
        // String.valueOf keeps the double's shortest decimal form, so 2.675 becomes "2.68", where
        // new BigDecimal(2.675) would carry the binary value just below it and round to "2.67".
        return new BigDecimal(String.valueOf(price)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Empty or unparsable text gives "". */
    public static String getTwoPrice(String price) {
        try {
            // Parsing goes through getTwoPrice(double), so "3.5" gives "3.50"; null counts as
            // empty.
            return TextUtils.isEmpty(price) ? "" : getTwoPrice(Double.parseDouble(price));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** At most two decimals, without trailing zeros (100.0 gives "100"). */
    public static String doubleTrans1(double d) {
        // Trailing zeros are stripped after rounding: 12.305 gives 12.31, 12.0 gives 12.00 and
        // then 12, and 1.10 gives 1.1.
        return new BigDecimal(String.valueOf(d)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The first occurrence of key drawn in the primary colour. */
    public static SpannableString getTextHight(String message, String key) {
        SpannableString span = new SpannableString(message);
        // A null or empty key counts as not found, and only the first match is coloured, so "a-a"
        // with key "a" colours only the first character.
        int start = TextUtils.isEmpty(key) ? -1 : message.indexOf(key);
        if (start >= 0) {
            int color = MyApp.getInstance().getResources().getColor(R.color.colorPrimary);
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 2.75 is 2.75
        // + 0.5 = 3.25, cast to 3.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Mainland mobile number: 11 digits starting 13-19. */
    public static boolean isAllMobileNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Login password: 6-16 letters or digits. */
    public static boolean isPsdAvaiable(String psd) {
        return psd != null && psd.matches("[A-Za-z0-9]{6,16}");
    }

    /** Pay password: 6 digits. */
    public static boolean isPayPsdAvaiable(String psd) {
        return psd != null && psd.matches("\\d{6}");
    }

    /** 18-digit mainland ID number with a valid birth date and check digit. */
    public static boolean isLegalId(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // Index 6-9 holds the birth year, 10-11 the month and 12-13 the day; each part is checked
        // only against a fixed range.
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (year < 1900 || month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted sum modulo 11 picks the expected check character from the table, and a
        // lowercase x in the last place matches after upper-casing.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Bank card number: 13-19 digits passing the Luhn check. */
    public static boolean isCardAvaiable(String card) {
        if (card == null || !card.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        // n counts from the rightmost digit, so every second digit from the right is doubled, with
        // 9 subtracted when the result has two digits (7 → 14 → 5). For 4111111111111111 the sum
        // is 30, which passes.
        for (int i = card.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = card.charAt(i) - '0';
            if (n % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Base64 of a file's bytes; null if it can't be read. */
    public static String ImageToBase64(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP leaves out the line breaks the default flag inserts every 76 characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Base64 of the bitmap as JPEG. */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // The bitmap is recycled only after compress has read its pixels; when needRecycle is true
        // the caller must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** Black-on-white QR code of content; null if it can't be encoded. */
    public static Bitmap createQRImage(String content, int width, int height) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // MARGIN 1 keeps a one-module quiet zone instead of the writer's wider default, so the
            // code fills more of the bitmap.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major copy: with width 200, the module at x 3, y 2 lands at index
                    // 2*200+3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A frame of a network video; null if it can't be read. */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Release runs on both paths and its exceptions are swallowed, so the frame or null
            // already chosen is what gets returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
