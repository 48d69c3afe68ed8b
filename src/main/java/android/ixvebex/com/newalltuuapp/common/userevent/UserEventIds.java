/*
 * Holds the string ids passed as eventid to UserEventCollector.collectUserEvent. The first digit
 * picks the page area listed in the class comment, and the last three digits pick the action, with
 * 001 for entering a page and 999 for leaving it.
 */
package android.ixvebex.com.newalltuuapp.common.userevent;

/**
 * 1xxx 注册登录
 * 2xxx 首页
 * 3xxx 作业台
 * 4xxx 我的
 * 5xxx 商城
 * 6xxx 闪传
 */

public class UserEventIds {
    /**
     * 注册登录页面
     */
    public static final String SIGNUP_PAGE_USER_ENTER = "1001";
    public static final String SIGNUP_PAGE_USER_CLICK_SEND_VCODE_BUTTON = "1003";
    public static final String SIGNUP_PAGE_USER_CLICK_SUBMIT_BUTTON = "1004";
    /**
     * The 999 suffix marks leaving the page and pairs with the section's 001 enter id.
     */
    public static final String SIGNUP_PAGE_USER_EXIT = "1999";

    /**
     * 首页
     */
    public static final String MAIN_PAGE_USER_ENTER = "2001";
    public static final String MAIN_PAGE_USER_CLICK_ALBUM_SHORT_CUT = "2001"; //快捷方式
    public static final String MAIN_PAGE_USER_EXIT = "2999";

    /**
     * 作业台
     */
    public static final String WORKBENCH_PAGE_USER_ENTER = "3001";
    public static final String WORKBENCH_PAGE_USER_EXIT = "3999";

    /**
     * 我的
     */
    public static final String MY_HOME_PAGE_USER_ENTER = "4001";
    public static final String MY_HOME_PAGE_USER_EXIT = "4999";

    /**
     * 商城
     */
    public static final String MALL_HOME_PAGE_USER_ENTER = "5001";
    /**
     * Mall ids follow the purchase path in order: home, goods detail, purchase click, then order
     * creation.
     */
    public static final String MALL_GOODS_DETAIL_PAGE_USER_ENTER = "5002";
    public static final String USER_CLICK_PURCHASE_BUTTON = "5003"; //点击购买按钮
    public static final String USER_CREATE_ORDER = "5004";
    public static final String MALL_HOME_PAGE_USER_EXIT = "5999";

    /**
     * 闪传
     */
    public static final String FLASH_PAGE_USER_ENTER = "6001";
    /**
     * The flash page's button and list-type actions follow its 6001 enter id.
     */
    public static final String FLASH_PAGE_USER_CLICK_UPLOAD_LIST_BUTTON = "6002";
    public static final String FLASH_PAGE_USER_CLICK_UPLOAD_INFO_BUTTON = "6003";
    public static final String FLASH_PAGE_USER_CLICK_LIST_TYPE_CHANGE = "6004";


}
