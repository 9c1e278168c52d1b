/*
 * Collects static helpers used across the app: little-endian byte decoding and a 16-bit CRC for
 * device data, date formatting and parsing, unit and screen-density conversions, image loading and
 * saving, firmware zip handling, and small localisation and settings lookups. The date helpers
 * share one set of SimpleDateFormat fields, built in the phone's default locale and zone, and
 * refreshFormats replaces them. The GMT+8 paths clone a shared formatter before changing its zone,
 * so the shared copies keep local time. Most format helpers read a value of ten or fewer digits as
 * seconds and multiply it by 1000 first. The parse helpers return 0 when the text does not match
 * the pattern.
 */
package cn.torromex.appscomm.pedometer.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.ListEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MiscUtils {
    /**
     * Passed to the LogUtil calls below as the class that logs each message.
     */
    private static final Class classTag = MiscUtils.class;

    /**
     * Indexed by a nibble value 0-15 to get its hex digit, so index 10 gives 'A'.
     */
    private static String HEX_CHARS = "0123456789ABCDEF";
    /**
     * Four-character binary text for each nibble value 0-15, so index 0xA gives "1010";
     * bytesToBinaryString joins two of these per byte.
     */
    private static String[] BINARY_NIBBLES = {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};



    /**
     * Shared formatters used by the format, parse and display helpers below. Each SimpleDateFormat
     * keeps the locale and zone that were current when it was built, and it holds mutable state
     * while it works, so calls that share one instance from several threads need outside
     * coordination.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateHourFormat = new SimpleDateFormat("yyyy-MM-dd HH");
    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private static SimpleDateFormat timeZoneOffsetFormat = new SimpleDateFormat("ZZ");
    private static SimpleDateFormat fullDayFormat = new SimpleDateFormat("EEEE MMM dd'th' yyyy");
    private static SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MMM dd'th' yyyy");
    private static SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy");
    private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private static SimpleDateFormat weekdayMonthDayFormat = new SimpleDateFormat("EEEE MMM dd");
    private static SimpleDateFormat weekdayDayMonthFormat = new SimpleDateFormat("EEEE dd MMM");
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
    private static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
    private static SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM");
    private static SimpleDateFormat monthLetterFormat = new SimpleDateFormat("MMMMM");
    private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy");
    private static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static SimpleDateFormat hourMinuteLabelFormat = new SimpleDateFormat("HH 'h' mm 'min'");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    private static SimpleDateFormat hourHFormat = new SimpleDateFormat("HH'h'mm");
    private static SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    private static SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static SimpleDateFormat dateHourMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * "hh" is the 1-12 hour with no AM/PM marker, so 01:00 and 13:00 both print as "01:00".
     */
    private static SimpleDateFormat twelveHourFormat = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");

    /**
     * 重新创建时间格式(hh:mm格式除外)
     * */
    public static void refreshFormats() {
        // A new SimpleDateFormat picks up the current default locale and time zone, so calling
        // this after either changes makes later output follow the new settings.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateHourFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        hourMinuteFormat = new SimpleDateFormat("HH:mm");
        yearFormat = new SimpleDateFormat("yyyy");
        monthFormat = new SimpleDateFormat("MM");
        dayFormat = new SimpleDateFormat("dd");
        timeZoneOffsetFormat = new SimpleDateFormat("ZZ");
        fullDayFormat = new SimpleDateFormat("EEEE MMM dd'th' yyyy");
        monthDayYearFormat = new SimpleDateFormat("MMM dd'th' yyyy");
        dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy");
        chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        weekdayMonthDayFormat = new SimpleDateFormat("EEEE MMM dd");
        weekdayDayMonthFormat = new SimpleDateFormat("EEEE dd MMM");
        shortDateFormat = new SimpleDateFormat("MM/dd/yy");
        compactDateTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        monthNameFormat = new SimpleDateFormat("MMM");
        monthLetterFormat = new SimpleDateFormat("MMMMM");
        monthYearFormat = new SimpleDateFormat("MMMM yyyy");
        isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        hourMinuteLabelFormat = new SimpleDateFormat("HH 'h' mm 'min'");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        hourFormat = new SimpleDateFormat("HH");
        shortDateTimeFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        hourHFormat = new SimpleDateFormat("HH'h'mm");
        exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        fileStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        dateHourMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        weekdayFormat = new SimpleDateFormat("EEEE");
    }



    /**
     * 把字节按照yyyy-MM-dd HH:mm:ss格式转换
     * @param bigBytes 字节
     * @param startIndex 开始位置(年占两个字节,其余各占一个字节)
     * @return yyyy-MM-dd HH:mm:ss表示的日期时间的字符串
     * */
    public static String bytesToDateTime(byte[] bigBytes,int startIndex){
        String valUnsignedStr = "";
        // The year spans two bytes, low byte first, and each later field is one byte; year bytes
        // 0xE4 0x07 read as 0x07E4 = 2020.
        long Val_Year = bytesToLong(bigBytes,startIndex,startIndex+1);
        long Val_Month = bytesToLong(bigBytes,startIndex+2,startIndex+2);
        long Val_Day = bytesToLong(bigBytes,startIndex+3,startIndex+3);
        long Val_Hour = bytesToLong(bigBytes,startIndex+4,startIndex+4);
        long Val_Minute = bytesToLong(bigBytes,startIndex+5,startIndex+5);
        long Val_Second = bytesToLong(bigBytes,startIndex+6,startIndex+6);
        // Fields are joined with no zero padding, so a month byte of 3 prints as "3" rather than
        // "03", and the result may not parse with the yyyy-MM-dd patterns.
        valUnsignedStr = String.valueOf((int)Val_Year)+"-"+String.valueOf((int)Val_Month)+"-"+String.valueOf((int)Val_Day)
                +" "+String.valueOf((int)Val_Hour)+":"+String.valueOf((int)Val_Minute)+":"+String.valueOf((int)Val_Second);
        return valUnsignedStr;
    }

    public static int checksumOfString(String str) {
        // Stays -1 when any step below throws, for example when str is null.
        int checksum = -1;
        try {
            // Java's "unicode" charset writes UTF-16 with a two-byte byte-order mark first, and
            // the copy below drops those two bytes so only the character bytes enter the CRC.
            byte[] unicodeBytes = str.getBytes("unicode");
            byte[] charBytes = new byte[unicodeBytes.length - 2];
            System.arraycopy(unicodeBytes, 2, charBytes, 0, charBytes.length);
            byte[] crc = crc16(charBytes);
            // crc16 returns the low byte first, and bytesToLong reads low byte first, so the
            // result is the plain 16-bit value 0-65535.
            checksum = (int) MiscUtils.bytesToLong(crc, 0, crc.length - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return checksum;
    }



    /**
     * 把字节按照低位在前的顺序转换成Long类型
     * @param big 字节
     * @param start 开始位置
     * @param end 结束位置
     * @return 按照0-255无符号转换后的值,start大于end时返回-1
     * */
    public static long bytesToLong(byte[] big,int start,int end){
        long val = 0; // 要加上unsigned，不然如果上面是negative 值，Java byte 会自动转成有符号数，转成long的时候，会出错
        long val_big = 0;

        // With start == end a single byte is read, which bytesToDateTime relies on for its
        // one-byte fields.
        if(start>end)
            val= -1;
        else{
            int bits_count = 0;
            for(int i=start;i<(end+1);i++) {
                // Masking with 0xFF keeps each byte unsigned; bytes {0x34, 0x12} from 0 to 1 give
                // 0x34 + (0x12 << 8) = 0x1234 = 4660. At most eight bytes fit in the long.
                val_big += (((long)big[i]) & 0xFF) << bits_count;
                bits_count+=8;
            }
            val = val_big;
        }
        return val;
    }


    public static byte[] intToBytes(int src, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            // Writes the low byte first, the reverse of bytesToLong: 0x1234 with length 2 gives
            // {0x34, 0x12}. Java masks int shift distances to 0-31, so lengths above 4 repeat the
            // low bytes.
            result[i] = (byte)((src >> (i * 8)) & 0xFF);
        }
        return result;
    }

    public static String bytesToHexSpaced(byte [] bByte){
        String tdata = "";
        for(int i=0;i<bByte.length;i++){
            // The high nibble comes first, so {0x0A, 0xFF} gives "0A FF " with a trailing space
            // after every byte.
            String data1 = HEX_CHARS.charAt((bByte[i]&0xF0)>>4)+"";
            String data2 = HEX_CHARS.charAt((bByte[i]&0xF))+"";
            tdata += (data1 + data2+" ");
        }
        return tdata;
    }


    /**
     * 将毫秒数转换成东八区的字符串，例如：1454497314000 to yyyy-MM-dd'T'HH:mm:ss+xxxx格式
     * @param milisecond 毫秒数(10位及以下时按秒处理)
     * @param addZeroZoneFlag 是否在末尾加上东八区时区偏移(+0800)
     * @return 字符串
     * */
    public static String formatTimestamp(long milisecond, boolean addZeroZoneFlag){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // A new formatter per call, so the shared fields are not touched and their zones stay
        // local.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        /*当获取到的毫秒是秒的时候需要*/
        String length = ""+milisecond;
        // A value of ten or fewer digits is taken as seconds; 1454497314 becomes 1454497314000 ms,
        // while 13-digit millisecond values pass through unchanged.
        if(length.length()<=10){
            milisecond =  milisecond*1000;
        }
        // The date-time part is always rendered in GMT+08, so the appended offset is that zone's.
        String timezone = formatter.format(milisecond)+(!addZeroZoneFlag ? "" : "+0800");
        return timezone;
    }



    /**
     * 将传入时间,按照传入的格式,转换成相应的字符串
     * @param l 时间
     * @param type 显示的时间类型
     * @return 相应的字符串
     * */
    public static String formatTimestampByType(long l,int type){
        // Types without a case, such as 1, 8, 10 and 17, keep the full yyyy-MM-dd HH:mm:ss
        // pattern.
        SimpleDateFormat s = dateTimeFormat;
        switch (type) {
            case 2:
                s =dateFormat;
                break;
            case 3:
                s = dateHourFormat;
                break;
            case 4:
                s = hourMinuteFormat;
                break;
            case 5:
                s = yearFormat;
                break;
            case 6:
                s = monthFormat;
                break;
            case 7:
                s = dayFormat;
                break;
            case 9:
                s = shortDateFormat;
                break;
            case 11:
                s = compactDateTimeFormat;
                break;
            case 12:
                s= monthNameFormat;
                break;
            case 13:
                s = monthYearFormat;
                break;
            case 14:
                s = isoDateTimeFormat;
                break;
            case 15:
                s = hourMinuteLabelFormat;
                break;
            case 16:
                s = timeFormat;
                break;
            case 18:
                s = hourFormat;
                break;
            case 19:
                s = shortDateTimeFormat;
                break;
            case 20:
                s = hourHFormat;
                break;
            case 21:
                s= exifDateFormat;
                break;
            case 22:
                s = fileStampFormat;
                break;
            case 23:
                s=dateHourMinuteFormat;
                break;
            case 24:
                // Type 24 is mapped only in this method; formatTimestampWithZone has no case for
                // it.
                s=twelveHourFormat;
                break;
        }
        String timezone = "";
        String length = ""+l;
        int len = length.length();
        LogUtil.info("custom_photo_text", "len"+" : "+len);
        // Any value of ten or fewer digits is read as seconds, so 1454497314 is formatted as
        // 1454497314000 ms.
        if(len<=10){
            l = l * 1000;
        }
        // This formats with the shared formatter in the phone's zone.
        timezone = s.format(l);
        return timezone;
    }


    /**
     * 将传入时间,按照传入的格式与是否要时区为GMT+8的时间,转换成相应的字符串
     * @param l 时间
     * @param type 显示的时间类型
     * @param useZeroZone 是否使用东八区时间
     * @return 相应的字符串
     * */
    public static String formatTimestampWithZone(long l,int type,boolean useZeroZone){
        SimpleDateFormat s = dateTimeFormat;
        // Same type table as formatTimestampByType except type 24, which here falls back to the
        // full date-time pattern.
        switch (type) {
            case 2:
                s =dateFormat;
                break;
            case 3:
                s = dateHourFormat;
                break;
            case 4:
                s = hourMinuteFormat;
                break;
            case 5:
                s = yearFormat;
                break;
            case 6:
                s = monthFormat;
                break;
            case 7:
                s = dayFormat;
                break;
            case 9:
                s = shortDateFormat;
                break;
            case 11:
                s = compactDateTimeFormat;
                break;
            case 12:
                s= monthNameFormat;
                break;
            case 13:
                s = monthYearFormat;
                break;
            case 14:
                s = isoDateTimeFormat;
                break;
            case 15:
                s = hourMinuteLabelFormat;
                break;
            case 16:
                s = timeFormat;
                break;
            case 18:
                s = hourFormat;
                break;
            case 19:
                s = shortDateTimeFormat;
                break;
            case 20:
                s = hourHFormat;
                break;
            case 21:
                s= exifDateFormat;
                break;
            case 22:
                s = fileStampFormat;
                break;
        }
        String timezone = "";
        String length = ""+l;
        int len = length.length();
        if(len<=10){
            l = l * 1000;
        }
        // The zone is set on a copy, so the shared formatter that formatTimestampByType and
        // parseTimestamp use keeps the phone's zone.
        s = (SimpleDateFormat) s.clone();
        if (useZeroZone) {
            s.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        } else {
            // TimeZone.getDefault() is read at call time, so this branch follows the phone's
            // current zone even if the shared formatter was built under an earlier one.
            s.setTimeZone(TimeZone.getDefault());
        }
        timezone = s.format(l);
        return timezone;
    }



    /**
     * 按照传入的格式，将字符串转换成相应的时间的毫秒，保留yyyy-MM-dd,或yyyy-MM-dd HH:mm:ss格式)
     * @param date 要转换的字符串
     * @param type 转换成的时间显示格式
     * @return 毫秒
     */
    public static long parseTimestamp(String date,int type){
        long timestamp = 0;
        // Types other than 1, 2, 11 and 14 parse with the full date-time pattern.
        SimpleDateFormat formatter = dateTimeFormat;
        try{
            switch (type) {
                case 1:
                    formatter = dateTimeFormat;
                    break;
                case 2:
                    formatter = dateFormat;
                    break;
                case 11:
                    formatter = compactDateTimeFormat;
                    break;
                case 14:
                    formatter = isoDateTimeFormat;
                    break;
            }
            // DateFormat.parse(String) reads only as much text as the pattern needs, so type 2
            // applied to "yyyy-MM-dd HH:mm:ss" text gives midnight of that day in the phone's
            // zone. A null or unmatched string lands in the catch and 0 is returned.
            timestamp = formatter.parse(date).getTime();
        }catch(Exception e){
        }
        return timestamp;
    }


    /**
     * 将毫秒数转换成东八区的字符串，例如：1454497314000 to yyyy-MM-dd'T'HH:mm:ss+xxxx格式
     * @param milisecond 毫秒数(10位及以下时按秒处理)
     * @param addZeroZoneFlag 是否在末尾加上东八区时区偏移(+0800)
     * @return 字符串
     * */
    public static synchronized String formatTimestampSafe(long milisecond,boolean addZeroZoneFlag){
        // This is the same conversion as formatTimestamp, but synchronized on the class. That only
        // serialises callers of this method.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        /*当获取到的毫秒是秒的时候需要*/
        String length = ""+milisecond;
        if(length.length()<=10){
            milisecond =  milisecond*1000;
        }
        String timezone = formatter.format(milisecond)+(!addZeroZoneFlag ? "" : "+0800");
        return timezone;
    }


    /**
     * 将ISO时区的时间强行转换成毫秒,(强行保留yyyy-MM-dd'T'HH:mm:ss格式)
     * @param date 要转换的字符串
     * @return 毫秒
     */
    public static long parseIsoTimestamp(String date){
        long timestamp = 0;
        try{
            // Both branches cut the zone suffix: a "+" starts a positive offset, and a "-" that
            // comes after the "T" starts a negative one. When there is no "T", indexOf gives -1,
            // so any hyphen counts and the date part itself is cut.
            if(date.contains("+")){
                date = date.substring(0, date.indexOf("+"));
            }else if(date.lastIndexOf("-") > date.indexOf("T")){
                // 去掉时间之后的负时区偏移
                date = date.substring(0, date.lastIndexOf("-"));
            }
            // The offset is discarded, so the remaining local time is read in the phone's zone.
            // Only ParseException is caught, so a null date throws out of this method.
            timestamp = isoDateTimeFormat.parse(date).getTime();
        }catch(ParseException e){

        }
        return timestamp;
    }

    /**
     * 按照传入的格式，以东八区时间将字符串转换成毫秒
     * @param date 要转换的字符串
     * @param type 字符串的时间格式
     * @return 毫秒
     */
    public static long parseDateWithGmt8(String date, int type) {
        long timestamp = 0;
        SimpleDateFormat formatter = dateTimeFormat;
        try {
            switch (type) {
                case 1:
                    formatter = dateTimeFormat;
                    break;
                case 2:
                    formatter = dateFormat;
                    break;
                case 11:
                    formatter = compactDateTimeFormat;
                    break;
                case 14:
                    formatter = isoDateTimeFormat;
                    break;
            }
            // The zone is set on a clone so the shared formatter keeps the phone's zone for the
            // other helpers.
            formatter = (SimpleDateFormat) formatter.clone();
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timestamp = formatter.parse(date).getTime();
        } catch (Exception e) {

        }
        return timestamp;
    }

    /**
     * 以东八区时间将yyyy-MM-dd'T'HH:mm:ss格式的字符串转换成毫秒
     * @param date 要转换的字符串
     * @return 毫秒
     */
    public static long parseIsoGmt8(String date) {
        long timestamp = 0;
        SimpleDateFormat formatter = isoDateTimeFormat;
        try {
            // Cloning keeps isoDateTimeFormat in local time; the clone reads the text as GMT+8,
            // and a failed parse leaves 0.
            formatter = (SimpleDateFormat) formatter.clone();
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timestamp = formatter.parse(date).getTime();
        } catch (Exception e) {

        }
        return timestamp;
    }

    /**
     * 将传入date按照特定格式一长串的二进制字符串
     * @param date 要转换的字节数组
     * @return 二进制字符串
     * */
    public static String bytesToBinaryString(byte[] date){
        String tdata = "";
        for(int i=0;i<date.length;i++){
            String data1 = "";
            String data2 = "";
            // Each byte is split into its high and low nibble, 0-15, and each nibble picks its
            // four-bit string; 0xA5 gives "1010" + "0101".
            String index1 = String.valueOf((date[i]&0xF0)>>4);
            String index2 = String.valueOf((date[i]&0xF));
            data1 = BINARY_NIBBLES[Integer.parseInt(index1)];
            data2 = BINARY_NIBBLES[Integer.parseInt(index2)];
            tdata += (data1 + data2);
        }
        return tdata;
    }


    /**
     * 将传入数字返回为两位数的字符串，例如：3 to 03
     * @param vul 要转换的数字
     * @return 格式转换后的字符串
     * */
    public static String padTwoDigits(int vul){
        // Values of 10 and above are returned unchanged, so 7 gives "07" and 123 gives "123".
        String str = vul<10?"0"+vul:vul+"";
        return str;
    }


    /**
     * 将传入的格式为"0.2"的公/英制身高数组下标转换为另一种单位对应的数组下标
     * @param val 传入的值
     * @param type 1为公制,其他为英制
     * @return 格式转换后的字符串,出错时为null
     * */
    public static String mapArrayIndexPair(String val,int type){
        String indexValString = null;
        Log.i("custom_photo_text-height","val : "+val+" type : "+type+" arrHeight_Int.length : "+AppConfig.centimetreNames.length);
        try {
            // val holds two array indices joined by a dot, such as "5.2": the first picks the
            // whole-number name and the second the fraction name.
            String[] indexValArr = val.split("\\.");
            int first = Integer.parseInt(indexValArr[0]);
            int second = Integer.parseInt(indexValArr[1]);
            if(type == 1){
                //从公制转换为英制来取值
                String inch = AppConfig.centimetreNames[first]+AppConfig.decimalNames[second];
                String convertVal = PropertiesStore.getInstance().getHeightValue(inch);
                String[] convertArr = convertVal.split("\\.");
                String feet = convertArr[0];
                String inchs = convertArr[1];
                int k = 0;
                int m = 0;
                // Each name carries one trailing character that is dropped before comparing. If no
                // name matches, the counter ends equal to the array length, which is then used as
                // the index.
                for(String fo:AppConfig.feetNames){
                    if(fo.substring(0,fo.length()-1).equals(feet)){
                        // 英尺
                        break;
                    }
                    k++;
                }
                for(String inchvalue:AppConfig.inchNames){
                    if(inchvalue.substring(0,inchvalue.length()-1).equals(inchs)){
                        // 英寸
                        break;
                    }
                    m++;
                }
                indexValString = k+"."+m;
                // Stores the reverse pair, keyed by the imperial value, so a later
                // imperial-to-metric lookup can find the metric value.
                PropertiesStore.getInstance().putHeightValue(convertVal,inch);

                Log.i("custom_photo_text-height","转换前的公制值是:"+inch+" 转换后的英制值是:"+convertVal+" 索引值是:"
                        +k+"."+m);
            }else{
                //从英制转换为公制来取值
                String feetVal = AppConfig.feetNames[first];
                String inchVal = AppConfig.inchNames[second];
                // Rebuilds the "feet.inches" key from the two names with their last character
                // removed, the same form the metric branch stored above.
                String height = feetVal.substring(0,feetVal.length()-1)+"."+inchVal.substring(0,inchVal.length()-1);
                String convertValue = PropertiesStore.getInstance().getHeightValue(height);
                String[] heightValue = convertValue.split("\\.");
                String index1 = heightValue[0];
                String index2 = heightValue[1];
                int index1Int = 0;
                int index2Int = 0;
                for(String heightVal:AppConfig.centimetreNames){
                    if(heightVal.equals(index1)){
                        break;
                    }
                    index1Int++;
                }
                // Decimal names are compared without their first character, while whole-number
                // names are compared in full.
                for(String index2Val:AppConfig.decimalNames){
                    if(index2Val.substring(1).equals(index2)){
                        break;
                    }
                    index2Int++;
                }
                indexValString = index1Int+"."+index2Int;
                Log.i("custom_photo_text-height","转换前的英制值是:"+height+" 转换后的公制值是:"+convertValue+" 索引值是:"
                        +index1Int+"."+index2Int);
            }
        } catch (Exception e) {
            // Bad input of any kind (no dot, a non-numeric part, an index out of range, or a
            // missing stored value) ends here and gives null.
            Log.i("custom_photo_text-height","----------异常");
            indexValString = null;
        }
        return indexValString;
    }



    /**
     * 将传入数字,按照下标转成在正常范围内的值
     * @param deviceVal 设备端传过来的数字
     * @param type 为0时值范围为3~7,否则值范围为90~240
     * @return 减去范围下限后的值,超出范围时返回0
     * */
    public static int offsetByRange(int deviceVal,int type){
        int normalVal = 0;
        // For type 0, a device value of 5 gives index 2; for any other type, 170 gives 80. The
        // lower bound itself also gives 0, the same as an out-of-range value.
        if(type == 0){
            if((deviceVal>=3)&&(deviceVal<=7)){
                normalVal = deviceVal - 3;
            }
        }else if((deviceVal>=90)&&(deviceVal<=240)){
            normalVal = deviceVal -90;
        }
        return normalVal;
    }




    public static void setLocalizedDate(TextView dateText, Date date, int dayVisibility) {
        // The language code picks the layout: "en" and "fr" build a weekday form or a plain date
        // form, "zh" uses the Chinese pattern, and every other code gets yyyy-MM-dd.
        switch (AppConfig.language) {
            case "en":
                String day = dayFormat.format(date);
                String monthDayYear = monthDayYearFormat.format(date);
                String weekDay = weekdayMonthDayFormat.format(date);
                dateText.setText(weekDay);
                // "dd" always gives two digits, so only the "01", "02", "03", "21", "22", "23" and
                // "31" tests can match; 11, 12 and 13 fall through to "th".
                if (day.equals("1") || day.equals("01") || day.equals("21") || day.equals("31")) {
                    // The plain form swaps the "th" literal from the pattern for the right suffix
                    // in the text, while the weekday form appends it as small raised HTML.
                    monthDayYear = monthDayYear.replace("th", "st");
                    dateText.append(superscriptHtml("st"));
                } else if (day.equals("2") || day.equals("02") || day.equals("22")) {
                    monthDayYear = monthDayYear.replace("th", "nd");
                    dateText.append(superscriptHtml("nd"));
                } else if (day.equals("3") || day.equals("03") || day.equals("23")) {
                    monthDayYear = monthDayYear.replace("th", "rd");
                    dateText.append(superscriptHtml("rd"));
                } else {
                    dateText.append(superscriptHtml("th"));
                }
                // With 0 the year follows the weekday form; any other value replaces the whole
                // text with the month-day-year form, which drops the weekday and the raised
                // suffix.
                if (dayVisibility == 0) {
                    dateText.append(" " + yearFormat.format(date));
                } else {
                    dateText.setText(monthDayYear);
                }
                break;
            case "fr":
                String dayMonthYear = dayMonthYearFormat.format(date);
                String weekDay2 = weekdayDayMonthFormat.format(date);
                dateText.setText(weekDay2);
                if (dayVisibility == 0) {
                    dateText.append(" " + yearFormat.format(date));
                } else {
                    dateText.setText(dayMonthYear);
                }
                break;
            case "zh":
                String dateStr0 = chineseDateFormat.format(date);
                dateText.setText(dateStr0);
                break;
            default:
                String dateStr = dateFormat.format(date);
                dateText.setText(dateStr);
                break;
        }
    }

    /**
     * 根据传入星期几的不同的数字,显示不同语言的星期几
     * @param field 星期几
     * @return 本地化后的星期几
     * */
    public static String getWeekdayName(int field){
        // Expects the Calendar.DAY_OF_WEEK constants, SUNDAY = 1 to SATURDAY = 7; any other value
        // returns an empty string.
        LogUtil.infoClass(classTag,"---field : "+field+" monday : "+ Calendar.MONDAY );
        String weekday = "";
        switch (field) {
            case Calendar.SUNDAY:
                weekday = GlobalApp.getInstance().getString(R.string.s_public_sunday);
                break;
            case Calendar.MONDAY:
                weekday = GlobalApp.getInstance().getString(R.string.s_public_monday);
                break;
            case Calendar.TUESDAY:
                weekday = GlobalApp.getInstance().getString(R.string.s_public_tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekday = GlobalApp.getInstance().getString(R.string.s_public_wednesday);
                break;
            case Calendar.THURSDAY:
                weekday = GlobalApp.getInstance().getString(R.string.s_public_thursday);
                break;
            case Calendar.FRIDAY:
                weekday = GlobalApp.getInstance().getString(R.string.s_public_friday);
                break;
            case Calendar.SATURDAY:
                weekday = GlobalApp.getInstance().getString(R.string.s_public_saturday);
                break;
        }
        return weekday;
    }

    public static float metersToMiles(float m) {
        // Truncates to one decimal rather than rounding: 5000 m × 0.0006214 = 3.107, × 10 = 31.07,
        // cut to 31, then 3.1.
        float miles = (int) ((m * 0.0006214) * 10) / 10f;
        return miles;
    }

    public static int milesToMeters(float m) {
        // The fraction is cut: 3.1 miles × 1609.344 = 4988.97, which gives 4988.
        int meters = (int) (m * 1609.344);
        return meters;
    }

    public static float metersToKilometersRounded(int m) {
        // One decimal by truncation: 1560 m gives 1.56, × 10 = 15.6, cut to 15, then 1.5.
        float kilometers = (int) ((m / 1000f) * 10) / 10f;
        return kilometers;
    }

    /**
     * 判断通知栏是否开启
     * @return true是开启
     */
    public static boolean isNotificationListenerEnabled() {
        String pkgName = GlobalApp.getInstance().getPackageName();
        // The secure setting lists the enabled notification listeners as flattened component names
        // joined by ":", and any entry from this package counts as enabled.
        final String flat = Settings.Secure.getString(GlobalApp.getInstance().getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // unflattenFromString returns null for text that is not "package/class", and such
                // entries are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(float pxValue) {
        float scale = GlobalApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value: 45 px at density 2.0 gives
        // 22.5 + 0.5 = 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        float scale = GlobalApp.getInstance().getResources().getDisplayMetrics().density;
        // 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, cast to 15 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPx(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, which includes the user's font scale, so the same sp value gives
        // more pixels when larger text is chosen.
        return (int) (spValue * scale + 0.5f);
    }

    public static boolean isDateOnOrBeforeToday(int year, int month, int day) {
        // month is one-based and both it and day are zero-padded, so the text compares in the same
        // form as today's yyyy-MM-dd string; this only holds for four-digit years.
        String setDate = year + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
        long today = Calendar.getInstance().getTimeInMillis();
        // Today is rendered through the shared formatter, so "today" means the date in the phone's
        // zone.
        String todayString = formatTimestampByType(today, 2);
        LogUtil.infoClass(classTag, "setDate : " + setDate + " today : " + todayString);
        // String对比去校验，yyyy-MM-dd格式是可以通过String对比来看大小的
        if (setDate.compareTo(todayString) > 0) {
            return false;
        }
        return true;
    }

    public static boolean isToday(Date date) {
        int year = Integer.parseInt(yearFormat.format(date));
        // "MM" is 1-12 and Calendar.MONTH is 0-11, so one is subtracted before comparing.
        int month = Integer.parseInt(monthFormat.format(date)) - 1;
        int day = Integer.parseInt(dayFormat.format(date));
        Calendar todayCal = Calendar.getInstance();
        return (year == todayCal.get(Calendar.YEAR)) && (month == todayCal.get(Calendar.MONTH)) && (day == todayCal.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isDateStringToday(String date) {
        // A string that fails to parse becomes 0 ms, and that day is not today, so the result is
        // false.
        return MiscUtils.isTodayMillis(MiscUtils.parseTimestamp(date, 2));
    }

    public static boolean isTodayMillis(long dateTimeInMillis) {
        return MiscUtils.isToday(new Date(dateTimeInMillis));
    }

    public static long getWeekEndMillis(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // GregorianCalendar.SUNDAY == 1, MONDAY == 2, ... SATURDAY == 7
        int amount = 8 - cal.get(Calendar.DAY_OF_WEEK);
        // Moves forward to the Sunday that ends a Monday-to-Sunday week, keeping the time of day:
        // a Wednesday (4) moves 8 - 4 = 4 days, a Saturday (7) moves 1, and a Sunday (1) gives 7,
        // which is skipped so that day stays.
        if (amount != 7) {
            cal.add(Calendar.DAY_OF_YEAR, amount % 7);
        }
        return cal.getTimeInMillis();
    }

    public static long getWeekStartMillis(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // GregorianCalendar.SUNDAY == 1, MONDAY == 2, ... SATURDAY == 7
        int amount = 2 - cal.get(Calendar.DAY_OF_WEEK);
        // A Wednesday (4) moves 2 - 4 = -2 days to Monday. A Sunday would give +1, so it is set to
        // -6 to reach the Monday that starts the same week. The time of day is kept.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            amount = -6;
        }
        cal.add(Calendar.DAY_OF_YEAR, amount);

        return cal.getTimeInMillis();
    }


    public static Bitmap decodeSampledRotatedBitmap(String path){
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight and returns no pixels, so the
            // sample size can be chosen before the full image is loaded.
            options.inJustDecodeBounds = true;
            Bitmap temp = BitmapFactory.decodeFile(path, options);

            // Ratios use integer division against 360 px, so 4000 × 3000 gives rw = 11 and rh = 8.
            int rw = options.outWidth / 360;
            int rh = options.outHeight / 360;
            int r = 1;// 默认不压缩
            // A ratio is used only when it is strictly larger and the other ratio is above 1. 4000
            // × 3000 gives 11, while equal ratios, or a side under 720 px, keep the full size.
            if (rw > rh && rh > 1) {
                r = rw;
            } else if (rh > rw && rw > 1) {
                r = rh;
            }
            options.inJustDecodeBounds = false;
            // The decoder rounds inSampleSize down to a power of two, so 11 decodes at 1/8 of each
            // side.
            options.inSampleSize = r;
            int angle = getExifRotation(path);
            Matrix mat = new Matrix();
            mat.postRotate(angle);
            temp = BitmapFactory.decodeFile(path, options);
            // The scaled image is drawn through the rotation matrix with filtering, so
            // EXIF-rotated photos come out upright. Any failure, including a file that cannot be
            // decoded, leaves the result null.
            bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
                    temp.getHeight(), mat, true);
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * 保存bitmap,以accountId+“.jpg”图片命名
     * @param bitmap 要保存的图片
     */
    public static void saveBitmapAsPng(Bitmap bitmap){
        LogUtil.infoClass(classTag,"保存图片");
        // The file is named after the stored account id, so each save replaces the earlier picture
        // of that account.
        String fileName = SharedPrefs.get("account_id", 1)+".jpg";

        File file=new File(AppConfig.storageRoot,fileName);
        // The old file is removed first so the new one never keeps bytes from a longer earlier
        // file.
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream out=new FileOutputStream(file);
            // The data is PNG-encoded, and PNG ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            LogUtil.infoClass(classTag,"保存成功");
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片的旋转角度
     * @param file:文件路径
     * @return 根据节点返回角度
     */
    public static int getExifRotation(String file) {
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(file);
            // A missing orientation tag reads as ORIENTATION_NORMAL. Only the three plain
            // rotations map to an angle, so mirrored orientations and read errors give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.infoClass(classTag,"图片旋转了" + angle + "度...");
        return angle;
    }

    public static long getMonthEndMillis(Calendar cal) {
        // Works on a clone, so the caller's calendar is unchanged; the time of day carries over
        // onto the last day of the month.
        Calendar calendar = (Calendar)cal.clone();
        int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    public static String getMonthEndDate(String date) {
        Calendar cal = Calendar.getInstance();
        // The date is parsed in the phone's zone; getActualMaximum then gives 28, 29, 30 or 31, so
        // a February date in a leap year ends on the 29th.
        cal.setTimeInMillis(MiscUtils.parseTimestamp(date, 2));
        int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DATE, day);
        // Both parsing and formatting use the phone's zone, so the day does not shift between
        // them.
        return MiscUtils.dateFormat.format(cal.getTime());
    }

    public static String getMonthStartDate(String date){
        // Works on the text alone: the year and month parts are kept and the day is replaced by
        // "01", with no check that the input is a date.
        String[] info = date.split("-");
        return info[0]+"-"+info[1]+"-01";
    }

    /**
     * 获取指定日期的后面多少天
     * @param date yyyy-MM-dd格式的日期
     * @param afterDays 天数
     * @return yyyy-MM-dd格式的日期
     */
    public static String addDaysToDate(String date, int afterDays) {
        // An unparseable date gives 0 ms, and the days are then added to that moment.
        long timeInMillis = MiscUtils.parseTimestamp(date, 2);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        // Calendar.add carries into month and year, so adding 3 days to a date two days before
        // month end lands on the 1st of the next month; negative values go back.
        cal.add(Calendar.DAY_OF_YEAR, afterDays);
        return MiscUtils.formatTimestampByType(cal.getTimeInMillis(), 2);
    }

    /**
     * 计算两个日期之间相差的天数,startDate和endDate格式都要是yyyy-MM-dd
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 相差的天数
     */
    public static int daysBetween(String startDate, String endDate) {
        // Both dates are parsed at midnight in the phone's zone, and a string that fails to parse
        // counts as 0 ms.
        long startTime = MiscUtils.parseTimestamp(startDate, 2);
        long endTime = MiscUtils.parseTimestamp(endDate, 2);
        // Rounded to whole days, so a span of 23 h or 25 h across a clock change counts as one
        // day. The result is negative when endDate is earlier.
        long days = Math.round((endTime - startTime)/(3600000.0*24)); // 毫秒转天数,1s=1000ms
        return (int) days;
    }

    /**
     * 效验码生成
     * @param buf 要计算的数据
     * @return 两个字节的CRC16校验码,低位在前
     */
    public static byte[] crc16(byte[] buf) {
        short i2 = 0;
        byte[] b = {0x00, 0x00};
        // The register starts at 0xFFFF and is kept in a short, so each step masks back to 16
        // bits.
        short crc = (short) 0xFFFF;
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            i2 = (short) (buf[i] & 0xFF);
            // Swaps the two bytes of the register, then XORs the next input byte, read as 0-255,
            // into the low byte.
            crc = (short) (((crc << 8) | ((crc >> 8) & 0xFF)) & 0xFFFF ^ i2);
            // These three steps fold the low bits of the register back into it by fixed shifts;
            // their order must stay as written, since each uses the result of the one before.
            crc = (short) (crc ^ ((crc & 0xFF) >> 4) & 0xFFFF);
            crc = (short) (crc ^ ((crc << 8) << 4) & 0xFFFF);
            crc = (short) (crc ^ ((((crc & 0xFF) << 4) << 1)) & 0xFFFF);
        }
        // The low byte goes first, the order that bytesToLong and checksumOfString read it back
        // in.
        b[0] = (byte) (crc & 0xFF);
        b[1] = (byte) ((crc >> 8) & 0xFF);
        return b;
    }

    public static void unzipToFilesDir(String filePath) {
        LogUtil.error(classTag,"解压路径:"+filePath);
        try {

            // Only logs the names already present; this loop has no effect on the unpacking below.
            for(File file:AppConfig.filesDir.listFiles()){
                LogUtil.infoClass(classTag,"file name : "+file.getName());
            }
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(filePath));
            ZipEntry zipEntry;
            // Reads of this buffered wrapper return -1 at the end of the current zip entry, which
            // ends the copy loop so that getNextEntry can move to the next entry.
            BufferedInputStream origin = new BufferedInputStream(inZip);
            String destinationDirPath = GlobalApp.getInstance().getFilesDir().getAbsolutePath();
            String canonicalDestinationDirPath = GlobalApp.getInstance().getFilesDir().getAbsolutePath();
            // Entries are written into the app's internal files directory.
            File destinationDir = GlobalApp.getInstance().getFilesDir();
            // 将destinationDir转化成标准路径,不带多余尾巴,不带分隔符
            canonicalDestinationDirPath = destinationDir.getCanonicalPath();
            // 遇到第一个文件夹条目时停止解压
            while ((zipEntry = inZip.getNextEntry()) != null && !zipEntry.isDirectory()) {
                // Each entry name is resolved against the destination, so a name with directory
                // parts lands in a matching subfolder.
                File newFile = new File(destinationDir, zipEntry.getName());
                String canonicalDestinationFile = newFile.getCanonicalPath();
                // Missing parent folders are created before writing; a file that already exists is
                // overwritten.
                if (!newFile.exists()) {
                    new File(newFile.getParent()).mkdirs();
                }
                LogUtil.error(classTag,"canonicalDestinationDirPath="+canonicalDestinationDirPath);
                LogUtil.error(classTag,"canonicalDestinationFile="+canonicalDestinationFile);
                // 判断解压文件目标路径是否在目标文件夹内
                if (!canonicalDestinationFile.startsWith(canonicalDestinationDirPath + File.separator)) {
                    // One entry that resolves outside the destination ends the whole unpacking, so
                    // entries after it are not written.
                    return;
                }
                FileOutputStream fout = new FileOutputStream(newFile);
                BufferedOutputStream out = new BufferedOutputStream(fout);
                int b;
                // Copies one byte at a time; the buffered streams on both sides keep this from
                // becoming one system call per byte.
                while ((b = origin.read()) != -1) {
                    out.write(b);
                }
                out.close();
                fout.close();
            }
            origin.close();
            inZip.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecursively(File fileOrDirectory) {

        try {
            // Directories are emptied depth first before their own delete call, since a directory
            // that still holds files cannot be deleted. The folder passed in keeps existing, and a
            // null listing throws inside the try and is printed.
            for(File file:fileOrDirectory.listFiles()){

                if(file.isDirectory()){
                    deleteRecursively(file);
                }
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //清空之前的固件
    public static void clearFirmwareDir(){
        try {
            // Goes through every entry directly inside AppConfig.filesDir; plain files are
            // deleted, and folders are handed to deleteRecursively.
            for(File file:AppConfig.filesDir.listFiles()){
                if(file.isDirectory()){
                    deleteRecursively(file);
                }else{
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Spanned superscriptHtml(String text) {
        // text is inserted into the markup as it stands, so any tags or entities in it are read as
        // HTML; the two nested small tags shrink it twice.
        return Html.fromHtml("<sup><small><small>" + text + "</small></small></sup>");
    }

    public static Spanned smallHtml(String text) {
        return Html.fromHtml("<small><small>" + text + "</small></small>");
    }

    public static boolean  isValidEmail(String email) {
        try {
            // "> " is rejected before the display-name form is unwrapped, so text that continues
            // after the closing bracket fails.
            if (email.contains("> ")) {
                return false;
            }

            // ex:  xyz <xyz@mail.example>
            if (countOccurrences(email, "<") == 1 && countOccurrences(email, ">") == 1 && email.indexOf(">") > email.indexOf("<")) {
                email = email.substring(email.indexOf("<") + 1, email.indexOf(">"));
            }

            if (!email.contains("@")) {
                return false;
            }
            if (countOccurrences(email, "@") > 1) {
                return false;
            }
            if (email.contains("@.")) {
                return false;
            }
            if (email.contains("..")) {
                return false;
            }
            if (email.startsWith(".")) {
                return false;
            }
            if (email.endsWith(".")) {
                return false;
            }

            // split drops a trailing empty part, so "abc@" leaves one element, and e[1] throws;
            // the catch turns that into false.
            String[] e = email.split("@");
            if (containsInvalidChar(e[0])) {
                return false;
            }
            // An empty local part, as in "@b.c", or one starting with a space is rejected.
            if (TextUtils.isEmpty(e[0]) || e[0].substring(0, 1).equals(" ")) {
                return false;
            }
            if (!e[1].contains(".")) {
                return false;
            }
            if (containsInvalidChar(e[1])) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static int countOccurrences(String string, String subString) {
        int count = 0;
        for (int i = 0; i < string.length(); i++) {
            // Compares one character at a time, so only a one-character subString can ever be
            // counted; "ab" always gives 0.
            if (string.substring(i, i + 1).equals(subString)) {
                count++;
            }
        }
        return count;
    }

    public static boolean containsInvalidChar(String string) {
        // A match on any of these characters, including a space, marks the text invalid;
        // isValidEmail checks the local part and the domain separately.
        String[] invalid = {"(", ")", "[", "]", ";", ":", ",", "\\", "\"", " "};
        for (String c : invalid) {
            if (string.contains(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取从零点到现在为止的分钟数
     * @param timeInMillis 时间戳
     * @param timeZone 是否是GMT+8的时区
     * @return 分钟数
     */
    public static int getMinutesOfDay(long timeInMillis,boolean timeZone){
        // Type 4 is "HH:mm", so "13:45" gives 13 × 60 + 45 = 825; timeZone picks GMT+8 or the
        // phone's current zone.
        String timeOfDay = MiscUtils.formatTimestampWithZone(timeInMillis, 4, timeZone);
        String[] times = timeOfDay.split(":");
        int hour = Integer.parseInt(times[0]);
        int minutes = Integer.parseInt(times[1]);
        return hour*60+minutes;
    }

    /**
     * 根据睡眠阶段,获取睡眠周期
     * @param sleepStages 以逗号分隔的睡眠阶段字符串
     * @return 睡眠周期
     */
    public static int countSleepCycles(String sleepStages){
        String[] sleepCycleArray = sleepStages.split(",");
        List<String> sleepList = Arrays.asList(sleepCycleArray);
        // Arrays.asList is backed by the array, so the sort reorders it in place, and the order is
        // plain string order of the whole entries.
        Collections.sort(sleepList);
        int cycleCount = 0;
        boolean hasSleep = false;

        LogUtil.info("test","---"+sleepList.toArray().toString());

        // A cycle is a LIGHT or DEEP entry followed later by AWAKE or END. In sorted order
        // "AWAKE1, DEEP2, END3, LIGHT4" counts 1, because the final LIGHT has no AWAKE or END
        // after it.
        for(String s:sleepList){
            if(s.contains("LIGHT")||s.contains("DEEP")){
                hasSleep = true;
            }
            if(s.contains("AWAKE")||s.contains("END")){
                if(hasSleep){
                    cycleCount++;
                    hasSleep = false;
                }
            }
        }
        return cycleCount;
    }

    public static String appendTimestampSuffix(String date) {
        // Type 14 parses the ISO text in the phone's zone, and a failure gives 0 ms.
        long time = MiscUtils.parseTimestamp(date, 14);
        // "ZZ" prints the zone offset in effect at that instant, such as "+0800", so the result
        // looks like the ISO text with its offset appended.
        return date + MiscUtils.timeZoneOffsetFormat.format(time);
    }

    public static void openUrlInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // When no installed app can open the URL, ActivityNotFoundException is caught and
            // nothing happens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static boolean isAppUpdateAvailable() {
        int lastUpdateVersionCode = 1;
        try {
            // A stored value that cannot be cast to Integer keeps the default of 1.
            lastUpdateVersionCode = (Integer) SharedPrefs.get("sp_last_software_version_code", 2);
        } catch (Exception e) {
        }

        int currentVersionCode = 1;
        try {
            currentVersionCode = GlobalApp.getInstance().getPackageManager().getPackageInfo(GlobalApp.getInstance().getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }

        // Reports an update only when the installed version code is greater than the stored one;
        // this method does not store the new code.
        if (currentVersionCode > lastUpdateVersionCode) {
            return true;
        }
        return false;
    }

    public static byte getLanguageIndex() {
        int langIndex = 0;
        // Any code not listed gets 0, the same index as "en"; getLanguageCodeByIndex maps the same
        // numbers back.
        switch (AppConfig.language) {
            case "en":
                langIndex = 0;
                break;
            case "zh":
                langIndex = 1;
                break;
            case "tw":
                langIndex = 2;
                break;
            case "ko":
                langIndex = 3;
                break;
            case "th":
                langIndex = 4;
                break;
            case "ja":
                langIndex = 5;
                break;
            case "es":
                langIndex = 6;
                break;
            case "fr":
                langIndex = 7;
                break;
            case "de":
                langIndex = 8;
                break;
            case "it":
                langIndex = 9;
                break;
            case "pl":
                langIndex = 10;
                break;
            case "pt":
                langIndex = 11;
                break;
            case "ru":
                langIndex = 12;
                break;
            case "nl":
                langIndex = 13;
                break;
        }
        return (byte) langIndex;
    }
    public static String getEmoticonByIndex(byte index) {
        String em = "";
        // The stored device language is an index in text form; text that is not a number falls
        // back to 0, which maps to "en".
        String languageCodeStr =(String) SharedPrefs.get("device_cur_language",1);
        LogUtil.warn(classTag, "deviceLanguageCode=" + languageCodeStr);
        int deviceLanguageCode;
        try {
            deviceLanguageCode = Integer.parseInt(languageCodeStr);
        } catch (NumberFormatException e) {
            deviceLanguageCode = 0;
        }
        String deviceLanguageName = getLanguageCodeByIndex(deviceLanguageCode);
        LogUtil.warn(classTag, "deviceLanguageName=" + deviceLanguageName);
        // Cases 1-16 are fixed emoticons; cases 17-24 are short phrases in French, Spanish, German
        // or Italian when the device uses that language, and English for every other language. Any
        // other index gives an empty string.
        switch (index) {
            case 1:
                em = "*∇*";
                break;
            case 2:
                em = ":)";
                break;
            case 3:
                em = "(≧∇≦)";
                break;
            case 4:
                em = "^o^";
                break;
            case 5:
                em = ";)";
                break;
            case 6:
                em = ":\'(";
                break;
            case 7:
                em = ":( ";
                break;
            case 8:
                em = "＠_＠";
                break;
            case 9:
                em = "°o°";
                break;
            case 10:
                em = "-o-";
                break;
            case 11:
                em = "B-)";
                break;
            case 12:
                em = ":P";
                break;
            case 13:
                em = "╰_╯";
                break;
            case 14:
                em = "$_$";
                break;
            case 15:
                em = "⊙x⊙";
                break;
            case 16:
                em = "⊙﹏⊙∥";
                break;
            case 17:
                em = "fr".equals(deviceLanguageName) ? "OK" :
                        "es".equals(deviceLanguageName) ? "ACEPTAR" :
                                "de".equals(deviceLanguageName) ? "OK" :
                                        "it".equals(deviceLanguageName) ? "OK" :
                                                "OK";
                break;
            case 18:
                em = "fr".equals(deviceLanguageName) ? "Merci!" :
                        "es".equals(deviceLanguageName) ? "¡Gracias!" :
                                "de".equals(deviceLanguageName) ? "Vielen Dank!" :
                                        "it".equals(deviceLanguageName) ? "Grazie!" :
                                                "Thank you!";
                break;
            case 19:
                em = "fr".equals(deviceLanguageName) ? "Comment vas-tu?" :
                        "es".equals(deviceLanguageName) ? "¿Qué tal?" :
                                "de".equals(deviceLanguageName) ? "Wie geht's?" :
                                        "it".equals(deviceLanguageName) ? "Come stai?" :
                                                "How are you?";
                break;
            case 20:
                em = "fr".equals(deviceLanguageName) ? "J'arrive" :
                        "es".equals(deviceLanguageName) ? "Llego pronto." :
                                "de".equals(deviceLanguageName) ? "Komme bald" :
                                        "it".equals(deviceLanguageName) ? "A presto" :
                                                "Coming soon";
                break;
            case 21:
                em = "fr".equals(deviceLanguageName) ? "En route" :
                        "es".equals(deviceLanguageName) ? "Estoy de camino." :
                                "de".equals(deviceLanguageName) ? "Bin auf dem Weg" :
                                        "it".equals(deviceLanguageName) ? "Per strada" :
                                                "On my way";
                break;
            case 22:
                em = "fr".equals(deviceLanguageName) ? "Occupé, je te rappelle" :
                        "es".equals(deviceLanguageName) ? "Estoy ocupado. Te llamo luego." :
                                "de".equals(deviceLanguageName) ? "Bin beschäftigt, rufe zurück" :
                                        "it".equals(deviceLanguageName) ? "Occupato, ti richiamo" :
                                                "Busy, call you back";
                break;
            case 23:
                em = "fr".equals(deviceLanguageName) ? "Tu me manques..." :
                        "es".equals(deviceLanguageName) ? "Te echo de menos..." :
                                "de".equals(deviceLanguageName) ? "Ich vermisse dich..." :
                                        "it".equals(deviceLanguageName) ? "Mi manchi..." :
                                                "Miss you...";
                break;
            case 24:
                em = "fr".equals(deviceLanguageName) ? "A toute!" :
                        "es".equals(deviceLanguageName) ? "¡Nos vemos!" :
                                "de".equals(deviceLanguageName) ? "Wir sehen uns!" :
                                        "it".equals(deviceLanguageName) ? "Ci vediamo!" :
                                                "See you!";
                break;
        }
        return em;
    }

    public static String getLanguageCodeByIndex(int languageIndex) {
        String languageCode = "en";
        // The inverse of getLanguageIndex; any index outside 0-13 gives "en".
        switch (languageIndex) {
            case 0:
                languageCode = "en";
                break;
            case 1:
                languageCode = "zh";
                break;
            case 2:
                languageCode = "tw";
                break;
            case 3:
                languageCode = "ko";
                break;
            case 4:
                languageCode = "th";
                break;
            case 5:
                languageCode = "ja";
                break;
            case 6:
                languageCode = "es";
                break;
            case 7:
                languageCode = "fr";
                break;
            case 8:
                languageCode = "de";
                break;
            case 9:
                languageCode = "it";
                break;
            case 10:
                languageCode = "pl";
                break;
            case 11:
                languageCode = "pt";
                break;
            case 12:
                languageCode = "ru";
                break;
            case 13:
                languageCode = "nl";
                break;
        }
        return languageCode;
    }

    /**
     * 将传入的设备名称转换为设备标识
     * @param modelStr 设备名称
     * @return 设备标识
     */
    public static String toDeviceModelCode(String modelStr) {
        String model;
        if (TextUtils.isEmpty(modelStr)) {
            model = "";
        } else {
            // Every "L" and every "#" is removed before matching, so the names below are compared
            // in that stripped form.
            String deviceModel0 = modelStr.replace("L", "");
            String deviceModel1 = deviceModel0.replace("#", "");
            // The " HR" names are tested before their shorter prefixes so that the longer name is
            // replaced whole. The rest of the text around the matched name is kept, and an unknown
            // name gives "".
            if (deviceModel1.contains("TorroMex3 HR")) {
                model = deviceModel1.replace("TorroMex3 HR", "38S");
            } else if (deviceModel1.contains("TorroMex3")) {
                model = deviceModel1.replace("TorroMex3", "28Z");
            } else if (deviceModel1.contains("ZeCircle2")) {
                model = deviceModel1.replace("ZeCircle2", "53B");
            } else if (deviceModel1.contains("ZeWatch4 HR")) {
                model = deviceModel1.replace("ZeWatch4 HR", "40#");
            } else if (deviceModel1.contains("ZeWatch4")) {
                model = deviceModel1.replace("ZeWatch4", "40#");
            } else {
                model = "";
            }
        }
        return model;
    }

    public static boolean shareWatchImage(Context c) {
        try {
            File file = new File(AppConfig.storageDir, "ZeWatch4.png");
            // c is cast to Activity, so a plain Context throws ClassCastException, which is caught
            // and gives false.
            ImageUtil.saveActivityImage((Activity) c, file);
            if(file.exists()){
                Intent shareIntent = new Intent();
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                shareIntent.setType("image/png");
                shareIntent.setAction(Intent.ACTION_SEND);
                c.startActivity(Intent.createChooser(shareIntent, ""));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 安装固件
     * @return true为已解压固件包,false为当前无需安装固件
     */
    public static boolean installFirmwareIfPresent(){
        // Firmware is unpacked only when a server firmware version is set and firmware.zip is present.
        // Unpacking errors are not reflected in the true result.
        if (!TextUtils.isEmpty(AppConfig.serverFirmwareVersion)) {
            File zipFile = new File(AppConfig.filesDir, "firmware.zip");
            if (zipFile.exists()) {
                // Unpacks next to the zip into the app's files directory, overwriting older files
                // of the same name.
                MiscUtils.unzipToFilesDir(zipFile.getAbsolutePath());
                return true;
            }
        }
        return false;
    }

    /**
     * 本地是否已有待升级的固件
     * @return true为每个待升级子固件(AppConfig.firmwareUpdateMap)都已解压在filesDir中,false为需要先检查/下载固件
     */
    public static boolean hasLocalFirmwareFile(){
        // A null or empty map counts as having no local firmware, so the caller checks or
        // downloads first.
        if (AppConfig.firmwareUpdateMap == null || AppConfig.firmwareUpdateMap.isEmpty()) {
            return false;
        }
        for (ListEntry entry : AppConfig.firmwareUpdateMap.values()) {
            // Each entry's key is taken as a file name inside AppConfig.filesDir, and a null
            // entry, an empty key or a missing file stops the check with false.
            if (entry == null || TextUtils.isEmpty(entry.key) || !new File(AppConfig.filesDir, entry.key).isFile()) {
                LogUtil.infoClass(classTag, "本地没有固件 : " + (entry == null ? null : entry.key));
                return false;
            }
        }
        return true;
    }

    /**
     * 根据时间戳,返回星期几
     * @param weekdayMillis 时间戳(不足10位时按秒处理)
     * @return 周几
     */
    public static String formatWeekday(long weekdayMillis) {
        String length = ("" + weekdayMillis);
        int len = length.length();
        // Here only values with fewer than ten digits count as seconds, so a ten-digit value is
        // read as milliseconds, unlike the format helpers above.
        if(len<10){
            weekdayMillis = weekdayMillis * 1000L;
        }
        return MiscUtils.weekdayFormat.format(new Date(weekdayMillis));
    }

    /**
     * 根据参数返回通用条款或者隐私政策对应的url
     * @param isGeneralTerms true代表返回通用条款的地址,false代表返回隐私政策url地址
     * @return url
     */
    public static String getTermsOrPrivacyUrl(boolean isGeneralTerms) {
        String url = "";
        // The app language picks a regional page; "fr" and "de" get their own regions, and every
        // code not listed gets the English page.
        switch (AppConfig.language){
            case "fr":
                url = isGeneralTerms? "https://www.vendor.example/ch/fr/general-terms/":"https://www.vendor.example/ch/fr/privacy-policy/";
                break;
            case "de":
                url = isGeneralTerms? "https://www.vendor.example/de/de/general-terms/":"https://www.vendor.example/de/de/privacy-policy/";
                break;
            case "it":
                url = isGeneralTerms? "https://www.vendor.example/eu/it/general-terms/":"https://www.vendor.example/eu/it/privacy-policy/";
                break;
            case "ja":
                url = isGeneralTerms? "https://www.vendor.example/jp/ja/general-terms/":"https://www.vendor.example/jp/ja/privacy-policy/";
                break;
            case "ru":
                url = isGeneralTerms? "https://www.vendor.example/ru/ru/general-terms/":"https://www.vendor.example/ru/ru/privacy-policy/";
                break;
            case "zh":
                url = isGeneralTerms? "https://www.vendor.example/cn/cn/general-terms/":"https://www.vendor.example/cn/cn/privacy-policy/";
                break;
            default:
                url = isGeneralTerms? "https://www.vendor.example/eu/en/general-terms/":"https://www.vendor.example/eu/en/privacy-policy/";
                break;
        }
        return url;
    }
}
