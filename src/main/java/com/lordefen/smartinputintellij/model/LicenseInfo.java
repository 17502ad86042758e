package com.lordefen.smartinputintellij.model;

import com.lordefen.smartinputintellij.util.StringHelper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds a license together with the uuid it must belong to. enableLicense decrypts a license
 * string and, when that succeeds, stores it together with its expiry in milliseconds. isEffective
 * then needs both a future stored expiry and a license that decrypts again to a future time
 * followed by this uuid. isExpired and isEarlyToExpire look only at the stored expiry, so they
 * return false while no expiry is set.
 */
public class LicenseInfo {
    /**
     * UUID
     */
    private String uuid;

    /**
     * 完整的 license 信息
     */
    private String license;

    /**
     * license 过期时间（时间戳）
     */
    private Long expireTimestamp;

    /**
     * 验证码
     */
    private String secretCode;


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public Long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setExpireTimestamp(Long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public String getSecretCode() {
        return secretCode;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }

    /**
     * 是否有效
     *
     * @return boolean
     */
    public boolean isEffective() {
        // A null expiry, an expiry in the past or a license that fails isValidLic all make this
        // false.
        return this.expireTimestamp != null &&
                this.expireTimestamp > System.currentTimeMillis() && this.isValidLic(this.license);
    }

    /**
     * 是否过期
     *
     * @return boolean
     */
    public boolean isExpired() {
        // A null expiry returns false, so a license that was never enabled counts as neither
        // expired nor effective.
        return this.expireTimestamp != null && (this.expireTimestamp - System.currentTimeMillis() < 0);
    }

    /**
     * 距离过期时间是否超过了一周
     *
     * @return boolean
     */
    public boolean isEarlyToExpire() {
        // 1000L makes the product a long: 1000 × 3600 × 24 × 7 = 604,800,000 ms, which is seven
        // days.
        return this.expireTimestamp != null &&
                (this.expireTimestamp - System.currentTimeMillis() > 1000L * 3600 * 24 * 7);
    }

    /**
     * 启用 license
     *
     * @param lic license
     */
    public void enableLicense(String lic) {
        // Any failure, from a malformed string to a decryption error or a non-numeric prefix, is
        // swallowed and leaves both fields unchanged. The uuid is not checked here; that happens
        // later in isValidLic.
        try {
            String decodeLic = LicenseInfo.decrypt(lic);
            if (StringHelper.isBlank(decodeLic)) {
                return;
            }
            this.license = lic;
            // The first ten characters are read as seconds and multiplied by 1000 to get
            // milliseconds, so "0000000123" gives 123000.
            this.expireTimestamp = Long.parseLong(decodeLic.substring(0, 10)) * 1000;
        } catch (Throwable ignored) {
        }
    }

    /**
     * 检查 license 是否有效
     *
     * @param lic license
     * @return boolean
     */
    private boolean isValidLic(String lic) {
        // A blank license, a blank plaintext, a past decoded time or a uuid mismatch each return
        // false, and so does any exception raised while parsing.
        try {
            if (StringHelper.isBlank(lic)) {
                return false;
            }
            String decodeLic = LicenseInfo.decrypt(lic);
            if (StringHelper.isBlank(decodeLic)) {
                return false;
            }
            long time = Long.parseLong(decodeLic.substring(0, 10)) * 1000;
            if (time < System.currentTimeMillis()) {
                return false;
            }
            // Everything after the ten-digit prefix must equal the stored uuid exactly; a null
            // uuid never matches, because substring never returns null.
            return Objects.equals(this.uuid, decodeLic.substring(10));
        } catch (Throwable ignored) {
            // 解析过程中出现任何的异常，则认为 license 无效
            return false;
        }
    }

    /**
     * 解密方法
     *
     * @param s 密文
     * @return 明文
     * @throws Exception 异常
     */
    private static String decrypt(String s) throws Exception {
        // 提取密钥
        String key = s.substring(0, 32);
        // 提取数据长度（十六进制）
        String lengthHex = s.substring(32, 38);
        // 提取加密的数据
        String encodedData = s.substring(38, 38 + Integer.parseInt(lengthHex, 16));

        // Base64 解码加密的数据
        byte[] encryptedBytes = Base64.getDecoder().decode(encodedData);

        // 前16位是iv，剩下是数据
        byte[] iv = new byte[16];
        // The Base64 payload has the 16-byte IV first, followed by the ciphertext. A payload
        // shorter than 16 bytes gives a negative array size and throws, and both callers catch
        // that.
        byte[] cipherText = new byte[encryptedBytes.length - 16];
        System.arraycopy(encryptedBytes, 0, iv, 0, 16);
        System.arraycopy(encryptedBytes, 16, cipherText, 0, encryptedBytes.length - 16);

        // 使用key和iv设置AES解密的参数
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        // The key string is the first 32 characters; with single-byte characters it gives 32 key
        // bytes, which selects AES-256.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        // 设置解密模式
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // init throws when the key bytes are not 16, 24 or 32 long, and doFinal throws on bad
        // padding; both exceptions reach the callers' catch blocks.
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

        // 解密
        byte[] decryptedText = cipher.doFinal(cipherText);

        // 转换回UTF-8
        return new String(decryptedText, StandardCharsets.UTF_8);
    }
}
