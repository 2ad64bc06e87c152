package com.qualatec.piaolalayx;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int alertbox=0x7f020000;
        public static final int alertbox1=0x7f020001;
        public static final int alertbox2=0x7f020002;
        public static final int alertbox3=0x7f020003;
        public static final int arrow_down=0x7f020004;
        public static final int arrow_right=0x7f020005;
        public static final int bottom_bg=0x7f020006;
        public static final int button1=0x7f020007;
        public static final int button2=0x7f020008;
        public static final int cancel_btn=0x7f020009;
        public static final int city_lsit_selector=0x7f02000a;
        public static final int commom_button_style=0x7f02000b;
        public static final int confirm_btn=0x7f02000c;
        public static final int crumbs=0x7f02000d;
        public static final int error_page=0x7f02000e;
        public static final int exit_board=0x7f02000f;
        public static final int exit_btn=0x7f020010;
        public static final int face_lose=0x7f020011;
        public static final int green_btn=0x7f020012;
        public static final int home=0x7f020013;
        public static final int ic_action_search=0x7f020014;
        public static final int icon=0x7f020015;
        public static final int integrate_board=0x7f020016;
        public static final int loading=0x7f020017;
        public static final int location=0x7f020018;
        public static final int location_blur=0x7f020019;
        public static final int location_style=0x7f02001a;
        public static final int loding_bg=0x7f02001b;
        public static final int menu_city=0x7f02001c;
        public static final int menu_city_select=0x7f02001d;
        public static final int menu_exit=0x7f02001e;
        public static final int menu_exit_select=0x7f02001f;
        public static final int menu_exit_style=0x7f020020;
        public static final int menu_select_city_style=0x7f020021;
        public static final int mobile_button_style=0x7f020022;
        public static final int msg_logo=0x7f020023;
        public static final int no_msg=0x7f020024;
        public static final int piaolala_download=0x7f020025;
        public static final int price_board=0x7f020026;
        public static final int progress_style=0x7f020027;
        public static final int refresh=0x7f020028;
        public static final int rookie_guide1=0x7f020029;
        public static final int rookie_guide2=0x7f02002a;
        public static final int rookie_guide3=0x7f02002b;
        public static final int select_other=0x7f02002c;
        public static final int shut_off=0x7f02002d;
        public static final int transparent_bg=0x7f02002f;
        public static final int transparent_button=0x7f020032;
        public static final int update_progress_style=0x7f020030;
        public static final int translucent_button=0x7f02002e;
        public static final int translucent_background=0x7f020031;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int title_activity_city_select=0x7f070003;
        public static final int title_activity_cinema_select=0x7f070004;
        public static final int title_activity_cinema_detai=0x7f070005;
        public static final int no_network_notice=0x7f070006;
        public static final int hello_world=0x7f070001;
        public static final int menu_settings=0x7f070002;
    }
    public static final class color {
        public static final int transparent=0x7f050011;
        public static final int price_green=0x7f05000c;
        public static final int cinema_select_bg=0x7f05000b;
        public static final int ciname_name=0x7f05000d;
        public static final int gary=0x7f050000;
        public static final int gary2=0x7f050001;
        public static final int light_gray=0x7f050002;
        public static final int dark_gray=0x7f050003;
        public static final int dark_gray2=0x7f050004;
        public static final int dark_gray3=0x7f050005;
        public static final int green=0x7f050006;
        public static final int dark_green=0x7f050007;
        public static final int yellow=0x7f050008;
        public static final int dark_yellow=0x7f050009;
        public static final int white=0x7f05000a;
        public static final int movie_bg=0x7f05000e;
        public static final int movie_title_bg=0x7f05000f;
        public static final int black=0x7f050010;
    }
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
        public static final int push_left_in=0x7f040003;
        public static final int push_left_out=0x7f040004;
        public static final int push_right_in=0x7f040005;
        public static final int push_down_in=0x7f040002;
    }
    public static final class style {
        public static final int dialog_fullscreen=0x7f080000;
        public static final int Theme_TranslucentButton=0x7f080001;
        public static final int Theme_Translucent=0x7f080002;
        public static final int update_progress_style=0x7f080003;
    }
    public static final class dimen {
        public static final int padding_medium=0x7f060002;
        public static final int padding_small=0x7f060003;
        public static final int padding_large=0x7f060001;
        public static final int Loading_progress_margin_bottom=0x7f060000;
        public static final int streak_null_text_size=0x7f060005;
        public static final int streak_null_face_margin_top=0x7f060004;
    }
    public static final class id {
        public static final int help_gallery=0x7f0a0011;
        public static final int vPager=0x7f0a0019;
        public static final int loading=0x7f0a0012;
        public static final int layout_movie_type=0x7f0a0013;
        public static final int tv_movie_language=0x7f0a0014;
        public static final int tv_movie_type=0x7f0a0015;
        public static final int tv_mivie_time=0x7f0a0016;
        public static final int tv_movie_price=0x7f0a0017;
        public static final int tv_date=0x7f0a0018;
        public static final int ticket=0x7f0a001a;
        public static final int iv_mark_movie=0x7f0a001b;
        public static final int tv_movie_name=0x7f0a001c;
        public static final int tv_cinima_name=0x7f0a001e;
        public static final int layout_cinema_name=0x7f0a001d;
        public static final int movie_list=0x7f0a001f;
        public static final int streak_null=0x7f0a0020;
        public static final int btn_exit=0x7f0a000f;
        public static final int btn_cancel=0x7f0a0010;
        public static final int title=0x7f0a0025;
        public static final int btn_city_null=0x7f0a0024;
        public static final int msgcontent=0x7f0a0021;
        public static final int button_1=0x7f0a0022;
        public static final int button_2=0x7f0a0023;
        public static final int btn_update=0x7f0a000e;
        public static final int cinema_list=0x7f0a0006;
        public static final int group_list_item_text=0x7f0a0007;
        public static final int now_city_layout=0x7f0a0008;
        public static final int now_city=0x7f0a000a;
        public static final int iv_now_city=0x7f0a0009;
        public static final int lv_select_city=0x7f0a000b;
        public static final int scoll_code_layout=0x7f0a000c;
        public static final int layout_conn_error=0x7f0a000d;
        public static final int title_Layout=0x7f0a0005;
        public static final int tv_area_select=0x7f0a0004;
        public static final int iv_mark=0x7f0a0003;
        public static final int iv_integral=0x7f0a0002;
        public static final int tv_cinema_select=0x7f0a0000;
        public static final int tv_cinema_address=0x7f0a0001;
        public static final int view1=0x7f0a0026;
        public static final int progress_text=0x7f0a0027;
        public static final int progress=0x7f0a0028;
        public static final int progress_cancer=0x7f0a0029;
        public static final int content=0x7f0a002a;
        public static final int btn_download=0x7f0a002b;
        public static final int tv_mobile=0x7f0a002c;
        public static final int tv_cinemas_name=0x7f0a002d;
        public static final int btn_common=0x7f0a002e;
        public static final int btn_mobile=0x7f0a002f;
        public static final int menu_select_city=0x7f0a0030;
        public static final int menu_exit=0x7f0a0031;
        public static final int menu_settings=0x7f0a0032;
    }
    public static final class layout {
        public static final int cinema_child_item=0x7f030000;
        public static final int cinema_group_item=0x7f030001;
        public static final int cinema_select=0x7f030002;
        public static final int city_group_list_item=0x7f030003;
        public static final int city_group_list_item_tag=0x7f030004;
        public static final int city_overlay=0x7f030005;
        public static final int city_select=0x7f030006;
        public static final int exit_dialog=0x7f030007;
        public static final int help=0x7f030008;
        public static final int loading=0x7f030009;
        public static final int logo=0x7f03000a;
        public static final int movie_child_item=0x7f03000b;
        public static final int movie_grid=0x7f03000c;
        public static final int movie_group_item=0x7f03000d;
        public static final int movie_select=0x7f03000e;
        public static final int normal_dialog=0x7f03000f;
        public static final int null_city_content=0x7f030010;
        public static final int progress_layout=0x7f030011;
        public static final int pushinfo=0x7f030012;
        public static final int ticket_content=0x7f030013;
        public static final int translucent_button=0x7f030014;
    }
    public static final class menu {
        public static final int activity_city_select=0x7f090000;
        public static final int cinema_select=0x7f090002;
        public static final int cinema_detai=0x7f090001;
    }
}
