/*
 * Hex-encodes two digests of a string: an HMAC-SHA1 keyed with a given key, and a plain MD5 hash.
 * Both turn each digest byte into two lowercase hex characters, so every result has a fixed
 * length.
 */
package br.com.jalvonex.itallianhairtech.utils.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String getSha1(String key, String stringToEncrypt) throws InvalidKeyException {
        byte[] rawHmac = null;
        try {
            // Both the key and the message are encoded as UTF-8 before the MAC is computed, so the
            // same pair of strings always gives the same 20-byte tag.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKeySpec);
            rawHmac = mac.doFinal(stringToEncrypt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException ex) {
            // Ignored: UTF-8 and HmacSHA1 are expected to be available
        }

        final StringBuilder builder = new StringBuilder();
        for (byte b : rawHmac) {
            // Each of the 20 bytes becomes two digits, giving 40 characters; %02x prints a
            // negative byte such as -1 as "ff".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static String md5(String stringToEncrypt) {
        String md5 = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(stringToEncrypt.getBytes());
            byte[] messageDigestMD5 = messageDigest.digest();
            final StringBuilder builder = new StringBuilder();
            for (byte bytes : messageDigestMD5) {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and prints
                // "ff". A byte of 10 prints "a", and the loop pads it to "0a", so the result is
                // always 32 characters.
                String currentMd5 = Integer.toHexString(bytes & 0xFF);
                while(currentMd5.length() < 2){
                    currentMd5 = "0" + currentMd5;
                }
                builder.append(currentMd5);
            }
            md5 = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Remains the empty string when MD5 is unavailable.
        return md5;
    }
}
