/*
 * Encrypts a string with triple DES and returns it as a single Base64 line. The key and IV come
 * from AppConfig as UTF-8 bytes. DESedeKeySpec needs at least 24 key bytes and CBC needs an 8-byte
 * IV; otherwise the exception reaches the caller.
 */
package com.jm.jy.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 三重 DES 加密（DESede/CBC/PKCS5Padding，密钥 AppConfig.DES_KEY，向量 AppConfig.DES_IV），
 * 输出 Base64，服务器用同一密钥解密。
 */
public class Desutils3 {

    private final static String encoding = "utf-8";

    public static String encode(String plainText) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(AppConfig.DES_KEY.getBytes(encoding));
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        Key deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(AppConfig.DES_IV.getBytes(encoding));
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
        // NO_WRAP keeps line breaks out of the result.
        return Base64.encodeToString(encryptData, Base64.NO_WRAP);
    }
}
