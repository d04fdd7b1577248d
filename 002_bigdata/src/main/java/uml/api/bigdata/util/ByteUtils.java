/*
 * Stateless static helper that hands hex encoding to Hutool's HexUtil.
 */
package uml.api.bigdata.util;

import cn.hutool.core.util.HexUtil;

public class ByteUtils {

    /**
     * 字节数组转十六进制字符串（大写），每字节两位
     */
    public static String getHexByteString(byte[] bytes) {
        return HexUtil.encodeHexStr(bytes, false);
    }
}
