/*
 * Constants for the app's file name and every server endpoint, each built by joining a base host
 * with a path. Most paths hang off URL, the REST ones off URL2 through NEWREST, and HOTDETAIL
 * alone uses URL1. Interface fields are implicitly public static final, and since each joined
 * string is a compile-time constant it is inlined into the classes that read it, so changing a
 * host means recompiling those classes too.
 */
package com.ixvebex.android.model;

/**
 * URL常量和文件命名
 *
 *
 */
public interface ContentValue {

      //文件命名
       String FILE_NEME = "Gallery";

       /**
        * Of the alternate hosts, URL3 is used by no constant here, URL1 backs only HOTDETAIL, and
        * URL2 backs the REST endpoints.
        */
       String URL1 = "http://192.168.1.105:8080";
       String URL2 = "http://m.studio.example";
       String URL3 = "http://192.168.1.143:8080";

       String URL = "http://m.gallery.example";

    //列表展示页
    String ACTSHOW = URL+"/activities/0/";

    //列表展示页
    String ACTPG = URL+"/activity/sep/pgs/";

    //子相册查看
    String ACTSEP = URL+"/activity/sep/";


    //分类子相册查看
    String ACTSEPSHOW = URL+"/activity/show/";

    //搜索
    String ACTIVITYSERACH = URL+"/activities/search/";

    //获取验证码
    String GETVCODE = URL2+"/rest/order/vcode/";

    String ISLIKW = URL+"/content/like/";

    String COLUD = URL+"/pro/albums/";

    String HOTLIST = URL+"/contents/hotlist/";


    //查看详情
    String ACTSHOWDETAIL = URL+"/photo/";

    String Act = URL+"/rest/photo/";

    //====================================================

    //登陆
    String LOGIN = URL+"/login/";

    //注册
    String REG = URL+"/reg/";

    //登出
    String LOGOUT = URL+"/logout";

    String HOTDETAIL = URL1+"/hot/content/detail/";
    //新添加的Rest地址
    String NEWREST = URL2+"/rest/";






    //关注数量,查看关注人全部信息
    String NUM = URL+"/pg/moreInfo/";

    String PG = URL+"/pg/";

    //服务套数
    String SERVICES = URL+"/pg/services/";

    //作品列表(PG)
    String PRODUCTLISTS = URL+"/pg/works/";

    //作品详情(pg)
    String PRODUCTDETAIL = URL2+"/work/";

    String  WORKDETAIL = URL+"/work/content/detail/";

    String ISFOLLOW = URL+"/pg/follow/";


    String SERVICEDETAIL = URL+"/service/dsc/";

    String ORDER = NEWREST + "buildos/";

    String  SENDORDER = NEWREST+"order/submit/";

    /**
     * UPLOAD and several constants below equal NEWREST exactly, so callers must append the rest of
     * the path themselves.
     */
    String  UPLOAD = NEWREST;
//====================================================================

    //登陆
    String RESTLOGIN = URL2+"/rest/login/";

    //注册
    String NEWREQ = NEWREST+"reg/";

    //赏摄影师
    String NEWPG = NEWREST;

    //赏摄影师
    String NEWPGNUM = NEWREST;

    //活动
    String NEWACTSHOW = NEWREST+"act/list/";

    String NEWSERACHR = NEWREST+"act/search/";

    String NEWACTIVITYDETAIL = NEWREST;

    //活动子分类
    String NEWACTSEP = NEWREST;

    //点赞
    String NEWACTLIKE = NEWREST;

    //删除活动评论
    String NEWACTDELECT = NEWREST+"cmt/dela/";

    //添加活动评论
    String NEWACTADDCOMMENT = NEWREST+"cmt/adda/";

    //添加个人评论
    String NEWADDCOMMENT = NEWREST+"cmt/addc/";

    //评论列表
    String NEWCOMMENT = NEWREST+"cmtc/";

    //热门详情
    String NEWHOTDETAIL = NEWREST+"work/hot/";

    //个人详情
    String NEWDEATIL = NEWREST+"work/";

    //关注
    String NEWFOLLOW = NEWREST;

    String SERVICESCHEDULE = NEWREST;

    String NEWALBUM = NEWREST+"album/";


    String NEWACTCOMMENT = NEWREST+"cmta/";


    /**
     * Same value as NEWDEATIL, since NEWREST is URL2 plus "/rest/".
     */
    String NEWWORKLIST =URL2+ "/rest/work/";

    String NEWPRODUCTDETAIL = URL2+"/rest/work/show";

    String NEWPRODUCTDELECT = URL2+"/rest/cmt/delc/";

    /**
     * NEWSERVICELIST, NEWSERVERDETAIL and SERVERSTARE share one value; which endpoint is reached
     * depends only on what the caller appends.
     */
    String NEWSERVICELIST = NEWREST+"serve/";//服务

    String NEWSERVERDETAIL = NEWREST+"serve/";//服务详情

    String SERVERSTARE = NEWREST+"serve/";

    String SERVERCOMPLAIN = NEWREST+"serve/complaint/";

    String ORDERSERVER = NEWREST+"danotify";

    String QQ = NEWREST+"qqlogin/";

    String  UPDATE = URL2+"/rest/update/";

    String USERINFO = NEWREST +"user/more/";

    String like = NEWREST +"work/content";

    String ACTCHECK = URL +"/activity/key/";
}
