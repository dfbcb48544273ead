// Stand-in for the lock-pattern library's utilities: pattern hashing and random patterns.
package haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockPatternUtils {
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ArrayList<LockPatternView.Cell> genCaptchaPattern(int size) {
        ArrayList<LockPatternView.Cell> cells = new ArrayList<>();
        for (int i = 0; i < 9; i++) cells.add(new LockPatternView.Cell(i / 3, i % 3));
        Collections.shuffle(cells);
        return new ArrayList<>(cells.subList(0, size));
    }
}
