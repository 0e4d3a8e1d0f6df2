/*
 * Computes MD5 digests of files, streams, strings and byte arrays, and formats a 16-byte digest as
 * 32 lowercase hex characters. Failures come back as null rather than as exceptions, and a null
 * digest turns into a null hex string.
 */
package im.civo.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    public static String md5Hex(File file) {
        return toHex(digestFile(file));
    }

    public static String md5HexOfString(String str) {
        // String.getBytes uses the platform default charset, so the same text can hash differently
        // under another default.
        return md5HexOfBytes(str.getBytes());
    }

    public static String md5HexOfBytes(byte[] bytes) {
        return toHex(md5Digest(bytes));
    }

    private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f' };

    // Closes the stream only when hashing fails; on success the caller closes it.
    public static byte[] digestStream(InputStream in) {
        MessageDigest digest;
        // Reads in 512-byte chunks until read returns -1, which leaves the stream at its end.
        byte[] buf = new byte[512];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            while (true) {
                len = in.read(buf);
                if (len == -1) {
                    break;
                }
                digest.update(buf, 0, len);
            }
            return digest.digest();
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e1) {
                }
            }
        }
        return null;
    }

    public static byte[] digestFile(File file) {
        FileInputStream in = null;
        byte[] res = null;
        try {
            in = new FileInputStream(file);
            // A missing file is caught and leaves res null, which md5Hex then turns into null.
            res = digestStream(in);
        } catch (FileNotFoundException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    public static byte[] md5Digest(byte[] input) {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            return digest.digest();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Expects a 16-byte digest; a null or shorter array throws inside and returns null, and extra
     * bytes are ignored.
     */
    private static String toHex(byte[] input) {
        try {
            char[] hex = new char[32];
            // Each byte gives two characters, high nibble first: byte 0xAB sign-extends, shifts to
            // 0x0FFFFFFA and masks to 0xA, giving 'a', then the low nibble 0xB gives 'b'.
            for (int n = 0, i = 0; i < 16; i++) {
                hex[n++] = hexDigits[(input[i] >>> 4) & 0x0F];
                hex[n++] = hexDigits[input[i] & 0x0F];
            }
            return new String(hex);
        } catch (Exception e) {
        }
        return null;
    }
}
