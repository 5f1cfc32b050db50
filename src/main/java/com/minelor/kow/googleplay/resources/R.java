package com.minelor.kow.googleplay.resources;

public final class R {
	public static final class string {
		public static final int default_web_client_id=0x7f0800e2;
		public static final int firebase_database_url=0x7f0800e3;
		public static final int gcm_defaultSenderId=0x7f0800e4;
		public static final int google_api_key=0x7f0800e5;
		public static final int google_app_id=0x7f0800e6;
		public static final int google_crash_reporting_api_key=0x7f0800e7;
		public static final int google_storage_bucket=0x7f0800e8;
		public static final int project_id=0x7f0800f1;
	}

	public static final class raw {
		public static final int boing=0x7f070000;
	}

	public static final class drawable {
		public static final int notify_icon_small=0x7f0200d9;
	}
}
