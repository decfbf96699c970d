/*
 * Turns a numeric error code from the OCR service into a Chinese message that can be shown to the
 * user. A single static method compares the code against a fixed set of known values and returns
 * the matching text, so callers need no instance and no setup.
 */
package com.baidu.ocr.ui.util;

public class ErrorsUtil {

    /**
     * Gets its result by testing the code against each known value in turn, and the first equal
     * value wins. The order of the tests does not matter, because no two branches test the same
     * value; 282000 sits out of numeric order and still matches correctly. Negative, zero or
     * unlisted codes fall through every branch.
     */
    public static String errorsMsg(int error_code) {
        // Starts as an empty string so that an unmatched code returns "" rather than null, and
        // callers can test for an empty result.
        String error_msg = "";
        if (error_code == 1) {
            error_msg = "服务器内部错误，请再次请求";
        } else if (error_code == 2) {
            error_msg = "服务暂不可用，请再次请求";
        } else if (error_code == 3) {
            error_msg = "调用的API不存在，请检查后重新尝试";
        } else if (error_code == 4) {
            error_msg = "集群超限额";
        } else if (error_code == 5) {
            // Codes 2 and 5 return the same text, so a caller cannot tell them apart from the
            // message alone.
            error_msg = "服务暂不可用，请再次请求";
        } else if (error_code == 6) {
            error_msg = "无权限访问该用户数据";
        } else if (error_code == 14) {
            // Code 14 is an authentication failure whose message suggests checking how the
            // signature is built or switching to key-pair credentials.
            error_msg = "IAM鉴权失败，建议用户参照文档自查生成sign的方式是否正确，或换用控制台中ak sk的方式调用";
        } else if (error_code == 17) {
            error_msg = "每天请求量超限额";
        } else if (error_code == 18) {
            error_msg = "QPS超限额";
        } else if (error_code == 19) {
            error_msg = "请求总量超限额";
        } else if (error_code == 100) {
            error_msg = "无效的access_token参数，请检查后重新尝试";
        } else if (error_code == 110) {
            error_msg = "access_token无效";
        } else if (error_code == 111) {
            error_msg = "access token过期";
        } else if (error_code == 282000) {
            error_msg = "服务器内部错误,建议您对图片进行切割后再识别";
        } else if (error_code == 216100) {
            error_msg = "请求中包含非法参数，请检查后重新尝试";
        } else if (error_code == 216101) {
            error_msg = "缺少必须的参数，请检查参数是否有遗漏";
        } else if (error_code == 216102) {
            error_msg = "请求了不支持的服务，请检查调用的url";
        } else if (error_code == 216103) {
            error_msg = "请求中某些参数过长，请检查后重新尝试";
        } else if (error_code == 216110) {
            error_msg = "appid不存在，请重新核对信息是否为后台应用列表中的appid";
        } else if (error_code == 216200) {
            error_msg = "图片为空，请检查后重新尝试";
        } else if (error_code == 216201) {
            error_msg = "上传的图片格式错误，现阶段我们支持的图片格式为：PNG、JPG、JPEG、BMP，请进行转码或更换图片";
        } else if (error_code == 216202) {
            // The message for 216202 states the limits the service checks: an image smaller than
            // 4M with a resolution no higher than 4096*4096.
            error_msg = "上传的图片大小错误，现阶段我们支持的图片大小为：小于4M，分辨率不高于4096*4096，请重新上传图片";
        } else if (error_code == 216630) {
            error_msg = "识别错误，请再次请求";
        } else if (error_code == 216633) {
            error_msg = "识别身份证错误，出现此问题的原因一般为：您上传了非身份证图片或您上传的身份证图片不完整";
        } else if (error_code == 216634) {
            error_msg = "检测错误，请再次请求";
        } else if (error_code == 272000) {
            error_msg = "未能匹配模板，请检查参照字段的设置是否符合规范，并重新选取或增加更多的参照字段";
        } else if (error_code == 272001) {
            error_msg = "未能成功分类";
        } else if (error_code == 282003) {
            error_msg = "请求参数缺失";
        } else if (error_code == 282004) {
            error_msg = "您指定的模板暂未发布，请先保存发布该模板，再调用";
        } else if (error_code == 282005) {
            error_msg = "处理批量任务时发生部分或全部错误，请根据具体错误码排查";
        } else if (error_code == 282006) {
            // For 282006 the message tells the user to cut a batch down to 10 tasks or fewer.
            error_msg = "批量任务处理数量超出限制，请将任务数量减少到10或10以下";
        } else if (error_code == 282110) {
            error_msg = "URL参数不存在，请核对URL后再次提交";
        } else if (error_code == 282111) {
            error_msg = "URL格式非法，请检查url格式是否符合相应接口的入参要求";
        } else if (error_code == 282112) {
            error_msg = "url下载超时，请检查url对应的图床/图片无法下载或链路状况不好，您可以重新尝试一下，如果多次尝试后仍不行，建议更换图片地址";
        } else if (error_code == 282113) {
            error_msg = "URL返回无效参数";
        } else if (error_code == 282114) {
            error_msg = "URL长度超过1024字节或为0";
        } else if (error_code == 282808) {
            error_msg = "返回结果请求错误（不属于excel或json）";
        } else if (error_code == 282809) {
            error_msg = "返回结果请求错误（不属于excel或json）";
        } else if (error_code == 282810) {
            error_msg = "图像识别错误";
        }

        // Returns the matched message, or the initial empty string when no branch matched.
        return error_msg;
    }
}
