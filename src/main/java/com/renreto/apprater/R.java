package com.renreto.apprater;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f080083;
	}
	public static final class id {
		public static final int ratingBar=0x7f09007d;
	}
	public static final class layout{
		public static final int layout_with_stars=0x7f0b0039;
	}
	public static final class string {
		public static final int app_name = 0x7f0e0021;

		public static final int default_message=0x7f0e003a;
		public static final int default_never_button_text=0x7f0e003b;
		public static final int default_not_now_button_text=0x7f0e003c;
		public static final int default_rate_button_text=0x7f0e003d;
		public static final int default_title=0x7f0e003e;
		
		public static final int star_cancel_improve_app=0x7f0e005b;
		public static final int star_mail_improve_app=0x7f0e005c;
		public static final int star_message=0x7f0e005d;
		public static final int star_message_improve_app=0x7f0e005e;
		public static final int star_never_button_text=0x7f0e005f;
		public static final int star_not_now_button_text=0x7f0e0060;
		public static final int star_rate_button_text=0x7f0e0061;
		public static final int star_title=0x7f0e0062;
		public static final int star_title_improve_app=0x7f0e0063;
		
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0f0008;
		public static final int AppTheme = 0x7f0f0009;
	}
}
