package vesti.bg;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int calendarDays=0x7f060009;
        public static final int calendarMonths=0x7f060008;
        public static final int cat_icons=0x7f060003;
        public static final int feedCategoryIDs=0x7f060000;
        public static final int feedCategoryNames=0x7f060001;
        public static final int mapPositions=0x7f060006;
        public static final int menu_icons=0x7f060004;
        public static final int settings_feedviewmodes=0x7f060007;
        public static final int weatherLocations=0x7f060005;
        public static final int weather_icons=0x7f060002;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_debug=0x7f080000;
    }
    public static final class color {
        public static final int article_background=0x7f040003;
        public static final int article_border=0x7f040004;
        public static final int article_description=0x7f040001;
        public static final int article_pubdate=0x7f040002;
        public static final int article_title=0x7f040000;
        public static final int bckg_news_item=0x7f04000c;
        public static final int focused=0x7f04000d;
        public static final int item_selector=0x7f04000b;
        public static final int menu_gradient_end=0x7f040006;
        public static final int menu_gradient_start=0x7f040005;
        public static final int selected=0x7f04000e;
        public static final int transp=0x7f04000a;
        public static final int weatherforecast_max=0x7f040008;
        public static final int weatherforecast_min=0x7f040009;
        public static final int weatherforecast_text=0x7f040007;
    }
    public static final class dimen {
        public static final int article_image_size=0x7f050000;
        public static final int feedthumbnail_width=0x7f050001;
    }
    public static final class drawable {
        public static final int article_btnbg_rect=0x7f020000;
        public static final int article_button_bg=0x7f020001;
        public static final int article_left=0x7f020002;
        public static final int article_right=0x7f020003;
        public static final int article_savebtn=0x7f020004;
        public static final int article_savebtn_disabled=0x7f020005;
        public static final int b=0x7f020006;
        public static final int backcard=0x7f020007;
        public static final int btn_cities=0x7f020008;
        public static final int btn_cities_button=0x7f020009;
        public static final int btn_cities_sel=0x7f02000a;
        public static final int currencyback=0x7f02000b;
        public static final int fcat_1030=0x7f02000c;
        public static final int fcat_1221=0x7f02000d;
        public static final int fcat_1223=0x7f02000e;
        public static final int fcat_12920=0x7f02000f;
        public static final int fcat_18=0x7f020010;
        public static final int fcat_2324=0x7f020011;
        public static final int fcat_61=0x7f020012;
        public static final int fcat_62=0x7f020013;
        public static final int fcat_8621=0x7f020014;
        public static final int feed_selector_button=0x7f020015;
        public static final int feedselectorback=0x7f020016;
        public static final int footer=0x7f020017;
        public static final int gpstarget=0x7f020018;
        public static final int icon=0x7f020019;
        public static final int list_active=0x7f020047;
        public static final int list_normal=0x7f020046;
        public static final int list_pressed=0x7f020048;
        public static final int list_selector_focused=0x7f02001a;
        public static final int list_selector_pressed=0x7f02001b;
        public static final int listitem=0x7f02001c;
        public static final int logo=0x7f02001d;
        public static final int main_backg=0x7f02001e;
        public static final int mm_about=0x7f02001f;
        public static final int mm_archives=0x7f020020;
        public static final int mm_home=0x7f020021;
        public static final int mm_notify=0x7f020022;
        public static final int mm_rates=0x7f020023;
        public static final int mm_refresh=0x7f020024;
        public static final int mm_settings=0x7f020025;
        public static final int mm_themes=0x7f020026;
        public static final int mm_weather=0x7f020027;
        public static final int no_photo_card=0x7f020028;
        public static final int settings_divider_back=0x7f020029;
        public static final int weather_citysel_back=0x7f02002a;
        public static final int weather_citysel_repeated=0x7f02002b;
        public static final int weathermap=0x7f02002c;
        public static final int wforecast_back=0x7f02002d;
        public static final int wicon_0=0x7f02002e;
        public static final int wicon_1=0x7f02002f;
        public static final int wicon_10=0x7f020030;
        public static final int wicon_11=0x7f020031;
        public static final int wicon_12=0x7f020032;
        public static final int wicon_13=0x7f020033;
        public static final int wicon_14=0x7f020034;
        public static final int wicon_15=0x7f020035;
        public static final int wicon_16=0x7f020036;
        public static final int wicon_17=0x7f020037;
        public static final int wicon_18=0x7f020038;
        public static final int wicon_19=0x7f020039;
        public static final int wicon_2=0x7f02003a;
        public static final int wicon_20=0x7f02003b;
        public static final int wicon_21=0x7f02003c;
        public static final int wicon_22=0x7f02003d;
        public static final int wicon_3=0x7f02003e;
        public static final int wicon_4=0x7f02003f;
        public static final int wicon_5=0x7f020040;
        public static final int wicon_6=0x7f020041;
        public static final int wicon_7=0x7f020042;
        public static final int wicon_8=0x7f020043;
        public static final int wicon_9=0x7f020044;
        public static final int widgetback=0x7f020045;
    }
    public static final class id {
        public static final int articleImageBig=0x7f0c0006;
        public static final int articleImageLoader=0x7f0c0007;
        public static final int articleScrollView=0x7f0c0000;
        public static final int articleWrapper=0x7f0c0002;
        public static final int article_cmd_left=0x7f0c0009;
        public static final int article_cmd_right=0x7f0c000a;
        public static final int article_cmd_save=0x7f0c0001;
        public static final int blankTitle=0x7f0c000c;
        public static final int blankWrapper=0x7f0c000b;
        public static final int bnbTitle=0x7f0c0017;
        public static final int body=0x7f0c0008;
        public static final int coverFlowWrapper=0x7f0c0021;
        public static final int currencyid=0x7f0c0013;
        public static final int currencylist=0x7f0c0018;
        public static final int currencyname=0x7f0c0014;
        public static final int currencyunit=0x7f0c0012;
        public static final int currencyvalue=0x7f0c0015;
        public static final int description=0x7f0c0035;
        public static final int excerpt=0x7f0c0005;
        public static final int exchangeWrapper=0x7f0c0016;
        public static final int feedCoverFlow=0x7f0c0022;
        public static final int feedListView=0x7f0c0024;
        public static final int feedListViewWrapper=0x7f0c0023;
        public static final int feedSelector=0x7f0c000f;
        public static final int feedliexcerpt=0x7f0c001d;
        public static final int feedliimg=0x7f0c001a;
        public static final int feedlititle=0x7f0c001c;
        public static final int feedviewdesc=0x7f0c0026;
        public static final int feedviewmode=0x7f0c0027;
        public static final int feedviewmode_card=0x7f0c0029;
        public static final int feedviewmode_list=0x7f0c0028;
        public static final int forecasts=0x7f0c0033;
        public static final int gpsposition=0x7f0c002e;
        public static final int header=0x7f0c000d;
        public static final int headerLogo=0x7f0c001e;
        public static final int headerTitle=0x7f0c0020;
        public static final int icon_image=0x7f0c0010;
        public static final int icon_text=0x7f0c0011;
        public static final int itemImageLoader=0x7f0c001b;
        public static final int loadingbar=0x7f0c0019;
        public static final int mainDetailsWrapper=0x7f0c0025;
        public static final int mainInnerWrapper=0x7f0c002c;
        public static final int mainWrapper=0x7f0c000e;
        public static final int menu_archive=0x7f0c003b;
        public static final int menu_feedpage=0x7f0c0037;
        public static final int menu_rates=0x7f0c0039;
        public static final int menu_refresh=0x7f0c0036;
        public static final int menu_sections=0x7f0c003a;
        public static final int menu_settings=0x7f0c003c;
        public static final int menu_weather=0x7f0c0038;
        public static final int pubDate=0x7f0c0004;
        public static final int sundowntime=0x7f0c002b;
        public static final int sunuptime=0x7f0c002a;
        public static final int title=0x7f0c0003;
        public static final int today=0x7f0c001f;
        public static final int weatherDescWrapper=0x7f0c0034;
        public static final int weatherLongtermWrapper=0x7f0c0032;
        public static final int weather_city_name=0x7f0c0030;
        public static final int weather_cityselector=0x7f0c0031;
        public static final int weather_currentcity_line=0x7f0c002f;
        public static final int weathermap=0x7f0c002d;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f090000;
    }
    public static final class layout {
        public static final int articleview=0x7f030000;
        public static final int blankarchivedfeed=0x7f030001;
        public static final int categories=0x7f030002;
        public static final int categoriesviewitem=0x7f030003;
        public static final int currency_item=0x7f030004;
        public static final int excratesbrowser=0x7f030005;
        public static final int feedlistviewitem=0x7f030006;
        public static final int header=0x7f030007;
        public static final int loadingbar=0x7f030008;
        public static final int main=0x7f030009;
        public static final int news_details=0x7f03000a;
        public static final int settings=0x7f03000b;
        public static final int suntimewidget=0x7f03000c;
        public static final int weatherbrowser=0x7f03000d;
    }
    public static final class menu {
        public static final int basemenu=0x7f0b0000;
    }
    public static final class string {
        public static final int about_editormsg_sent=0x7f07002a;
        public static final int about_impressum=0x7f070026;
        public static final int about_message_body_text=0x7f070029;
        public static final int about_message_email_text=0x7f070028;
        public static final int about_message_send=0x7f070027;
        public static final int about_message_to_editors=0x7f070025;
        public static final int adlabel=0x7f07003a;
        public static final int app_busy=0x7f070002;
        public static final int app_name=0x7f070001;
        public static final int app_version=0x7f07000f;
        public static final int archived_articles_header=0x7f070036;
        public static final int articleview_videonotsupported=0x7f070024;
        public static final int articleview_videoplay=0x7f070023;
        public static final int baseCurrency=0x7f07001d;
        public static final int blank_archived_feed=0x7f070039;
        public static final int button_no=0x7f070015;
        public static final int button_title_close=0x7f070012;
        public static final int button_title_exit=0x7f070006;
        public static final int button_yes=0x7f070014;
        public static final int currentForecastUrl=0x7f07003d;
        public static final int date=0x7f070003;
        public static final int dialog_title_archive_delete=0x7f070017;
        public static final int dialog_title_archive_info=0x7f070018;
        public static final int dialog_title_article_share=0x7f07001a;
        public static final int exchangeRatesTitle=0x7f07001c;
        public static final int exchangeRatesUrl=0x7f07003c;
        public static final int exchange_rates_header=0x7f070037;
        public static final int exit_msg=0x7f07001f;
        public static final int feedUrl=0x7f07003b;
        public static final int feedbrowser_categories=0x7f070035;
        public static final int forecast_for_city=0x7f07000a;
        public static final int ga_api_key=0x7f070000;
        public static final int infodialog_button=0x7f07000c;
        public static final int longtermForecastUrl=0x7f07003e;
        public static final int menu_title_archives=0x7f070031;
        public static final int menu_title_cities=0x7f070030;
        public static final int menu_title_rates=0x7f07002d;
        public static final int menu_title_refresh=0x7f070032;
        public static final int menu_title_sections=0x7f07002f;
        public static final int menu_title_settings=0x7f07002e;
        public static final int menu_title_startpage=0x7f07002b;
        public static final int menu_title_weather=0x7f07002c;
        public static final int message_archive_delete=0x7f070013;
        public static final int message_archive_info=0x7f070016;
        public static final int message_downloaderror=0x7f070008;
        public static final int nofeedtitle=0x7f070009;
        public static final int notAvailable=0x7f07001e;
        public static final int progdialog_desc=0x7f070004;
        public static final int settings_button_cancel=0x7f070022;
        public static final int settings_button_ok=0x7f070021;
        public static final int settings_feedviewmode=0x7f07001b;
        public static final int settings_feedviewmode_card=0x7f070033;
        public static final int settings_feedviewmode_list=0x7f070034;
        public static final int settings_title=0x7f070020;
        public static final int sundowntime=0x7f07000e;
        public static final int sunupdownUrl=0x7f07003f;
        public static final int sunuptime=0x7f07000d;
        public static final int title_back=0x7f070005;
        public static final int title_error=0x7f070007;
        public static final int toast_archive_saved=0x7f070019;
        public static final int weather_gps_fail=0x7f070011;
        public static final int weather_gps_progress=0x7f070010;
        public static final int weather_header=0x7f070038;
        public static final int weather_location_selector=0x7f07000b;
    }
    public static final class style {
        public static final int CustomAppTheme=0x7f0a000a;
        public static final int articleBody=0x7f0a0006;
        public static final int articlePubDate=0x7f0a0005;
        public static final int articleTitle=0x7f0a0004;
        public static final int boldBlackText=0x7f0a0001;
        public static final int cust_dialog=0x7f0a0009;
        public static final int listView=0x7f0a0007;
        public static final int normalBlackText=0x7f0a0000;
        public static final int settings_divider_text=0x7f0a0008;
        public static final int smallerBlackText=0x7f0a0002;
        public static final int titleBlackText=0x7f0a0003;
    }
}
