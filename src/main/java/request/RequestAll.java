package request;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import tool.AsyncUtils;
import tool.PrefUtils;

/**
 * 网络请求管理类
 */

public class RequestAll {
    private static final String API = "http://dispatch.example:81/fleet-api/";

    public static final int GETAUTHCODE = 0x0;              // 获取验证码
    public static final int VERIFICA = 0x1;                 // 验证验证码
    public static final int REGISTER = 0x2;                 // 注册
    public static final int UPLOADIMG = 0x3;                // 上传图片
    public static final int FORGETPWD = 0x4;                // 重置密码
    public static final int LOGIN = 0x5;                    // 登录
    public static final int GETCARTYPE = 0x6;               // 获取车型类别
    public static final int CERTIFICATE = 0x7;              // 注册完成后调用证件
    public static final int RESET_DEVICE = 0x8;             // 重置登录设备
    public static final int ADD_VEHICLE = 0x9;              // 添加车辆信息
    public static final int FINISH_ADD_VEHICLE = 0xA;       // 添加车辆完成后调用此接口
    public static final int ADD_DRIVER = 0x0c;              // 添加司机
    public static final int DRIVER_LIST = 0x0d;             // 司机列表
    public static final int MY_INFO = 0x0e;                 // 修改我的信息
    public static final int GET_MY_INFO = 0x0f;             // 获取我的信息
    public static final int GET_MY = 0x10;                  // 获取我的车辆列表
    public static final int IS_WORK = 0x11;                 // 是否开启接单
    public static final int LOGIN_OUT = 0x12;               // 注销
    public static final int MYORDER = 0x13;                 // 我的订单
    public static final int MY_EARNINGS = 0x14;             // 我的收入
    public static final int DELETE_DRIVER = 0x15;           // 删除签约司机
    public static final int DELETE_VEHICLE = 0X16;          // 删除签约车辆
    public static final int CURRENT_ORDER = 0x17;           // 获取当前订单
    public static final int GRAB_SINGLE = 0x18;             // 抢单
    public static final int PICK_UP = 0x19;                 // 接载乘客
    public static final int PASSENGERS_MISS = 0x1a;         // 乘客未赴约
    public static final int ARRIVE_DESTINATION = 0x1b;      // 送达目的地
    public static final int PRICE_CONFIRM = 0x1c;           // 费用确认
    public static final int CHANGE_PASSWORD = 0x13;         // 修改密码
    public static final int ORDER_DETAILS = 0x1d;           // 订单详情
    public static final int CHANGE_COURIER = 0x1e;          // 获取快递信息
    public static final int SHARE_MSG = 0x1f;               // 分享信息
    public static final int SHARE_CODE = 0X20;              // 分享二维码
    public static final int WITHRAWALS = 0x22;              // 提取现金
    public static final int UPDATA = 0x23;                  // 检查更新
    public static final int BANK_INFO = 0x24;               // 是否填写银行信息
    public static final int GET_LAW = 0x25;                 // 获取协议
    public static final int GET_ABOUT = 0x26;               // 关于我们
    public static final int COMPANY = 0x27;                 // 租赁公司信息
    public static final int ORDER_REJECT = 0x28;            // 拒绝该订单
    public static final int GET_VERSION = 0x36;             // 获取版本信息
    public static final int SAVERUNSTATUS = 0x35;           // 上传司机轨迹
    public static final int CANCALCOST = 0x34;              // 请求取消订单的费用
    public static final int ONLINEORDER = 0x29;             // 获取司机手动打开接单后是否有订单
    public static final int APPOINTMENT_ORDER_LIST = 0x2a;  // 获取司机手动打开接单后是否有预约订单
    public static final int ORDER_CONFIRM_V2 = 0x2b;        // 接预约订单
    public static final int ORDER_CANCEL = 0x2c;            // 放弃预约订单
    public static final int SCHEDULING = 0x2d;              // 获取当前日期一周的排班信息
    public static final int ADDSCHEDULING = 0x2e;           // 添加排班
    public static final int ADDOUTSCHEDULING = 0x2f;        // 添加排班out
    public static final int NEWCURRENT_ORDER = 0x30;        // 上班后获取当前待完成的订单列表
    public static final int NEWORDER_DETAILS = 0x31;        // 最新订单详情
    public static final int NEWARRIVE_DESTINATION = 0x32;   // 到达目的地，区别于 ARRIVE_DESTINATION
    public static final int NEWPRICE_CONFIRM = 0x33;        // 新确认费用
    public static final int SHOWLEAVE = 0x37;
    public static final int ADDREST = 0x38;
    public static final int SHOWREST = 0x39;
    public static final int DELLEAVE = 0x3a;
    public static final int DLEAVE = 0x3b;  //表求年休假、法定假、伤病假
    public static final int GETPARK = 0x3c;  //获取所有的停车场
    public static final int GETCOSTCODE = 0x3d;  //获取结算主体
    public static final int DELETE_ORDER = 0x3e;  //删除订单
     /**
     * 获取验证码
     * @param context 上下文
     * @param account 手机号码/用户名
     * @param smsType 验证码使用类型 （1 身份验证; 2 忘记密码; 3 提取现金; 4 用户登录; 5 用户注册; 6 修改密码; 7 修改用户名; 8 优惠券验证; 9 清算密码）	是	number
     * @param flag 是否展示加载窗口	是	boolean	此参数为自定义参数
     * @param callback 回调参数
     */
    public static void sendCode(Context context, String account, int smsType, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("sms_type", smsType);
        AsyncUtils.newPost(context, API + "login/get_sms_code", params, GETAUTHCODE, flag, callback);
    }

    /**
     * 验证码验证
     * @param context 上下文
     * @param account 手机号码/用户名
     * @param smsType 验证码使用类型 （1 身份验证; 2 忘记密码; 3 提取现金; 4 用户登录; 5 用户注册; 6 修改密码; 7 修改用户名; 8 优惠券验证; 9 清算密码）	是	number
     * @param code 验证码	是	string
     * @param flag 是否展示加载窗口	是	boolean	此参数为自定义参数
     * @param callback 回调参数
     */
    public static void validationCode(Context context, String account, int smsType, String code, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("sms_type", smsType);
        params.put("sms_code", code);
        AsyncUtils.newPost(context, API + "login/chk_sms_code", params, VERIFICA, flag, callback);
    }

    /**
     * 注册
     * @param context 上下文
     * @param account 请输入手机号
     * @param pwd 请输入密码
     * @param code 请输入验证码
     * @param userName 用户姓名/公司名
     * @param sex 性别 0/1
     * @param carNo 车牌号
     * @param carTypeId 车型id
     * @param leasingCompanyId 租赁商id
     * @param parkid 停放点id
     * @param costCode 结算主体
     * @param flag 是否展示加载窗口	是	boolean	此参数为自定义参数
     * @param callback 回调参数
     */
    public static void sendRegister(Context context, String account, String pwd, String code, String userName,
                                    int sex, String carNo, int carTypeId, int leasingCompanyId, int parkid,String costCode,
                                    boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", pwd);
        params.put("valid_code", code);
        params.put("first_name", userName);
        params.put("sex", sex);
        params.put("car_number", carNo);
        params.put("car_type_id", carTypeId);
        params.put("leasing_company_id", leasingCompanyId);
        params.put("parkid", parkid);
        params.put("cost_code", costCode);
        AsyncUtils.newPost(context, API + "driver/register", params, REGISTER, flag, callback);

    }

    /**
     * 租赁公司信息
     * @param context
     * @param flag
     * @param callback
     */
    public static void getCompany(Context context, boolean flag, AsyncUtils.AsyncCallback callback){
        AsyncUtils.newGet(context, API + "driver/register/leasing_company",
                COMPANY, flag, callback);
    }

    /**
     * 获取所有的停车场
     * @param context
     * @param flag
     * @param callback
     */
    public static void getPark(Context context, boolean flag, AsyncUtils.AsyncCallback callback){
        AsyncUtils.newGet(context, API + "system/get_park",
                GETPARK, flag, callback);
    }

    /**
     * 获取结算主体
     * @param context
     * @param flag
     * @param callback
     */
    public static void getCostCode(Context context, boolean flag, AsyncUtils.AsyncCallback callback){
        AsyncUtils.newGet(context, API + "driver/getcostcode",
                GETCOSTCODE, flag, callback);
    }

    /**
     * 上传图片
     * @param context 上下文
     * @param driverId 用户id	是	number
     * @param file 图片文件流	是	byte
     * @param imgType 1 车辆图片 2 头像 3 司机驾照 4 司机车证 5 行驶证 6 运营证 7 其他 8 费用截图	是	number
     * @param carId 车辆ID，为空时不上传
     * @param orderId 订单ID，为 0 时不上传
     * @param flag
     * @param callback
     */
    public static void uploadImg(Context context, String driverId, File file, int imgType,
                                  String carId, int orderId, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", driverId);
        try {
            params.put("upfile", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("img_type", imgType);  // 1 车辆图片 2 头像 3 司机驾照 4 司机车证 5 行驶证 6 运营证 7 其他 8 费用截图
        if (!carId.equals("")) {
            params.put("car_id", carId);
        }
        if (orderId != 0) {
            params.put("order_id", orderId);
        }

        AsyncUtils.newPost(context, API + "system/upload_img", params, UPLOADIMG, flag, callback);
    }

    /**
     * 忘记密码
     * @param context 上下文
     * @param account 账号/手机号	是	string
     * @param create_password 新密码
     * @param code 验证码
     * @param flag 是否展示加载窗口	是	boolean	此参数为自定义参数
     * @param callback 回调参数
     */
    public static void forgotPassword(Context context, String account, String create_password, String code, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", create_password);
        params.put("sms_code", code);
        AsyncUtils.newPost(context, API + "driver/login/forget_pwd", params, FORGETPWD, flag, callback);
    }

    /**
     * 登录
     * @param context 上下文
     * @param account 用户名/email
     * @param pwd 密码
     * @param device_id 设备ID
     * @param deviceToken 推送Token
     * @param flag 是否展示加载窗口
     * @param callback 回调参数
     */
    public static void login(Context context, String account, String pwd, String device_id, String deviceToken, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", pwd);
        params.put("device_id", device_id);
        params.put("platform", "android");
        params.put("device_token", deviceToken);
        AsyncUtils.newPost(context, API + "driver/login/do_check", params, LOGIN, flag, callback);
    }

    /** 注销
     * @param context
     * @param flag
     * @param callback
     */
    public static void loginOut(Context context, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        AsyncUtils.newPost(context, API + "driver/login/logout", params, LOGIN_OUT, flag, callback);
    }

    /** 获取车型类别
     * @param context 上下文
     * @param flag 是否展示加载窗口
     * @param callback 回调参数
     */
    public static void getCarType(Context context, boolean flag, AsyncUtils.AsyncCallback callback){
        AsyncUtils.newGet(context, API + "driver/register/car_type",
                GETCARTYPE, flag, callback);
    }
    /**
     * 注册完成到调用证件
     * @param context 上下文对象
     * @param driver_id 司机id	否	string
     * @param register_type 注册类型(0 个人; 1 租赁商)
     * @param callback  回调函数
     */
    public static void finishCertificate(Context context ,String driver_id, String register_type, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("register_type", register_type);

        AsyncUtils.post(context, API + "driver/register/finish_certificate", params, CERTIFICATE, callback);

    }

    /** 重置登录设备
     * @param context 上下文
     * @param account 手机号
     * @param code 验证码 发送验证码时 sms_type 类型请设置为 2
     * @param flag 是否展示加载窗口
     * @param callback 回调参数
     */
    public static void resetDevice(Context context, String account, String code, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("type", 2);
        params.put("sms_code", code);
        AsyncUtils.newPost(context, API + "login/reset_device", params, RESET_DEVICE, flag, callback);
    }

    /** 添加车辆信息
     * @param context 上下文
     * @param driver_id 司机id
     * @param number 车牌号
     * @param car_type_id 车型id
     * @param callback 回调参数
     */
    public static void addVehicle(Context context, String driver_id, String number, String car_type_id, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        params.put("number", number);
        params.put("car_type_id", car_type_id);
        AsyncUtils.post(context, API + "driver/save/add_car", params, ADD_VEHICLE, callback);
    }
    /** 添加车辆完成后调用此接口
     * @param context 上下文
     * @param driver_id 司机id
     * @param callback 回调参数
     */
    public static void finishAddVehicle(Context context, String driver_id, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        AsyncUtils.newPost(context, API + "driver/register/finish_add_car", params, FINISH_ADD_VEHICLE, flag,callback);
    }

    /**添加司机
     * @param context 上下文
     * @param username 司机手机号
     * @param pwd 司机密码
     * @param first_name 名
     * @param last_name 姓
     * @param sex 性别
     * @param owner_id 车主id
     * @param tel 车主手机号
     * @param card_number 卡号
     * @param callback 回调参数
     */
    public static void addDrivers(Context context, String username, String pwd,
                                  String first_name, String last_name, String sex,
                                  String owner_id, String tel, String card_number, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", pwd);
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        params.put("sex", sex);
        params.put("owner_id", owner_id);
        params.put("tel", tel);
        params.put("card_number", card_number);
        AsyncUtils.post(context, API + "driver/save/add_driver", params, ADD_DRIVER, callback);
    }

    /** 司机列表
     * @param context 上下文
     * @param driver_id 车主id
     * @param callback 回调参数
     */
    public static void driverList(Context context, String driver_id, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        AsyncUtils.post(context, API + "driver/get/driver_list", params, DRIVER_LIST, callback);
    }

    /** 修改车主信息
     * @param context 上下文
     * @param driver_id 车主
     * @param first_name 名
     * @param last_name 姓
     * @param sex 性别
     * @param username 电话
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void changeMyInfo(Context context, String driver_id, String first_name, String last_name, String sex, String username, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        if (!first_name.equals("")) {
            params.put("first_name", first_name);
        }
        if (!last_name.equals("")) {
            params.put("last_name", last_name);
        }
        if (!sex.equals("")) {
            params.put("sex", sex);
        }
        if (!username.equals("")) {
            params.put("username", username);
        }
        AsyncUtils.newPost(context, API + "driver/save/my_info", params, MY_INFO, flag, callback);
    }

    /**
     * 获取我的信息
     * @param context 上下文
     * @param driver_id 司机id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getMyInfo(Context context, String driver_id, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        AsyncUtils.newPost(context, API + "driver/get/my_info", params, GET_MY_INFO, flag, callback);
    }

    /** 获取车辆列表
     * @param context 上下文
     * @param driver_id 司机id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getMy(Context context, String driver_id, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        AsyncUtils.newPost(context, API + "driver/get/my", params, GET_MY, flag, callback);
    }

    /**是否开启接单
     * @param context 上下文
     * @param is_work 是否接单(1,0)
     * @param car_id 车辆id
     * @param callback 回调参数
     */
    public static void changeWork(Context context, String is_work, int car_id, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("is_work", is_work);
        if(car_id != 0){
            params.put("car_id", car_id);
        }
        AsyncUtils.post(context, API + "driver/save/is_work", params, IS_WORK, callback);
    }

    /** 获取订单列表
     * @param context 上下文
     * @param page 页数
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getOrderList(Context context, int page, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("page", page);
        AsyncUtils.newPost(context, API + "driver/get/order_list", params, MYORDER, flag, callback);
    }

    /** 获取订单详情（用于查询可以取消或者改派的订单）
     * @param context 上下文
     * @param order_id 订单id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getOrderDetail(Context context, String order_id, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.newPost(context, API + "driver/get/order_detail", params, ORDER_DETAILS, flag, callback);
    }

    /**请求最新的订单详情
     * @param context 上下文
     * @param order_id 订单id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getNewOrderDetail(Context context, String order_id, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.newPost(context, API + "driver/get/neworder_detail", params, NEWORDER_DETAILS, flag, callback);
    }

    /** 修改密码
     * @param context 上下文
     * @param old_pwd 旧密码
     * @param new_pwd 新密码
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void changePassword(Context context, String old_pwd, String new_pwd, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("old_pwd", old_pwd);
        params.put("new_pwd", new_pwd);
        AsyncUtils.newPost(context, API + "driver/save/change_password", params, CHANGE_PASSWORD, flag, callback);
    }

    /** 获取我的收入
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getMyEarnings(Context context, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        AsyncUtils.newPost(context, API+"driver/get/my_finance", params, MY_EARNINGS, flag, callback);
    }

    /** 司机删除签约
     * @param context 上下文
     * @param driver_id 签约司机id
     * @param callback 回调参数
     */
    public static void deleteDriver(Context context, String driver_id, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("owner_id", PrefUtils.getUserId(context));
        params.put("driver_id", driver_id);
        AsyncUtils.post(context, API + "driver/save/del_driver", params, DELETE_DRIVER, callback);
    }

    /** 车主删除签约车辆
     * @param context 上下文
     * @param car_id 签约车辆id
     * @param callback 回调参数
     */
    public static void deleteVehicle(Context context, String car_id, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("car_id", car_id);
        AsyncUtils.post(context, API + "driver/save/del_car", params, DELETE_VEHICLE, callback);
    }

    /** 司机手动打开接单时是否有订单
     * @param context 上下文
     * @param starttime 服务时间
     * @param endtime 服务到达时间
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getOnlineOrder(Context context, String starttime, String endtime, boolean flag, AsyncUtils.AsyncCallback callback){
        String url = API + "driver/get/onlineorder?driverid=" + PrefUtils.getUserId(context) + "&starttime=" + starttime + "&endtime=" + endtime;
        AsyncUtils.newGet(context, url, ONLINEORDER, flag, callback);
    }

    /** 司机手动打开接单时是否有预约订单
     * @param context 上下文
     * @param orderstatus 5:获取预约订单、固定订单、成就
     * @param page 分页
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getAppointmentOrderList(Context context, String orderstatus, int page, boolean flag, AsyncUtils.AsyncCallback callback){
        String url = API + "driver/get/appointment_order_list?driver_id=" + PrefUtils.getUserId(context) + "&orderstatus=" + orderstatus + "&page=" + page;
        AsyncUtils.newGet(context, url, APPOINTMENT_ORDER_LIST, flag, callback);
    }

    /** 接单
     * @param context 上下文
     * @param order_id 订单id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getOrderConfirm(Context context, String order_id, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.newPost(context, API + "driver/save/order_confirm_v2", params, ORDER_CONFIRM_V2, flag, callback);
    }

    /** 司机上班后或司机未放弃的待完成的订单
     * @param context 上下文
     * @param callback 回调参数
     */
    public static void getCurrentOrder(Context context, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        AsyncUtils.post(context, API + "driver/get/current_order", params, CURRENT_ORDER, callback);
    }

    /**上班后或处于等待计算费用状态下获取完成的订单列表
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getNewCurrentOrder(Context context, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        AsyncUtils.newPost(context, API + "driver/get/current_orderv3", params, NEWCURRENT_ORDER, flag, callback);
    }

    /**
     * 发送抢单状态
     * @param context 上下文
     * @param order_id 订单 Id
     * @param callback 回调参数
     */
    public static void grabSingle(Context context, int order_id, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.post(context, API + "driver/save/order_confirm", params, GRAB_SINGLE, callback);
    }

    /**发送到达现场
     * @param context 上下文
     * @param order_id 订单id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void pickUp(Context context, String order_id, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.newPost(context, API + "driver/save/shuttle_guests", params, PICK_UP, flag, callback);
    }

    /**发送乘客未赴约状态
     * @param context 上下文
     * @param order_id 订单 Id
     * @param callback 回调参数
     */
    public static void passengersMiss(Context context, int order_id, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.post(context, API + "driver/save/user_miss", params, PASSENGERS_MISS, callback);
    }

    /**删除订单
     * @param context 上下文
     * @param order_ids 订单 Id，多个以逗号分隔
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void deleteOrder(Context context, String order_ids, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_ids);
        AsyncUtils.newPost(context, API + "driver/save/del_order", params, DELETE_ORDER, flag, callback);
    }

    /**请求取消订单的费用
     * @param context 上下文
     * @param order_id 订单 Id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void cancalcost(Context context, String order_id, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("orderid", order_id);
        AsyncUtils.newPost(context, API + "driver/cancalcost", params, CANCALCOST, flag, callback);
    }

    /**拒绝订单
     * @param context 上下文
     * @param order_id 订单 Id
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getOrderCancel(Context context, String order_id, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.newPost(context, API + "driver/save/order_cancel", params, ORDER_CANCEL, flag, callback);
    }

    /**到达目的地
     * @param context 上下文
     * @param order_id 订单 Id
     * @param callback 回调参数
     */
    public static void arriveDestination(Context context, String order_id, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.post(context, API + "driver/save/arrival", params, ARRIVE_DESTINATION, callback);

    }

    /**新到达目的地，区别于 ARRIVE_DESTINATION
     * @param context 上下文
     * @param order_id 订单 Id
     * @param callback 回调参数
     */
    public static void newArriveDestination(Context context, String order_id, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.newPost(context, API + "driver/save/newarrival", params, NEWARRIVE_DESTINATION, true, callback);
    }

    /**到达终点V3
     * @param context 上下文
     * @param order_id 订单 Id
     * @param callback 回调参数
     */
    public static void newArriveDestinationV3(Context context, String order_id, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.newPost(context, API + "driver/save/newarrivalv3", params, NEWARRIVE_DESTINATION, true, callback);
    }

    /**费用确认
     * @param context 上下文
     * @param order_id 订单 Id
     * @param price 实际费用
     * @param other_fare 其他费用
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void priceConfirm(Context context, int order_id, String price, String other_fare, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        params.put("price", price);
        if (!other_fare.equals("")) {
            params.put("other_amount", other_fare);
        }
        AsyncUtils.newPost(context, API + "driver/save/price_confirm", params, PRICE_CONFIRM, flag, callback);
    }

    /**费用确认
     * @param context 上下文
     * @param params JSONObject 对象
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void newPriceConfirm(Context context, String params, boolean flag, AsyncUtils.AsyncCallback callback) {
        AsyncUtils.post(context, API + "driver/save/newprice_confirm", params, NEWPRICE_CONFIRM, flag, callback);
    }

    /**获取当前日期一周的排班信息
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getSchedeling(Context context, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driverid", PrefUtils.getUserId(context));
        params.put("starttime", "0");
        params.put("endtime", "0");
        AsyncUtils.post(context, API + "driver/get/scheduling", params, SCHEDULING, callback);
    }

    /**获取年休假、法定假、伤病假
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getShowleave(Context context, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driverid", PrefUtils.getUserId(context));
        params.put("starttime", "0");
        params.put("endtime", "0");
        AsyncUtils.post(context, API + "driver/get/showleave", params, SHOWLEAVE, callback);
    }

    /**查询某天是否休息
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getShowRest(Context context, String time, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driverid", PrefUtils.getUserId(context));
        params.put("time", time);
        AsyncUtils.post(context, API + "driver/get/showrest", params, SHOWREST, callback);
    }

    /**删除年休假、法定假、伤病假
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void delLeave(Context context, String id, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        AsyncUtils.post(context, API + "driver/delleave", params, DELLEAVE, callback);
    }

    /**添加排班
     * @param context 上下文
     * @param worktime 上班时间
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void addScheduling(Context context, String worktime, boolean flag, AsyncUtils.AsyncCallback callback) {
        AsyncUtils.post(context, API + "driver/addscheduling", worktime, ADDSCHEDULING, flag, callback);
    }

    /**添加休假
     * @param context 上下文
     * @param worktime 上班时间
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void addRest(Context context, String worktime, boolean flag, AsyncUtils.AsyncCallback callback) {
        AsyncUtils.post(context, API + "driver/addrest", worktime, ADDREST, flag, callback);
    }

    /**添加排班
     * @param context 上下文
     * @param starttime 开始时间的时间戳
     * @param endtime 结束时间的时间戳
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void addOutScheduling(Context context, int starttime, int endtime, String type, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driverid", PrefUtils.getUserId(context));
        params.put("starttime", "" + starttime);
        params.put("endtime", "" + endtime);
        params.put("type", type);
        AsyncUtils.newPost(context, API + "driver/addoutscheduling", params, ADDOUTSCHEDULING, flag, callback);
    }

    /**删除排版
     * @param context 上下文
     * @param time 日期
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void dLeave(Context context, String time, boolean flag, AsyncUtils.AsyncCallback callback) {
        AsyncUtils.post(context, API + "driver/dleave", time, DLEAVE, flag, callback);
    }
    /**更改快递信息
     * @param context 上下文
     * @param order_id 订单 Id
     * @param cargo_weight 货物重量
     * @param cargo_length 货物长
     * @param cargo_width 货物宽
     * @param cargo_height 货物高
     * @param time_limit 货物保存天数
     * @param callback 回调参数
     */
    public static void changeCourier(Context context, int order_id, String cargo_weight, String cargo_length, String cargo_width, String cargo_height, String time_limit, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        params.put("cargo_weight", cargo_weight);
        params.put("cargo_length", cargo_length);
        params.put("cargo_width", cargo_width);
        params.put("cargo_height", cargo_height);
        params.put("time_limit", time_limit);
        AsyncUtils.post(context, API + "driver/save/courier", params, CHANGE_COURIER, callback);
    }

    /**获取分润信息
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getShare(Context context, boolean flag, AsyncUtils.AsyncCallback callback) {
        String url = API + "system/get_driver_share?driver_id=" + PrefUtils.getUserId(context);
        AsyncUtils.newGet(context, url, SHARE_MSG, flag, callback);
    }

    /**获取二维码
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getShareCode(Context context, boolean flag, AsyncUtils.AsyncCallback callback) {
        String url = API + "system/get_driver_share_qrcode?driver_id=" + PrefUtils.getUserId(context);
        AsyncUtils.newGet(context, url, SHARE_CODE, flag, callback);
    }

    /**获取提现信息
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getWithdrawAccount(Context context, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        AsyncUtils.newPost(context, API + "driver/get/is_bank_info", params, BANK_INFO, flag, callback);
    }

    /**提现
     * @param context 上下文
     * @param type:1-微信，2-支付宝，3-银行卡
     * @param amount 金额
     * @param password 密码
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void sendWithdraw(Context context, int type, String amount, String password, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("type", type);
        params.put("amount", amount);
        params.put("password", password);
        AsyncUtils.newPost(context, API + "driver/save/withdrawals", params, WITHRAWALS, flag, callback);
    }

    /**检测更新接口
     * @param context 上下文
     * @param ver 版本号
     * @param callback 回调参数
     */
    public static void upData(Context context, String ver, AsyncUtils.AsyncCallback callback) {
        AsyncUtils.get(context, API + "system/check_update?type=2&ver="+ ver, UPDATA, callback);
    }

    /**获取当前最新版本
     * @param context 上下文
     * @param versionnum 当前版本号
     * @param phonetype 手机类型 android/ios
     * @param apptype 应用类型 1-司机端；2-客户端
     * @param flag
     * @param callback
     */
    public static void getVersion(Context context, String versionnum, String phonetype, String apptype, boolean flag, AsyncUtils.AsyncCallback callback) {
        String url = API + "system/get/version?versionnum="+ versionnum
                + "&phonetype=" + phonetype + "&apptype=" + apptype;
        AsyncUtils.newGet(context, url, GET_VERSION, flag,callback);
    }

    /**获取服务协议
     * @param context 上下文
     * @param flag 是否显示加载窗口
     * @param callback
     */
    public static void getAgreement(Context context, boolean flag, AsyncUtils.AsyncCallback callback){
        RequestParams params = new RequestParams();
        params.put("type", 1);
        AsyncUtils.newPost(context, API + "driver/get/get_law", params, GET_LAW, flag, callback);
    }

    /**关于我们1关于二清2关于三清
     * @param context 上下文
     * @param flag 是否显示加载框
     * @param callback 回调参数
     */
    public static void getAbout(Context context, boolean flag, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("type", 2);
        AsyncUtils.newPost(context, API + "driver/get/about_us", params, GET_ABOUT, flag, callback);
    }

    /**拒接该订单
     * @param context 上下文
     * @param order_id 订单 Id
     * @param callback 回调参数
     */
    public static void orderReject(Context context, int order_id, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("order_id", order_id);
        AsyncUtils.post(context, API + "driver/save/order_reject", params, ORDER_REJECT, callback);
    }

    /**上传司机轨迹
     * @param context 上下文
     * @param callback 回调参数
     */
    public static void saveRunStatus(Context context, String json, AsyncUtils.AsyncCallback callback) {
        AsyncUtils.savePost(context, API + "driver/saverunstatus", json, SAVERUNSTATUS, callback);
    }
}
