package rs.corelibrary;

public final class R {

    public static final class drawable {
        public static final int ic_launcher      = 0x7f02000b;
        public static final int browse           = 0x7f020000;
        public static final int custom_nfc       = 0x7f020003;
    }

    public static final class layout {
        public static final int main               = 0x7f030005;
        public static final int nfc_reader_dialog  = 0x7f030006;
        public static final int nfc_reading        = 0x7f030007;
        public static final int file_browser       = 0x7f030002;
    }

    public static final class string {
        public static final int app_name     = 0x7f040000;
        public static final int reading_nfc  = 0x7f040001;
        public static final int extensions   = 0x7f040002;
        public static final int reload       = 0x7f040003;
        public static final int printer_driver = 0x7f040005;
        public static final int waiting_nfc  = 0x7f040004;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f050000;
        public static final int AppTheme     = 0x7f050001;
    }

    public static final class id {
        public static final int ed_filename  = 0x7f06000c;
        public static final int lv_folders   = 0x7f06000b;
        public static final int pb_wait      = 0x7f060011;
        public static final int progressBar1 = 0x7f060012;
    }
}
