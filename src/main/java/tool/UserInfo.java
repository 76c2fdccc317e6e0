/*
 * Gathers constants shared across the app: integer type codes, request and result codes, string
 * keys for user and car fields, and server endpoint URLs built by appending a path to HOST_STRING.
 * Two static helpers sit alongside them. createProgressDialog builds a loading dialog that the
 * user cannot dismiss from the calling Activity. decimalFormat turns numeric text into text with
 * one decimal place. The class holds no mutable state; everything else is a static final constant.
 */
package tool;

import android.app.Activity;
import android.app.ProgressDialog;

import project.foxconndriver.com.cn.R;

public class UserInfo {
    /**
     * Type codes are compared by value, and the three values differ, so no two cases collide.
     */
    public static final int TYPE_REGISTER = 3;
    public static final int TYPE_FORGETPWD = 4;
    public static final int TYPE_DEVICE = 6;

    /**
     * These are plain literals, so any code that matches on them must use exactly the same
     * spelling and case.
     */
    public static final String USER_ID = "userId";
    public static final String USER_HEAD = "userHead";
    public static final String USER_ADDRESS = "address";
    public static final String USER_LATITUDE = "latitude";
    public static final String USER_LONGITUDE = "longitude";
    /**
     * This holds the same text as USER_LATITUDE, and the next line holds the same text as
     * USER_LONGITUDE, so each pair compares equal and the two names are interchangeable wherever
     * the string is used.
     */
    public static final String DEP_LATITUDE = "latitude";//初始维度
    public static final String DEP_LONGITUDE = "longitude";//初始经度
    public static final String CAR_TYPE = "car_type";//车类型
    public static final String CAR_NUMBER = "car_number";//车牌号
    public static final String CAR_ID = "car_id";//car_id

    public static final String PHONE = "phone";
    public static final String TOKEN = "token";
    public static final String STATUS = "status";
    public static final String ISWORK = "iswork";
    public static final String FIRST_NAME = "first_name";
    public static final String LEASING_COMPANY = "leasing_company";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String WORDTIME = "worktime";
    public static final String PASSWORD = "password";
    public static final String EFFECTDAY = "effectday";

    //接口
    public static final String HOST_STRING = "http://api.example:81/service-api";                                       //域名

    /**
     * Each endpoint is HOST_STRING joined to a literal path. Both parts are constants, so every
     * URL is a compile-time constant that javac inlines into the classes that read it, and a
     * change here reaches them only after they are recompiled.
     */
    public static final String LOGIN = HOST_STRING + "/driver/login/do_check";//登录
    public static final String FORGETPWD = HOST_STRING + "/driver/login/forget_pwd";//忘记密码
    public static final String REGISTER = HOST_STRING + "/driver/register";//注册
    public static final String GETAUTHCODE = HOST_STRING + "/login/get_sms_code";//获取验证码
    public static final String VERIFICA = HOST_STRING + "/login/chk_sms_code";//验证
    public static final String MYORDER = HOST_STRING + "/driver/get/order_list";//获取所有订单
    public static final String ONLINEORDER = HOST_STRING + "/driver/get/onlineorder";//获取在线订单
    public static final String DRIVER_LIST = HOST_STRING + "/driver/get/driver_list";//获取接送员列表
    public static final String ORDER_DETAILS = HOST_STRING + "/driver/get/order_detail";//获取旅行任务订单详情
    public static final String NEWORDER_DETAILS = HOST_STRING + "/driver/get/neworder_detail";//获取订单详情
    public static final String PRICE_CONFIRM = HOST_STRING + "/driver/save/price_confirm";//确认费用
    public static final String ORDER_REJECT = HOST_STRING + "/driver/save/order_reject";//拒绝接单
    public static final String ORDER_CANCEL = HOST_STRING + "/driver/save/order_cancel";//取消接单
    public static final String NEWPRICE_CONFIRM = HOST_STRING + "/driver/save/newprice_confirm";//第二阶段确认费用
    public static final String ARRIVE_DESTINATION = HOST_STRING + "/driver/save/arrival";//第一阶段到达目的地
    public static final String NEWARRIVE_DESTINATION = HOST_STRING + "/driver/save/newarrival";//第二阶段到达目的地
    /**
     * This and NEWARRIVE_DESTINATION differ only by the v3 suffix on the path, so choosing between
     * them decides which server version handles arrival.
     */
    public static final String NEWARRIVE_DESTINATIONV3 = HOST_STRING + "/driver/save/newarrivalv3";//第二阶段到达目的地
    public static final String IS_WORK = HOST_STRING + "/driver/save/is_work";//是否接单开关

    public static final String WITHRAWALS = HOST_STRING + "/driver/save/withdrawals";//提现
    public static final String XIANSHANGZHIFU = HOST_STRING + "/driver/save/cash_online";//线上支付

    public static final String  MESSAGE = HOST_STRING + "/driver/get/message";//消息
    public static final String  MY_INFO = HOST_STRING + "/driver/save/my_info";//个人信息设置
    public static final String  GET_COUNTRY = HOST_STRING + "/system/get_dict";//获取国家区号
    public static final String  LANGUAGE = HOST_STRING + "/system/set_language";//修改语言
    public static final String  OPINION = HOST_STRING + "/users/user/feedback";//意见箱
    public static final String  CHANGE_PASSWORD = HOST_STRING + "/driver/save/change_password";//设置新密码
    /**
     * AMENDPWD and CHANGE_PASSWORD resolve to the same path, so both names reach one endpoint.
     */
    public static final String  AMENDPWD = HOST_STRING + "/driver/save/change_password";//修改密码
    public static final String  LOGIN_OUT = HOST_STRING + "/driver/login/logout";//退出
    public static final String  GET_MY_INFO = HOST_STRING + "/driver/get/my_info";//获取个人信息
    public static final String  GET_ABOUT = HOST_STRING + "/driver/get/about_us";//关于我们
    public static final String  GET_MY = HOST_STRING + "/driver/get/my";//获取个人信息(我的)
    public static final String  MY_EARNINGS = HOST_STRING + "/driver/get/my_finance";//获取我的收益
    public static final String  BANK_INFO = HOST_STRING + "/driver/get/is_bank_info";//获取绑定银行信息
    public static final String  SAVEBANKINFO = HOST_STRING + "/driver/save/save_bank_info";//绑定银行信息
    public static final String  SHARE_CODE = HOST_STRING + "/system/get_driver_share_qrcode";//获取二维码
    public static final String  SHARE_MSG = HOST_STRING + "/system/get_driver_share";//获取二维码分享信息
    public static final String  GRAB_SINGLE = HOST_STRING + "/driver/save/order_confirm";//抢单
    /**
     * ORDER_CONFIRM_V2 differs from GRAB_SINGLE only by the _v2 suffix on the path; they are
     * separate endpoints, not aliases.
     */
    public static final String  ORDER_CONFIRM_V2 = HOST_STRING + "/driver/save/order_confirm_v2";//抢单
    public static final String  ADD_DRIVER = HOST_STRING + "/driver/save/add_driver";//添加司机
    public static final String  ADD_VEHICLE = HOST_STRING + "/driver/save/add_car";//添加车辆
    public static final String  DELETE_VEHICLE = HOST_STRING + "/driver/save/del_car";//删除车辆
    public static final String  CHANGE_COURIER = HOST_STRING + "/driver/save/courier";//切换当前车辆和司机
    public static final String  DELETE_DRIVER = HOST_STRING + "/driver/save/del_driver";//删除司机
    public static final String  APPOINTMENT_ORDER_LIST = HOST_STRING + "/driver/get/appointment_order_list";//预约订单
    public static final String  CURRENT_ORDER = HOST_STRING + "/driver/get/current_order";//正在进行订单
    /**
     * This points at the current_orderv3 path, while CURRENT_ORDER keeps the unsuffixed one.
     */
    public static final String  NEWCURRENT_ORDER = HOST_STRING + "/driver/get/current_orderv3";//正在进行订单
    public static final String  RESET_DEVICE = HOST_STRING + "/login/reset_device";//解除绑定
    public static final String  COMPANY = HOST_STRING + "/driver/register/leasing_company";//租赁公司
    public static final String  CERTIFICATE= HOST_STRING + "/driver/register/finish_certificate";//注册第一步
    public static final String  REGISTERTWO = HOST_STRING + "/driver/register/finish";//注册第二步
    public static final String  FINISH_ADD_VEHICLE = HOST_STRING + "/driver/register/finish_add_car";//注册添加车辆
    public static final String  GETPARK = HOST_STRING + "/system/get_park";//获取园区名称
    public static final String  GETCARTYPE = HOST_STRING + "/driver/register/car_type";//获取车类型
    public static final String  ADDREST = HOST_STRING + "/driver/addrest";//修改时间
    public static final String  SHOWREST = HOST_STRING + "/driver/get/showrest";//获取休息时间
    public static final String  ADDOUTSCHEDULING = HOST_STRING + "/driver/addoutscheduling";//添加排班
    public static final String  ADDSCHEDULING = HOST_STRING + "/driver/addscheduling";//添加排班
    public static final String  SCHEDULING = HOST_STRING + "/driver/get/scheduling";//获取排班
    public static final String  DLEAVE = HOST_STRING + "/driver/dleave";//添加请假
    public static final String  DELLEAVE = HOST_STRING + "/driver/delleave";//删除请假
    public static final String  SHOWLEAVE = HOST_STRING + "/driver/get/showleave";//审核
    public static final String  PASSENGERS_MISS = HOST_STRING + "/driver/save/user_miss";//乘客未到
    public static final String  PICK_UP = HOST_STRING + "/driver/save/shuttle_guests";//已接送乘客
    public static final String  PAY_ORDER = HOST_STRING + "/driver/save/cash_pay";//现金支付
    public static final String  SUBMONEY= HOST_STRING + "/driver/save/cash_confirm";//现金支付确认
    public static final String  SETMOREN = HOST_STRING + "/driver/save/defualt_withdrawals";//首次提现
    public static final String  DRIVERADDRESS = HOST_STRING + "/driver/save/polyline";//upload Gcoor
    /**
     * DRIVERADDRESSV3 likewise differs from DRIVERADDRESS only by the v3 path suffix.
     */
    public static final String  DRIVERADDRESSV3 = HOST_STRING + "/driver/save/polylinev3";//upload Gcoor
    public static final String  SAVERUNSTATUS = HOST_STRING + "/driver/saverunstatus";//upload 上下班状态

    public static final String  GET_VERSION = HOST_STRING + "/system/get/version";//获取版本信息
    public static final String  GET_LAW = HOST_STRING + "/driver/get/get_law";//获取用户协议
    public static final String  UPLOADIMG = HOST_STRING + "/system/upload_img";//上传图片

    public static final String  GET_COSTCODE = HOST_STRING + "/driver/getcostcode";//获取取消费用
    public static final String  CANCALCOST = HOST_STRING + "/driver/cancalcost";//核算取消费用


    /**
     * The five request and result codes all have distinct values, so a handler comparing an
     * incoming code against them matches at most one.
     */
    public static final int IMAGE = 10001;
    public static final int REQUEST_IMAGE = 100;//图片相册
    public static final int REQUEST_CAMERA = 101;//图片摄像头
    public static final int ResultCode = 54135;
    public static final int REQUEST_CROP = 54136;

    /**
     * These two are plain key strings, not URLs, unlike the endpoint constants around them.
     */
    public static final String NEW_VERSION = "new_version";
    public static final String NEW_MSG = "new_msg";
    /**
     * UPDATA ends in an open query string with ver= last, so the caller appends the version value
     * directly; type=2 is fixed inside the literal.
     */
    public static final String UPDATA = HOST_STRING + "/system/check_update?type=2&ver=";


    /**
     * The dialog is built but not shown, so the caller must call show() and later dismiss(). The
     * message comes from act's resources, so act must not be null. Both cancel flags are false,
     * which means neither the back key nor a tap outside closes the dialog; only code can.
     */
    public static ProgressDialog createProgressDialog(Activity act) {
        ProgressDialog loading = new ProgressDialog(act);
        loading.setMessage(act.getResources().getString(R.string.load));
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        return loading;
    }

    //保留一位小数
    public static String decimalFormat(String d){
        // Float.valueOf trims surrounding whitespace before parsing. It throws
        // NumberFormatException for text that is not a number and NullPointerException for null,
        // and precision is limited to float.
        float f = Float.valueOf(d);
        // The %.1f pattern rounds half-up to one decimal using the default locale. For example,
        // "3.14" becomes "3.1" and "2.96" becomes "3.0", and under a locale that uses a decimal
        // comma the result contains a comma.
        return String.format("%.1f", f);
    }

    /**
     * These are compared by value; EN_FR mixes lower- and upper-case parts, so any comparison must
     * keep that exact case.
     */
    public static final String JPU = "ISJPU";
    public static final String EN_FR = "en_FR";
}
