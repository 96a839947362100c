package com.ixdeto.ottawacitizen.uuid;

import android.util.Log;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * attempts to abstract calls to hashing algorithms. Current Implementation uses
 * SHA-512 while reusing {@link MessageDigest} objects as much as possible
 */
public final class UuidHash {
  /**
   * iteration count used for hashing passwords
   */
  private static final int PW_HASH_ITERATION_COUNT = 5000;

  /**
   * secret used in computing hash
   */
  private static final String SALT = "YOUR_SALT_HERE";

  /**
   * Both salt and input are encoded as UTF-8, so the hash does not depend on the platform charset.
   */
  private static final String UTF_8 = "UTF-8";

  /**
   * Reusable message digest used for SHA-512 hashes
   */
  private static MessageDigest _md;

  /**
   * constructs a new utility class which produces SHA-512 hashes reusing a {@link MessageDigest}.
   */
  private UuidHash() {

  }

  /**
   * hashes the given string with a salted, iterated SHA-512
   * 
   * @param string
   *          string to be hashed
   * @return A URL-safe Base64 hash of string
   */
  public static synchronized String hash(String string) {
    try {
      // A fresh instance is assigned to the shared static field on every call; the method is
      // synchronized so concurrent calls don't interleave on the same digest.
      _md = MessageDigest.getInstance("SHA-512");
    } catch (NoSuchAlgorithmException e) {
      com.welvotec.library.logging.Log.e(Log.getStackTraceString(e));
      throw new RuntimeException("No Such Algorithm");
    }
    return hashString(string, SALT);
  }

  /**
   * Helper function to compute a hashed string given salt and a secret
   * 
   * @param secret
   *          string to be hashed
   * @param salt
   *          secret used for hashing
   * @return A hashed string
   */
  private static String hashString(String secret, String salt) {
    byte[] bSalt, bPw;

    try {
      bSalt = salt.getBytes(UTF_8);
      bPw = secret.getBytes(UTF_8);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Unsupported Encoding", e);
    }

    byte[] digest = run(bPw, bSalt);
    // Together with the first run this gives exactly PW_HASH_ITERATION_COUNT (5000) rounds, each
    // feeding the previous digest back in with the salt appended.
    for (int i = 0; i < (PW_HASH_ITERATION_COUNT - 1); ++i) {
      digest = run(digest, bSalt);
    }
    // The URL-safe alphabet without padding lets the 64-byte digest be used in URLs; it encodes to
    // 86 characters.
    return Base64.encodeBase64URLSafeString(digest);
  }

  /**
   * helper function to compute an SHA-512 hash
   * 
   * @param input
   *          text to be hashed
   * @param salt
   *          secret used to hash
   * @return the resulting digest
   */
  private static byte[] run(byte[] input, byte[] salt) {
    _md.update(input);
    // digest(salt) appends the salt and then resets the digest, so each round hashes input
    // followed by salt.
    return _md.digest(salt);
  }
}
