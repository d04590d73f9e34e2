package Velberex.Android.Imaging;

public final class R {

	public static final class drawable {
		public static final int ic_action_search = 2130837560;
		public static final int ic_launcher = 2130837561;
	}

	public static final class layout {
		public static final int activity_main = 2130903040;
	}

	public static final class string {
		public static final int app_name = 2131165210;
		public static final int hello_world = 2131165211;
		public static final int menu_settings = 2131165212;
		public static final int title_activity_main = 2131165213;
	}

	public static final class style {
		public static final int AppTheme = 2131034118;
	}
}
