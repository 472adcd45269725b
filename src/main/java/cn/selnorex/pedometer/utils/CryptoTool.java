/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a key and IV fixed
 * when the object is built. Text goes from UTF-8 bytes through the cipher to Base64, and
 * decryption runs those steps in reverse. The public methods return an empty string on any
 * failure, and the private ones return null.
 */
package cn.selnorex.pedometer.utils;

import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoTool {

    /**
     * Eight bytes, the DES block size, as CBC requires; the same vector serves every call in both
     * directions.
     */
    private byte[] DESIV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90,
            (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };// 设置向量
    private AlgorithmParameterSpec iv = null;// 加密算法的参数接口
    private byte[] DESkey;
    private Key mKey;// 加密钥匙

    /**
     * Builds the key once, and DESKeySpec takes the first eight bytes of the key array. Any
     * exception here is swallowed, leaving mKey null, so later calls fail and fall back to their
     * empty results.
     */
    public CryptoTool() {
        try {
            String theKey = "REPLACE_ME";// 设置密钥
            DESkey = theKey.getBytes("UTF-8");
            DESKeySpec desKeySpec = new DESKeySpec(DESkey);// 设置密钥参数
            iv = new IvParameterSpec(DESIV);// 设置向量
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");// 获得密钥工厂
            mKey = keyFactory.generateSecret(desKeySpec);// 得到密钥对象
        } catch (Exception e) {

        }
    }

    /**
     * 根据加密密钥加密字符串
     *
     * @param encryptString 待加密的字符串
     * @return String 加密后的字符串，异常返回空
     */
    public String getEncString(String encryptString) {
        String encryptedData = "";
        try {
            byte[] strBytes = encryptString.getBytes("UTF8");
            // PKCS5 pads to the next multiple of eight, so a 5-byte input becomes 8 bytes and an
            // 8-byte input becomes 16. Base64.DEFAULT then wraps long output and ends it with a
            // newline.
            byte[] encryptedByte = Base64.encode(getEncCode(strBytes),
                    Base64.DEFAULT);
            encryptedData = new String(encryptedByte);// 加密数据
        } catch (Exception e) {
            Log.e("SSEC_RTX", "根据密钥加密字符串出错: ", e); // 日志中记录错误原因
        }
        return encryptedData;

    }

    /**
     * 根据解密密钥解密字符串
     *
     * @param decryptString 待解密的字符串
     * @return String 解密后的字符串，异常返回空
     */
    public String getDecString(String decryptString) {
        String decryptedData = "";
        try {
            // Base64 text is ASCII, so the platform charset is enough here. A wrong key, IV or
            // padding makes getDesCode return null, and building the string then throws into the
            // catch, giving an empty result.
            byte[] byteMi = Base64.decode(decryptString.getBytes(),
                    Base64.DEFAULT);
            byte[] decryptedByte = getDesCode(byteMi);
            decryptedData = new String(decryptedByte, "UTF8");// 解密后的字符串
        } catch (Exception e) {
            Log.e("SSEC_RTX", "根据密钥解密字符串出错: ", e);
        }
        return decryptedData;
    }

    /**
     * 根据加密密钥加密字节码
     *
     * @param encbytes 要加密的字节码
     * @return byte[] 加密后的字节码，异常返回空
     */
    private byte[] getEncCode(byte[] encbytes) {
        byte[] encryptyedBytes = null;
        try {
            // 获取密钥
            Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); // 获得一个加密配置对象
            encryptCipher.init(Cipher.ENCRYPT_MODE, mKey, iv);// 以加密模式进行配置
            encryptyedBytes = encryptCipher.doFinal(encbytes);// 以字节码方式加密数据
        } catch (Exception e) {
            Log.e("RTX", "根据密钥加密字节码出错: ", e);// 日志中记录错误原因
        }
        return encryptyedBytes;
    }

    /**
     * 根据解密密钥解密字节码
     *
     * @param decbytes 要解密的字节码
     * @return byte[] 解密后的字节码，异常返回空
     */
    private byte[] getDesCode(byte[] decbytes) {
        byte[] decryptyedBytes = null;
        try {
            // 获取密钥
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); // 获得一个解密配置对象
            decryptCipher.init(Cipher.DECRYPT_MODE, mKey, iv);// 以解密模式进行配置
            decryptyedBytes = decryptCipher.doFinal(decbytes);// 以字节码方式解密数据
        } catch (Exception e) {
            Log.e("RTX", "根据密钥解密字节码出错: ", e);// 日志中记录错误原因
        }
        return decryptyedBytes;
    }


}
