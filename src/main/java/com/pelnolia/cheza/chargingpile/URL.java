/*
 * Relative paths of the backend's HTTP endpoints, each meant to be appended to a base URL.
 */
package com.pelnolia.cheza.chargingpile;

/**
 * None of the paths has a leading slash. ChargingService and MainActivity join BaseURL.BASE_URL
 * directly to a literal path that matches CHARGE_LOG.
 */
public interface URL {
    //注册
    String RIGEST = "oauth/registerToken";
    //登录
    String LOGIN = "oauth/token";
    //忘记密码
    String FORGET_PSW = "api/forgetPassWord";
    //获取验证码
    String CODE = "api/wSmsCode";
    //修改密码
    String UPDATE_PSW = "api/updatePassword";
    //头像地址
    String HEADER_IMG = "api/image/avatarUpdate";
    //昵称修改
    String UPLOAD_NAME = "api/user";
    //添加车主
    String CAR_MSG = "api/getCar";
    //实名认证
    String REN_ZHENG = "api/realNameAuthentication";
    //附近车位
    String NEAR_BY = "api/parking/nearbyPark";
    //车位详情
    String STUB_DETAIL = "api/parking/getDetailsPark";
    //添加到收藏
    String DO_COLLECT = "api/parking/addCollection";
    //从收藏中移除
    String CANCLE_COLLECT = "api/parking/delCollection";
    //查询单个收藏
    String CHECK_COLLECT = "api/parking/selCollectionById";
    //查询所有收藏
    String MY_COLLECT = "api/parking/selCollection";
    //添加车位
    String ADD_LIST = "api/parking/queryByPage";
    //我的订单
    String MY_ORDER = "api/order/queryByPage";
    //钱包
    String WALLET_LOG = "api/account/queryByPage";
    //反馈
    String SUBMIT = "api/guestbook/submit";
    //支付宝充值
    String ALI_RECHARGE="api/alipay/recharge";
    //微信充值
    String WX_RECHARGE="api/wxpay/recharge";
    //充电桩
    String CHARGING = "api/chargingpile/noChargingPile";
    //查询充电状态
    String CHECK_STATUS = "api/chargingpile/ifFinish";
    //结束充电
    String CLODE_CHARGE = "api/chargingpile/offChargingPile";
    //获取充电桩详情
    String CHARGE_LOG = "api/chargingpile/selChargingPile";
    //充电统计
    String CHARGE_TONGJI = "api/statistics/statisticsLeaseLog";
}
