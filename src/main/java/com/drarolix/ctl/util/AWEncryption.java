/*
 * Encrypts and decrypts bytes with AES-CBC under a password. The layout is the 8-byte "Salted__"
 * marker, then an 8-byte salt, then the cipher output. deriveKeyAndIV turns password and salt into
 * a 32-byte key and a 16-byte IV using chained MD5 digests. encrypt picks a random salt and writes
 * the header. decrypt checks the marker and reuses the stored salt, so both sides derive the same
 * key and IV. Both return null on failures caught inside the try.
 */
package com.drarolix.ctl.util;

import java.util.Arrays;

class AWEncryption {

	/**
	 * Input shorter than 16 bytes throws from arraycopy before the try instead of returning null.
	 */
	public static byte[] decrypt(byte[] ciphertext, byte[] password) {
        final byte[] prefix = ("Salted__").getBytes();
        byte[] csp = new byte[8];
        System.arraycopy(ciphertext, 0, csp, 0, 8);
        if (!Arrays.equals(csp, prefix))
            return null;
        byte[] salt = new byte[8];
        System.arraycopy(ciphertext, 8, salt, 0, 8);
        // Everything after the 16-byte header is the AES payload.
        byte[] encrypted = new byte[ciphertext.length - 16];
        System.arraycopy(ciphertext, 16, encrypted, 0, encrypted.length);
        javax.crypto.Cipher cipher;
        try {
        	// A 32-byte key gives AES-256 through SecretKeySpec, and the 16-byte IV matches the
        	// AES block size.
        	byte[][] keyAndIV = deriveKeyAndIV(32, 16, java.security.MessageDigest.getInstance("MD5"), salt, password, 1);
        	javax.crypto.KeyGenerator keyGen = javax.crypto.KeyGenerator.getInstance("AES");
        	keyGen.init(128);
        	javax.crypto.SecretKey secretKey;
        	secretKey = new javax.crypto.spec.SecretKeySpec(keyAndIV[0], "AES");
        	javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(keyAndIV[1]);
        	cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding");
        	cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, iv);
        	// A wrong password usually fails the padding check and returns null, though it can
        	// occasionally produce garbage bytes instead.
        	byte[] decrypted = cipher.doFinal(encrypted);
        	return decrypted;
        }
        catch (Exception exc) {
            exc.printStackTrace();
        	return null;
        }
	}
	
	public static byte[] encrypt(byte[] plaintext, byte[] password) {
		final java.security.SecureRandom rng = new java.security.SecureRandom();
		byte[] salt = new byte[8];
		// A fresh salt per call makes equal plaintexts encrypt differently.
		rng.nextBytes(salt);
        final byte[] prefix = ("Salted__").getBytes();
        javax.crypto.Cipher cipher;
        try {
        	byte[][] keyAndIV = deriveKeyAndIV(32, 16, java.security.MessageDigest.getInstance("MD5"), salt, password, 1);
        	javax.crypto.KeyGenerator keyGen = javax.crypto.KeyGenerator.getInstance("AES");
        	keyGen.init(128);
        	javax.crypto.SecretKey secretKey;
        	secretKey = new javax.crypto.spec.SecretKeySpec(keyAndIV[0], "AES");
        	javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(keyAndIV[1]);
        	cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding");
        	cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey, iv);
        	byte[] encrypted = cipher.doFinal(plaintext);
        	// PKCS7 always adds 1 to 16 bytes, so 20 bytes pad to 32 and the output is 48 bytes.
        	byte[] ciphertext = new byte[encrypted.length+16];
            System.arraycopy(prefix, 0, ciphertext, 0, 8);
            System.arraycopy(salt, 0, ciphertext, 8, 8);
            System.arraycopy(encrypted, 0, ciphertext, 16, encrypted.length);
        	return ciphertext;
        }
        catch (Exception exc) {
            exc.printStackTrace();
        	return null;
        }
	}

	/**
	 * Each round hashes the previous digest, the password and the salt, and digest bytes fill the
	 * key first and then the IV. With MD5's 16-byte digest, a 32-byte key and a 16-byte IV, round
	 * 0 fills key[0..15], round 1 fills key[16..31] and round 2 fills the IV. A null pass returns
	 * the arrays unfilled.
	 */
	private static byte[][] deriveKeyAndIV(int keyLen, int ivLen, final java.security.MessageDigest md, byte[] salt, byte[] pass, int count) {
	    byte[][] both = new byte[2][];
	    byte[] walker = null, key = new byte[keyLen], iv = new byte[ivLen];
	    both[0] = key; both[1] = iv;
	    int keyIndex = 0;
	    int ivIndex = 0;
	    int off;
	    int mdlen;

	    if (pass == null)
	        return both;

	    // D_i = HASH(D_(i-1) || password || salt)
	    for(int i = 0; ; i++) {
	        md.reset();
	        if(i > 0)
	            md.update(walker);
	        md.update(pass, 0, pass.length);
	        if (salt != null)
	            md.update(salt, 0, 8);
	        byte[] temp = md.digest();
	        walker = temp;
	        mdlen = temp.length;

	        off = 0;
	        if (keyLen > 0) {
	            for (;;) {
	                if (keyLen == 0)
	                    break;
	                if (off == mdlen)
	                    break;

	                key[keyIndex++] = temp[off++];
	                keyLen--;
	            }
	        }
	        // Skipped when the key has used up the whole digest, so the IV starts with the next
	        // round.
	        if (ivLen > 0 && off != mdlen) {
	            for (;;) {
	                if (ivLen == 0)
	                    break;
	                if (off == mdlen)
	                    break;

	                iv[ivIndex++] = temp[off++];
	                ivLen--;
	            }
	        }
	        if (keyLen == 0 && ivLen == 0)
	            break;
	    }

	    // clean up
	    for (int i=0; i<walker.length; ++i)
	        walker[i] = 0;

	    return both;
	}
}
