/*
 * Stand-in for Android 4.4's keystore client (android.security.KeyStore), which SDK 35 no longer
 * has. It only lists the entries that the box's keystore daemon keeps as files under
 * <data>/misc/keystore/<uid>/; the daemon itself is the device's.
 */
package android.security;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KeyStore {
    private static final KeyStore sInstance = new KeyStore();

    public static KeyStore getInstance() {
        return sInstance;
    }

    /** The names of the uid's entries that start with prefix, the prefix cut off. */
    public String[] saw(String prefix, int uid) {
        File dir = new File(Environment.getDataDirectory(), "misc/keystore/" + uid);
        List<String> names = new ArrayList<String>();
        String[] files = dir.list();
        if (files != null) {
            for (String name : files) {
                if (name.startsWith(prefix)) {
                    names.add(name.substring(prefix.length()));
                }
            }
        }
        return names.toArray(new String[0]);
    }
}
