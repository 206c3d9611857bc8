package com.elnoren.mobile.study.home.mainpage;

public class RecommendType {

    /**
     * The ordinals of these constants are the RecyclerView view types in MainPageListAdapter.
     * Adding or reordering entries changes those ints, and they must still match what the list
     * model returns.
     */
    public enum AdapterType {
        //分割线
        ITEM_TYPE_DIVIDER,
        //我的学习
        ITEM_TYPE_RECORD,
        //学习推荐
        ITEM_TYPE_RECOMMEND,
        //试听视频
        ITEM_TYPE_RECOMMEND_VIDEO,
        //直播
        ITEM_TYPE_RECOMMEND_LIVE,
        ITEM_TYPE_RECOMMEND_WEB,
        ITEM_TYPE_RECOMMEND_BOOK,

        // 专栏类
        //banner图
        ITEM_TYPE_COLUMN_BANNER,
        //名师专题
        ITEM_TYPE_COLUMN_VIDEO,
        //课程专题
        ITEM_TYPE_COLUMN_GROUP,
        //图书专题
        ITEM_TYPE_COLUMN_BOOK,
        //期刊阅览
        ITEM_TYPE_COLUMN_JOURNAL,
        //经典诵读
        ITEM_TYPE_COLUMN_CLASSIC,
        //微课听
        ITEM_TYPE_COLUMN_AUDIO,
        //讲座
        ITEM_TYPE_COLUMN_SUBJECT,
        //其他
        ITEM_TYPE_COLUMN_OTHER,

        ITEM_TYPE_COLUMN_WEB
    }


    /**
     *  PIC1普通图片宽泛样式，默认为这个样式即可。但是不建议这个是图片a为空。
     */
    public interface PicType {
        String PIC1 = "PIC1";
        String PIC1_LEFT = "PIC1_LEFT";
        String PIC1_BIG = "PIC1_BIG";
        //两张图的
        String PIC2 = "PIC2";
        //3个图的
        String PIC3 = "PIC3";
    }

    /**
     * VIDEO1 - 一个视频
     * VIDEO2 - 视频介绍类
     * VIDEO3 - 一个视频中间底部圆形按钮
     * VIDEO1_RIGHT - 视频右侧图
     */
    public interface VideoLayoutType {
        String VIDEO1 = "VIDEO1";
        String VIDEO2 = "VIDEO2";
        String VIDEO3 = "VIDEO3";
        String VIDEO1_TOP = "VIDEO1_TOP";//视频上方图
        String VIDEO1_RIGHT = "VIDEO1_RIGHT";//视频右侧图
    }


    public interface ItemCodeType{
        //推荐 来源维度资源分组
        int RECOMMEND = 1;
        //PIC1_BANNER 推广图
        int PIC1_BANNER = 101;
        // PIC1_UP 推广图，上订阅，下阅读数、签到信息
        int PIC1_UP = 102;



        int CODE_103 = 103;
    }


    public interface DataType {
        /**
         * Checks compare the string value, so it must stay "CLOUMN" even though the constant is
         * named COLUMN.
         */
        String COLUMN = "CLOUMN";//	专栏
        String RESOURCE = "RESOURCE";//	资源
    }


    public interface ResourceType {

        String VIDEO = "VIDEO"; //视频
        String LIVE = "LIVE"; //直播
        /**
         * WEB_COMPAT has the same value here and in RecommendKind.
         */
        String WEB_COMPAT = "WEB_COMPAT"; //网页(兼容老版本)
        String NOTE = "NOTE";//教案
        String BOOK = "BOOK";//图书---（阅读图书）
        String CHAPTER = "CHAPTER";//课程
        String JOUR = "JOUR"; //期刊
        String TOPIC = "TOPIC"; //讲座
        String AUDIO = "AUDIO"; //音频
    }

    public interface RecommendKind {
        String ROTATION_PIC = "ROTATION_PIC";//	轮播
        /**
         * This is the same string as ResourceType.VIDEO; which meaning applies depends on the
         * field being compared.
         */
        String VIDEO = "VIDEO";//	名师课程
        String BOOK_REC = "BOOK_REC";//	图书推荐
        String JOUR_REC = "JOUR_REC";//	期刊推荐
        String READ_CLASSIC = "READ_CLASSIC";//经典
        String LISTEN = "LISTEN";//微课听
        String SPECIAL_REC = "SPECIAL_REC";//专题
        String GROUP_REC = "GROUP_REC";//群岛
        String WEB_COMPAT = "WEB_COMPAT";//网页(兼容老版本)
    }

    /**
     * Both states are strings, so compare them with equals against "0" and "1", not as ints.
     */
    public interface SwitchState {
        String HIDE = "0"; //隐藏
        String SHOW = "1"; //展示
    }

    public interface ToggleState {
        String UNFAVORITED = "0"; //未收藏
        String FAVORITED = "1"; //已收藏
    }

}
