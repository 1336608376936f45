package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class LuckyR {
    public static final class drawable {
        public static final int item_effects_bg = R.drawable.item_effects_bg;
        public static final int item_effects_bg_disable = R.drawable.item_effects_bg_disable;
        public static final int luck_my_prizes_e_100 = R.drawable.luck_my_prizes_e_100;
        public static final int luck_my_prizes_e_100_no = R.drawable.luck_my_prizes_e_100_no;
        public static final int luck_my_prizes_e_25 = R.drawable.luck_my_prizes_e_25;
        public static final int luck_my_prizes_e_25_no = R.drawable.luck_my_prizes_e_25_no;
        public static final int luck_my_prizes_e_50 = R.drawable.luck_my_prizes_e_50;
        public static final int luck_my_prizes_e_50_no = R.drawable.luck_my_prizes_e_50_no;
        public static final int lucky_action_button_normal = R.drawable.lucky_action_button_normal;
        public static final int lucky_action_button_select = R.drawable.lucky_action_button_select;
        public static final int lucky_my_prizes_lipstick_lancome = R.drawable.lucky_my_prizes_lipstick_lancome;
        public static final int lucky_my_prizes_lipstick_lancome_no = R.drawable.lucky_my_prizes_lipstick_lancome_no;
        public static final int lucky_my_prizes_lipstick_tf = R.drawable.lucky_my_prizes_lipstick_tf;
        public static final int lucky_my_prizes_lipstick_tf_no = R.drawable.lucky_my_prizes_lipstick_tf_no;
    }

    public static final class id {
        public static final int container_detail = R.id.container_detail;
        public static final int container_view = R.id.container_view;
        public static final int coupon_iv = R.id.coupon_iv;
        public static final int gl_piece_row1 = R.id.gl_piece_row1;
        public static final int gl_piece_row2 = R.id.gl_piece_row2;
        public static final int grid_layout = R.id.grid_layout;
        public static final int iv_action = R.id.iv_action;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_coupon_logo = R.id.iv_coupon_logo;
        public static final int iv_e_100 = R.id.iv_e_100;
        public static final int iv_e_25 = R.id.iv_e_25;
        public static final int iv_e_50 = R.id.iv_e_50;
        public static final int iv_header = R.id.iv_header;
        public static final int iv_lipstick_lancome = R.id.iv_lipstick_lancome;
        public static final int iv_lipstick_tf = R.id.iv_lipstick_tf;
        public static final int iv_lock = R.id.iv_lock;
        public static final int iv_mask = R.id.iv_mask;
        public static final int iv_piece = R.id.iv_piece;
        public static final int iv_piece_image = R.id.iv_piece_image;
        public static final int progress_bar_e_100 = R.id.progress_bar_e_100;
        public static final int progress_bar_e_25 = R.id.progress_bar_e_25;
        public static final int progress_bar_e_50 = R.id.progress_bar_e_50;
        public static final int progress_bar_lancome = R.id.progress_bar_lancome;
        public static final int progress_bar_tf = R.id.progress_bar_tf;
        public static final int root_view = R.id.root_view;
        public static final int rv_coupons = R.id.rv_coupons;
        public static final int rv_effects = R.id.rv_effects;
        public static final int tv_collect_number = R.id.tv_collect_number;
        public static final int tv_collect_text = R.id.tv_collect_text;
        public static final int tv_coupon_content = R.id.tv_coupon_content;
        public static final int tv_coupon_desc = R.id.tv_coupon_desc;
        public static final int tv_coupon_long_text = R.id.tv_coupon_long_text;
        public static final int tv_coupon_title = R.id.tv_coupon_title;
        public static final int tv_coupons_btn = R.id.tv_coupons_btn;
        public static final int tv_detail_title = R.id.tv_detail_title;
        public static final int tv_e_100_num = R.id.tv_e_100_num;
        public static final int tv_e_25_num = R.id.tv_e_25_num;
        public static final int tv_e_50_num = R.id.tv_e_50_num;
        public static final int tv_lipstick_lancome_num = R.id.tv_lipstick_lancome_num;
        public static final int tv_lipstick_tf_num = R.id.tv_lipstick_tf_num;
        public static final int tv_no_collect = R.id.tv_no_collect;
        public static final int tv_number = R.id.tv_number;
    }

    public static final class layout {
        public static final int activity_my_prizes = R.layout.activity_my_prizes;
        public static final int item_lucky_effects_rv = R.layout.item_lucky_effects_rv;
        public static final int lucky_collect_item_view = R.layout.lucky_collect_item_view;
        public static final int lucky_collect_pieces_item_view = R.layout.lucky_collect_pieces_item_view;
        public static final int lucky_collected_piece_page = R.layout.lucky_collected_piece_page;
    }

    public static final class string {
        public static final int coupon = R.string.coupon;
        public static final int lucky_piece_detail_collect_Text = R.string.lucky_piece_detail_collect_Text;
        public static final int lucky_progress_text = R.string.lucky_progress_text;
        public static final int redeem_gf_100 = R.string.redeem_gf_100;
        public static final int redeem_gf_25 = R.string.redeem_gf_25;
        public static final int redeem_gf_50 = R.string.redeem_gf_50;
        public static final int redeem_lips_set = R.string.redeem_lips_set;
        public static final int redeem_makeup_set = R.string.redeem_makeup_set;
    }
}
