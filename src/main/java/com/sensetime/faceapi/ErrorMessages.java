/*
 * Maps the SDK's negative status codes to readable text, in English through getErrorMessage and in
 * Chinese through getLocalizedErrorMessage. Both methods are stateless static switches over the
 * same set of case labels. A code that one method recognizes, the other recognizes too, and any
 * other value, including zero and every positive number, yields null from both. Callers must
 * null-check the result before showing it, and a new code needs a case in both switches to keep
 * them aligned.
 */
package com.sensetime.faceapi;

/**
 * Has no fields; both tables list their codes in the same order so they can be compared side by
 * side.
 */
public class ErrorMessages {

    /**
     * Returns the English text for errorCode. The codes fall into bands: -1 to -34 cover
     * parameter, memory, model and license checks, -995 to -999 cover the environment, and -1001
     * to -1020 cover license and protection-key problems, followed by -1100 and -2000. Codes
     * missing inside those bands, such as -10 to -12, -31 and -1008, have no case and return null
     * like any unknown code.
     */
    static public String getErrorMessage(int errorCode) {
        switch (errorCode) {
            // Example: getErrorMessage(-3) returns "Out of memory", while getErrorMessage(3)
            // reaches default and returns null, since only negative values have cases.
            case -1:
                return "Invalid parameter";
            case -2:
                return "Handle error";
            case -3:
                return "Out of memory";
            case -4:
                return "Internal Error";
            case -5:
                return "Definition missing";
            case -6:
                return "Unsupported image format";
            case -7:
                return "Model file is not found";
            case -8:
                return "The model format is  not correctly, load model failed";
            case -9:
                return "Model file expires";
            case -13:
                return "Invalid license";
            case -14:
                return "Package name is wrong";
            case -15:
                return "SDK is expires";
            case -16:
                return "UUID does not match";
            case -17:
                return "Online verification connection failed";
            case -18:
                return "Online verification timeout";
            case -19:
                return "Online verification failed";
            case -20:
                return "License can not be activated";
            case -21:
                return "License activation failed";
            case -22:
                return "Invalid active code";
            case -23:
                return "Product and code versions are inconsistent";
            case -24:
                return "Platform not support";
            case -25:
                return "Model decompression failed";
            case -26:
                return "Sub model does not exist";
            case -27:
                return "SDK needs online activation, please use license which support online activation";
            case -28:
                return "Online activation failed";
            case -29:
                return "Invalid online activation code";
            case -30:
                return "Online activation connection failed";
            case -32:
                return "Encryption chip initialization error";
            case -33:
                return "Encryption chip verification failed";
            case -34:
                return "Set instruction failed";
            // -995 to -999 report environment failures: the network, the handle limit, the local
            // file system, the local socket and file access.
            case -995:
                return "Network connection is abnormal";
            case -996:
                return "Beyond the number of handles";
            case -997:
                return "Can not access local file system";
            case -998:
                return "Local socket initialization failed（the version of socket should over 2.2)";
            case -999:
                return "Can not access the file";
            // -1001 to -1020 are license and protection-key errors; -1008 has no case and falls
            // through to null.
            case -1001:
                return "Can not get UUID, please contact sensetime for help";

            case -1002:
                return "Illegal license contents";
            case -1003:
                return "License type error";
            case -1004:
                return "Exceeds the limited quantities for license issuance";
            case -1005:
                return "License does not include this capability";
            case -1006:
                return "Unsupported model version";
            case -1007:
                return "Exceeds the maximum supported number of search";

            case -1009:
                return "Activation number has been used up";
            case -1010:
                return "Duplicate auth";

            case -1011:
                return "Requested Feature not available";
            case -1012:
                return "Sentinel protection key not available";
            case -1013:
                return "Installed driver or daemon too old to execute function";
            case -1014:
                return "Required driver not installed";
            case -1015:
                return "Invalid Vendor Code passed";
            case -1016:
                return "Requested Feature type not implemented";
            case -1017:
                return "Too many open Features/login sessions";
            case -1018:
                return "Invalid login handle passed to function";
            case -1019:
                return "Specified File ID not recognized by API";
            case -1020:
                return "Request exceeds memory range";

            // -1100 returns exactly the same text as -6, so the message alone cannot tell which of
            // the two codes was raised; keep the numeric code when logging.
            case -1100:
                return "Unsupported image format";

            // -2000 has its own explicit text, so it stays distinct from the null returned for
            // codes that have no case.
            case -2000:
                return "Unknow Error";

            // An unlisted code returns null, not a generic string, so a caller that wants a
            // fallback message has to supply it itself.
            default:
                return null;
        }
    }

    /**
     * Returns the Chinese text for errorCode from a switch with the same case labels as
     * getErrorMessage, so the two methods agree on which codes give null. The strings are separate
     * literals and are not derived from the English table, so editing one table leaves the other
     * unchanged.
     */
    static public String getLocalizedErrorMessage(int errorCode) {
        switch (errorCode) {
            case -1:
                return "无效参数";
            case -2:
                return "句柄错误";
            case -3:
                return "内存不足";
            case -4:
                return "内部错误";
            case -5:
                return "定义缺失";
            case -6:
                return "不支持的图像格式";
            case -7:
                return "模型文件不存在";
            case -8:
                return "模型格式不正确，导致加载失败";
            case -9:
                return "模型文件过期";
            case -13:
                return "license不合法";
            case -14:
                return "包名错误";
            case -15:
                return "SDK过期";
            case -16:
                return "UUID不匹配";
            case -17:
                return "在线验证连接失败";
            case -18:
                return "在线验证超时";
            case -19:
                return "在线校验失败";
            case -20:
                return "license不可激活";
            case -21:
                return "license激活失败";
            case -22:
                return "激活码无效";
            case -23:
                return "产品代码版本不一致";
            case -24:
                return "平台不支持";
            case -25:
                return "模型解压缩失败";
            case -26:
                return "子模型不存在";
            case -27:
                return "SDK需要在线激活，请使用支持在线激活的证书";
            case -28:
                return "在线激活失败";
            case -29:
                return "在线激活码无效";
            case -30:
                return "在线激活连接失败";
            case -32:
                return "加密芯片验证初始化错误";
            case -33:
                return "加密芯片验证失败";
            case -34:
                return "设置指令集错误";
            case -995:
                return "网络连接异常";
            case -996:
                return "超出限制的句柄数量";
            case -997:
                return "无法写入本地文件系统";
            case -998:
                return "本地socket初始化失败（socket版本需要2.2以上）";
            case -999:
                return "文件无法访问";

            case -1001:
                return "设备无法获取硬件指纹，请联系sensetime获取帮助";
            case -1002:
                return "证书内容非法";
            case -1003:
                return "证书类型错误";
            case -1004:
                return "超过限制签发数量";
            case -1005:
                return "授权不包含该功能";
            case -1006:
                return "授权不支持的模型版本";
            case -1007:
                return "超出最大支持搜索数";

            case -1009:
                return "激活次数已用完";
            case -1010:
                return "重复授权";

            case -1011:
                return "找不到所需功能";
            case -1012:
                return "保护锁不再可使用";
            case -1013:
                return "已安装的硬狗驱动程序太旧而无法执行";
            case -1014:
                return "硬狗驱动程序未安装";
            case -1015:
                return "供应商代码无效";
            case -1016:
                return "所需的功能类型未实现";
            case -1017:
                return "打开的回话过多";
            case -1018:
                return "传递个硬狗的句柄无效";
            case -1019:
                return "无法识别指定的文件ID";
            case -1020:
                return "请求超过硬锁的内存范围";
            // Unlike the English table, the -1100 literal here is not identical to the -6 literal,
            // so string equality cannot be used to match messages across the two methods.
            case -1100:
                return "不支持的图片格式";
            case -2000:
                return "未知错误";

            // Same null fallback as the English method for any code without a case.
            default:
                return null;
        }
    }
}
