package net.zalrivex.android.qateef;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int start_color=0x7f050000;
        public static final int end_color=0x7f050001;
    }
    public static final class drawable {
        public static final int activity_title=0x7f020000;
        public static final int androi2_contactus=0x7f020001;
        public static final int androi2_home=0x7f020002;
        public static final int androi2_info=0x7f020003;
        public static final int androi2_share=0x7f020004;
        public static final int call=0x7f020005;
        public static final int contactus=0x7f020006;
        public static final int content_title=0x7f020007;
        public static final int contentdetail_bg=0x7f020008;
        public static final int dont_reading=0x7f020009;
        public static final int dwon=0x7f02000a;
        public static final int email=0x7f02000b;
        public static final int facebook=0x7f02000c;
        public static final int fav=0x7f02000d;
        public static final int favorite=0x7f02000e;
        public static final int globe=0x7f02000f;
        public static final int globe2=0x7f020010;
        public static final int globe3=0x7f020011;
        public static final int group=0x7f020012;
        public static final int header=0x7f020013;
        public static final int homedetail=0x7f020014;
        public static final int house=0x7f020015;
        public static final int housefav=0x7f020016;
        public static final int icon=0x7f020017;
        public static final int icon_fb=0x7f020018;
        public static final int icon_twitter=0x7f020019;
        public static final int left=0x7f02001a;
        public static final int letter_close=0x7f02001b;
        public static final int letter_new=0x7f02001c;
        public static final int letter_new2=0x7f02001d;
        public static final int letter_open=0x7f02001e;
        public static final int listbg=0x7f02001f;
        public static final int moboba=0x7f020020;
        public static final int mode=0x7f020021;
        public static final int more=0x7f020022;
        public static final int next=0x7f020023;
        public static final int nextover=0x7f020024;
        public static final int previous=0x7f020025;
        public static final int previousover=0x7f020026;
        public static final int reading=0x7f020027;
        public static final int red=0x7f020028;
        public static final int right=0x7f020029;
        public static final int scales=0x7f02002a;
        public static final int seeting=0x7f02002b;
        public static final int share=0x7f02002c;
        public static final int speechmedia=0x7f02002d;
        public static final int splash=0x7f02002e;
        public static final int star=0x7f02002f;
        public static final int top=0x7f020030;
        public static final int trailer=0x7f020031;
        public static final int twitter=0x7f020032;
        public static final int up=0x7f020033;
        public static final int web=0x7f020034;
    }
    public static final class id {
        public static final int wvText=0x7f080000;
        public static final int bannerView=0x7f080001;
        public static final int rowContentTitle=0x7f080002;
        public static final int urlImage=0x7f080003;
        public static final int fullImageWebView=0x7f080004;
        public static final int detailsUser=0x7f080005;
        public static final int ll_mainview=0x7f080006;
        public static final int iv_call=0x7f080007;
        public static final int iv_email=0x7f080008;
        public static final int iv_twitter=0x7f080009;
        public static final int iv_fb=0x7f08000a;
        public static final int iv_web=0x7f08000b;
        public static final int lblNoConnection=0x7f08000c;
        public static final int iv_home=0x7f08000d;
        public static final int iv_rule=0x7f08000e;
        public static final int iv_contact=0x7f08000f;
        public static final int iv_about=0x7f080010;
        public static final int txtTitle=0x7f080011;
        public static final int btnDeleteAll=0x7f080012;
        public static final int detailsTitle=0x7f080013;
        public static final int detailsText=0x7f080014;
        public static final int detailsDate=0x7f080015;
        public static final int prevButton=0x7f080016;
        public static final int iv_share=0x7f080017;
        public static final int nextButton=0x7f080018;
        public static final int rowletterImage=0x7f080019;
        public static final int rowTitle=0x7f08001a;
        public static final int rowText=0x7f08001b;
        public static final int rowDate=0x7f08001c;
        public static final int mnuDelete=0x7f08001d;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int banner=0x7f030001;
        public static final int contactus=0x7f030002;
        public static final int content=0x7f030003;
        public static final int content_details=0x7f030004;
        public static final int item=0x7f030005;
        public static final int laws=0x7f030006;
        public static final int splash=0x7f030007;
    }
    public static final class menu {
        public static final int content_menu=0x7f070000;
    }
    public static final class raw {
        public static final int door=0x7f040000;
        public static final int sound=0x7f040001;
        public static final int tone=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int app_version=0x7f060001;
        public static final int content_title=0x7f060002;
        public static final int recent_contents_url=0x7f060003;
        public static final int banner_fetch_url=0x7f060004;
        public static final int banner_fetch_url_detailed=0x7f060005;
        public static final int banner_download_url=0x7f060006;
        public static final int banner_fullimage_url=0x7f060007;
        public static final int empty=0x7f060008;
        public static final int notificationTitle=0x7f060009;
        public static final int aboutTitle=0x7f06000a;
        public static final int lawsTitle=0x7f06000b;
        public static final int delete=0x7f06000c;
        public static final int pleaseWait=0x7f06000d;
        public static final int updateIsDone=0x7f06000e;
        public static final int updateError=0x7f06000f;
        public static final int ok=0x7f060010;
        public static final int copy=0x7f060011;
        public static final int update=0x7f060012;
        public static final int settings=0x7f060013;
        public static final int updatingContents=0x7f060014;
        public static final int cd_top=0x7f060015;
        public static final int cd_advertisements=0x7f060016;
        public static final int cp_new_old=0x7f060017;
        public static final int cp_test=0x7f060018;
        public static final int test=0x7f060019;
        public static final int cantLoadImage=0x7f06001a;
        public static final int enableBanners=0x7f06001b;
        public static final int url_contact_us=0x7f06001c;
    }
}
