/*
 * Encrypts strings with AES/CBC/PKCS5Padding under a key and IV built once per instance from two
 * string fields, and converts bytes to and from lowercase hex. encrypt returns raw bytes but
 * decrypt takes hex text, so encrypt's output must go through toHex before it can be decrypted.
 * Each call re-initialises the one shared Cipher in the mode it needs, so one instance can switch
 * between encrypting and decrypting.
 */
package com.sysalio.platon.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;

    private String iv = "AES_IV_16_BYTES_";
    private String key = "AES_KEY_16_BYTES";

    public AesCipher() {
        ivSpec = new IvParameterSpec(iv.getBytes());

        keySpec = new SecretKeySpec(key.getBytes(), "AES");

        // If this throws, the exception is only printed and cipher stays null, so every later
        // encrypt or decrypt call ends in the wrapped Exception.
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return null;
        String result = "";
        for (int i=0; i<buf.length; i++) {
            // Masking to 0..255 plus the leading zero below 0x10 gives exactly two digits per
            // byte, e.g. 0x0a becomes "0a" and 0xff becomes "ff".
            result += ((buf[i]&0xff)<0x10?"0":"")+Integer.toHexString(buf[i]&0xff);
        }
        return result;
    }

    public static byte[] fromHex(String hexString) {
        if (hexString == null)
            return null;
        if (hexString.length()<2){
            return null;
        }
        else{
            // Pairs are read left to right and an odd last character is ignored, e.g. "abc" gives
            // one byte; a non-hex pair throws NumberFormatException.
            int size = hexString.length()/2;
            byte[] rv = new byte[size];
            for (int i=0; i<size; i++) {
                rv[i] = (byte)Integer.parseInt(hexString.substring(i*2, i*2+2), 16);
            }
            return rv;
        }
    }

    private static String pad(String source) {
        // Always adds 1 to 16 spaces: length 5 gets 11 to reach 16, while length 16 gets a full
        // extra 16 because 16 - 0 = 16.
        int paddingLength = 16 - source.length()% 16;
        for (int i = 0; i <paddingLength ; i++)
            source = source + " ";
        return source;
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] encrypted = new byte[0];
        if(text  == null || text.length()==0)
            throw new Exception("Empty string");
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            encrypted = cipher.doFinal(pad(text).getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
        return encrypted;
    }

    public byte[] decrypt(String code) throws Exception {
        byte[] decrypted = new byte[0];
        if(code  == null || code.length()==0)
            throw new Exception("Empty string");
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // The cipher strips its PKCS5 bytes, but the spaces added by pad stay at the end of
            // the returned bytes.
            decrypted = cipher.doFinal(fromHex(code));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }
}
