package com.tellerel.chargingrattan.global;

/**
 * 错误码
 */
public interface ErrorCode {

    /**
     * 操作成功
     */
    int SUCCESS = 1000;
    /**
     * 参数错误
     */
    int PARAM_ERROR = 4001;
    /**
     * 登录失败
     */
    int LOGIN_FAILED = 4002;
    /**
     * 用户已存在
     */
    int USER_ALREADY_EXIST = 4003;

    /**
     * QQ错误
     */
    int QQ_ERROR = 4004;
    /**
     * THIRD 微信错误
     */
    int WECHAT_ERROR = 4005;

    /**
     * 该卡已绑定(已被使用了,可以绑定到其他账户)
     */
    int CARD_ALREADY_BINDED = 2001;
    /**
     * 该用户还没有卡(已被解绑)
     */
    int CARD_NO_BINDED = 2002;
    /**
     * 帐户不存在
     */
    int ACCOUNT_NOT_EXIST = 5001;
    /**
     * 充电口不存在
     */
    int OUTLET_NOT_EXIST = 5002;
    /**
     * 充电桩异常
     */
    int REPEATER_ERROR = 5003;
    /**
     * 充电口正在被使用中
     */
    int OUTLET_IS_CHARGING = 5004;

    /**
     * 余额不足,输、开始充电、结束充电阶下文,余额不足请充值
     */
    int BALANCE_NOT_ENOUGH = 5005;
    /**
     * 余额不足，已达到多台设备（输、开始充电阶下文,余额不足请充值)
     */
    int BALANCE_NOT_ENOUGH_FOR_MANY_DEVICE = 5006;
    /**
     * 充电口无充电,该充电口没有在充电
     */
    int OUTLET_NOT_CHARGING = 5007;

}
