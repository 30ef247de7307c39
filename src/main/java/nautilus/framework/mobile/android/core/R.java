package nautilus.framework.mobile.android.core;

public final class R {

    public static final class layout{
        public static final int main = 0x7f0a0053;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f0700b6;
    }

    public static final class bool {
        public static final int android_core_crash_log_store_insert_enabled = 0x7f040008;
    }
}
