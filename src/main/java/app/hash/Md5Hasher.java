package app.hash;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.util7.HexUtils;

/**
 * MD5哈希计算工具类
 * 用于计算字符串的MD5哈希值
 */
public class Md5Hasher {

    /**
     * 计算字符串的MD5哈希值
     * @param input 原始字符串
     * @return MD5哈希值（小写十六进制字符串）
     * @throws Exception 算法不可用时抛出异常
     */
    public static String computeMd5(@NonNull String input) throws Exception {
        // 获取MD5消息摘要实例
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // 使用UTF-8编码字节数组更新摘要
        digest.update(input.getBytes(StandardCharsets.UTF_8));
        // 计算最终摘要
        byte[] digestBytes = digest.digest();
        // 转换为十六进制字符串并转小写
        return app.util7.HexUtils.toHexString(digestBytes).toLowerCase();
    }
}
