package com.valnoza.sdk.util;

/**
 * Each value is the exact key or value string in use; renaming a field is harmless, but editing a
 * value changes what every user of the constant reads or writes.
 */
public class Constants {

    /*
     * 接口版本，1.0
     */
    public static final String CURRVERSION = "1.0";

    /*
     * version 请求的接口版本号（必填）
     */
    public static final String VERSION = "version";

    /*
     * merid 商户号（必填）
     */
    public static final String MERID = "merid";

    /*
     * mername 商户名称（可选）
     */
    public static final String MERNAME = "mername";

    /*
     * policyid 商户中心支付政策代码（必填）
     */
    public static final String POLICYID = "policyid";

    /*
     * merorderid 商户订单号（必填）
     */
    public static final String MERORDERID = "merorderid";

    /*
     * paymoney 订单金额，单位：分（必填）
     */
    public static final String PAYMONEY = "paymoney";

    /*
     * productname 商品名称（可选）
     */
    public static final String PRODUCTNAME = "productname";

    /*
     * productdesc 商品描述（可选）
     */
    public static final String PRODUCTDESC = "productdesc";

    /*
     * userid 用户标识（可选）
     */
    public static final String USERID = "userid";

    /*
     * username 用户昵称 （可选）
     */
    public static final String USERNAME = "username";

    /*
     * email 用户邮箱 （可选）
     */
    public static final String EMAIL = "email";

    /*
     * phone 用户手机号（可选）
     */
    public static final String PHONE = "phone";

    /*
     * extra 扩展字段（可选）
     */
    public static final String EXTRA = "extra";

    /*
     * custom 自定义参数（可选）
     */
    public static final String CUSTOM = "custom";

    /*
     * redirect 页面返回地址（可选）
     */
    public static final String REDIRECT = "redirect";

    /*
     * redirecturl 返回地址（可选）
     */
    public static final String REDIRECTURL = "redirecturl";

    /*
     * md5 签名（必填）
     */
    public static final String MD5 = "md5";

    /*
     * 快捷支付
     */
    public static final String CARD_PHONE = "100003";

    // 神州宝卡支付
    public static final String CARD_PLAY = "100004";

    /*
     * card 充值卡（神州宝卡）
     */
    public static final String CARD = "card";

    /*
     * cardclass 充值卡类别（可选）
     */
    public static final String CARDCLASS = "cardclass";

    /*
     * cardid 充值卡号（可选）
     */
    public static final String CARDID = "cardid";

    /*
     * cardpassword 充值卡密码（可选）
     */
    public static final String CARDPASSWORD = "cardpassword";

    /*
     * cardmoney 充值卡面额（可选）
     */
    public static final String CARDMONEY = "cardmoney";

    /*
     * cardtype 充值卡类型（用于分区、用于拆分卡面额）（可选）
     */
    public static final String CARDTYPE = "cardtype";

    /*
     * cardno 卡号
     */
    public static final String CARDNO = "cardno";

    /*
     * owner 持卡人姓名
     */
    public static final String OWNER = "owner";

    /*
     * certno 卡人身份证号码
     */
    public static final String CERTNO = "certno";

    /*
     * 卡人绑定的手机号
     */
    public static final String BANKPHONE = "bankphone";

    /*
     * orderid 平台订单号（必填）
     */
    public static final String ORDERID = "orderid";

    /*
     * validthru 信用卡有效期（必填）
     */
    public static final String VALIDTHRU = "validthru";

    /*
     * cvv2 信用卡背后卡号
     */
    public static final String CVV2 = "cvv2";

    /*
     * checkcode 短信验证码
     */
    public static final String CHECKCODE = "checkcode";

    /*
     * moneyyuan 实付金额（可选）
     */
    public static final String MONEYYUAN = "moneyyuan";

    /**
     * The raw resource that DataManager copies, and the file name of that copy.
     */
    public static final String DB_NAME = "jhpaylibs_1_42";

    /**
     * Only this flag value is all lowercase, while the others start with "Flag_". Java string
     * matching is case-sensitive, so keep each value exactly as written.
     */
    public static final String FLAG_CREDIT = "flag_credit";

    public static final String FLAG_BANK = "Flag_bank";

    public static final String FLAG_PHONE = "Flag_phone";

    public static final String FLAG_PLAY = "Flag_play";

    public static final String FLAG_WX = "Flag_wx";

    public static final String FLAG_ALI = "Flag_ali";

    public static final String FLAG_JHP = "Flag_jhp";

    /**
     * 操作系统
     */
    public static final String OSTYPE = "ostype";

    /**
     * Values for the OSTYPE key.
     */
    public static final String ANDROID = "android";

    public static final String IOS = "ios";

    public static final String WPHONE = "wphone";
}
