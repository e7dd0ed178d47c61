/*
 * Converts between BER-TLV data written as hexadecimal text and its parsed or packed forms. The
 * two builders share one cursor walk: getTag reads the tag, getLengthAndPosition decodes the
 * length field and says where the value starts, and the value is cut out before the cursor jumps
 * past it. The packet overloads go the other way, writing the tag, a short or 81/82 long-form
 * length, and the value.
 */
package com.cylalix.smartpos.tysmartposapi.utils.tlv;

import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TlvUtils {

    /**
     * 将hexStr Tag解析成TLV对象的list
     */
    public static List<Tlv> builderTlvList(String hexStr) {
        List<Tlv> tlvList = new ArrayList<Tlv>();
        int index = 0;
        // The walk stops only when the cursor lands exactly on the end, and an empty string gives
        // an empty list. For 5A021234, tag 5A moves the cursor to 2, length 02 puts the value at
        // 4, and value 1234 (2 bytes, so 4 digits) moves the cursor to 8, the end.
        while (index != hexStr.length()) {
            String tag = getTag(hexStr, index);
            index += tag.length();

            LPositon lPositon = getLengthAndPosition(hexStr, index);
            int length = lPositon.get_vL();
            int start = lPositon.get_position();
            String value = hexStr.substring(start, start + length * 2);

            index = start + value.length();
            tlvList.add(new Tlv(tag, length, value));
        }

        return tlvList;
    }

    /**
     * 将hexStr Tag解析成TLV对象的map
     */
    public static Map<Integer, byte[]> builderTlvMap(String hexStr) {
        Integer tag= 0;

        Map<Integer, byte[]> tlvMap = new HashMap<Integer, byte[]>();
        int index = 0;
        while (index != hexStr.length()) {
            String strTag = getTag(hexStr, index);
            index += strTag.length();

            LPositon lPositon = getLengthAndPosition(hexStr, index);
            String strLen = hexStr.substring(index, lPositon.get_position());
            int length = lPositon.get_vL();

            int start = lPositon.get_position();
            String value = hexStr.substring(start, start + length * 2);

            index = start + value.length();
            try {
                // 9F02 is stored under 0x9F02. A parse failure here discards everything parsed so
                // far and returns null.
                tag = Integer.valueOf(strTag, 16);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // A repeated tag replaces the earlier entry, so only the last value per tag is kept.
            tlvMap.put(tag, GPMethods.str2bytes(value));
        }

        return tlvMap;
    }

    /**
     * 得到一个TLV对象中的length和Value的起始位置
     */
    private static LPositon getLengthAndPosition(String hexStr, int index) {
        int len = 0;
        int start = 0;
        String value = "";
        len = index + 2;
        // If bit 7 of the first length byte is clear, that byte is the length, so 08 means 8 bytes
        // and the value starts right after it.
        int vl = Integer.parseInt(hexStr.substring(index, len), 16);
        if (((vl >>> 7) & 1) == 0) {
            value = hexStr.substring(index, len);
            start = len;
        } else {
            // In long form, the low seven bits count the length bytes that follow. So 8181 gives a
            // length of 129, and 820100 gives 256.
            vl &= 0x7f;
            start = len + vl * 2;
            value = hexStr.substring(len, start);
        }

        return new LPositon(Integer.parseInt(value, 16), start);
    }

    /**
     * 得到一个TLV对象中的Tag
     */
    private static String getTag(String hexStr, int index) {
        int len = index + 2;
        // If the low five bits are all set (31), as in 9F, the tag has more bytes. Otherwise it is
        // this one byte, as with 5A.
        int tag = Integer.parseInt(hexStr.substring(index, len), 16) & 0x1f;
        if (tag == 31) {
            int start = len + 2;
            int sub = Integer.parseInt(hexStr.substring(len, start), 16);
            // If bit 7 of the second byte is set, one more byte follows and the tag is six digits.
            // Otherwise it is four digits, such as 9F02.
            if ((sub & 0x80) == 128) {
                return hexStr.substring(index, index + 6);
            } else {
                return hexStr.substring(index, start);
            }
        }

        return hexStr.substring(index, len);
    }

    public static String packet(String tag, String hexVal) {
        String reStr = "";
        if (tag == null || tag.length() == 0 || hexVal == null || hexVal.length() == 0) {
            return reStr;
        }
        // An odd digit count gets a leading zero so the value is whole bytes: ABC becomes 0ABC,
        // with length 2.
        if (hexVal.length() % 2 != 0) {
            hexVal = "0" + hexVal;
        }
        StringBuilder stringBuilder = new StringBuilder();

        String lenValueStr = "";
        int iValueLen = hexVal.length() / 2;
        // Under 128 bytes the length is one short-form byte. Up to 255 it is 81 plus one byte, and
        // above that it is 82 plus two bytes, so 300 bytes gives 82012C.
        if (iValueLen < 0x80) {
            lenValueStr = GPMethods.Int2HexStr(iValueLen, 2);
        } else if (iValueLen >= 0x80 && iValueLen < 0x100) {
            lenValueStr = "81" + GPMethods.Int2HexStr(iValueLen, 2);
        } else if (iValueLen >= 0x100) {
            lenValueStr = "82" + GPMethods.Int2HexStr(iValueLen, 4);
        }

        stringBuilder.append(tag + lenValueStr + hexVal);

        return stringBuilder.toString();
    }

    public static String packet(String tag, byte[] bytes) {
        String reStr = "";
        if (tag == null || tag.length() == 0 || bytes == null || bytes.length == 0) {
            return reStr;
        }
        StringBuilder stringBuilder = new StringBuilder();

        String lenValueStr = "";
        // This uses the same length encoding, but counts raw bytes and hex-encodes them only when
        // appending.
        int iValueLen = bytes.length;
        if (iValueLen < 0x80) {
            lenValueStr = GPMethods.Int2HexStr(iValueLen, 2);
        } else if (iValueLen >= 0x80 && iValueLen < 0x100) {
            lenValueStr = "81" + GPMethods.Int2HexStr(iValueLen, 2);
        } else if (iValueLen >= 0x100) {
            lenValueStr = "82" + GPMethods.Int2HexStr(iValueLen, 4);
        }

        stringBuilder.append(tag + lenValueStr + GPMethods.bytesToHexString(bytes));

        return stringBuilder.toString();
    }

}
