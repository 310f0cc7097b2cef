/*
 * Wraps a 16-byte string key in two AES/ECB/PKCS5Padding ciphers, one set up for encryption and
 * one for decryption, both in the constructor. Each method locks only its own cipher. An encrypt
 * and a decrypt can therefore run at the same time, while calls of the same kind run one after
 * another. Checked crypto exceptions are rethrown as RuntimeException, with the cause kept.
 */
package quavarix.android.framework.crypt

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

class AES(key: String?) {

  // 加密用Cipher
  private var cipherEncrypt: Cipher
  // 解密用Cipher
  private var cipherDecrypt: Cipher

  init {
    // The length is counted in bytes, not characters. Sixteen ASCII characters give a 128-bit key,
    // while a non-ASCII character takes two or more bytes.
    if (key == null || key.toByteArray().size != 16) {
      throw IllegalArgumentException("key长度必须为16")
    }
    try {
      val k = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")
      cipherEncrypt = Cipher.getInstance("AES/ECB/PKCS5Padding")
      cipherEncrypt.init(Cipher.ENCRYPT_MODE, k)
      cipherDecrypt = Cipher.getInstance("AES/ECB/PKCS5Padding")
      cipherDecrypt.init(Cipher.DECRYPT_MODE, k)
    } catch (e: InvalidKeyException) {
      throw RuntimeException("Cipher初始化失败", e)
    } catch (e: UnsupportedEncodingException) {
      throw RuntimeException("Cipher初始化失败", e)
    } catch (e: NoSuchAlgorithmException) {
      throw RuntimeException("Cipher初始化失败", e)
    } catch (e: NoSuchPaddingException) {
      throw RuntimeException("Cipher初始化失败", e)
    }

  }

  /**
   * 加密
   */
  fun encrypt(data: ByteArray): ByteArray {
    // doFinal resets the cipher to its initialized state, so the single instance is reused for
    // every call under its lock. With PKCS5 padding the output grows to the next multiple of 16:
    // for example, 20 bytes become 32 and 16 bytes become 32.
    synchronized(cipherEncrypt) {
      try {
        return cipherEncrypt.doFinal(data)
      } catch (e: IllegalBlockSizeException) {
        throw RuntimeException("AES加密失败", e)
      } catch (e: BadPaddingException) {
        throw RuntimeException("AES加密失败", e)
      }

    }
  }

  /**
   * 解密
   */
  fun decrypt(data: ByteArray): ByteArray {
    synchronized(cipherDecrypt) {
      try {
        // An input length that is not a multiple of 16 raises IllegalBlockSizeException. A wrong
        // key or damaged data usually raises BadPaddingException.
        return cipherDecrypt.doFinal(data)
      } catch (e: IllegalBlockSizeException) {
        throw RuntimeException("AES解密失败", e)
      } catch (e: BadPaddingException) {
        throw RuntimeException("AES解密失败", e)
      }

    }
  }

}
