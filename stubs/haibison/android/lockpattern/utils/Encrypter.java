// Stand-in for the lock-pattern library's pattern encrypter interface.
package haibison.android.lockpattern.utils;

import android.content.Context;

import haibison.android.lockpattern.widget.LockPatternView.Cell;

import java.util.List;

public interface Encrypter {
    char[] encrypt(Context context, List<Cell> pattern);

    List<Cell> decrypt(Context context, char[] encryptedPattern);
}
