package rs.core.ui;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int browse = 0x7f020000;
        public static final int custom_assign_key = 0x7f020001;
        public static final int custom_logo = 0x7f020002;
        public static final int custom_nfc = 0x7f020003;
        public static final int custom_settings_c = 0x7f020004;
        public static final int custom_settings_d = 0x7f020005;
        public static final int custom_settings_e = 0x7f020006;
        public static final int ic_fail = 0x7f020007;
        public static final int ic_file = 0x7f020008;
        public static final int ic_folder = 0x7f020009;
        public static final int ic_key_bindigs = 0x7f02000a;
        public static final int ic_launcher = 0x7f02000b;
        public static final int ic_launcher_default_module_icon = 0x7f02000c;
        public static final int ic_launcher_launcher = 0x7f02000d;
        public static final int ic_launcher_main = 0x7f02000e;
        public static final int ic_launcher_reload = 0x7f02000f;
        public static final int ic_menu_about = 0x7f020010;
        public static final int ic_menu_key_bindings_d = 0x7f020011;
        public static final int ic_menu_key_bindings_e = 0x7f020012;
        public static final int ic_menu_reload = 0x7f020013;
        public static final int ic_menu_store = 0x7f020014;
        public static final int ic_menu_tray_icon = 0x7f020015;
        public static final int ic_ok = 0x7f020016;
        public static final int ic_settings_d = 0x7f020017;
        public static final int ic_settings_e = 0x7f020018;
        public static final int install_btn_bkg = 0x7f020019;
        public static final int install_btn_text = 0x7f02001a;
        public static final int settings = 0x7f02001b;
    }
    public static final class id {
        public static final int ed_filename = 0x7f06000c;
        public static final int ed_key = 0x7f06000e;
        public static final int iv_icon = 0x7f060006;
        public static final int iv_settings = 0x7f060009;
        public static final int iv_status = 0x7f06000a;
        public static final int lbl_c_version = 0x7f060002;
        public static final int lbl_description = 0x7f060008;
        public static final int lbl_id = 0x7f060003;
        public static final int lbl_ip = 0x7f060004;
        public static final int lbl_lib_name = 0x7f060010;
        public static final int lbl_name = 0x7f060007;
        public static final int lbl_url = 0x7f060005;
        public static final int lbl_version = 0x7f060001;
        public static final int lv_files = 0x7f06000d;
        public static final int lv_folders = 0x7f06000b;
        public static final int mi_about = 0x7f060018;
        public static final int mi_extension_delete = 0x7f060014;
        public static final int mi_extension_settings = 0x7f060015;
        public static final int mi_help = 0x7f060016;
        public static final int mi_reload = 0x7f060017;
        public static final int mi_store = 0x7f060000;
        public static final int pb_wait = 0x7f060011;
        public static final int progressBar1 = 0x7f060012;
        public static final int v_install = 0x7f060013;
        public static final int v_lock = 0x7f06000f;
    }
    public static final class layout {
        public static final int about_dialog = 0x7f030000;
        public static final int extension_row = 0x7f030001;
        public static final int file_browser = 0x7f030002;
        public static final int file_dialog = 0x7f030003;
        public static final int key_dialog = 0x7f030004;
        public static final int main = 0x7f030005;
        public static final int nfc_reader_dialog = 0x7f030006;
        public static final int nfc_reading = 0x7f030007;
        public static final int store_loading = 0x7f030008;
        public static final int store_row = 0x7f030009;
    }
    public static final class menu {
        public static final int extension_menu = 0x7f070000;
        public static final int main = 0x7f070001;
    }
    public static final class string {
        public static final int about = 0x7f04000a;
        public static final int active_exts = 0x7f040009;
        public static final int app_name = 0x7f040000;
        public static final int available_extensions = 0x7f040006;
        public static final int barcode = 0x7f040022;
        public static final int clear = 0x7f04000f;
        public static final int core_err = 0x7f040020;
        public static final int devices = 0x7f040007;
        public static final int export_settings = 0x7f040012;
        public static final int extensions = 0x7f040002;
        public static final int help = 0x7f040021;
        public static final int icc = 0x7f040025;
        public static final int import_settings = 0x7f040013;
        public static final int install = 0x7f04001a;
        public static final int installed = 0x7f04001d;
        public static final int installing = 0x7f040027;
        public static final int key_assigment = 0x7f04000e;
        public static final int key_bindings = 0x7f040008;
        public static final int keyboard = 0x7f040024;
        public static final int mag = 0x7f040026;
        public static final int not_assigned = 0x7f04000d;
        public static final int online_docs = 0x7f04000b;
        public static final int press_key_to_assign = 0x7f040010;
        public static final int printer = 0x7f040023;
        public static final int printer_driver = 0x7f040005;
        public static final int read_error = 0x7f040017;
        public static final int read_store = 0x7f04001c;
        public static final int reading_nfc = 0x7f040001;
        public static final int reload = 0x7f040003;
        public static final int remove = 0x7f04001f;
        public static final int save_error = 0x7f040014;
        public static final int settings = 0x7f040011;
        public static final int settings_not_for_this = 0x7f040015;
        public static final int store_title = 0x7f040019;
        public static final int store_updates = 0x7f040018;
        public static final int update = 0x7f04001b;
        public static final int using_library = 0x7f04000c;
        public static final int version_too_small = 0x7f040016;
        public static final int vote = 0x7f04001e;
        public static final int waiting_nfc = 0x7f040004;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f050000;
        public static final int AppTheme = 0x7f050001;
    }
}
