package com.jalvaza.theme.kmcfnfgbbwsgamTJXxH;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int desktop_text_show=0x7f060000;
        public static final int drawer_text_show=0x7f060001;
        public static final int tab_text_show=0x7f060002;
    }
    public static final class color {
        public static final int app_counter_text_color=0x7f040006;
        public static final int clock_widget_text_color=0x7f040007;
        public static final int desktop_text_bg_color=0x7f040001;
        public static final int desktop_text_color=0x7f040000;
        public static final int drawer_text_color=0x7f040002;
        public static final int menu_text_color=0x7f040003;
        public static final int move_text_color=0x7f040004;
        public static final int tab_text_color=0x7f040008;
        public static final int task_text_color=0x7f040005;
    }
    public static final class drawable {
        public static final int action_theme_settings=0x7f020000;
        public static final int app_alarmclock=0x7f020001;
        public static final int app_bg_base=0x7f020002;
        public static final int app_bg_mask=0x7f020003;
        public static final int app_bg_pressed=0x7f020004;
        public static final int app_bg_shade=0x7f020005;
        public static final int app_browser=0x7f020006;
        public static final int app_calculator=0x7f020007;
        public static final int app_calendar=0x7f020008;
        public static final int app_camera=0x7f020009;
        public static final int app_contacts=0x7f02000a;
        public static final int app_counter=0x7f02000b;
        public static final int app_dialer=0x7f02000c;
        public static final int app_email=0x7f02000d;
        public static final int app_gmail=0x7f02000e;
        public static final int app_maps=0x7f02000f;
        public static final int app_market=0x7f020010;
        public static final int app_mms=0x7f020011;
        public static final int app_music=0x7f020012;
        public static final int app_photogallery=0x7f020013;
        public static final int app_settings=0x7f020014;
        public static final int bg_delete=0x7f020015;
        public static final int bg_delete_hover=0x7f020016;
        public static final int bg_delete_selector=0x7f020017;
        public static final int bg_dockbar=0x7f020018;
        public static final int bg_drawer=0x7f020019;
        public static final int bg_home=0x7f02001a;
        public static final int bg_move=0x7f02001b;
        public static final int bg_screenlock=0x7f02001c;
        public static final int delete=0x7f02001d;
        public static final int dockbar_add=0x7f02001e;
        public static final int folder_base=0x7f02001f;
        public static final int folder_bg=0x7f020020;
        public static final int folder_close=0x7f020021;
        public static final int folder_mask=0x7f020022;
        public static final int folder_shade_close=0x7f020023;
        public static final int folder_shade_open=0x7f020024;
        public static final int func_pagedot_normal=0x7f020025;
        public static final int func_pagedot_selected=0x7f020026;
        public static final int func_pager_dots=0x7f020027;
        public static final int ic_allapps=0x7f020028;
        public static final int ic_clean=0x7f020029;
        public static final int ic_clean_pressed=0x7f02002a;
        public static final int ic_clean_selector=0x7f02002b;
        public static final int ic_delete=0x7f02002c;
        public static final int ic_home=0x7f02002d;
        public static final int ic_home_pressed=0x7f02002e;
        public static final int ic_home_selector=0x7f02002f;
        public static final int icon=0x7f020030;
        public static final int openmenu_normal=0x7f020031;
        public static final int openmenu_pressed=0x7f020032;
        public static final int pagedot_normal=0x7f020033;
        public static final int pagedot_selected=0x7f020034;
        public static final int pager_dots=0x7f020035;
        public static final int preview_1=0x7f020036;
        public static final int preview_2=0x7f020037;
        public static final int preview_3=0x7f020038;
        public static final int shortcut_selector=0x7f020039;
        public static final int tab_allapps=0x7f02003a;
        public static final int tab_allapps_selected=0x7f02003b;
        public static final int tab_allapps_selector=0x7f02003c;
        public static final int tab_bg=0x7f02003d;
        public static final int tab_bg_pressed=0x7f02003e;
        public static final int tab_bg_selected=0x7f02003f;
        public static final int tab_bg_selector=0x7f020040;
        public static final int tab_recent=0x7f020041;
        public static final int tab_recent_selected=0x7f020042;
        public static final int tab_recent_selector=0x7f020043;
        public static final int tab_running=0x7f020044;
        public static final int tab_running_selected=0x7f020045;
        public static final int tab_running_selector=0x7f020046;
        public static final int tabwidget_bg=0x7f020047;
        public static final int task_kill=0x7f020048;
        public static final int task_kill_pressed=0x7f020049;
        public static final int task_kill_selector=0x7f02004a;
        public static final int task_killall=0x7f02004b;
        public static final int task_killall_pressed=0x7f02004c;
        public static final int task_killall_selector=0x7f02004d;
        public static final int task_progress=0x7f02004e;
        public static final int task_progress_bg=0x7f02004f;
        public static final int task_progress_layer=0x7f020050;
        public static final int task_ram_bg=0x7f020051;
        public static final int wallpaper=0x7f020052;
    }
    public static final class integer {
        public static final int desktop_text_bg_alpha=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int author_email=0x7f070003;
        public static final int theme_author=0x7f070002;
        public static final int theme_desc=0x7f070001;
        public static final int theme_version=0x7f070004;
    }
}
