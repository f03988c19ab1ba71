package com.dravavo.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS5 padding; key and IV are taken from the strings' default-charset bytes.
 */
public final class AesCipher {

    /**
     * 加密
     * @param iv 初始化向量
     * @param key 密钥
     * @param oriData 源数据
     * @return 加密后的数据
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encrypt(String iv,String key,byte[] oriData) throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Key bytes must be 16, 24 or 32 long or init throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(),"AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // IV must be exactly 16 bytes, or init throws InvalidAlgorithmParameterException.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        // Output is padded to a multiple of 16 bytes; a 16-byte input yields 32 bytes.
        return cipher.doFinal(oriData);
    }

    /**
     * 解密
     * @param iv 初始化向量
     * @param key 密钥
     * @param oriData 源数据
     * @return 解密后的数据
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] decrypt(String iv, String key, byte[] oriData) throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException,  NoSuchPaddingException {


        // Must use the same key and IV bytes as encrypt; with a wrong key or IV, unpadding usually
        // fails with BadPaddingException.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        // Input length must be a multiple of 16, else IllegalBlockSizeException.
        return cipher.doFinal(oriData);
    }

}
