package q3k.app.game.helibattle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int hold=0x7f040002;
        public static final int scale=0x7f040003;
        public static final int zoom_enter=0x7f040004;
        public static final int zoom_exit=0x7f040005;
    }
    public static final class array {
        public static final int bg_list=0x7f070000;
        public static final int bg_value=0x7f070001;
        public static final int mode_list=0x7f070002;
        public static final int mode_value=0x7f070003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bomb=0x7f020000;
        public static final int bottom_btn_bg=0x7f020001;
        public static final int bottom_btn_divider=0x7f020002;
        public static final int bottom_btn_group_side=0x7f020003;
        public static final int btn_common=0x7f020004;
        public static final int btn_fire=0x7f020005;
        public static final int btn_fire_off=0x7f020006;
        public static final int btn_fire_on=0x7f020007;
        public static final int btn_off=0x7f020008;
        public static final int btn_on=0x7f020009;
        public static final int btn_open=0x7f02000a;
        public static final int btn_p_off=0x7f02000b;
        public static final int casio_logo=0x7f02000c;
        public static final int center_black_bg=0x7f02000d;
        public static final int center_bottom=0x7f02000e;
        public static final int center_top=0x7f02000f;
        public static final int control_bg_new=0x7f020010;
        public static final int device_cover=0x7f020011;
        public static final int device_cover_1=0x7f020012;
        public static final int front_logo=0x7f020013;
        public static final int game_bg_0=0x7f020014;
        public static final int game_bg_1=0x7f020015;
        public static final int ground_objects=0x7f020016;
        public static final int heli_enemy=0x7f020017;
        public static final int heli_player=0x7f020018;
        public static final int ic_launcher=0x7f020019;
        public static final int icon_circle=0x7f02001a;
        public static final int icon_circle_1=0x7f02001b;
        public static final int intro=0x7f02001c;
        public static final int left_block_bg=0x7f02001d;
        public static final int left_block_btn_bg=0x7f02001e;
        public static final int left_block_button_bg=0x7f02001f;
        public static final int left_block_shape=0x7f020020;
        public static final int left_middle=0x7f020021;
        public static final int left_top=0x7f020022;
        public static final int main_center_block=0x7f020023;
        public static final int main_left_block=0x7f020024;
        public static final int main_right_block=0x7f020025;
        public static final int middle_bottom_gui=0x7f020026;
        public static final int middle_left_gui=0x7f020027;
        public static final int middle_left_gui_1=0x7f020028;
        public static final int middle_right_gui=0x7f020029;
        public static final int middle_right_gui_1=0x7f02002a;
        public static final int missle=0x7f02002b;
        public static final int player_out=0x7f02002c;
        public static final int right_block_bg=0x7f02002d;
        public static final int right_block_shape=0x7f02002e;
        public static final int right_middle=0x7f02002f;
        public static final int right_top=0x7f020030;
        public static final int screen_bg=0x7f020031;
        public static final int screen_bg_1=0x7f020032;
        public static final int title_logo=0x7f020033;
        public static final int title_logo_heli=0x7f020034;
    }
    public static final class id {
        public static final int btn_bomb=0x7f0b0007;
        public static final int btn_cover=0x7f0b0019;
        public static final int btn_missle=0x7f0b0006;
        public static final int btn_move_down=0x7f0b0020;
        public static final int btn_move_left=0x7f0b0021;
        public static final int btn_move_right=0x7f0b0022;
        public static final int btn_move_up=0x7f0b001f;
        public static final int btn_off=0x7f0b0012;
        public static final int btn_option=0x7f0b0014;
        public static final int btn_p=0x7f0b0016;
        public static final int btn_sound=0x7f0b0013;
        public static final int btn_start=0x7f0b0015;
        public static final int cover=0x7f0b0017;
        public static final int front_img=0x7f0b0018;
        public static final int game=0x7f0b0011;
        public static final int lb_txt1=0x7f0b0005;
        public static final int lb_txt2=0x7f0b0008;
        public static final int left_bg=0x7f0b0003;
        public static final int left_block1=0x7f0b0002;
        public static final int left_block2=0x7f0b0004;
        public static final int left_group=0x7f0b0000;
        public static final int left_top_img=0x7f0b0001;
        public static final int menu_settings=0x7f0b0023;
        public static final int middle_bottom=0x7f0b000e;
        public static final int middle_bottom_bg=0x7f0b000d;
        public static final int middle_group=0x7f0b0009;
        public static final int middle_middle_line=0x7f0b000f;
        public static final int middle_top=0x7f0b000a;
        public static final int middle_top_line=0x7f0b000c;
        public static final int right_bg=0x7f0b001e;
        public static final int right_block1=0x7f0b001c;
        public static final int right_block2=0x7f0b001d;
        public static final int right_group=0x7f0b001a;
        public static final int right_top_img=0x7f0b001b;
        public static final int screen_bg=0x7f0b0010;
        public static final int tlogo=0x7f0b000b;
    }
    public static final class layout {
        public static final int intro=0x7f030000;
        public static final int main_160=0x7f030001;
        public static final int main_213=0x7f030002;
        public static final int main_240=0x7f030003;
        public static final int main_240_1=0x7f030004;
        public static final int main_320=0x7f030005;
        public static final int main_320_1=0x7f030006;
        public static final int main_443=0x7f030007;
        public static final int main_qvga=0x7f030008;
        public static final int main_qvga2=0x7f030009;
        public static final int main_s7=0x7f03000a;
    }
    public static final class menu {
        public static final int main_320=0x7f0a0000;
    }
    public static final class raw {
        public static final int bonus=0x7f060000;
        public static final int change_stage=0x7f060001;
        public static final int defense=0x7f060002;
        public static final int enemy_ground_fire=0x7f060003;
        public static final int enemy_heli_bomb=0x7f060004;
        public static final int enemy_heli_destroy=0x7f060005;
        public static final int enemy_heli_missle=0x7f060006;
        public static final int final_destroy=0x7f060007;
        public static final int fly=0x7f060008;
        public static final int fly_1=0x7f060009;
        public static final int fly_2=0x7f06000a;
        public static final int fly_3=0x7f06000b;
        public static final int game_over=0x7f06000c;
        public static final int ground_object_destroy=0x7f06000d;
        public static final int next_stage=0x7f06000e;
        public static final int next_stage_bonus=0x7f06000f;
        public static final int player_bomb=0x7f060010;
        public static final int player_crash=0x7f060011;
        public static final int player_damage=0x7f060012;
        public static final int player_fire=0x7f060013;
        public static final int start=0x7f060014;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080001;
        public static final int menu_settings=0x7f080002;
        public static final int setting_title=0x7f080003;
        public static final int setting_title_bg=0x7f080009;
        public static final int setting_title_bg_summary=0x7f08000a;
        public static final int setting_title_mode=0x7f080007;
        public static final int setting_title_mode_summary=0x7f080008;
        public static final int setting_title_vibrator=0x7f080004;
        public static final int setting_title_vibrator_summary=0x7f080006;
        public static final int setting_vibrator=0x7f080005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class xml {
        public static final int setting=0x7f050000;
    }
}
