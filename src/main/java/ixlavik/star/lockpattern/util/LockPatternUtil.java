package ixlavik.star.lockpattern.util;

import ixlavik.star.lockpattern.widget.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Pattern helpers.
 */
public class LockPatternUtil {

    /** SHA-1 of the pattern's dot indices in drawing order (one byte each). */
    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        byte[] indices = new byte[pattern.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = (byte) pattern.get(i).getIndex();
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(indices);
        } catch (NoSuchAlgorithmException e) {
            return indices;
        }
    }
}
