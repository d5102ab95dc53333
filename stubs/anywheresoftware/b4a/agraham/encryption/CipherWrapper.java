// Replacement of the Encryption library's Cipher and KeyGenerator on javax.crypto.
package anywheresoftware.b4a.agraham.encryption;

import java.security.Key;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherWrapper {
    private Cipher cipher;
    private byte[] iv;

    public void Initialize(String transformation) throws Exception {
        cipher = Cipher.getInstance(transformation);
    }

    public void setInitialisationVector(byte[] value) {
        iv = value;
    }

    public byte[] Encrypt(byte[] data, Object key, boolean useIv) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key, useIv);
    }

    public byte[] Decrypt(byte[] data, Object key, boolean useIv) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key, useIv);
    }

    private byte[] run(int mode, byte[] data, Object key, boolean useIv) throws Exception {
        if (useIv) {
            if (iv == null)
                throw new IllegalStateException("InitialisationVector is not set");
            cipher.init(mode, (Key) key, new IvParameterSpec(iv));
        } else {
            cipher.init(mode, (Key) key);
        }
        return cipher.doFinal(data);
    }

    public static class KeyGeneratorWrapper {
        private String algorithm;
        private Key key;

        public void Initialize(String algorithm) {
            this.algorithm = algorithm;
        }

        public void KeyFromBytes(byte[] bytes) {
            key = new SecretKeySpec(bytes, algorithm);
        }

        public byte[] KeyToBytes() {
            return getKey().getEncoded();
        }

        public Key getKey() {
            if (key == null)
                throw new IllegalStateException("Key is not set");
            return key;
        }
    }
}
