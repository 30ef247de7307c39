package nautilus.framework.mobile.android.ui;

public final class R {
	public static final class layout {
		public static final int main=2131361875;
		public static final int loadingbar_container=2131361874;
		public static final int fragment_dialog_input = 2131361832;
	}
	public static final class id {
		public static final int loading_bar=2131230900;
		public static final int loadingBarText = 2131230899;
		public static final int btnOk = 2131230749;
		public static final int tvLabel = 2131231034;
		public static final int etValue = 2131230808;
		public static final int edit_name = 2131230802;
	}
	public static final class drawable {
		public static final int above_shadow = 2131165253;
		public static final int below_shadow = 2131165269;
		public static final int bg_rounded = 2131165272;
		public static final int ic_launcher = 2131165366;
	}
	public static final class bool {
		public static final int android_core_crash_log_store_insert_enabled = 2130968584;
	}
	public static final class anim {
		public static final int null_anim = 2130771988;

		public static final int slide_in_right = 2130771993;
		public static final int slide_out_left = 2130771996;
		public static final int slide_in_left = 2130771992;
		public static final int slide_out_right = 2130771997;

		public static final int slide_in_bottom = 2130771991;
		public static final int slide_out_bottom = 2130771995;

		public static final int slide_in_top = 2130771994;

		public static final int pop_exit = 2130771990;
		public static final int pop_enter = 2130771989;

		public static final int enter = 2130771978;
		public static final int exit = 2130771981;

		public static final int sliding_up_view_show = 2130771999;
		public static final int sliding_up_view_hide = 2130771998;

		public static final int flip_in_right = 2130771983;
		public static final int flip_out_right = 2130771985;
		public static final int flip_in_left = 2130771982;
		public static final int flip_out_left = 2130771984;
	}
}
