package pt.ixvilix.sociedadeportuguesadecardiologia;

public final class R {
    public static final class anim {
        public static final int slide_in_right=0x7f040000;
        public static final int slide_out_left=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f080000;
        public static final int white=0x7f080001;
        public static final int yellow=0x7f080002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int edition_index_background=0x7f020000;
        public static final int home_icon=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int index_icon=0x7f020003;
        public static final int kiosk_background=0x7f020004;
        public static final int kiosk_edition_background=0x7f020005;
        public static final int logo=0x7f020006;
        public static final int navdoc_logo=0x7f020007;
        public static final int next_icon=0x7f020008;
        public static final int pages_icon=0x7f020009;
        public static final int prev_icon=0x7f02000a;
        public static final int splash_background=0x7f02000b;
        public static final int tag_new=0x7f02000c;
        public static final int tag_new_pt=0x7f02000d;
    }
    public static final class id {
        public static final int action_settings=0x7f06002f;
        public static final int amate_core_edition=0x7f060002;
        public static final int edition_alert_dialog_layout=0x7f060015;
        public static final int edition_alert_dialog_message=0x7f060016;
        public static final int edition_alert_dialog_message_button=0x7f060017;
        public static final int edition_curr_img_layout=0x7f060005;
        public static final int edition_document_ctr_home=0x7f060012;
        public static final int edition_document_ctr_indexes=0x7f060010;
        public static final int edition_document_ctr_thumbnails=0x7f060011;
        public static final int edition_img_next=0x7f060009;
        public static final int edition_img_prev=0x7f060007;
        public static final int edition_img_slider=0x7f06000a;
        public static final int edition_index_item_desc_view=0x7f06001b;
        public static final int edition_index_item_number_view=0x7f060019;
        public static final int edition_index_item_title_view=0x7f06001a;
        public static final int edition_index_page_num_view=0x7f06001c;
        public static final int edition_index_row_item=0x7f060018;
        public static final int edition_index_slider=0x7f06000b;
        public static final int edition_navigation_left=0x7f060006;
        public static final int edition_navigation_right=0x7f060008;
        public static final int edition_pagination_ctr_next=0x7f06000f;
        public static final int edition_pagination_ctr_prev=0x7f06000d;
        public static final int edition_pagination_curr_page=0x7f06000e;
        public static final int edition_relative_layout=0x7f060004;
        public static final int edition_slider_controller=0x7f06000c;
        public static final int image=0x7f06001d;
        public static final int kiosk_alert_dialog_layout=0x7f06001f;
        public static final int kiosk_alert_dialog_message=0x7f060020;
        public static final int kiosk_alert_dialog_message_button=0x7f060021;
        public static final int kiosk_grid=0x7f060001;
        public static final int kiosk_grid_item=0x7f060022;
        public static final int kiosk_item_edition_id_view=0x7f060025;
        public static final int kiosk_item_img_view=0x7f060023;
        public static final int kiosk_item_new_tag_view=0x7f060024;
        public static final int kiosk_layout=0x7f060013;
        public static final int kiosk_list=0x7f060000;
        public static final int kiosk_list_item=0x7f060026;
        public static final int kiosk_list_item_date_view=0x7f060029;
        public static final int kiosk_list_item_name_view=0x7f060027;
        public static final int kiosk_list_item_web_view=0x7f060028;
        public static final int loading_text=0x7f06002e;
        public static final int loading_view_layout=0x7f06002a;
        public static final int nav_doc_logo_img=0x7f06002b;
        public static final int navdoc_loading_img_desc=0x7f06002c;
        public static final int page_num=0x7f06001e;
        public static final int pages_layout=0x7f060003;
        public static final int progressBar=0x7f06002d;
        public static final int splash_screen_img=0x7f060014;
    }
    public static final class layout {
        public static final int activity_amate_core_edition=0x7f030000;
        public static final int activity_amate_core_main=0x7f030001;
        public static final int activity_sociedade_portuguesa_cardiologia_main=0x7f030002;
        public static final int edition_alert_dialog=0x7f030003;
        public static final int edition_index_row_item=0x7f030004;
        public static final int imageview_item=0x7f030005;
        public static final int kiosk_alert_dialog=0x7f030006;
        public static final int kiosk_grid_item=0x7f030007;
        public static final int kiosk_list_item=0x7f030008;
        public static final int loading_view_layout=0x7f030009;
    }
    public static final class menu {
        public static final int amate_core_main=0x7f0a0000;
        public static final int sociedade_portuguesa_cardiologia_main=0x7f0a0001;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int application_icons_not_set_exception_message=0x7f070022;
        public static final int application_new_ribbon_not_set_exception_message=0x7f070023;
        public static final int edition_content_size=0x7f070017;
        public static final int edition_document_ctr_home_desc=0x7f07001d;
        public static final int edition_document_ctr_indexes_desc=0x7f07001a;
        public static final int edition_document_ctr_thumbnails_desc=0x7f07001b;
        public static final int edition_file_name=0x7f070010;
        public static final int edition_folder_name=0x7f070011;
        public static final int edition_indexes_not_defined=0x7f07001f;
        public static final int edition_info_dialog_message_edition_not_fully_loaded=0x7f070005;
        public static final int edition_info_dialog_message_edition_not_loaded=0x7f070006;
        public static final int edition_info_dialog_message_internet_connection_lost=0x7f070007;
        public static final int edition_info_dialog_title=0x7f070004;
        public static final int edition_pagination_ctr_next_desc=0x7f070019;
        public static final int edition_pagination_ctr_prev_desc=0x7f070018;
        public static final int edition_service_name=0x7f07000d;
        public static final int edition_service_params=0x7f07000e;
        public static final int edition_slider_ctr_img_desc=0x7f07001c;
        public static final int edition_slider_curr_page_message=0x7f07001e;
        public static final int img_tag_view_content_desc=0x7f07000b;
        public static final int img_view_content_desc=0x7f07000a;
        public static final int internet_conn_status_button_text=0x7f070013;
        public static final int internet_connection_message=0x7f070012;
        public static final int kiosk_file_name=0x7f07000f;
        public static final int kiosk_info_dialog_message_edition_not_loaded=0x7f070003;
        public static final int kiosk_info_dialog_title=0x7f070002;
        public static final int kiosk_service_name=0x7f07000c;
        public static final int loading_editions_title=0x7f070014;
        public static final int loading_pages_message=0x7f070016;
        public static final int loading_pages_title=0x7f070015;
        public static final int navdoc_loading_img_desc=0x7f070008;
        public static final int resource_thumbs_url=0x7f070026;
        public static final int resource_url=0x7f070025;
        public static final int resource_url_exception_message=0x7f070021;
        public static final int service_url=0x7f070024;
        public static final int service_url_exception_message=0x7f070020;
        public static final int splash_screen_img_desc=0x7f070009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
