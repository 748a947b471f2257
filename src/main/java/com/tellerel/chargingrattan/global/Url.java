package com.tellerel.chargingrattan.global;

/**
 * URL地址管理类
 */
public interface Url {

    /**
     * 基地址，可由系统属性 chargingrattan.base_url 指定
     */
    String BASE_URL = System.getProperty("chargingrattan.base_url", "http://203.0.113.10/common");

    /**
     *  用户注册
     */
    String REGISTER  = BASE_URL + "/user_reg/";

    /**
     *  登录
     */
    String LOGIN  = BASE_URL + "/user_login/";

    /**
     *  第三方登录
     */
    String THIRD_LOGIN  = BASE_URL + "/user_login_2/";

    /**
     *  修改手机号码
     */
    String TEL_NO_UPDATE = BASE_URL + "/user_tel_no_update/";

    /**
     *  修改密码
     */
    String PASSWORD_UPDATE = BASE_URL + "/user_password_update/";

    /**
     * 忘记密码
     */
    String PASSWORD_FORGET = BASE_URL + "/user_change_password/";


    /**
     *  发送短信验证码
     */
    String SEND_SMS_CODE = BASE_URL + "/send_sms_code/";

    /**
     * 获取用户显示信息
     */
    String USER_INFO = BASE_URL + "/user_info/";

    /**
     *  上传用户头像
     */
    String UPLOAD_USER_IMAGE = BASE_URL + "/api_upload_file/1/1/";

    /**
     *  帐户充值记录
     */
    String ACCOUNT_RECORD = BASE_URL + "/account_record/start/end/";

    /**
     *   取消充电
     */
    String UNBIND_CHARGING = BASE_URL + "/cancel_charging/outletNo/";

    /**
     *   周围充电站信息
     */
    String GET_NEARBY_CHARGING_STATION = BASE_URL + "/device/start/end/";

    /**
     * 充电费率查询
     */
    String FEE_DESC = BASE_URL + "/fee_desc/QR_code/";

    /**
     * 开始充电
     */
    String START_CHARGING = BASE_URL + "/start_charging/QR_code/";


    /**
     * 充电记录查询
     */
    String IS_CHARGING_RECORD = BASE_URL + "/outlet_record/";

    /**
     *  得到账户余额
     */
    String GET_USER_BALANCE = BASE_URL + "/my_account/";

    /**
     *  绑定或解绑充电卡
     */
    String BIND_OR_UNBIND_CARD  = BASE_URL + "/entitycard/";

    /**
     *  获取用户绑定的充电卡
     */
    String GET_BINDED_CARD = BASE_URL + "/entitycard/";

    /**
     *  意见反馈
     */
    String FEEDBACK = BASE_URL + "/feedback/";

    /**
     * 消息中心
     */
    String MESSAGE_CENTER = BASE_URL + "/my_alarm_message/start/end/";

    /**
     *  充电历史记录
     */
    String HISTORY_CHARGING_RECORD = BASE_URL + "/outlet_history_record/start/end/";

    /**
     *  支付宝生成订单
     */
    String ALIPAY_GENGERATE_ORDER = BASE_URL + "/alipay_gengerate_order/";

    /**
     *  微信生成订单
     */
    String WEIXIN_GENGERATE_ORDER = BASE_URL + "/weixin_gengerate_order/";




}
