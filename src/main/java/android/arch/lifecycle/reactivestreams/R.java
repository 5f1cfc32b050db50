package android.arch.lifecycle.reactivestreams;

public final class R {
    public final static class attr {
        public final static int fontProviderAuthority = 2130772202;
        public final static int fontProviderCerts = 2130772205;
        public final static int fontProviderFetchStrategy = 2130772206;
        public final static int fontProviderFetchTimeout = 2130772207;
        public final static int fontProviderPackage = 2130772203;
        public final static int fontProviderQuery = 2130772204;
        public final static int font = 2130772209;
        public final static int fontStyle = 2130772208;
        public final static int fontWeight = 2130772210;
    }
    
    public final static class styleable {
        public final static int[] FontFamily = new int[]{2130772202, 2130772203, 2130772204, 2130772205, 2130772206, 2130772207};
        public final static int FontFamily_fontProviderAuthority = 0;
        public final static int FontFamily_fontProviderCerts = 3;
        public final static int FontFamily_fontProviderFetchStrategy = 4;
        public final static int FontFamily_fontProviderFetchTimeout = 5;
        public final static int FontFamily_fontProviderPackage = 1;
        public final static int FontFamily_fontProviderQuery = 2;
        public final static int[] FontFamilyFont = new int[]{2130772208, 2130772209, 2130772210};
        public final static int FontFamilyFont_font = 1;
        public final static int FontFamilyFont_fontStyle = 0;
        public final static int FontFamilyFont_fontWeight = 2;
    }
    
    public final static class style {
        public final static int TextAppearance_Compat_Notification = 2131427489;
        public final static int TextAppearance_Compat_Notification_Info = 2131427490;
        public final static int TextAppearance_Compat_Notification_Line2 = 2131427649;
        public final static int TextAppearance_Compat_Notification_Time = 2131427493;
        public final static int TextAppearance_Compat_Notification_Title = 2131427495;
        public final static int Widget_Compat_NotificationActionContainer = 2131427497;
        public final static int Widget_Compat_NotificationActionText = 2131427498;
    }
    
    public final static class string {
        public final static int status_bar_notification_info_overflow = 2131230782;
    }
    
    public final static class layout {
        public final static int notification_action = 2130903153;
        public final static int notification_action_tombstone = 2130903154;
        public final static int notification_template_custom_big = 2130903161;
        public final static int notification_template_icon_group = 2130903162;
        public final static int notification_template_part_chronometer = 2130903166;
        public final static int notification_template_part_time = 2130903167;
    }
    
    public final static class integer {
        public final static int status_bar_notification_info_maxnum = 2131558416;
    }
    
    public final static class id {
        public final static int action_container = 2131689831;
        public final static int action_divider = 2131689838;
        public final static int action_image = 2131689832;
        public final static int action_text = 2131689833;
        public final static int actions = 2131689847;
        public final static int async = 2131689542;
        public final static int blocking = 2131689543;
        public final static int chronometer = 2131689843;
        public final static int forever = 2131689544;
        public final static int icon = 2131689587;
        public final static int icon_group = 2131689848;
        public final static int info = 2131689844;
        public final static int italic = 2131689545;
        public final static int line1 = 2131689479;
        public final static int line3 = 2131689480;
        public final static int normal = 2131689501;
        public final static int notification_background = 2131689845;
        public final static int notification_main_column = 2131689840;
        public final static int notification_main_column_container = 2131689839;
        public final static int right_icon = 2131689846;
        public final static int right_side = 2131689841;
        public final static int text = 2131689488;
        public final static int text2 = 2131689489;
        public final static int time = 2131689842;
        public final static int title = 2131689492;
    }
    
    public final static class drawable {
        public final static int notification_action_background = 2130837712;
        public final static int notification_bg = 2130837713;
        public final static int notification_bg_low = 2130837714;
        public final static int notification_bg_low_normal = 2130837715;
        public final static int notification_bg_low_pressed = 2130837716;
        public final static int notification_bg_normal = 2130837717;
        public final static int notification_bg_normal_pressed = 2130837718;
        public final static int notification_icon_background = 2130837719;
        public final static int notification_template_icon_bg = 2130837726;
        public final static int notification_template_icon_low_bg = 2130837727;
        public final static int notification_tile_bg = 2130837720;
        public final static int notify_panel_notification_icon_bg = 2130837722;
    }
    
    public final static class dimen {
        public final static int compat_button_inset_horizontal_material = 2131361908;
        public final static int compat_button_inset_vertical_material = 2131361909;
        public final static int compat_button_padding_horizontal_material = 2131361910;
        public final static int compat_button_padding_vertical_material = 2131361911;
        public final static int compat_control_corner_material = 2131361912;
        public final static int notification_action_icon_size = 2131361979;
        public final static int notification_action_text_size = 2131361980;
        public final static int notification_big_circle_margin = 2131361981;
        public final static int notification_content_margin_start = 2131361820;
        public final static int notification_large_icon_height = 2131361982;
        public final static int notification_large_icon_width = 2131361983;
        public final static int notification_main_column_padding_top = 2131361821;
        public final static int notification_media_narrow_margin = 2131361822;
        public final static int notification_right_icon_size = 2131361984;
        public final static int notification_right_side_padding_top = 2131361818;
        public final static int notification_small_icon_background_padding = 2131361985;
        public final static int notification_small_icon_size_as_large = 2131361986;
        public final static int notification_subtext_size = 2131361987;
        public final static int notification_top_pad = 2131361988;
        public final static int notification_top_pad_large_text = 2131361989;
    }
    
    public final static class color {
        public final static int notification_action_color_filter = 2131623936;
        public final static int notification_icon_bg_color = 2131624060;
        public final static int ripple_material_light = 2131624071;
        public final static int secondary_text_default_material_light = 2131624073;
    }
    
    public final static class bool {
        public final static int abc_action_bar_embed_tabs = 2131492864;
    }
}
