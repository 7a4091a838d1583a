/*
 * Builds the enciphered body one char per text char while cycling the key, so with a two-letter
 * key text index 2 reuses key index 0.
 */
import java.io.IOException;

/**
 * 记录加密：按 Togo.packRecord 的格式写成一条记录，标记在前，其后是与秘钥逐字异或的正文。
 */
public final class CipherUtil {

    public static byte[] encrypt(String text, String key, String tag) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return Togo.packRecord(tag, sb.toString());
    }
}
